/*
 * Drives the skill listener end to end. Each test unlocks one skill, selects it through the /skill
 * menu, then triggers it by sneaking and using with an empty hand. It then checks the effects,
 * chat lines, items and cooldowns that follow. Tick commands advance the scheduler, so delayed
 * skills such as the dash, the return teleport and the totem are observed at exact moments.
 */
package org.example.Lore.Skills.System;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

/**
 * Skill cooldowns are kept per player for the whole JVM, so each test uses players of its own.
 */
class SkillListenerTest extends PluginTest {

    /** Unlocks the skill (op command), picks it in the /skill menu and leaves the player sneaking with an empty hand. */
    private Player withActiveSkill(String name, String skillId) {
        Player p = join(name);
        // Clearing the inventory leaves the main hand empty, which the skill trigger needs.
        p.getInventory().clear();
        run("/skill unlock " + name + " " + skillId, name + " /skill");
        Inventory menu = p.getOpenInventory().getTopInventory();
        // The menu slot to click is the one whose icon display name equals the skill's display
        // name; if no icon matched, no skill would be selected and the following assertSaw would
        // fail.
        String title = SkillRegistry.get(skillId).getDisplayName();
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack icon = menu.getItem(slot);
            if (icon != null && icon.getItemMeta().getDisplayName().equals(title)) run(name + " click " + slot);
        }
        assertSaw("Активный навык: " + title);
        run(name + " sneak on");
        return p;
    }

    @Test
    void activeSkillIsUsedWithSneakAndRightClickThenCoolsDown() {
        Player p = withActiveSkill("Skiller", "haste");
        run("Skiller use");
        // 6000 ticks at 20 per second is five minutes of Haste.
        assertEquals(6000, p.getPotionEffect(PotionEffectType.HASTE).getDuration());
        assertSaw("Вы активировали Благоловление гномов!");
        assertSaw("eclipse:first_skill");

        // Removing the effect first lets the later hasPotionEffect check show that the second use,
        // refused by the cooldown, applied nothing.
        p.removePotionEffect(PotionEffectType.HASTE);
        run("Skiller use");
        assertSaw("Навык Благоловление гномов на кулдауне.");
        assertFalse(p.hasPotionEffect(PotionEffectType.HASTE));
    }

    @Test
    void nothingHappensWithoutSneakOrWithAnItemAndNoSkillIsSaid() {
        Player p = withActiveSkill("Idler", "hide");
        // Two uses that must both fail: the first while not sneaking, the second while sneaking
        // but holding a stick; neither may grant invisibility.
        run("Idler sneak off", "Idler use", "Idler sneak on", "Idler give stick", "Idler use");
        assertFalse(p.hasPotionEffect(PotionEffectType.INVISIBILITY));

        // A player who never picked a skill gets the no-skill message when sneaking and using.
        join("Novice").getInventory().clear();
        run("Novice sneak on", "Novice use");
        assertSaw("[Novice] §cУ вас не выбран активный навык!");
    }

    @Test
    void prayersWaitForDaylightAndGrowWithTheLevel() {
        Player p = withActiveSkill("Prayer", "sun_pray");
        // Game time 15000 falls in the night, so the sun prayer is refused and gives no
        // regeneration.
        run("/faction set Prayer light", "/faction level Prayer 10", "time 15000", "Prayer use");
        assertSaw("Сейчас ночь. Вы не можете помолиться.");
        assertFalse(p.hasPotionEffect(PotionEffectType.REGENERATION));

        // The night refusal used no cooldown; at level 10 the prayer lasts 10 minutes and gives 4 to 8 shards.
        run("time 1000", "Prayer use");
        // 12000 ticks divided by 20 is 600 seconds, the ten minutes of a level 10 prayer.
        assertEquals(12000, p.getPotionEffect(PotionEffectType.REGENERATION).getDuration());
        ItemStack shards = find(p, "Осколок света");
        assertNotNull(shards);
        // The failure message carries the actual amount, so an out-of-range roll can be read from
        // the report.
        assertTrue(shards.getAmount() >= 4 && shards.getAmount() <= 8, "shards: " + shards.getAmount());
    }

    @Test
    void bloodTakeCostsAndPaysMoreAtHigherLevels() {
        Player p = withActiveSkill("Bleeder", "blood_take");
        run("/faction set Bleeder death", "/faction level Bleeder 8", "Bleeder use");
        // Level 8: 4 + 2 + 2 damage and always two bottles of blood.
        assertEquals(12.0, p.getHealth());
        // A bottle stacks to one.
        int bottles = 0;
        // Slots holding potions are counted, not the amount in each, so two bottles mean two
        // slots.
        for (ItemStack item : p.getInventory().getContents()) if (item != null && item.getType() == Material.POTION) bottles++;
        assertEquals(2, bottles);

        // The first bottle went into the empty hand.
        run("Bleeder slot 8", "Bleeder use");
        // Switching to hotbar slot 8 restores an empty hand, so this refusal comes from the
        // cooldown alone and health stays at 12.
        assertSaw("Пролитие крови на кулдауне.");
        assertEquals(12.0, p.getHealth());
    }

    @Test
    void dashPushesThePlayerAlongHisLookThreeSecondsLater() {
        Player p = withActiveSkill("Dasher", "dash");
        run("Dasher use", "tick 59");
        // After 59 ticks the player is still at the starting z of 0.5.
        assertEquals(0.5, p.getLocation().getZ(), 1e-9);
        // The 60th tick, three seconds at 20 ticks per second, applies the push.
        run("tick 1");
        // Looking south: 1.8 blocks on.
        assertEquals(2.3, p.getLocation().getZ(), 1e-9);
    }

    @Test
    void backTeleportReturnsThePlayerAfterTenSeconds() {
        Player p = withActiveSkill("Walker", "back_teleport");
        // The player is moved away one tick after the use, so the remembered spot is the starting
        // position; after 181 ticks the countdown has been shown and the player is still at x 40.
        run("Walker use", "tick 1", "Walker move 40 64 40", "tick 180");
        assertSaw("Возврат через: §f10");
        assertEquals(40, p.getLocation().getBlockX());

        // Forty more ticks bring the total to 221, past the 200 ticks of ten seconds, so the
        // player is back at block x 0 and has Speed.
        run("tick 40");
        assertSaw("Вы вернулись на запомненное место!");
        assertEquals(0, p.getLocation().getBlockX());
        assertTrue(p.hasPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void totemBlindsEnemiesAroundItAndGoesAwayAfterThirtySeconds() {
        Player p = withActiveSkill("Totemist", "totem");
        Player enemy = join("Enemy");
        // The owner is set to the death faction and the other player to light, so they count as
        // enemies for the totem.
        run("/faction set Totemist death", "/faction set Enemy light", "Totemist use", "tick 1");
        // The totem is found among the world's entities by its custom name.
        assertTrue(p.getWorld().getEntities().stream().anyMatch(e -> "§5Тотем Альянса Смерти".equals(e.getCustomName())));
        assertTrue(enemy.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertTrue(p.hasPotionEffect(PotionEffectType.STRENGTH));

        // After 600 more ticks, thirty seconds, no entity with the totem's name remains.
        run("tick 600");
        assertFalse(p.getWorld().getEntities().stream().anyMatch(e -> "§5Тотем Альянса Смерти".equals(e.getCustomName())));
    }
}
