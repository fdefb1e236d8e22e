/*
 * Registers a custom advancement tree under the "eclipse" namespace and grants its entries to
 * players. registerCustomAdvancements first loads four root entries, then four groups of child
 * entries whose JSON points at a parent key. Each definition is built as a JSON string and passed
 * to Bukkit's unsafe loader. Every entry has a single criterion named "trigger" using
 * "minecraft:impossible", so the game never completes one on its own. grantAdvancement awards that
 * criterion and adds 100 experience, and it does nothing for keys that were never registered, so
 * registration has to run first.
 */
package org.example.Manager.Achievements;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;
import org.example.Lore.Factions.Player.LevelUp;
import org.example.Main;

public class AdvancementManager {
    public void registerCustomAdvancements() {
        // Roots come before the groups, and each child below lists its parent earlier in the same
        // group, so every "eclipse:..." parent reference already names a loaded key. The roots are
        // the only entries with a background texture, given as a block texture path rather than an
        // item id.
        createParentCustomAdvancement("gods_root", "Поклонение", "Вам предстоит тяжёлый выбор", "minecraft:magma_block", "goal", "minecraft:block/magma");
        createParentCustomAdvancement("killer_root", "Жертвы", "Острие вашего оружия разрежет много плоти", "minecraft:iron_sword", "goal", "minecraft:block/bone_block_side");
        createParentCustomAdvancement("player_root", "Игрок", "Играйте и получайте достижения!", "minecraft:player_head", "goal", "minecraft:block/amethyst_block");
        createParentCustomAdvancement("explorer_root", "Исследователь", "Вы познаёте больше об этом мире", "minecraft:spyglass", "goal", "minecraft:block/honeycomb_block");

        // Регистрация остальных достижений
        registerPrayerAchievements();
        registerKillerAchievements();
        registerPlayerAchievements();
        registerDiscoverAchievements();

    }

    /**
     * Every registered key is prefixed with the "eclipse" namespace, which is why parent
     * references and grantAdvancement use the same namespace.
     */
    private void addAdvancement(String key, String json) {
        try {
            // The JSON is handed over as text, so a malformed definition fails only here, when the
            // game parses it.
            Bukkit.getUnsafe().loadAdvancement(new NamespacedKey("eclipse", key), json);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught, and it is logged as a duplicate key.
            // Registration then carries on with the next entry, so one rejected key does not stop
            // the rest of the tree. Any other exception type still propagates to the caller.
            Bukkit.getLogger().info("Advancement already exists: " + key);
        }
    }

    /**
     * Root entries have no "parent" field. They use announce_to_chat false, so reaching a tree
     * root does not post a chat message, though a toast is still shown.
     */
    private void createParentCustomAdvancement(String key, String title, String description, String icon, String frame, String background) {
        // Arguments are placed verbatim between JSON quotes, so titles and descriptions must not
        // contain a double quote or backslash. For example, icon "minecraft:spyglass" becomes
        // "icon": {"id": "minecraft:spyglass"}.
        String json = "{" +
                "\"criteria\": {" +
                "\"trigger\": {" +
                "\"trigger\": \"minecraft:impossible\"" +
                "}" +
                "}," +
                "\"display\": {" +
                "\"icon\": {" +
                "\"id\": \"" + icon + "\"" +
                "}," +
                "\"title\": \"" + title + "\"," +
                "\"description\": \"" + description + "\"," +
                "\"frame\": \"" + frame + "\"," +
                "\"show_toast\": true," +
                "\"announce_to_chat\": false," +
                "\"hidden\": false," +
                "\"background\": \"" + background + "\"" +
                "}" +
                "}";
        addAdvancement(key, json);
    }

    /**
     * Child entries announce to chat and carry a parent key in "namespace:key" form. The hidden
     * flag keeps the entry out of the advancement screen until it is earned.
     */
    private void createCustomAdvancement(String key, String title, String description, String icon, String frame, String parent, boolean hidden) {
        String json = "{" +
                "\"criteria\": {" +
                "\"trigger\": {" +
                "\"trigger\": \"minecraft:impossible\"" +
                "}" +
                "}," +
                "\"display\": {" +
                "\"icon\": {" +
                "\"id\": \"" + icon + "\"" +
                "}," +
                "\"title\": \"" + title + "\"," +
                "\"description\": \"" + description + "\"," +
                "\"frame\": \"" + frame + "\"," +
                "\"show_toast\": true," +
                "\"announce_to_chat\": true," +
                "\"hidden\": " + hidden +
                "}," +
                "\"parent\": \"" + parent + "\"" +
                "}";
        // Children go through the same loader as roots, so a duplicate child key is logged and
        // skipped in the same way.
        addAdvancement(key, json);
    }

