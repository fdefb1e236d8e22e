/*
 * Declares an empty class with no members, items or recipes.
 */
package org.example.Items.Consumable.Food;

public class GlowingBerry_Food {
}
