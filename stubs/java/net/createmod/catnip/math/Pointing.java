// Stand-in for Catnip's Pointing: the way an on-screen control hint points.
package net.createmod.catnip.math;

public enum Pointing {
    /**
     * Catnip's Pointing also has UP, LEFT and RIGHT.
     */
    DOWN
}
