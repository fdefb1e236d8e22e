/*
 * Declares an empty class carrying no members or recipes.
 */
package org.example.Items.Consumable.Food;

public class RawPotato_Food {
}
