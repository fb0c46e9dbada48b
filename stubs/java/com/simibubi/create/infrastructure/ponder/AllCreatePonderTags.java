// Stand-in for Create's AllCreatePonderTags: ids of Create's ponder tags.
package com.simibubi.create.infrastructure.ponder;

import net.minecraft.resources.ResourceLocation;

public final class AllCreatePonderTags {
    public static final ResourceLocation KINETIC_RELAYS = ResourceLocation.fromNamespaceAndPath("create", "kinetic_relays");
    public static final ResourceLocation LOGISTICS = ResourceLocation.fromNamespaceAndPath("create", "logistics");

    private AllCreatePonderTags() {
    }
}
