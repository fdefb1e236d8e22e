package standin;

// Stand-in for the server: the console that starts the server with the plug-in and plays it line by line.

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.papermc.paper.event.entity.EntityMoveEvent;
import io.papermc.paper.event.player.PlayerTradeEvent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Reads lines (from standard input in {@link #main}) and turns each into what a server does for it: an admin verb, a
 * command, or a player action firing the events the server fires for it. Tests drive the same {@link #run} method.
 */
public class Console {
    private final StandinServer server;
    private final JavaPlugin plugin;
    private final Map<String, Player> known = new HashMap<>();

    public Console(StandinServer server, JavaPlugin plugin) {
        this.server = server;
        this.plugin = plugin;
    }

    /** args: the plug-in jar (or classes folder) and, optionally, the run folder (default "run"). */
    public static void main(String[] args) throws Exception {
        File runDir = new File(args.length > 1 ? args[1] : "run");
        StandinServer server = StandinServer.start(runDir);
        JavaPlugin plugin = PluginLoader.load(new File(args[0]), runDir);
        PluginLoader.enable(plugin);
        Console console = new Console(server, plugin);
        Out.println("[server] ready; type 'stop' to end");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!console.run(line)) break;
        }
        console.stop();
    }

    public void stop() {
        PluginLoader.disable(plugin);
        server.save(known.values());
        Out.println("[server] stopped");
    }

    /** Runs one line; returns false on "stop". */
    public boolean run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        Out.println("> " + line);
        try {
            return dispatch(line);
        } catch (RuntimeException e) {
            Out.println("[server] error: " + e);
            e.printStackTrace(System.out);
            return true;
        }
    }

    private boolean dispatch(String line) {
        if (line.startsWith("/")) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line.substring(1));
            return true;
        }
        String[] a = line.split("\\s+");
        World world = Bukkit.getWorld("world");
        switch (a[0]) {
            case "stop": return false;
            case "join": join(a[1]); return true;
            case "quit": quit(player(a[1])); return true;
            case "op": player(a[1]).setOp(true); return true;
            case "tick": server.scheduler().tick(Integer.parseInt(a[1])); return true;
            case "time":
                for (World w : Bukkit.getWorlds()) w.setTime(Long.parseLong(a[1]));
                return true;
            case "weather":
                world.setStorm(!a[1].equals("clear"));
                world.setThundering(a[1].equals("thunder"));
                return true;
            case "setblock":
                world.getBlockAt(i(a[1]), i(a[2]), i(a[3])).setType(Material.valueOf(a[4].toUpperCase()));
                return true;
            case "biome": world.setBiome(i(a[1]), 64, i(a[2]), Biome.valueOf(a[3].toUpperCase())); return true;
            case "spawn":
                Entity e = Entities.spawn(new Location(world, d(a[2]), d(a[3]), d(a[4])), EntityType.valueOf(a[1].toUpperCase()),
                        a.length > 5 ? SpawnReason.valueOf(a[5].toUpperCase()) : SpawnReason.CUSTOM, null);
                Out.println("[server] spawned " + describe(e));
                return true;
            case "entities":
                for (World w : Bukkit.getWorlds()) for (Entity en : w.getEntities()) Out.println("[server] " + describe(en));
                return true;
            case "mob":
                if (!(entity(i(a[1])) instanceof Mob mob)) return true;
                switch (a[2]) {
                    case "target" -> mob.setTarget(player(a[3]));
                    case "hit" -> mob.attack(player(a[3]));
                    case "move" -> {
                        mob.teleport(new Location(mob.getWorld(), d(a[3]), d(a[4]), d(a[5])));
                        call(new EntityMoveEvent(mob));
                    }
                    default -> Out.println("[server] unknown verb: " + a[2]);
                }
                return true;
            case "kill":
                Entity target = entity(i(a[1]));
                if (target instanceof LivingEntity le) le.setHealth(0); else if (target != null) target.remove();
                return true;
            default:
                playerAction(player(a[0]), a, line);
                return true;
        }
    }

    private void playerAction(Player p, String[] a, String line) {
        String rest = line.substring(line.indexOf(' ') + 1);
        if (rest.startsWith("/")) {
            Bukkit.dispatchCommand(p, rest.substring(1));
            return;
        }
        PlayerInventory inv = p.getInventory();
        switch (a[1]) {
            case "chat" -> chat(p, rest.substring(5));
            case "give" -> inv.addItem(new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? i(a[3]) : 1));
            case "slot" -> {
                PlayerItemHeldEvent ev = new PlayerItemHeldEvent(p, inv.getHeldItemSlot(), i(a[2]));
                if (call(ev)) inv.setHeldItemSlot(i(a[2]));
            }
            case "sneak" -> {
                boolean on = a[2].equals("on");
                if (call(new PlayerToggleSneakEvent(p, on))) p.setSneaking(on);
            }
            case "move" -> {
                World w = a.length > 5 ? Bukkit.getWorld(a[5]) : p.getWorld();
                Location from = p.getLocation();
                Location to = new Location(w, d(a[2]), d(a[3]), d(a[4]), from.getYaw(), from.getPitch());
                // As on a server, the player is already at the new place during the event; a cancelled move puts him back.
                p.teleport(to);
                if (!call(new PlayerMoveEvent(p, from, to))) p.teleport(from);
            }
            case "use" -> interact(p, Action.RIGHT_CLICK_AIR, Action.RIGHT_CLICK_BLOCK, a);
            case "hit" -> interact(p, Action.LEFT_CLICK_AIR, Action.LEFT_CLICK_BLOCK, a);
            case "eat" -> eat(p);
            case "fall" -> {
                if (i(a[2]) > 3) Entities.state(p).hurt(i(a[2]) - 3, null, DamageCause.FALL);
            }
            case "dismount" -> Entities.state(p).leaveVehicle();
            case "attack" -> attack(p, entity(i(a[2])));
            case "shoot" -> shoot(p);
            case "break" -> breakBlock(p, p.getWorld().getBlockAt(i(a[2]), i(a[3]), i(a[4])));
            case "place" -> place(p, p.getWorld().getBlockAt(i(a[2]), i(a[3]), i(a[4])));
            case "craft" -> craft(p, a);
            case "anvil" -> anvil(p, i(a[2]), i(a[3]));
            case "click" -> click(p, i(a[2]), a.length > 3 ? a[3] : "left");
            case "close" -> p.closeInventory();
            case "fish" -> fish(p);
            // No bed and no PlayerBedEnterEvent are involved; sleeping only resets the rest
            // statistic and prints a line.
            case "sleep" -> {
                p.setStatistic(org.bukkit.Statistic.TIME_SINCE_REST, 0);
                Out.println("[" + p.getName() + "] [sleep] in bed");
            }
            // A server skips the night only once enough players sleep; here any one player waking
            // at a time of 12542 or later sets his world's time to 0, and the event fires even if
            // he never slept.
            case "wake" -> {
                call(new PlayerBedLeaveEvent(p, true));
                if (p.getWorld().getTime() >= 12542) p.getWorld().setTime(0);
            }
            case "trades" -> trades(p, entity(i(a[2])));
            case "buy" -> buy(p, entity(i(a[2])), i(a[3]));
            case "breed" -> breed(p, entity(i(a[2])), entity(i(a[3])));
            case "tame" -> tame(p, entity(i(a[2])));
            case "smelt" -> smelt(p, i(a[2]));
            case "xp" -> p.setLevel(Math.max(0, p.getLevel() + i(a[2])));
            case "status" -> status(p);
            case "inv" -> inventory(p);
            default -> Out.println("[server] unknown verb: " + a[1]);
        }
    }

    // ---- players

    public Player join(String name) {
        Player p = known.get(name);
        World world = Bukkit.getWorld("world");
        if (p == null) {
            p = Entities.newPlayer(name, new Location(world, 0.5, 64, 0.5));
            server.restore(p);
            known.put(name, p);
        } else if (!server.onlinePlayers().contains(p)) {
            ((PlayerState) Entities.state(p)).rejoin();
        }
        if (!server.onlinePlayers().contains(p)) {
            server.onlinePlayers().add(p);
            ((WorldImpl) p.getWorld()).addEntity(p);
            PlayerJoinEvent ev = new PlayerJoinEvent(p, name + " joined the game");
            call(ev);
            if (ev.getJoinMessage() != null) Out.println("[server] " + ev.getJoinMessage());
        }
        return p;
    }

    /**
     * The quit event's message is neither read nor printed, unlike a server, which broadcasts it;
     * join messages are printed.
     */
    public void quit(Player p) {
        call(new PlayerQuitEvent(p));
        if (p.getOpenInventory() != null) p.closeInventory();
        server.onlinePlayers().remove(p);
        ((WorldImpl) p.getWorld()).removeEntity(p);
    }

    private Player player(String name) {
        Player p = known.get(name);
        if (p == null || !server.onlinePlayers().contains(p)) throw new IllegalArgumentException("no player online named " + name);
        return p;
    }

    private Entity entity(int id) {
        for (World w : Bukkit.getWorlds()) for (Entity e : w.getEntities()) if (e.getEntityId() == id) return e;
        Out.println("[server] no entity " + id);
        return null;
    }

    // ---- actions

    private void chat(Player p, String message) {
        // The event is marked asynchronous but is fired on the console's own thread, whereas a
        // server fires chat off its main thread.
        AsyncPlayerChatEvent ev = new AsyncPlayerChatEvent(true, p, message, new java.util.HashSet<>(server.onlinePlayers()));
        if (!call(ev)) return;
        Out.println("[chat] " + String.format(ev.getFormat(), p.getDisplayName(), ev.getMessage()));
    }

    private void interact(Player p, Action air, Action onBlock, String[] a) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        ItemStack item = hand == null || hand.getType() == Material.AIR ? null : hand;
        Block block = a.length > 4 ? p.getWorld().getBlockAt(i(a[2]), i(a[3]), i(a[4])) : null;
        boolean used = call(new PlayerInteractEvent(p, block == null ? air : onBlock, item, block, EquipmentSlot.HAND));
        EquipmentSlot slot = item == null ? null : armourSlot(item.getType().name());
        // A right click with armour that nothing cancelled puts it on, swapping with what was worn.
        if (used && air == Action.RIGHT_CLICK_AIR && slot != null) {
            ItemStack worn = p.getInventory().getItem(slot);
            p.getInventory().setItem(slot, item);
            p.getInventory().setItemInMainHand(worn);
        }
        // Bone meal that nothing cancelled takes effect on grass, a sapling, a crop or a sunflower, and one is used up.
        String n = block == null ? "" : block.getType().name();
        if (used && item != null && item.getType() == Material.BONE_MEAL && (n.equals("GRASS_BLOCK") || n.endsWith("_SAPLING")
                || Set.of("WHEAT", "CARROTS", "POTATOES", "BEETROOTS", "SUNFLOWER").contains(n))) {
            call(new BlockFertilizeEvent(block, p));
            item.setAmount(item.getAmount() - 1);
            p.getInventory().setItemInMainHand(item.getAmount() > 0 ? item : null);
        }
    }

    private static EquipmentSlot armourSlot(String n) {
        return n.endsWith("_HELMET") ? EquipmentSlot.HEAD : n.endsWith("_CHESTPLATE") || n.equals("ELYTRA") ? EquipmentSlot.CHEST
                : n.endsWith("_LEGGINGS") ? EquipmentSlot.LEGS : n.endsWith("_BOOTS") ? EquipmentSlot.FEET : null;
    }

    /**
     * Without a food component every food gives 4 points and no saturation, whereas a server uses
     * each item's own values; milk clears no effects, a potion gives only its custom effects, and
     * no empty bottle or bucket comes back.
     */
    private void eat(Player p) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand == null || !(hand.getType().isEdible() || hand.getType() == Material.POTION || hand.getType() == Material.MILK_BUCKET
                || hand.hasItemMeta() && hand.getItemMeta().hasFood())) {
            Out.println("[server] nothing to eat or drink in hand");
            return;
        }
        ItemStack eaten = hand.clone();
        eaten.setAmount(1);
        PlayerItemConsumeEvent ev = new PlayerItemConsumeEvent(p, eaten, EquipmentSlot.HAND);
        if (!call(ev)) return;
        ItemMeta meta = eaten.getItemMeta();
        int nutrition = meta != null && meta.hasFood() ? meta.getFood().getNutrition() : 4;
        p.setFoodLevel(Math.min(20, p.getFoodLevel() + nutrition));
        if (meta instanceof org.bukkit.inventory.meta.PotionMeta pm) {
            for (PotionEffect effect : pm.getCustomEffects()) p.addPotionEffect(effect);
        }
        ItemStack now = p.getInventory().getItemInMainHand();
        if (now != null && now.isSimilar(hand)) {
            now.setAmount(now.getAmount() - 1);
            p.getInventory().setItemInMainHand(now.getAmount() > 0 ? now : null);
        }
    }

    /** The attack-damage attribute, plus the held item's modifiers for the hand, plus 3 per level of Strength. */
    private void attack(Player p, Entity target) {
        if (!(target instanceof LivingEntity le)) return;
        // No critical hits, enchantment bonus or attack cooldown are counted, all of which a
        // server applies.
        double damage = p.getAttribute(Attribute.ATTACK_DAMAGE).getValue();
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand != null && hand.hasItemMeta()) {
            for (AttributeModifier m : hand.getItemMeta().getAttributeModifiers(Attribute.ATTACK_DAMAGE)) {
                if (m.getSlot() == null || m.getSlot() == EquipmentSlot.HAND) damage += m.getAmount();
            }
        }
        PotionEffect strength = p.getPotionEffect(PotionEffectType.STRENGTH);
        if (strength != null) damage += 3 * (strength.getAmplifier() + 1);
        le.damage(damage, p);
    }

    /**
     * A bow or crossbow shoots an arrow (EntityShootBowEvent, then ProjectileHitEvent on a hit or a miss); a trident is
     * thrown (ProjectileHitEvent; it leaves the hand and, with loyalty, comes back). Either stops at its first hit.
     */
    private void shoot(Player p) {
        ItemStack weapon = p.getInventory().getItemInMainHand();
        boolean trident = weapon != null && weapon.getType() == Material.TRIDENT;
        if (weapon == null || (weapon.getType() != Material.BOW && weapon.getType() != Material.CROSSBOW && !trident)) {
            Out.println("[server] no bow or trident in hand");
            return;
        }
        Location eye = p.getLocation().clone().add(0, 1.6, 0);
        Projectile projectile = (Projectile) p.getWorld().spawnEntity(eye, trident ? EntityType.TRIDENT : EntityType.ARROW);
        projectile.setShooter(p);
        projectile.setVelocity(eye.getDirection().multiply(trident ? 2.5 : 3));
        if (trident) Entities.state(projectile).props.put("ItemStack", weapon.clone());
        if (!trident && !call(new EntityShootBowEvent(p, weapon, projectile))) {
            projectile.remove();
            return;
        }
        if (trident) p.getInventory().setItemInMainHand(null);
        // Nothing flies: the target is the nearest living entity within 64 blocks whose direction
        // is within about 46 degrees of the look (cos > 0.7); one 10 blocks ahead and 5 aside
        // gives cos 10/11.2 = 0.89 and is hit. Arrows do a fixed 6 damage whatever the draw, and
        // none is taken from the inventory.
        LivingEntity hit = null;
        double best = 64;
        for (Entity e : p.getWorld().getEntities()) {
            if (!(e instanceof LivingEntity le) || e == p || e.isDead()) continue;
            org.bukkit.util.Vector to = e.getLocation().toVector().subtract(p.getLocation().toVector());
            double dist = to.length();
            org.bukkit.util.Vector dir = eye.getDirection();
            double cos = dist < 1 ? 1 : to.dot(dir) / dist;
            if (dist < best && cos > 0.7) {
                best = dist;
                hit = le;
            }
        }
        if (hit == null) {
            Out.println("[server] the " + projectile.getType().name().toLowerCase() + " hits nothing");
            call(new ProjectileHitEvent(projectile, null));
        } else {
            projectile.teleport(hit.getLocation());
            call(new ProjectileHitEvent(projectile, hit));
            if (!projectile.isDead()) hit.damage(trident ? 8.0 : 6.0, projectile);
        }
        projectile.setVelocity(new org.bukkit.util.Vector());
        if (trident && weapon.getEnchantmentLevel(org.bukkit.enchantments.Enchantment.LOYALTY) == 0) return;
        if (trident) p.getInventory().addItem(weapon);
        projectile.remove();
    }

    private void breakBlock(Player p, Block block) {
        Material type = block.getType();
        BlockBreakEvent ev = new BlockBreakEvent(block, p);
        if (!call(ev)) return;
        block.setType(Material.AIR);
        // The drop is always the broken block's own item, whatever the tool, rather than what a
        // server's loot table would give.
        if (ev.isDropItems() && type.isItem() && type != Material.AIR) {
            p.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(type));
        }
    }

    private void place(Player p, Block block) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand == null || !hand.getType().isBlock()) {
            Out.println("[server] no block in hand");
            return;
        }
        Material before = block.getType();
        block.setType(hand.getType());
        ItemStack placed = hand.clone();
        placed.setAmount(1);
        BlockPlaceEvent ev = new BlockPlaceEvent(block, placed, p, true, EquipmentSlot.HAND);
        if (!call(ev) || !ev.canBuild()) {
            block.setType(before);
            return;
        }
        hand.setAmount(hand.getAmount() - 1);
        p.getInventory().setItemInMainHand(hand.getAmount() > 0 ? hand : null);
    }

    private void craft(Player p, String[] a) {
        PlayerInventory inv = p.getInventory();
        ItemStack[] grid = new ItemStack[9];
        for (int k = 0; k < 9 && k + 2 < a.length; k++) {
            if (a[k + 2].equals("-")) continue;
            ItemStack s = inv.getItem(i(a[k + 2]));
            if (s == null) continue;
            grid[k] = s.clone();
            grid[k].setAmount(1);
        }
        Recipe recipe = Crafting.match(grid);
        CraftingInventoryImpl table = new CraftingInventoryImpl(null);
        table.setMatrix(grid);
        table.setResult(recipe == null ? null : recipe.getResult().clone());
        InventoryView view = p.openInventory(table);
        call(new PrepareItemCraftEvent(table, view));
        ItemStack result = table.getResult();
        if (result == null || result.getType() == Material.AIR) {
            Out.println("[" + p.getName() + "] [craft] no result");
            p.closeInventory();
            return;
        }
        Out.println("[" + p.getName() + "] [craft] result: " + describe(result));
        boolean allowed = call(new CraftItemEvent(recipe, view, 0, ClickType.LEFT));
        // The stack in the result slot after the event is taken: a handler that empties it takes nothing.
        ItemStack taken = table.getResult();
        if (allowed && taken != null && !taken.getType().isAir()) {
            for (int k = 0; k < 9 && k + 2 < a.length; k++) {
                if (a[k + 2].equals("-")) continue;
                ItemStack s = inv.getItem(i(a[k + 2]));
                if (s == null) continue;
                s.setAmount(s.getAmount() - 1);
                inv.setItem(i(a[k + 2]), s.getAmount() > 0 ? s : null);
            }
            inv.addItem(taken.clone());
        }
        p.closeInventory();
    }

    private void anvil(Player p, int first, int second) {
        PlayerInventory inv = p.getInventory();
        AnvilInventoryImpl anvil = new AnvilInventoryImpl(null);
        anvil.setItem(0, inv.getItem(first));
        anvil.setItem(1, inv.getItem(second));
        inv.setItem(first, null);
        inv.setItem(second, null);
        InventoryView view = p.openInventory(anvil);
        // No result is computed as a server would: the event starts with none, so only a handler
        // can set one.
        PrepareAnvilEvent ev = new PrepareAnvilEvent(view, null);
        call(ev);
        anvil.setItem(2, ev.getResult());
        Out.println("[" + p.getName() + "] [anvil] result: " + (ev.getResult() == null ? "none" : describe(ev.getResult())));
    }

    /**
     * A click in the open view, when nothing cancels it: a shift-click moves the clicked stack to the other inventory;
     * a plain click picks it up onto the cursor (a right click half of it), or puts the cursor stack down (a right
     * click one of it), adding to a like stack or swapping with another.
     */
    private void click(Player p, int rawSlot, String how) {
        InventoryView view = p.getOpenInventory();
        if (view == null) {
            Out.println("[server] no inventory open");
            return;
        }
        ClickType type = how.equals("right") ? ClickType.RIGHT : how.equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT;
        InventoryClickEvent ev = new InventoryClickEvent(view, rawSlot, type);
        if (!call(ev) || p.getOpenInventory() != view) return;
        ItemStack item = view.getItem(rawSlot);
        Inventory top = view.getTopInventory();
        boolean inTop = rawSlot < top.getSize();
        boolean result = inTop && top.getType() == InventoryType.ANVIL && rawSlot == 2;
        // As on a server, an anvil's result can't be taken while it costs no levels (the levels are not charged here).
        if (result && item != null && ((AnvilInventoryImpl) top).getRepairCost() <= 0) {
            Out.println("[" + p.getName() + "] [anvil] the result costs 0 levels and can't be taken");
            return;
        }
        ItemStack cursor = view.getCursor();
        if (type == ClickType.SHIFT_LEFT) {
            if (item == null) return;
            // Only what fits moves; the rest stays in the clicked slot.
            ItemStack rest = (inTop ? p.getInventory() : top).addItem(item.clone()).get(0);
            view.setItem(rawSlot, rest);
            if (rest != null) return;
        } else if (cursor == null) {
            if (item == null) return;
            int taken = type == ClickType.RIGHT && !result ? (item.getAmount() + 1) / 2 : item.getAmount();
            view.setCursor(of(item, taken));
            view.setItem(rawSlot, of(item, item.getAmount() - taken));
        } else {
            if (result) return;
            if (item == null || item.isSimilar(cursor)) {
                int have = item == null ? 0 : item.getAmount();
                int put = Math.min(type == ClickType.RIGHT ? 1 : cursor.getAmount(), cursor.getMaxStackSize() - have);
                view.setItem(rawSlot, of(cursor, have + put));
                view.setCursor(of(cursor, cursor.getAmount() - put));
            } else {
                view.setItem(rawSlot, cursor);
                view.setCursor(item);
            }
            return;
        }
        if (result) {
            top.setItem(0, null);
            top.setItem(1, null);
        }
    }

    /** A copy of the stack with n items, or null for none. */
    private static ItemStack of(ItemStack s, int n) {
        if (n <= 0) return null;
        ItemStack c = s.clone();
        c.setAmount(n);
        return c;
    }

    /**
     * Every cast catches one cod at once; the fishing states before CAUGHT_FISH and a server's
     * fishing loot are left out.
     */
    private void fish(Player p) {
        Item caught = p.getWorld().dropItem(p.getLocation(), new ItemStack(Material.COD));
        PlayerFishEvent ev = new PlayerFishEvent(p, caught, PlayerFishEvent.State.CAUGHT_FISH);
        if (call(ev) && !caught.isDead()) {
            p.getInventory().addItem(caught.getItemStack());
        }
        caught.remove();
    }

    private void trades(Player p, Entity merchant) {
        if (!(merchant instanceof Villager v)) return;
        for (int k = 0; k < v.getRecipes().size(); k++) {
            MerchantRecipe offer = v.getRecipes().get(k);
            List<String> price = new ArrayList<>();
            for (ItemStack s : offer.getIngredients()) price.add(describe(s));
            Out.println("[" + p.getName() + "] [trade] " + k + ": " + String.join(" + ", price) + " -> "
                    + describe(offer.getResult()) + ", " + (offer.getMaxUses() - offer.getUses()) + " left");
        }
    }

    /** Takes the offer's result as from the trading menu: the price leaves the inventory, the result goes in. */
    private void buy(Player p, Entity merchant, int n) {
        if (!(merchant instanceof Villager v) || n >= v.getRecipes().size()) return;
        MerchantRecipe offer = v.getRecipes().get(n);
        PlayerInventory inv = p.getInventory();
        boolean paid = offer.getIngredients().stream().allMatch(s -> inv.containsAtLeast(s, s.getAmount()));
        if (!paid || offer.getUses() >= offer.getMaxUses()) {
            Out.println("[" + p.getName() + "] [trade] " + (paid ? "sold out" : "not enough to pay"));
            return;
        }
        // The trade event's cancellation is not checked, so once the price is there the trade
        // always happens.
        call(new PlayerTradeEvent(p));
        inv.removeItem(offer.getIngredients().toArray(new ItemStack[0]));
        inv.addItem(offer.getResult());
        offer.setUses(offer.getUses() + 1);
    }

    /** Two fed animals of a kind: the child is born with the event naming the player as breeder. */
    private void breed(Player p, Entity mother, Entity father) {
        // The parents need not be fed or grown and get no breeding cooldown, unlike on a server.
        if (!(mother instanceof Animals) || father == null || father == mother || father.getType() != mother.getType()) return;
        Entity child = Entities.spawn(mother.getLocation(), mother.getType(), SpawnReason.BREEDING,
                c -> call(new EntityBreedEvent((LivingEntity) c, p)));
        Out.println("[server] born " + describe(child));
    }

    private void tame(Player p, Entity animal) {
        if (!(animal instanceof Tameable t)) return;
        // The tame event's cancellation is ignored and taming always succeeds at once, without a
        // server's chance per item.
        call(new EntityTameEvent(t, p));
        t.setTamed(true);
        t.setOwner(p);
    }

    /** The game's furnace results for the items the plug-in cooks. */
    private static final Map<Material, Material> SMELTED = Map.of(Material.BEEF, Material.COOKED_BEEF, Material.MUTTON,
            Material.COOKED_MUTTON, Material.RABBIT, Material.COOKED_RABBIT, Material.PORKCHOP, Material.COOKED_PORKCHOP);

    /** A furnace where the player stands smelts one item of the slot; its result, as the event leaves it, goes to him. */
    private void smelt(Player p, int slot) {
        ItemStack stack = p.getInventory().getItem(slot);
        Material cooked = stack == null ? null : SMELTED.get(stack.getType());
        if (cooked == null) {
            Out.println("[server] that does not smelt");
            return;
        }
        FurnaceSmeltEvent ev = new FurnaceSmeltEvent(p.getLocation().getBlock(), of(stack, 1), new ItemStack(cooked));
        call(ev);
        p.getInventory().setItem(slot, of(stack, stack.getAmount() - 1));
        p.getInventory().addItem(ev.getResult());
        Out.println("[" + p.getName() + "] [smelt] result: " + describe(ev.getResult()));
    }

    // ---- output

    private void status(Player p) {
        String who = "[" + p.getName() + "] [status] ";
        Out.println(who + "health " + p.getHealth() + "/" + p.getMaxHealth() + ", food " + p.getFoodLevel()
                + ", level " + p.getLevel() + ", exp " + p.getExp() + ", mode " + p.getGameMode());
        Location l = p.getLocation();
        Out.println(who + "at " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ());
        Out.println(who + "list name " + p.getPlayerListName());
        for (PotionEffect e : p.getActivePotionEffects()) {
            Out.println(who + describe(e));
        }
        for (BossBarImpl bar : server.bossBars()) {
            if (bar.getPlayers().contains(p)) Out.println(who + "boss bar " + bar.getTitle() + " " + bar.getProgress());
        }
        if (p.getScoreboard() instanceof ScoreboardImpl sb) {
            for (String line : sb.sidebarLines()) Out.println(who + "sidebar " + line);
        }
    }

    private void inventory(Player p) {
        PlayerInventory inv = p.getInventory();
        for (int k = 0; k < inv.getSize(); k++) {
            ItemStack s = inv.getItem(k);
            if (s != null && s.getType() != Material.AIR) {
                Out.println("[" + p.getName() + "] [inv] " + k + (k == inv.getHeldItemSlot() ? "*" : "") + ": " + describe(s));
            }
        }
    }

    public static String describe(ItemStack s) {
        StringBuilder b = new StringBuilder(s.getAmount() + " x " + s.getType());
        ItemMeta m = s.getItemMeta();
        if (m == null) return b.toString();
        if (m.hasDisplayName()) b.append(" \"").append(m.getDisplayName()).append("\"");
        if (m.hasItemName()) b.append(" item name \"").append(m.getItemName()).append("\"");
        if (m.hasLore()) b.append(" lore=").append(m.getLore());
        if (!m.getEnchants().isEmpty()) b.append(" enchants=").append(names(m.getEnchants()));
        if (m instanceof EnchantmentStorageMeta book && book.hasStoredEnchants()) {
            b.append(" stored=").append(names(book.getStoredEnchants()));
        }
        if (!m.getPersistentDataContainer().getKeys().isEmpty()) {
            b.append(" data=").append(((PdcImpl) m.getPersistentDataContainer()).describe());
        }
        return b.toString();
    }

    private static List<String> names(Map<org.bukkit.enchantments.Enchantment, Integer> enchants) {
        List<String> en = new ArrayList<>();
        enchants.forEach((k, v) -> en.add(k.getKey().getKey() + " " + v));
        return en;
    }

    private static String describe(Entity e) {
        String s = "#" + e.getEntityId() + " " + e.getType() + " \"" + e.getName() + "\"";
        if (e instanceof LivingEntity le) {
            s += " health " + le.getHealth() + "/" + le.getMaxHealth();
            for (PotionEffect pe : le.getActivePotionEffects()) {
                s += ", " + describe(pe);
            }
        }
        Location l = e.getLocation();
        return s + " at " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ();
    }

    private static String describe(PotionEffect e) {
        return "effect " + e.getType().getName() + " " + (e.getAmplifier() + 1) + " for " + e.getDuration() + " ticks";
    }

    private static boolean call(org.bukkit.event.Event ev) {
        Bukkit.getPluginManager().callEvent(ev);
        return !(ev instanceof org.bukkit.event.Cancellable c) || !c.isCancelled();
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}
