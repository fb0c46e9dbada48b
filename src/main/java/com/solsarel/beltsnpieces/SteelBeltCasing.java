/*
 * Constants and hooks for the steel casing variant of the belt: the external steel casing block
 * id, three textures under this mod's belt folder, and a Boolean model data key. Implementing
 * types report whether they are steel and switch themselves to it.
 */
package com.solsarel.beltsnpieces;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public interface SteelBeltCasing {

    ResourceLocation BLOCK = ResourceLocation.parse("tfmg:steel_casing");

    ResourceLocation TEXTURE = BeltsNPieces.id("block/belt/steel_belt_casing");
    ResourceLocation COVER_TEXTURE = BeltsNPieces.id("block/belt/steel_belt_cover");
    ResourceLocation FRAME_TEXTURE = BeltsNPieces.id("block/belt/steel_funnel_frame");

    ModelProperty<Boolean> MODEL_PROPERTY = new ModelProperty<>();

    boolean beltsnpieces$isSteel();

    void beltsnpieces$applySteel();
}
