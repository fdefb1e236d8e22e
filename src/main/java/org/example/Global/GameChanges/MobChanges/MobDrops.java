/*
 * Adds custom loot to entity deaths through three independent handlers that all receive the same
 * EntityDeathEvent. One gives any monster a chance at a bound soul, one picks a type-specific drop
 * through a switch, and one pays coins straight into the killer's inventory for villagers and
 * pillagers. Item stacks come from static factories or from short-lived accessory objects built
 * only to read their item, and the shared Random field serves only the coin count.
 */
package org.example.Global.GameChanges.MobChanges;

import java.util.Random;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.example.Items.Equipable.Accessory.AccessoryList.GoldAccessory.SandBoots;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Mounts.List.Horses.HorseMount;
import org.example.Items.Material.Blood;
import org.example.Items.Material.OtherMaterials;
import org.example.Items.Material.Souls;
import org.example.Items.Usable.Other.WeatherSouls;
import org.example.Main;

public class MobDrops implements Listener {
    /**
     * Used only for coin amounts; the chance checks use Math.random instead.
     */
    Random random = new Random();

    @EventHandler
    public void onMonsterDeath(EntityDeathEvent event) {
        // Проверяем, является ли убитое существо монстром
        if (!(event.getEntity() instanceof Monster)) {
            // Anything that is not a Monster, such as a villager or a bat, skips the soul roll but
            // can still get drops from the other two handlers.
            return;
        }
        // Шанс в 30% (0.3) для выпадения особого предмета
        if (Math.random() <= 0.3) {
            // Создаем ваш особый предмет
            ItemStack soulBundle = Souls.createBoundSoul();
            // Добавляем предмет в дроп
            event.getDrops().add(soulBundle);
        }
    }

    /**
     * Types not named in the switch add nothing, and the ender dragon is the only case with a
     * guaranteed drop. Each chance compares Math.random against a fixed threshold, so 0.1 means
     * about one death in ten.
     */
    @EventHandler
    public void onEntityTypeDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        EntityType entityType = entity.getType();

        // Используем switch для определения действий
        switch(entityType) {
            case VILLAGER -> {
                if (Math.random() <= 0.5) { //шанс 50%
                    ItemStack item = Blood.createBlood();
                    event.getDrops().add(item);
                }
            }
            case BAT, BLAZE, PHANTOM -> {
                if (Math.random() <= 0.3) { // Шанс 30% для летающих мобов
                    ItemStack item = Souls.createFlightSoul();
                    event.getDrops().add(item);
                }
            }
            case ENDERMITE -> {
                if (Math.random() <= 0.1) { // Шанс 10% для останки эндермита
                    ItemStack item = Souls.createGlitchSoul();
                    event.getDrops().add(item);
                }
            }
            case GUARDIAN, DROWNED -> {
                if(Math.random() < 0.25) { // Шанс 25% для вызова дождя
                    ItemStack item = WeatherSouls.createWeatherItem("rain");
                    event.getDrops().add(item);
                }
            }
            case GHAST -> {
                if(Math.random() < 0.8) { // Шанс 80% для вызова солнца
                    ItemStack item = WeatherSouls.createWeatherItem("sun");
                    event.getDrops().add(item);
                }
            }
            case BREEZE, VEX -> {
                if(Math.random() < 0.25) { // Шанс 25% для вызова грозы
                    ItemStack item = WeatherSouls.createWeatherItem("storm");
                    event.getDrops().add(item);
                }
            }
            case HORSE -> {
                if(Math.random() < 0.1) { // Шанс 10% для выпадения конской упряжи
                    HorseMount horseMount = new HorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
                    ItemStack item = horseMount.getItem();
                    // The mount is built only to read its item, and unregisterAll then detaches
                    // this temporary object from every handler list so it receives no events
                    // afterwards.
                    HandlerList.unregisterAll(horseMount);
                    event.getDrops().add(item);
                }
            }
            case HUSK -> {
                if(Math.random() < 0.1) { // Шанс 10% для выпадения сандалей
                    SandBoots sandBoots = new SandBoots(Main.getInstance(), new BeltItem(Main.getInstance()));
                    ItemStack item = sandBoots.getItem();
                    event.getDrops().add(item);
                }
            }
            case ENDER_DRAGON -> {
                ItemStack item = OtherMaterials.createCoreOfFlight();
                event.getDrops().add(item);
            }
        }
    }

    @EventHandler
    public void onEntityDeath_MoneyDrop(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        EntityType entityType = entity.getType();
        Player player = entity.getKiller();

        // Coins go only to a player killer; deaths from other causes return before a coin is
        // built.
        if (player == null) return;

        ItemStack coin = OtherMaterials.createCoin();

        // Используем switch для определения действий
        switch(entityType) {
            case VILLAGER -> giveItemWithRandomAmount(coin, player, 0, 12);
            case PILLAGER -> giveItemWithRandomAmount(coin, player, 2, 8);
        }
    }

    /**
     * Picks a count from minItems to maxItems inclusive, e.g. 0 and 12 give nextInt(13) + 0, so 0
     * to 12, then adds the stack that many times. Whatever addItem cannot fit comes back in the
     * leftover map and is dropped at the player's feet, so a full inventory loses nothing.
     */
    private void giveItemWithRandomAmount(ItemStack item, Player player, int minItems, int maxItems) {
        int itemCount = random.nextInt(maxItems - minItems + 1) + minItems;

        for (int i = 0; i < itemCount; i++) {
            for (ItemStack leftover : player.getInventory().addItem(item).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }
    }
}
