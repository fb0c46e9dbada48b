// Stand-in for Create's AllItems: Create's items, registered under create ids.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AllItems {
    public static final Entry<WrenchItem> WRENCH = item("wrench", WrenchItem::new);

    private static <T extends Item> Entry<T> item(String name, Function<Item.Properties, T> factory) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name);
        return new Entry<>(Registry.register(BuiltInRegistries.ITEM, id, factory.apply(new Item.Properties().stacksTo(1))));
    }

    public static class Entry<T extends Item> {
        private final T item;

        Entry(T item) {
            this.item = item;
        }

        public T get() {
            return item;
        }

        public boolean isIn(ItemStack stack) {
            return !stack.isEmpty() && stack.is(item);
        }

        public ItemStack asStack() {
            return new ItemStack(item);
        }
    }
}
