// Stand-in for Ponder's ElementLink: a handle on an element a scene created.
package net.createmod.ponder.api.element;

public class ElementLink<T> {
    /**
     * Holds the element itself; a Ponder link is only an id the scene resolves.
     */
    private final T element;

    public ElementLink(T element) {
        this.element = element;
    }

    public T get() {
        return element;
    }
}
