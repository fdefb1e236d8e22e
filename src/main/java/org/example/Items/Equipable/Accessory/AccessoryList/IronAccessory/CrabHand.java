/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.IronAccessory;

public class CrabHand {
}
