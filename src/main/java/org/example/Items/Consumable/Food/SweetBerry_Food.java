/*
 * Declares an empty class with no fields, methods or recipes.
 */
package org.example.Items.Consumable.Food;

public class SweetBerry_Food {
}
