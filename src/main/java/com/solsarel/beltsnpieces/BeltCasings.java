/*
 * Keeps the fixed table of blocks usable as belt casings, each with its texture, keyed by block
 * id. It resolves a held item to its casing. The static block fills the table with Create's
 * andesite and brass casings, create_extra_casing colored variants and a tfmg steel casing.
 * fromItem returns a material only if its block is registered.
 */
package com.solsarel.beltsnpieces;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Compatible block-item casing materials, checked against the block registry when used. */
public final class BeltCasings {
    public record Material(ResourceLocation id, ResourceLocation texture, boolean beltAtlas) {
        public boolean available() {
            return BuiltInRegistries.BLOCK.containsKey(id);
        }

        public BlockState state() {
            return BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        }
    }

    /**
     * Lookups keep insertion order. Adding the same id twice replaces the earlier entry.
     */
    private static final Map<ResourceLocation, Material> MATERIALS = new LinkedHashMap<>();

    public static final ResourceLocation ANDESITE = ResourceLocation.parse("create:andesite_casing");
    public static final ResourceLocation BRASS = ResourceLocation.parse("create:brass_casing");

    static {
        add(ANDESITE.toString(), "create:block/belt/andesite_belt_casing", true);
        add(BRASS.toString(), "create:block/belt/brass_belt_casing", true);
        for (String color : List.of("white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black", "rgb")) {
            for (String metal : List.of("", "brass_", "copper_")) {
                String texture = color + "_" + metal + "belt_casing";
                // The light_blue and light_gray metal variants use another pattern. For example,
                // light_blue with brass_ gives light_blue_belt_brass_casing rather than
                // light_blue_brass_belt_casing.
                if (!metal.isEmpty() && (color.equals("light_blue") || color.equals("light_gray")))
                    texture = color + "_belt_" + metal + "casing";
                add("create_extra_casing:" + color + "_" + metal + "casing",
                        "create_extra_casing:block/" + texture, true);
            }
        }
        add("tfmg:steel_casing", "beltsnpieces:block/belt/steel_belt_casing", true);
    }

    private BeltCasings() {}

    private static void add(String block, String texture, boolean beltAtlas) {
        ResourceLocation id = ResourceLocation.parse(block);
        MATERIALS.put(id, new Material(id, ResourceLocation.parse(texture), beltAtlas));
    }

    public static Material find(ResourceLocation id) {
        return id == null ? null : MATERIALS.get(id);
    }

    public static Material fromItem(ItemStack stack) {
        if (stack.isEmpty())
            return null;
        // The item's registry id is looked up as a block id. It matches only when the item and
        // block share an id.
        Material material = find(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        return material != null && material.available() ? material : null;
    }
}
