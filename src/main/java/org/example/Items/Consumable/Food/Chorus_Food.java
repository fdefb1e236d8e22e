/*
 * Declares an empty class; it holds no items, recipes or state.
 */
package org.example.Items.Consumable.Food;

public class Chorus_Food {
}
