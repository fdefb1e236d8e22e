/*
 * An empty class with no fields, no methods and no behaviour.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.DiamondAccessory;

public class BetterCrabHand {}
