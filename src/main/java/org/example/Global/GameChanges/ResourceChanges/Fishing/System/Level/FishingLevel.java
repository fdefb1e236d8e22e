package org.example.Global.GameChanges.ResourceChanges.Fishing.System.Level;

/**
 * Класс для хранения уровня и опыта рыбалки игрока.
 * Поддерживает систему уровней с определёнными порогами XP.
 */
public class FishingLevel {

    private int level;
    private int experience;

    private static final int MAX_LEVEL = 5;
    /**
     * The index is the current level: going from level n to n+1 costs experienceTable[n]. The
     * array length must equal MAX_LEVEL.
     */
    private static final int[] experienceTable = {1000, 2500, 5000, 7500, 10000}; // XP на уровень 1-5

    public FishingLevel() {
        this.level = 0;
        this.experience = 0;
    }

    /**
     * Stored values are clamped: level to 0..5 and experience to at least 0. Experience above the
     * next threshold is kept until the next gain triggers a level-up.
     */
    public FishingLevel(int level, int experience) {
        this.level = Math.max(0, Math.min(level, MAX_LEVEL));
        this.experience = Math.max(0, experience);
    }

    /**
     * Добавляет опыт рыбалке и повышает уровень при достижении порогов.
     * @param amount Количество опыта для добавления
     */
    public void addExperience(int amount) {
        if (level >= MAX_LEVEL) return; // Если уже макс уровень — опыт не добавляется

        experience += amount;

        // Loops so one large gain can cross several levels. Example: at level 0 with 0 XP, adding
        // 4000 spends 1000 (level 1), then 2500 (level 2), and leaves 500.
        while (level < MAX_LEVEL && experience >= getExperienceToNextLevel()) {
            experience -= getExperienceToNextLevel();
            level++;
        }

        // Если на макс уровне, обнуляем опыт, чтобы не переполнялось
        if (level == MAX_LEVEL) {
            experience = 0;
        }
    }

    /**
     * Возвращает количество опыта, необходимое для перехода на следующий уровень.
     */
    public int getExperienceToNextLevel() {
        // Returning 0 at MAX_LEVEL keeps callers from indexing past the table.
        if (level >= MAX_LEVEL) return 0;
        return experienceTable[level];
    }

    public int getLevel() {
        return level;
    }

    public int getExperience() {
        return experience;
    }

    /**
     * Установить уровень (в пределах 0..5)
     */
    public void setLevel(int level) {
        this.level = Math.max(0, Math.min(level, MAX_LEVEL));
    }

    /**
     * Установить опыт (не меньше нуля)
     */
    public void setExperience(int experience) {
        this.experience = Math.max(0, experience);
    }
}
