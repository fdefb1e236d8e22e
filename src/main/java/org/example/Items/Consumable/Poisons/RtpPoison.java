/*
 * Declares an empty class in the poisons package, with no fields or methods.
 */
package org.example.Items.Consumable.Poisons;

public class RtpPoison {
}