    /**
     * The 100 experience is granted only on the call that first completes the entry. On a second
     * call for the same player and key, isDone is already true and the method returns before any
     * experience is added.
     */
    public void grantAdvancement(Player player, String advancementKey) {
        Advancement adv = Bukkit.getAdvancement(new NamespacedKey("eclipse", advancementKey));
        // A key that was never loaded, or whose load was rejected, resolves to null, and the call
        // becomes a no-op with no error.
        if (adv == null) return;
        AdvancementProgress progress = player.getAdvancementProgress(adv);
        if (progress.isDone()) return;
        // The criterion name must match the "trigger" key written into every definition; any other
        // name would award nothing. Awarding the only criterion completes the entry.
        player.getAdvancementProgress(adv).awardCriteria("trigger");
        Main.getInstance().getLevelManager().addExperience(player.getUniqueId(), 100);
        // A new LevelUp is constructed on each grant, just to display the same 100-point gain that
        // was added to the level manager.
        new LevelUp(Main.getInstance()).showXpGainBar(player, 100);
    }

    private void registerKillerAchievements() {

        // Frames are "task" or "challenge" for children and "goal" for roots; the frame only
        // changes the icon border and toast style.
        createCustomAdvancement("mini_boss_first_kill", "Первое сражение", "Убейте первого мини-босса", "minecraft:wooden_sword", "task", "eclipse:killer_root", false);
        createCustomAdvancement("werewolf_fist", "Вырвать пасть!", "Убейте оборотня. Рукой.", "minecraft:rotten_flesh", "challenge", "eclipse:mini_boss_first_kill", false);
        createCustomAdvancement("warrior_fist", "Вырвать рёбра!", "Убейте скелета-воина. Рукой.", "minecraft:bone", "challenge", "eclipse:mini_boss_first_kill", false);
        createCustomAdvancement("boss_first_kill", "Последнее сражение", "Убейте первого настоящего босса", "minecraft:diamond_sword", "challenge", "eclipse:mini_boss_first_kill", false);
        createCustomAdvancement("genocide", "Геноцид", "Защищаетесь Вы, или нападаете - неважно...", "minecraft:skeleton_skull", "task", "eclipse:killer_root", false);
        // All genocide sub-entries are hidden, and player_genocide hangs off full_genocide, so it
        // sits one level deeper than the per-mob entries.
        createCustomAdvancement("skeleton_genocide", "Геноцид: Скелет - Истощающий квест", "В память о посланнике Некроманта", "minecraft:skeleton_skull", "task", "eclipse:genocide", true);
        createCustomAdvancement("zombie_genocide", "Геноцид: Зомби", "Вы явно ненавидите эту расу", "minecraft:zombie_head", "task", "eclipse:genocide", true);
        createCustomAdvancement("creeper_genocide", "Геноцид: Крипер", "Вы явно ненавидите эту расу", "minecraft:creeper_head", "task", "eclipse:genocide", true);
        createCustomAdvancement("spider_genocide", "Геноцид: Паук", "Вы явно ненавидите эту расу", "minecraft:spider_eye", "task", "eclipse:genocide", true);
        createCustomAdvancement("enderman_genocide", "Геноцид: Эндермен", "Вы явно ненавидите эту расу", "minecraft:ender_pearl", "task", "eclipse:genocide", true);
        createCustomAdvancement("full_genocide", "Геноцид: Завершено", "...Вы - монстр", "minecraft:diamond_sword", "challenge", "eclipse:genocide", true);
        createCustomAdvancement("player_genocide", "Геноцид: Люди", "Вы явно ненавидите... Всех.", "minecraft:diamond_sword", "challenge", "eclipse:full_genocide", true);

    }

