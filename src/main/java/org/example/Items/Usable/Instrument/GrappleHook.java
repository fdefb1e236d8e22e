/*
 * Declares an empty class that has no fields, methods or behaviour.
 */
package org.example.Items.Usable.Instrument;

public class GrappleHook {}
