/*
 * Declares an empty public class in the mini-boss package, with no members.
 */
package org.example.Mobs.MiniBoss;

public class GiantSlime {

}
