/*
 * Declares an empty class DmgAura with no fields or methods.
 */
package org.example.Lore.Skills.BaseSkill;

public class DmgAura {
}
