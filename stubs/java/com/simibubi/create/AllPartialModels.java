// Stand-in for Create's AllPartialModels: the partial models the mod renders.
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

public final class AllPartialModels {
    public static final PartialModel FUNNEL_FLAP = block("funnel/flap");
    public static final PartialModel BELT_PULLEY = block("belt_pulley");

    private AllPartialModels() {
    }

    private static PartialModel block(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("create", "block/" + path));
    }
}
