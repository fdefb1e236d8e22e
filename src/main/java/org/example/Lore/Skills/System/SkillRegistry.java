package org.example.Lore.Skills.System;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every skill the plugin knows, keyed by its id. Main registers them all in LoadSkills; the menu,
 * the skill listener and /skill look them up here.
 */
public class SkillRegistry {

    // Keeps the registration order, so the menu and tab completion list skills as Main adds them.
    private static final Map<String, Skill> skills = new LinkedHashMap<>();

    /**
     * A second skill with the same id replaces the first.
     */
    public static void register(Skill skill) {
        skills.put(skill.getId(), skill);
    }

    /**
     * Null for an unknown id, and for null, which is what a player without an active skill has.
     */
    public static Skill get(String id) {
        if (id == null) return null;
        return skills.get(id);
    }

    /**
     * Read-only view; register is the only way to add a skill.
     */
    public static Map<String, Skill> getAll() {
        return Collections.unmodifiableMap(skills);
    }
}
