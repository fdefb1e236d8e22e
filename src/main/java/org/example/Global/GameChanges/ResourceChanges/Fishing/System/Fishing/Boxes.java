/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package org.example.Global.GameChanges.ResourceChanges.Fishing.System.Fishing;

public class Boxes {
}
