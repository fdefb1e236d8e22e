/*
 * Declares an empty class without fields, methods or recipes.
 */
package org.example.Items.Consumable.Food;

public class Meat_Food {
}
