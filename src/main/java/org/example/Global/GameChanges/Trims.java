/*
 * Declares an empty class that has no members or behavior.
 */
package org.example.Global.GameChanges;

public class Trims {
}
