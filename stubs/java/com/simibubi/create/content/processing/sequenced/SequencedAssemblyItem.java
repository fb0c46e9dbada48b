// Stand-in for Create's SequencedAssemblyItem: an unfinished item of a sequenced assembly, with its progress.
package com.simibubi.create.content.processing.sequenced;

import net.minecraft.world.item.Item;

public class SequencedAssemblyItem extends Item {
    public SequencedAssemblyItem(Item.Properties properties) {
        // Stores no progress here; Create's shows it as a bar.
        super(properties.stacksTo(1));
    }
}
