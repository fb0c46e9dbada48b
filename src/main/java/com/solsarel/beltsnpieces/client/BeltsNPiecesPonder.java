/*
 * Plugs the mod into Ponder: it files its items under Create's tags and lists their scenes.
 */
package com.solsarel.beltsnpieces.client;

import com.simibubi.create.infrastructure.ponder.AllCreatePonderTags;
import com.solsarel.beltsnpieces.BeltsNPieces;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public final class BeltsNPiecesPonder implements PonderPlugin {
    @Override
    public String getModId() {
        return "beltsnpieces";
    }

    @Override
    public void registerTags(final PonderTagRegistrationHelper<ResourceLocation> helper) {
        // Reinforced belt is listed under both kinetic relays and logistics; the belt void is
        // listed under logistics only.
        helper.addTagToComponent(BeltsNPieces.id("reinforced_belt"), AllCreatePonderTags.KINETIC_RELAYS);
        helper.addTagToComponent(BeltsNPieces.id("reinforced_belt"), AllCreatePonderTags.LOGISTICS);
        helper.addTagToComponent(BeltsNPieces.id("belt_void"), AllCreatePonderTags.LOGISTICS);
    }

    @Override
    public void registerScenes(final PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // The three reinforced belt scenes are added in this order, which sets the order they
        // play.
        helper.addStoryBoard(BeltsNPieces.id("reinforced_belt"), "reinforced_belt", ReinforcedBeltScenes::placement);
        helper.addStoryBoard(BeltsNPieces.id("reinforced_belt"), "reinforced_belt", ReinforcedBeltScenes::adjustments);
        helper.addStoryBoard(BeltsNPieces.id("reinforced_belt"), "reinforced_belt", ReinforcedBeltScenes::transport);
        // The belt void scene loads the reinforced_belt template too; stage then sets its own belt
        // blocks over it.
        helper.addStoryBoard(BeltsNPieces.id("belt_void"), "reinforced_belt", BeltVoidScenes::passage);
    }
}
