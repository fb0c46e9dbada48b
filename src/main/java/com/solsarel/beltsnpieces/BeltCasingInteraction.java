/*
 * Handles right-clicks that put casings on Create belts and on reinforced belts. Sneaking with a
 * casing item on a regular belt encases every segment of that belt. A plain click with the steel
 * casing on a regular belt encases only the clicked segment. On a reinforced span or pulley, a
 * casing item sets the controller's casing and a wrench removes it. Only the server changes state
 * and plays sounds. Both sides cancel the event with SUCCESS whenever the click is consumed.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "beltsnpieces")
public final class BeltCasingInteraction {
    private BeltCasingInteraction() {}

    @SubscribeEvent
    public static void use(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        // Players who can't build here, or can't interact at this position, leave the event
        // untouched.
        if (!player.mayBuild() || !level.mayInteract(player, pos))
            return;

        BlockEntity entity = level.getBlockEntity(pos);
        if (player.isShiftKeyDown()) {
            if (!(entity instanceof BeltBlockEntity regular))
                return;
            if (BeltCasings.fromItem(event.getItemStack()) == null)
                return;

            // The client only cancels the event, so both sides treat the click as consumed. The
            // actual encasing runs on the server.
            if (!level.isClientSide)
                encaseBelt(event, regular);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        if (entity instanceof BeltBlockEntity regular) {
            BeltCasings.Material material = BeltCasings.fromItem(event.getItemStack());
            // Without sneaking, a regular belt reacts only to the steel casing. Any other item
            // returns and leaves the event alone.
            if (material == null || !material.id().equals(SteelBeltCasing.BLOCK))
                return;

            if (!level.isClientSide) {
                applySteel(regular);

                SoundType sound = material.state().getSoundType(level, pos, player);
                // Volume is averaged with 1 and pitch is scaled by 0.8. For example, a sound with
                // volume 0.6 and pitch 1.0 plays at 0.8 and 0.8.
                level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS,
                        (sound.getVolume() + 1) / 2, sound.getPitch() * .8f);
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // A span resolves to its controller and a pulley to its root. A controller with no peer is
        // ignored.
        ReinforcedPulleyBlockEntity belt = entity instanceof ReinforcedBeltSpanBlockEntity span
                ? span.beltController()
                : entity instanceof ReinforcedPulleyBlockEntity pulley ? pulley.root() : null;
        if (belt == null || belt.peer == null)
            return;

        ItemStack stack = event.getItemStack();
        boolean wrench = AllItems.WRENCH.isIn(stack);
        BeltCasings.Material material = BeltCasings.fromItem(stack);
        BeltCasings.Material previous = belt.casing();
        // The wrench only removes an existing casing. With no casing present, the wrench reaches
        // the final return, because it is not a casing material.
        if (wrench && previous != null) {
            if (event.getFace() == Direction.UP)
                return;
            // 2001: block break particles and sound for the removed casing
            if (!level.isClientSide && belt.setCasing(null))
                level.levelEvent(2001, pos, Block.getId(previous.state()));
        } else if (material != null) {
            if (!level.isClientSide) {
                // Replacing one casing with another shows break effects for the old one. The place
                // sound plays even if the same casing was reapplied and nothing changed.
                boolean changed = belt.setCasing(material.id());
                if (changed && previous != null)
                    level.levelEvent(2001, pos, Block.getId(previous.state()));

                SoundType sound = material.state().getSoundType(level, pos, player);
                level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS,
                        (sound.getVolume() + 1) / 2, sound.getPitch() * .8f);
            }
        } else
            return;

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * The cast requires the belt block entity to implement SteelBeltCasing. After applying steel,
     * the block's cover property is recomputed.
     */
    private static void applySteel(BeltBlockEntity belt) {
        ((SteelBeltCasing) belt).beltsnpieces$applySteel();
        ((BeltBlock) belt.getBlockState().getBlock()).updateCoverProperty(belt.getLevel(), belt.getBlockPos(),
                belt.getBlockState());
    }

    /**
     * Every segment is checked before any is changed. An unloaded chunk, a denied position or a
     * segment owned by another controller aborts with the belt untouched.
     */
    private static void encaseBelt(PlayerInteractEvent.RightClickBlock event, BeltBlockEntity clicked) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        ItemStack stack = event.getItemStack();
        BeltCasings.Material material = BeltCasings.fromItem(stack);
        BeltBlockEntity controller = clicked.getControllerBE();
        if (material == null || controller == null || controller.beltLength <= 0)
            return;

        List<BeltBlockEntity> segments = new ArrayList<>();
        for (int i = 0; i < controller.beltLength; i++) {
            BlockPos pos = BeltHelper.getPositionForOffset(controller, i);
            if (!level.hasChunkAt(pos) || !level.mayInteract(player, pos)
                    || !player.mayUseItemAt(pos, event.getFace(), stack))
                return;

            BeltBlockEntity segment = BeltHelper.getSegmentBE(level, pos);
            if (segment == null || !controller.getBlockPos().equals(segment.getController()))
                return;
            segments.add(segment);
        }

        boolean sneaking = player.isShiftKeyDown();
        // Sneaking is cleared so each segment's block sees a non-sneaking use. The finally block
        // restores it even if a segment throws.
        try {
            player.setShiftKeyDown(false);
            for (BeltBlockEntity segment : segments) {
                BlockPos pos = segment.getBlockPos();
                if (material.id().equals(SteelBeltCasing.BLOCK))
                    applySteel(segment);
                else
                    segment.getBlockState().useItemOn(stack, level, player, event.getHand(),
                            new BlockHitResult(Vec3.atCenterOf(pos), event.getFace(), pos, false));
            }
        } finally {
            player.setShiftKeyDown(sneaking);
        }
        // One sound plays at the clicked position for the whole belt, not one per segment.
        SoundType sound = material.state().getSoundType(level, event.getPos(), player);
        level.playSound(null, event.getPos(), sound.getPlaceSound(), SoundSource.BLOCKS,
                (sound.getVolume() + 1) / 2, sound.getPitch() * .8f);
    }
}
