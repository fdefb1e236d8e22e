/*
 * Turns plain books that have a display name and lore into random enchanted books when the player
 * right-clicks with the main hand. onUseItem filters the interaction and consumes one book; 10% of
 * uses fail with no reward. Otherwise transformBook gives five books for a book whose name exactly
 * matches the tome's, or one book for any other. Rewards go through giveOrDropItem, which drops
 * anything that does not fit in the inventory. readingeffect draws a short particle line, and the
 * two static factories build books that pass these checks.
 */
package org.example.Items.Usable.Other;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Main;

public class Books implements Listener{
    @EventHandler
    public void onUseItem(PlayerInteractEvent event) {
        // Only right-clicks pass. Off-hand events are dropped, so a click that fires for both
        // hands is handled once.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        player.getWorld();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        if (!item.hasItemMeta()) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        // A display name is required because transformBook uses the name to choose between the
        // tome and an ordinary book.
        if (meta == null || !meta.hasDisplayName()) {
            return;
        }
        // Проверка: предмет - книга и есть описание ("lore")
        if (item.getType() == Material.BOOK && meta.hasLore()) {
            double failureChance = 0.10; // 10% вероятность
            // Math.random returns a value in [0,1), and values below 0.10 fail. On failure one
            // book is consumed and nothing is given.
            if (Math.random() < failureChance) {
                player.sendMessage(ChatColor.DARK_RED + "Вы не поняли, что здесь написано.");
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1.0f, 0.5f);
                item.setAmount(item.getAmount() - 1);
            } else {
                // Трансформация книги
                transformBook(player, item);
            }
        }
    }
    private void transformBook(Player player, ItemStack item) {
        if (item.getType() == Material.BOOK) {
            String name = item.getItemMeta().getDisplayName();
            // The name is compared exactly, colour code included. A renamed book, or one with a
            // different colour, falls to the single-book branch.
            if(name.equals(ChatColor.DARK_PURPLE + "Сборник древних томов.")){
                for (int i = 0; i < 5; i++){
                    ItemStack enchantedBook = createRandomEnchantedBook();
                    giveOrDropItem(player, enchantedBook);
                }
                readingeffect(player);
                player.sendMessage(ChatColor.GREEN + "Вы разобрали сборник по томам!");
                player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.5f);
                // Only one book from the stack is consumed. At amount 1 this sets 0, which empties
                // the slot.
                item.setAmount(item.getAmount() - 1); // Удаляем сборник

            }else {
                readingeffect(player);
                // Преобразуем обычную книгу в зачарованную книгу с рандомным зачарованием
                ItemStack enchantedBook = createRandomEnchantedBook();

                // Пытаемся добавить книгу в инвентарь или выбросить на землю
                giveOrDropItem(player, enchantedBook);

                // Отправляем сообщение игроку
                player.sendMessage(ChatColor.GREEN + "Вы изучили книгу и теперь знаете, как её применить!");
                player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);
                item.setAmount(item.getAmount() - 1);
            }
        }
    }

    private void giveOrDropItem(Player player, ItemStack item) {
        // addItem returns whatever did not fit, keyed by argument index, and returns an empty map
        // when everything fit.
        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);

        if (!leftover.isEmpty()) {
            for (ItemStack leftItem : leftover.values()) {
                if (leftItem != null && leftItem.getType() != Material.AIR) {
                    player.getWorld().dropItemNaturally(player.getLocation(), leftItem);
                    // The message is sent once per leftover entry. Since one book is passed per
                    // call, it appears at most once per call.
                    player.sendMessage(ChatColor.YELLOW + "Некоторые книги выпали на землю!");
                }
            }
        }
    }

    /**
     * Shared by the enchantment choice and the level roll.
     */
    private final Random random = new Random();
    private ItemStack createRandomEnchantedBook() {
        ItemStack enchantedBook = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) enchantedBook.getItemMeta();

        if (meta == null) {
            return enchantedBook; // Возвращаем пустую книгу, если метаданные недоступны
        }

        // Получаем все доступные зачарования в игре
        Enchantment[] possibleEnchantments = Enchantment.values();

        // Выбираем случайное зачарование
        Enchantment randomEnchant = possibleEnchantments[random.nextInt(possibleEnchantments.length)];
        // Rerolls until the enchantment is both tradeable and discoverable. The loop ends only
        // because at least one registered enchantment meets both conditions.
        while (!randomEnchant.isTradeable() || !randomEnchant.isDiscoverable()) {
            randomEnchant = possibleEnchantments[random.nextInt(possibleEnchantments.length)];
        }
        // nextInt(max) gives 0 to max-1, so adding 1 gives a level from 1 to max. A max of 3
        // yields 1, 2 or 3.
        int randomLevel = random.nextInt(randomEnchant.getMaxLevel()) + 1;
        // Passing true skips the level-limit check, but the rolled level never exceeds the maximum
        // anyway.
        meta.addStoredEnchant(randomEnchant, randomLevel, true);
        enchantedBook.setItemMeta(meta);
        return enchantedBook;
    }
    /**
     * Builds a plain book named "Древний том." with lore. When used it takes the single-book
     * branch.
     */
    public static ItemStack createMysticBook() {
        ItemStack book = new ItemStack(Material.BOOK);
        ItemMeta meta = book.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(ChatColor.LIGHT_PURPLE+"Древний том.");
            meta.setLore(Arrays.asList(ChatColor.GRAY+"Внутри странные символы.", ChatColor.GOLD+"Попробуйте прочитать."));
            book.setItemMeta(meta);
        }
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(java.util.List.of("mystic_book")); // Установка строки
        meta.setCustomModelDataComponent(cmdComponent); // Применяем изменения к meta
        book.setItemMeta(meta);
        return book;
    }
    /**
     * The name matches transformBook's comparison exactly, so this tome yields five enchanted
     * books.
     */
    public static ItemStack createMysticTome() {
        ItemStack tome = new ItemStack(Material.BOOK);
        ItemMeta meta = tome.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(ChatColor.DARK_PURPLE+"Сборник древних томов.");
            meta.setLore(Arrays.asList(ChatColor.GRAY+"Увесистая книга со странными символами.", ChatColor.GOLD+"Попробуйте прочитать."));
            tome.setItemMeta(meta);
        }
        // Mending with the enchantments hidden adds the glint without showing an enchantment line.
        // It is added after the first setItemMeta, so only the final write carries it.
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // This is the same model string as the single book, so both share an item model.
        cmdComponent.setStrings(java.util.List.of("mystic_book")); // Установка строки
        meta.setCustomModelDataComponent(cmdComponent); // Применяем изменения к meta
        tome.setItemMeta(meta);
        return tome;
    }
    /**
     * Draws ENCHANT particles along a level line in front of the player. Flattening the gaze keeps
     * the line horizontal, the cross product with up gives the player's right, and the line starts
     * 1.5 blocks ahead and 1.5 blocks to the left.
     */
    private void readingeffect(Player player){
        final Location start = player.getEyeLocation();
        Vector direction = start.getDirection();
        direction.setY(0).normalize();
        Vector right = direction.clone().crossProduct(new Vector(0, 1, 0)).normalize();
        final Location base = start.clone()
                .add(direction.clone().multiply(1.5))
                .subtract(right.clone().multiply(1.5));

        new BukkitRunnable() {
            int currentStep = 0;
            final int steps = 20;
            @Override
            public void run() {
                // currentStep runs from 0 to 20 inclusive, placing 21 points 0.15 apart. They span
                // 3.0 blocks, from 1.5 left of centre to 1.5 right, and the 22nd run cancels the
                // task.
                if (currentStep > steps) {
                    cancel();
                    return;
                }

                Location point = base.clone().add(right.clone().multiply(currentStep * 0.15));
                player.getWorld().spawnParticle(
                        Particle.ENCHANT,
                        point,
                        2, // количество частиц
                        0, 0, 0,
                        0
                );

                currentStep++;
            }
        }.runTaskTimer(Main.getInstance(), 0, 2);
    }
}
