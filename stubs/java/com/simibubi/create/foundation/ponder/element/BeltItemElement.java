// Stand-in for Create's BeltItemElement: an item a ponder scene put on a belt, and the belt inventory holding it.
package com.simibubi.create.foundation.ponder.element;

import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

public class BeltItemElement {
    public final BeltInventory inventory;
    public final TransportedItemStack item;

    public BeltItemElement(BeltInventory inventory, TransportedItemStack item) {
        this.inventory = inventory;
        this.item = item;
    }
}
