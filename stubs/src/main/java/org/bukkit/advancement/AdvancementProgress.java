package org.bukkit.advancement;

// Stand-in for the server API: AdvancementProgress, one player's progress in one advancement.

public interface AdvancementProgress {
    boolean isDone();

    /** Awards a criterion; false if it is unknown or already awarded. */
    boolean awardCriteria(String criterion);
}
