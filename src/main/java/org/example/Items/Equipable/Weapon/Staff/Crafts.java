/*
 * Declares an empty class in the staff package with no members.
 */
package org.example.Items.Equipable.Weapon.Staff;

public class Crafts {
}