    private void registerPrayerAchievements() {
        // In this group, chains such as pray, first_create, first_acs and then the accessory
        // entries are registered in parent-first order. The boss summon entries also precede their
        // kill entries.
        createCustomAdvancement("pray", "Первая молитва" , "Ваша вера окрепла!", "minecraft:blaze_powder", "task", "eclipse:gods_root",false);
        createCustomAdvancement("easter_egg", "ТОРТИКИ!!!", "Вам этого никогда не простят. Вы сожгли ни в чём неповинный торт.", "minecraft:cake", "challenge", "eclipse:gods_root", true);
        createCustomAdvancement("low_sanity", "Вы на грани", "Ваш рассудок достиг критического уровня", "minecraft:dead_brain_coral_block", "task", "eclipse:gods_root", false);
        createCustomAdvancement("ash_kill", "Пронзительные крики.", "Вы убили Эш-Существо. Что это было?", "minecraft:dead_brain_coral_block", "task", "eclipse:low_sanity", true);
        createCustomAdvancement("ash_boss_summon", "Очернение - начало.", "Вы призвали Очернённого.", "minecraft:netherite_sword", "task", "eclipse:low_sanity", true);
        createCustomAdvancement("ash_boss_kill", "Очернение - конец.","Вы убили Очернённого. Гниль счищается с вашего тела и сердца", "minecraft:netherite_sword", "task", "eclipse:ash_boss_summon", true);
        createCustomAdvancement("possessed_summon", "Прожигающие лучи...", "Вы призвали Одержимого.", "minecraft:netherite_sword", "task", "eclipse:low_sanity", true);
        createCustomAdvancement("possessed_kill", "...Скрываются за тучами", "Вы убили Одержимого. Наконец-то это закончилось!", "minecraft:netherite_sword", "task", "eclipse:possessed_summon", true);
        createCustomAdvancement("first_skill", "Навыкообразность.", "Вы впервые использовали навык!", "minecraft:nether_star", "task", "eclipse:gods_root", false);
        createCustomAdvancement("first_event", "Странные явления.", "Вы впервые пережили игровой ивент!", "minecraft:golden_apple", "task", "eclipse:gods_root", false);
        createCustomAdvancement("first_create", "Первые знания!", "Вы впервые создали предмет из благословления", "minecraft:crafting_table", "task", "eclipse:pray", false);
        createCustomAdvancement("first_acs","Первые украшения!", "Вы впервые использовали аксессуар", "minecraft:leather_horse_armor", "task", "eclipse:first_create", false);
        createCustomAdvancement("night_googles_damage", "Словно на улице +60" ,"Слизистой ваших глаз требуется восстановление...", "minecraft:soul_lantern", "task", "eclipse:first_acs", true);
        createCustomAdvancement("fire_res_use", "Заплыв... по лаве", "Главное не превратиться в пепел!", "minecraft:lava_bucket", "task", "eclipse:first_acs", true);
        createCustomAdvancement("first_mount", "Ковбой", "Вы <<приручили>> ездовое существо", "minecraft:saddle", "task", "eclipse:first_create", false);

    }

    private void registerPlayerAchievements() {
        // clan_first_join and event_winner depend on first_join and event_member, which are
        // registered just before them.
        createCustomAdvancement("first_join", "Первый вход", "Вы вступаете в этот мир", "minecraft:player_head", "task", "eclipse:player_root",false);
        createCustomAdvancement("event_member", "Игрок" ,"Вы поучаствовали в ивенте", "minecraft:golden_apple", "task", "eclipse:player_root",false);
        createCustomAdvancement("event_winner","Победитель","Вы выиграли в ивенте", "minecraft:enchanted_golden_apple", "challenge", "eclipse:event_member", true);
        createCustomAdvancement("clan_first_join","Вход в общину","Теперь у вас есть кому доверять", "minecraft:golden_chestplate", "task", "eclipse:first_join",false);
        createCustomAdvancement("top_month", "Топ-1 за месяц","Вы невероятно активны!", "minecraft:enchanted_book", "challenge", "eclipse:player_root",true);
    }


    private void registerDiscoverAchievements(){
        // blood_consume, human_meat_consume and nether_wart_consume are hidden children of food.
        // miner, first_diamond and first_netherite form a three-level chain, with long_obsidian as
        // a second child of first_diamond.
        createCustomAdvancement("food", "Аппетит", "Приятного аппетита!", "minecraft:rabbit_stew", "task", "eclipse:explorer_root", false);
        createCustomAdvancement("blood_consume","Кровожадность", "Крови на ваших руках вам явно не хватило.", "minecraft:ominous_bottle", "task", "eclipse:food", true);
        createCustomAdvancement("human_meat_consume", "Каннибализм", "Человеческое мясо похоже на свинину.", "minecraft:porkchop", "task", "eclipse:food", true);
        createCustomAdvancement("nether_wart_consume", "Зависимость", "Теперь ваше отражение похоже на голубого стикмана...", "minecraft:nether_wart", "task", "eclipse:food", true);
        // This entry is registered like the others and can be granted through grantAdvancement
        // like any other key.
        createCustomAdvancement("new_fishing", "=Появится в следующем большом обновлении=","=Ждите=", "minecraft:fishing_rod", "task", "eclipse:explorer_root",false);
        createCustomAdvancement("miner", "Шахта!","Достигните самого дна.", "minecraft:iron_pickaxe", "task", "eclipse:explorer_root", false);
        createCustomAdvancement("first_diamond", "Слеплённый воедино", "Создайте алмаз.", "minecraft:diamond", "task", "eclipse:miner", false);
        createCustomAdvancement("first_netherite", "Слеплённый воедино... Вновь!", "Создайте незеритовый слиток.", "minecraft:netherite_ingot", "task", "eclipse:first_diamond", false);
        createCustomAdvancement("long_obsidian", "Прокрастинация", "Сломайте обсидиан... рукой", "minecraft:obsidian", "task", "eclipse:first_diamond", false);
    }

}
