/*
 * Holds one player's level, the experience counted within that level and the faction name. Levels
 * run from 0 to 10, and setters and the full constructor clamp out-of-range values. addExperience
 * converts experience into levels using a fixed per-level cost table.
 */
package org.example.Lore.Factions.Player;

public class PlayerLevel {
    private int level;
    private int experience;
    private String faction;
    private static final int MAX_LEVEL = 10;

    /**
     * The entry at index n is the cost to go from level n to n+1, so ten entries cover levels 0
     * through 9.
     */
    private static final int[] experienceTable = {
        1000, // 0 -> 1
        2500, // 1 -> 2
        5000, // 2 -> 3
        7500, // 3 -> 4
        15000, // 4 -> 5
        20000, // 5 -> 6
        25000, // 6 -> 7
        30000, // 7 -> 8
        40000, // 8 -> 9
        50000 // 9 -> 10 (максимальный уровень)
    };

    public PlayerLevel() {
        this.level = 0;
        this.experience = 0;
        this.faction = null;
    }

    public PlayerLevel(int level, int experience, String faction) {
        this.level = Math.max(0, Math.min(level, MAX_LEVEL));
        this.experience = Math.max(0, experience);
        this.faction = faction;
    }

    /**
     * Experience is progress inside the current level, and costs are subtracted as levels are
     * gained. For example, level 0 with 900 plus 2700 gives 3600; it becomes level 1 with 2600,
     * then level 2 with 100, and stops because 100 is below 5000.
     */
    public void addExperience(int amount) {
        if (level >= MAX_LEVEL) {
            return;
        }

        experience += amount;

        while (level < MAX_LEVEL && experience >= getExperienceToNextLevel()) {
            experience -= getExperienceToNextLevel();
            level++;
        }
        // At the cap the leftover is cleared, and the guard at the top ignores further gains.
        if (level == MAX_LEVEL) {
            experience = 0;
        }
    }

    /**
     * Returns 0 at level 10, so the loop condition in addExperience ends there.
     */
    public int getExperienceToNextLevel() {
        if (level >= MAX_LEVEL) {
            return 0;
        }
        return experienceTable[level];
    }

    public int getLevel() {
        return level;
    }

    public int getExperience() {
        return experience;
    }

    public void setLevel(int level) {
        this.level = Math.max(0, Math.min(level, MAX_LEVEL));
    }

    public void setExperience(int experience) {
        this.experience = Math.max(0, experience);
    }

    public String getFaction() {
        return faction;
    }

    public void setFaction(String faction) {
        this.faction = faction;
    }
}
