// Stand-in for Create's PackageItem: a cardboard package item.
package com.simibubi.create.content.logistics.box;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PackageItem extends Item {
    public PackageItem(Item.Properties properties) {
        // Holds no contents or address, unlike Create's packages.
        super(properties.stacksTo(1));
    }

    public static boolean isPackage(ItemStack stack) {
        return stack.getItem() instanceof PackageItem;
    }
}
