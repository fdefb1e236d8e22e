/*
 * Declares an empty class that has no fields or methods.
 */
package org.example.Items.Consumable.Food;

public class RawFish_Food {
}
