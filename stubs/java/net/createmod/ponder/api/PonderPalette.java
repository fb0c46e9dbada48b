// Stand-in for Ponder's PonderPalette: the named colours of ponder overlays.
package net.createmod.ponder.api;

public enum PonderPalette {
    /**
     * Ponder's palette also has WHITE, BLACK, INPUT, OUTPUT and speed colours.
     */
    GREEN, BLUE, RED
}
