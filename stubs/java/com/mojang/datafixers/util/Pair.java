// Stand-in for DataFixerUpper's Pair: two values (only the first is read here).
package com.mojang.datafixers.util;

public final class Pair<F, S> {
    private final F first;

    /**
     * The second value is dropped here, unlike DataFixerUpper's Pair, which keeps it.
     */
    public Pair(F first, S second) { this.first = first; }

    public static <F, S> Pair<F, S> of(F first, S second) { return new Pair<>(first, second); }

    public F getFirst() { return first; }
}
