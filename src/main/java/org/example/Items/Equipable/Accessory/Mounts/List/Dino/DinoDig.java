/*
 * Declares the public class DinoDig, whose body has no fields, constructors or methods.
 */
package org.example.Items.Equipable.Accessory.Mounts.List.Dino;

public class DinoDig {
}
