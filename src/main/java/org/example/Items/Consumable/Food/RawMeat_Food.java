/*
 * Declares an empty class; no items, recipes or state here.
 */
package org.example.Items.Consumable.Food;

public class RawMeat_Food {
}
