/*
 * Runs the client side of reinforced belts: placing a belt from a selected shaft to another shaft
 * or to a generated endpoint, and reshaping an existing belt by dragging it with the wrench.
 * ModEvents registers the ponder plugin, a sprite source type and two block entity renderers.
 * GameEvents keeps all of its state in static fields that its handlers share. Each client tick
 * rebuilds the placement preview (path, cost, error, outlines) or advances an active drag. The key
 * and scroll handlers stage, confirm, offset or restyle using what the previous tick left in those
 * fields, and the HUD, shaft ghost and highlight handlers draw from the same state.
 */
package com.solsarel.beltsnpieces.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.solsarel.beltsnpieces.BeltDragWorld;
import com.solsarel.beltsnpieces.BeltElevation;
import com.solsarel.beltsnpieces.BeltGeometryValidation;
import com.solsarel.beltsnpieces.BeltPath;
import com.solsarel.beltsnpieces.BeltSelection;
import com.solsarel.beltsnpieces.BeltsNPieces;
import com.solsarel.beltsnpieces.BeltsNPiecesConfig;
import com.solsarel.beltsnpieces.CurveStylePayload;
import com.solsarel.beltsnpieces.DragBeltPayload;
import com.solsarel.beltsnpieces.PlaceGeneratedBeltPayload;
import com.solsarel.beltsnpieces.ReinforcedBeltItem;
import com.solsarel.beltsnpieces.ReinforcedBeltSpanBlockEntity;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourceTypesEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Holder for the two event subscriber classes; it has no members of its own.
 */
public final class BeltsNPiecesClient {
    /**
     * Subscribes on the mod bus and only on the client distribution, for one-time registration
     * events.
     */
    @EventBusSubscriber(modid = "beltsnpieces", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        @SubscribeEvent
        public static void ponder(FMLClientSetupEvent event) {
            // enqueueWork runs the plugin registration on the main thread after the parallel setup
            // phase, since the ponder index is not built for concurrent access.
            event.enqueueWork(() -> PonderIndex.addPlugin(new BeltsNPiecesPonder()));
        }

        @SubscribeEvent
        public static void spriteSources(RegisterSpriteSourceTypesEvent event) {
            // Registers the steel belt casing sprite source type under this mod's id so atlas
            // definitions can refer to it by that name.
            event.register(BeltsNPieces.id("steel_belt_casing"), SteelBeltSpriteSource.TYPE);
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
            // Binds each of the mod's two block entity types to its renderer constructor.
            e.registerBlockEntityRenderer(BeltsNPieces.BELT_VOID_ENTITY.get(), BeltVoidRenderer::new);
            e.registerBlockEntityRenderer(BeltsNPieces.PULLEY_ENTITY.get(), ReinforcedBeltRenderer::new);
        }
    }

    /**
     * No bus is named here, so these handlers listen on the game event bus, client side only.
     */
    @EventBusSubscriber(modid = "beltsnpieces", value = Dist.CLIENT)
    public static final class GameEvents {
        /**
         * placementCost is the belt count of this tick's preview, reset at the start of each tick.
         * foldWarningTicks is set to 8 when a drag is pulled back from a fold, counts down once
         * per tick, and makes the drag outline flash while above zero.
         */
        private static int placementCost, foldWarningTicks;
        /**
         * HUD message for the current preview; null means the placement passed every check.
         */
        private static String placementError;
        /**
         * The level seen on the previous tick; when it changes, all interaction state is cleared.
         */
        private static Level interactionLevel;
        /**
         * Hotbar slot the belt sat in when the endpoint was staged, or -1 when nothing is staged;
         * only checked for the main hand.
         */
        private static int stagedSlot = -1;
        /**
         * placementPreviewPath is this tick's path, used by the HUD for the curve name.
         * cachedPlacementPath lets previewPath skip rebuilding an identical path each tick.
         */
        private static BeltPath placementPreviewPath, cachedPlacementPath;
        /**
         * Level the cached path was built in; identity is compared so a cache from another level
         * is never reused.
         */
        private static Level cachedPlacementLevel;
        /**
         * Generated endpoint that may be staged or confirmed. It is set each tick only when the
         * preview targets a generated shaft that is not blocked, and null otherwise.
         */
        private static ReinforcedBeltItem.Target freePreviewTarget;
        /**
         * stagedStart is non-null exactly while an endpoint is locked and holds the source shaft.
         * stagedBase is the generated endpoint at lock time; scroll and pitch offsets are applied
         * to it.
         */
        private static BlockPos stagedStart, stagedBase;
        private static InteractionHand stagedHand;
        /**
         * Pitch at the moment of staging. The staged height moves one block for each 10 degrees
         * the view pitch changes from it.
         */
        private static float stagedPitch;
        /**
         * Horizontal offsets in blocks accumulated by scrolling while staged; rounded to whole
         * blocks when applied.
         */
        private static double stagedX, stagedZ;
        // The first over-limit target and path, kept on display while the aim stays out of range.
        private static BlockPos limitStart;
        /**
         * Dimension of limitStart, so the same coordinates in another dimension count as a new
         * start.
         */
        private static ResourceKey<Level> limitDimension;
        private static ReinforcedBeltItem.Target limitTarget;
        private static BeltPath limitPath;
        /**
         * Flags for the HUD and error text: whether the player has enough belts (or is creative),
         * whether the target needs a new shaft, and whether the player carries one.
         */
        private static boolean placementAffordable, placementNeedsShaft, placementHasShaft;
        /**
         * The grabbed span block. Non-null means a drag is in progress; the tick clears it on
         * release or when the drag is no longer allowed.
         */
        private static BlockPos dragSpan;
        /**
         * waitForUseRelease, while set, cancels wrench uses until tick sees the use key up.
         * dragNeedsRebase pauses height tracking until the drag plane is rebuilt from the player's
         * new eye position.
         */
        private static boolean waitForUseRelease, dragNeedsRebase;
        /**
         * dragCenter is the path parameter of the grabbed section's middle. dragHeight is the
         * vertical offset; dragInitialHeight is its start value, used for reset and for detecting
         * change. dragBaseHeight is the height at the last rebase, and dragX/dragZ are horizontal
         * offsets.
         */
        private static double dragCenter, dragInitialHeight, dragHeight, dragBaseHeight, dragX, dragZ;
        /**
         * Last offsets that passed the fold check; a drag that would fold the belt snaps back to
         * these.
         */
        private static double dragSafeHeight, dragSafeX, dragSafeZ;
        /**
         * dragAnchor is the belt point at dragCenter. dragPlaneNormal is the horizontal normal of
         * the vertical plane through it that the look ray is cast against. dragEye is the eye
         * position the ray starts from.
         */
        private static Vec3 dragAnchor, dragPlaneNormal, dragEye;
        /**
         * Height where the look ray met the plane when the plane was set; later ray heights are
         * compared against it.
         */
        private static double dragReferenceRayY;

        /**
         * Checks run in a fixed order, and each return ends handling. An attack cancels a staged
         * endpoint. A use either confirms the staged endpoint or stages a generated one, and is
         * blocked when a selection exists but no shaft is aimed at. An attack during a drag resets
         * its offsets. A wrench use on a belt span starts a drag. Cancelling with
         * setSwingHand(false) stops both the vanilla action and the arm swing.
         */
        @SubscribeEvent
        public static void wrenchDrag(InputEvent.InteractionKeyMappingTriggered event) {
            Minecraft mc = Minecraft.getInstance();
            // Attacking while staged only unlocks the endpoint; the belt selection itself stays.
            if (event.isAttack() && stagedStart != null) {
                stagedStart = null;
                stagedBase = null;
                event.setCanceled(true);
                event.setSwingHand(false);
                return;
            }
            // Only the main-hand use event is handled, so one click is not processed twice.
            if (event.isUseItem() && event.getHand() == InteractionHand.MAIN_HAND && mc.player != null && mc.level != null) {
                // A second use confirms the staged endpoint and asks the server to place the belt.
                if (stagedStart != null) {
                    if (freePreviewTarget != null) {
                        // The endpoint must be within 12 blocks of the player.
                        if (mc.player.distanceToSqr(Vec3.atCenterOf(freePreviewTarget.pos())) > 144.0) {
                            mc.player.displayClientMessage(Component.literal("Move within 12 blocks of the endpoint to place the belt."), true);
                            event.setCanceled(true);
                            event.setSwingHand(false);
                            return;
                        }
                        // The server gets the hand, the source shaft and the chosen endpoint.
                        // Clearing the staging makes the next tick return to the free preview.
                        PacketDistributor.sendToServer(new PlaceGeneratedBeltPayload(stagedHand, stagedStart, freePreviewTarget.pos()));
                        stagedStart = null;
                        stagedBase = null;
                    } else mc.player.displayClientMessage(Component.literal("No clear space for a shaft here."), true);
                    event.setCanceled(true);
                    event.setSwingHand(false);
                    return;
                }
                // The main hand wins if it holds a reinforced belt; otherwise the off hand is
                // checked.
                InteractionHand hand = InteractionHand.MAIN_HAND;
                ItemStack held = mc.player.getItemInHand(hand);
                if (!held.is(BeltsNPieces.REINFORCED_BELT.get())) {
                    hand = InteractionHand.OFF_HAND;
                    held = mc.player.getItemInHand(hand);
                }
                // selection yields the shaft stored on the belt item, or null when none is
                // selected.
                BlockPos first = held.is(BeltsNPieces.REINFORCED_BELT.get()) ? ReinforcedBeltItem.selection(held, mc.level) : null;
                // Only a generated endpoint is staged. Aiming at an existing shaft falls through,
                // so the item's own use handles that connection.
                if (first != null && freePreviewTarget != null && freePreviewTarget.generated()) {
                    // Lock the generated endpoint; scrolling and pitch then adjust it before confirmation.
                    stagedStart = first;
                    stagedBase = freePreviewTarget.pos();
                    stagedHand = hand;
                    stagedSlot = mc.player.getInventory().selected;
                    // Records pitch and zeroes the scroll offsets so the staged endpoint starts
                    // exactly at stagedBase.
                    stagedPitch = mc.player.getXRot();
                    stagedX = 0;
                    stagedZ = 0;
                    event.setCanceled(true);
                    event.setSwingHand(false);
                    return;
                } else if (first != null && (!(mc.hitResult instanceof BlockHitResult hit) || !ReinforcedBeltItem.isShaft(mc.level.getBlockState(hit.getBlockPos())))) {
                    event.setCanceled(true);
                    event.setSwingHand(false);
                    return;
                }
            }
            // Attacking mid-drag returns the offsets to their start values. The rebase flag makes
            // the next still tick rebuild the drag plane so the height does not jump.
            if (event.isAttack() && dragSpan != null) {
                // dragInitialHeight is always 0 as set when the drag starts, so this resets to no
                // offset.
                dragHeight = dragInitialHeight;
                dragBaseHeight = dragInitialHeight;
                dragX = 0;
                dragZ = 0;
                dragSafeHeight = dragInitialHeight;
                dragSafeX = 0;
                dragSafeZ = 0;
                dragNeedsRebase = true;
                event.setCanceled(true);
                event.setSwingHand(false);
                return;
            }
            if (event.isUseItem() && event.getHand() == InteractionHand.MAIN_HAND) {
                // Everything below needs a Create wrench in the main hand.
                if (mc.player == null || mc.level == null || !AllItems.WRENCH.isIn(mc.player.getMainHandItem())) return;
                if (waitForUseRelease) {
                    event.setCanceled(true);
                    event.setSwingHand(false);
                    return;
                }
                // Sneaking with the wrench is left to Create unless a drag is already active.
                if (mc.player.isShiftKeyDown() && dragSpan == null) return;
                // Further uses during an active drag are swallowed so they do not reach the
                // wrench.
                if (dragSpan != null) {
                    event.setCanceled(true);
                    event.setSwingHand(false);
                    return;
                }
                // A drag can start only on a belt span block that is hit directly.
                if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK
                        || !(mc.level.getBlockEntity(hit.getBlockPos()) instanceof ReinforcedBeltSpanBlockEntity span))
                    return;
                ReinforcedPulleyBlockEntity owner = span.beltController();
                // A span with no controlling pulley or no path has nothing to reshape.
                if (owner == null || owner.path() == null) return;
                // Cased belts can only be grabbed from the top.
                if (owner.hasCasing() && hit.getDirection() != Direction.UP) return;
                // Belt adjustments are disabled in the config.
                if (BeltsNPiecesConfig.maxBeltAdjustments() == 0) {
                    event.setCanceled(true);
                    event.setSwingHand(false);
                    mc.player.displayClientMessage(Component.literal("Belt modifications are disabled by the server configuration."), true);
                    return;
                }
                BeltPath path = owner.path();
                // No draggable section means the grab point is too close to a pulley.
                BeltSelection.Section section = BeltSelection.draggableSection(path, path.nearestDistance(hit.getLocation()));
                if (section == null) { event.setCanceled(true); event.setSwingHand(false); mc.player.displayClientMessage(Component.literal("Grab the belt further from the pulley."), true); return; }
                // The section centre is stored as a path parameter, because path.point and the
                // elevation controls take parameters rather than distances.
                double center = path.parameterAtDistance(section.center());
                Vec3 look = mc.player.getViewVector(1);
                // The look vector is flattened to give a vertical plane facing the player. Looking
                // straight up or down leaves a zero vector, and no drag starts.
                Vec3 normal = new Vec3(look.x, 0, look.z).normalize();
                if (normal.lengthSqr() < 1.0E-8) return;
                Vec3 anchor = path.point(center);
                // Height at which the look ray crosses the plane through the anchor. It is
                // non-finite when no crossing exists, for example when the ray runs parallel to
                // the plane.
                double reference = BeltDragWorld.rayHeight(mc.player.getEyePosition(), look, anchor, normal);
                if (!Double.isFinite(reference)) return;
                // From here the drag is live: all offsets start at zero and the plane is fixed at
                // the current eye position.
                dragSpan = hit.getBlockPos().immutable(); dragCenter = center;
                dragInitialHeight = 0; dragHeight = 0; dragX = 0; dragZ = 0;
                dragEye = mc.player.getEyePosition(); dragAnchor = anchor;
                dragPlaneNormal = normal; dragReferenceRayY = reference;
                dragBaseHeight = 0;
                dragSafeHeight = 0; dragSafeX = 0; dragSafeZ = 0; dragNeedsRebase = false;
                event.setCanceled(true); event.setSwingHand(false);
            }
        }

        /**
         * Scroll has three uses, checked in order. Without sneaking, it moves a staged endpoint.
         * While sneaking with a selection and no drag, it cycles the curve style. While dragging
         * with use held, it moves the belt horizontally. Each handled case cancels the event so
         * the hotbar does not change.
         */
        @SubscribeEvent
        public static void dragScroll(InputEvent.MouseScrollingEvent event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) return;
            if (stagedStart != null && !mc.player.isShiftKeyDown() && event.getScrollDeltaY() != 0) {
                // Rounding the quantized direction's components gives one of eight grid steps. An
                // angle of pi/8 gives (0.92, 0.38), which rounds to (1, 0). An angle of pi/4 gives
                // (0.71, 0.71), which rounds to the diagonal (1, 1).
                Vec3 direction = scrollDirection(mc.player.getViewVector(1));
                int dx = (int) Math.round(direction.x), dz = (int) Math.round(direction.z);
                // Each scroll moves at least one block in the sign of the delta: 0.3 rounds to 0
                // and is raised to +1, and -2.6 rounds to -3.
                int steps = (int) Math.copySign(Math.max(1, Math.round(Math.abs(event.getScrollDeltaY()))), event.getScrollDeltaY());
                stagedX += dx * steps;
                stagedZ += dz * steps;
                event.setCanceled(true);
                return;
            }
            if (dragSpan == null && mc.player.isShiftKeyDown() && event.getScrollDeltaY() != 0) {
                InteractionHand hand = InteractionHand.MAIN_HAND;
                ItemStack selected = mc.player.getItemInHand(hand);
                if (!selected.is(BeltsNPieces.REINFORCED_BELT.get())) {
                    hand = InteractionHand.OFF_HAND;
                    selected = mc.player.getItemInHand(hand);
                }
                BlockPos first = selected.is(BeltsNPieces.REINFORCED_BELT.get()) ? ReinforcedBeltItem.selection(selected, mc.level) : null;
                if (first != null && mc.level.hasChunkAt(first)) {
                    int direction = event.getScrollDeltaY() > 0 ? 1 : -1;
                    // The style is cycled on the local stack at once and also sent to the server,
                    // which owns the real item.
                    ReinforcedBeltItem.cycleStyle(selected, mc.player, direction);
                    PacketDistributor.sendToServer(new CurveStylePayload(hand, first, direction));
                    // A new curve style changes the path, so the stored over-limit preview is dropped.
                    limitTarget = null;
                    limitPath = null;
                    event.setCanceled(true);
                    return;
                }
            }
            // The use key must still be held, matching the tick logic that ends the drag on
            // release.
            if (dragSpan != null && mc.options.keyUse.isDown()) {
                event.setCanceled(true);
                Vec3 look = mc.player.getViewVector(1);
                // A scroll delta of 1 moves 0.25 blocks. Looking nearly straight up or down gives
                // no usable direction.
                double horizontal = Math.hypot(look.x, look.z), gain = event.getScrollDeltaY() / 4.0;
                if (horizontal < 1.0E-8 || !Double.isFinite(gain)) return;
                Vec3 direction = scrollDirection(look);
                // The direction is a unit vector; the sign of the scroll picks forward or backward
                // along it.
                double dx = direction.x * Math.signum(gain), dz = direction.z * Math.signum(gain);
                double along = dragX * dx + dragZ * dz;
                // Horizontal offset is kept within a radius of 4 blocks.
                double remaining = -along + Math.sqrt(Math.max(0, along * along + 16.0 - dragX * dragX - dragZ * dragZ));
                // The step is the smaller of the scroll amount and the room left, and never
                // negative, so the offset cannot leave the circle.
                double step = Math.min(Math.abs(gain), Math.max(0, remaining));
                dragX += dx * step; dragZ += dz * step;
                return;
            }
        }

        /** Preview colour and opacity for the given style from the config. */
        private static Color previewColor(BeltsNPiecesConfig.PreviewStyle style) {
            // The config colour is read as RGB without alpha; the opacity is then applied
            // separately per style.
            return new Color(BeltsNPiecesConfig.previewColor(style), false).setAlpha(BeltsNPiecesConfig.previewOpacity(style));
        }

        /**
         * Maps the look vector to a horizontal unit direction, or to Vec3.ZERO when the view is
         * vertical.
         */
        private static Vec3 scrollDirection(Vec3 look) {
            if (Math.hypot(look.x, look.z) < 1.0E-8) return Vec3.ZERO;
            // Quantize the horizontal facing to sixteen compass directions so the scroll
            // direction stays stable while the view vector wobbles slightly.
            double step = Math.PI / 8;
            // Snaps the heading to multiples of pi/8. A heading of 0.42 rad is 1.07 steps, which
            // rounds to 1 step, giving pi/8.
            double angle = Math.round(Math.atan2(look.z, look.x) / step) * step;
            return new Vec3(Math.cos(angle), 0, Math.sin(angle));
        }

        /**
         * Draws centred below the crosshair: a belt icon with the cost, an optional shaft icon,
         * then the curve name, its wrapped description, a style hint, and finally either the error
         * or the next-step hint.
         */
        @SubscribeEvent
        public static void beltCostHud(RenderGuiEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // Shown while the belt costs something or a shaft is needed.
            if ((placementCost <= 0 && !placementNeedsShaft) || mc.options.hideGui || mc.player == null) return;
            GuiGraphics gui = event.getGuiGraphics();
            String count = Integer.toString(placementCost);
            // Each icon slot is 18 px wide. The belt block also holds the count text plus a 5 px
            // gap, and the shaft block adds an 8 px gap after its icon.
            int beltWidth = placementCost > 0 ? 18 + mc.font.width(count) + 5 : 0;
            int width = beltWidth + (placementNeedsShaft ? 18 + 8 : 0);
            int x = gui.guiWidth() / 2 - width / 2, y = gui.guiHeight() / 2 + 12;
            if (placementCost > 0) {
                gui.renderItem(new ItemStack(BeltsNPieces.REINFORCED_BELT.get()), x, y);
                // The count turns red when the player cannot afford it, using the flag set in
                // tick.
                gui.drawString(mc.font, count, x + 18, y + 5, placementAffordable ? 0xffffff : 0xff5555, true);
            }
            if (placementNeedsShaft) {
                int shaftX = x + beltWidth;
                gui.renderItem(AllBlocks.SHAFT.asStack(), shaftX, y);
                // A generated endpoint always needs exactly one shaft, so the count is fixed at 1.
                gui.drawString(mc.font, "1", shaftX + 18, y + 5, placementHasShaft ? 0xffffff : 0xff5555, true);
            }
            // Starts 25 px below the icons and moves down as the curve lines are added.
            int guidanceY = y + 25;
            if (placementPreviewPath != null) {
                MutableComponent name = Component.translatable("beltsnpieces.hud.curve_type", ReinforcedBeltItem.styleName(placementPreviewPath.curveStyle));
                gui.drawString(mc.font, name, gui.guiWidth() / 2 - mc.font.width(name) / 2, y + 25, 0xffffff, true);
                int descriptionY = y + 38;
                // Descriptions are wrapped at 220 px and each line is centred on its own.
                for (FormattedCharSequence line : mc.font.split(Component.literal(ReinforcedBeltItem.styleDescription(placementPreviewPath.curveStyle)), 220)) {
                    gui.drawString(mc.font, line, gui.guiWidth() / 2 - mc.font.width(line) / 2, descriptionY, 0xffffff, true);
                    descriptionY += mc.font.lineHeight;
                }
                guidanceY = descriptionY + 4;
                MutableComponent curveHint = Component.translatable("beltsnpieces.hud.change_curve_type");
                gui.drawString(mc.font, curveHint, gui.guiWidth() / 2 - mc.font.width(curveHint) / 2, guidanceY, 0xcccccc, true);
                guidanceY += mc.font.lineHeight + 4;
            }
            // An error takes priority. Otherwise the hint depends on the stage: lock the endpoint
            // before staging, confirm the height after.
            MutableComponent hint = placementError != null ? Component.literal(placementError) : Component.translatable(stagedStart == null ? "beltsnpieces.hud.lock_endpoint" : "beltsnpieces.hud.confirm_height");
            gui.drawString(mc.font, hint, gui.guiWidth() / 2 - mc.font.width(hint) / 2, guidanceY, placementError == null ? 0xcccccc : 0xff7777, true);
        }

        /**
         * Draws a translucent shaft ghost where using the belt would place a new shaft. That spot
         * is either beside an existing belt endpoint, in front of a clicked block, or at the
         * generated target once a shaft is selected.
         */
        @SubscribeEvent
        public static void shaftPreview(RenderLevelStageEvent event) {
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
            Minecraft mc = Minecraft.getInstance();
            // No shaft preview while a belt is being dragged.
            if (dragSpan != null || mc.level == null || mc.player == null || !mc.player.mayBuild()) return;
            ItemStack held = mc.player.getMainHandItem();
            if (!held.is(BeltsNPieces.REINFORCED_BELT.get()))
                held = mc.player.getOffhandItem();
            BlockHitResult hit = mc.hitResult instanceof BlockHitResult h && h.getType() == HitResult.Type.BLOCK ? h : null;
            // Whether a shaft is already stored on the held stack. This decides whether the ghost
            // follows the click or the previewed target.
            boolean selected = ReinforcedBeltItem.selection(held, mc.level) != null;
            BlockPos clicked = hit == null ? null : hit.getBlockPos();
            // The ghost is skipped unless a reinforced belt is held and a shaft is in the
            // inventory, and unless the player is not sneaking without a selection. Without a
            // selection the aim must be a non-shaft block; with one, a generated target must
            // exist.
            if (!held.is(BeltsNPieces.REINFORCED_BELT.get()) || !ReinforcedBeltItem.hasShaft(mc.player) || (mc.player.isShiftKeyDown() && !selected) || (!selected ? (clicked == null || ReinforcedBeltItem.isShaft(mc.level.getBlockState(clicked))) : freePreviewTarget == null)) return;
            Direction face = hit == null ? Direction.UP : hit.getDirection();
            // An existing pulley or belt end at the clicked block decides the face and axis, so
            // the new shaft continues that belt.
            KineticBlockEntity extension = selected ? null : ReinforcedBeltItem.extensionEndpoint(mc.level, clicked);
            if (extension instanceof ReinforcedPulleyBlockEntity pulley)
                face = pulley.controller ? pulley.startDirection.getOpposite() : pulley.endDirection;
            else if (extension instanceof BeltBlockEntity belt) {
                BeltBlockEntity controller = belt.getControllerBE();
                if (controller == null) return;
                // Finds the belt segment next to the clicked end (offset 1 from the start, or
                // length-2 from the end). The difference from it to the clicked block gives the
                // outward side.
                BlockPos next = BeltHelper.getPositionForOffset(controller, belt.index == 0 ? 1 : belt.beltLength - 2);
                BlockPos delta = clicked.subtract(next);
                // A vertical belt has no outward side, as the item finds when it is used there.
                face = delta.getX() == 0 && delta.getZ() == 0 ? null : Direction.getNearest(delta.getX(), 0, delta.getZ());
            }
            if (face == null) return;
            // Stepping back one block from the target makes placed below land exactly on the
            // target position.
            if (selected) clicked = freePreviewTarget.pos().relative(face.getOpposite());
            BlockPos placed = clicked.relative(face);
            // A new shaft runs across the player's facing unless it continues an existing endpoint.
            Direction.Axis axle = mc.player.getDirection().getAxis() == Direction.Axis.X
                    ? Direction.Axis.Z : Direction.Axis.X;
            // An existing endpoint dictates the axis through its block's rotation axis, overriding
            // the player-facing choice.
            if (extension != null) axle = ((IRotate) extension.getBlockState().getBlock()).getRotationAxis(extension.getBlockState());
            BlockState shaft = selected ? freePreviewTarget.shaft()
                    : AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarKineticBlock.AXIS, axle);
            // Any failure here hides the ghost. The checks cover loaded chunk, build height, world
            // border, interaction rights on both blocks, item use, an empty air block with no
            // fluid or block entity, and no entity collision for the shaft shape.
            if (!mc.level.hasChunkAt(placed)
                    || mc.level.isOutsideBuildHeight(placed)
                    || !mc.level.getWorldBorder().isWithinBounds(placed)
                    || (!selected && !mc.level.mayInteract(mc.player, clicked))
                    || !mc.level.mayInteract(mc.player, placed)
                    || !mc.player.mayUseItemAt(placed, face, held)
                    || !mc.level.getBlockState(placed).isAir()
                    || !mc.level.getFluidState(placed).isEmpty()
                    || mc.level.getBlockEntity(placed) != null
                    || !mc.level.isUnobstructed(shaft, placed, CollisionContext.of(mc.player))) return;
            PoseStack pose = event.getPoseStack();
            Vec3 camera = event.getCamera().getPosition();
            // The push is paired with a pop in finally, so the shared pose stack stays balanced
            // even if rendering throws.
            pose.pushPose();
            try {
                pose.translate(placed.getX() - camera.x, placed.getY() - camera.y, placed.getZ() - camera.z);
                // A fixed green tint at partial alpha, lit with the level's light at the target
                // block so the ghost matches its surroundings.
                CachedBuffers.block(shaft).color(112, 233, 155, 110)
                        .light(LevelRenderer.getLightColor(mc.level, placed))
                        .renderInto(pose, mc.renderBuffers().bufferSource().getBuffer(RenderType.translucent()));
                // Ending the translucent batch draws the ghost now, within this render stage,
                // instead of leaving it for a later flush.
                mc.renderBuffers().bufferSource().endBatch(RenderType.translucent());
            } finally { pose.popPose(); }
        }

        /**
         * Replaces the block outline on reinforced belt spans with a wireframe of the belt itself.
         * It shows the draggable section when one exists, otherwise the local section at the hit.
         */
        @SubscribeEvent
        public static void highlight(RenderHighlightEvent.Block event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || !(mc.level.getBlockEntity(event.getTarget().getBlockPos()) instanceof ReinforcedBeltSpanBlockEntity span)) return;
            ReinforcedPulleyBlockEntity owner = span.beltController();
            if (owner == null || owner.path() == null) return;
            // Cancelling hides the vanilla cube outline, since a span's belt does not follow its
            // block boundaries.
            event.setCanceled(true);
            BeltPath path = owner.path();
            BeltSelection.Section section = BeltSelection.draggableSection(path, path.nearestDistance(event.getTarget().getLocation()));
            // A section is shown as draggable only when a drag would actually start. That needs
            // the top face of cased belts, fewer stored elevation edits than the configured
            // maximum, and a wrench in the main hand.
            boolean draggable = section != null && mc.player != null && (!owner.hasCasing() || event.getTarget().getDirection() == Direction.UP) && BeltsNPiecesConfig.maxBeltAdjustments() > owner.elevationEdits.size() && AllItems.WRENCH.isIn(mc.player.getMainHandItem());
            // Each frame is a cross-section rectangle with four corners sampled along the path.
            List<BeltSelection.Frame> frames = section == null ? BeltSelection.section(path, event.getTarget().getLocation()) : BeltSelection.frames(path, section.start(), section.end());
            PoseStack pose = event.getPoseStack();
            Vec3 camera = event.getCamera().getPosition();
            VertexConsumer lines = event.getMultiBufferSource().getBuffer(RenderType.lines());
            BeltsNPiecesConfig.PreviewStyle outlineStyle = draggable ? BeltsNPiecesConfig.PreviewStyle.WRENCH_HOVER : BeltsNPiecesConfig.PreviewStyle.SELECTION;
            // Joining matching corners of consecutive frames draws the four long edges of the
            // belt.
            for (int i = 1; i < frames.size(); i++) { BeltSelection.Frame a = frames.get(i - 1), b = frames.get(i); line(pose, lines, a.topLeft(), b.topLeft(), camera, outlineStyle); line(pose, lines, a.topRight(), b.topRight(), camera, outlineStyle); line(pose, lines, a.bottomLeft(), b.bottomLeft(), camera, outlineStyle); line(pose, lines, a.bottomRight(), b.bottomRight(), camera, outlineStyle); }
            // The first and last frames are closed with their rectangles as end caps.
            for (BeltSelection.Frame frame : List.of(frames.getFirst(), frames.getLast())) { line(pose, lines, frame.topLeft(), frame.topRight(), camera, outlineStyle); line(pose, lines, frame.bottomLeft(), frame.bottomRight(), camera, outlineStyle); line(pose, lines, frame.topLeft(), frame.bottomLeft(), camera, outlineStyle); line(pose, lines, frame.topRight(), frame.bottomRight(), camera, outlineStyle); }
        }

        /**
         * Adds one line segment to the lines buffer in the style's colour. The packed RGB int is
         * split into 0-1 channels with the config opacity as alpha.
         */
        private static void line(PoseStack pose, VertexConsumer lines, Vec3 from, Vec3 to, Vec3 camera, BeltsNPiecesConfig.PreviewStyle style) {
            // The lines render type takes the segment direction as the vertex normal, which it
            // uses to widen the line on screen.
            Vec3 normal = to.subtract(from).normalize();
            // Vertices are given relative to the camera.
            Vec3 a = from.subtract(camera), b = to.subtract(camera);
            lines.addVertex(pose.last(), (float) a.x, (float) a.y, (float) a.z)
                    .setColor((BeltsNPiecesConfig.previewColor(style) >> 16 & 255) / 255f, (BeltsNPiecesConfig.previewColor(style) >> 8 & 255) / 255f, (BeltsNPiecesConfig.previewColor(style) & 255) / 255f, BeltsNPiecesConfig.previewOpacity(style))
                    .setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
            lines.addVertex(pose.last(), (float) b.x, (float) b.y, (float) b.z)
                    .setColor((BeltsNPiecesConfig.previewColor(style) >> 16 & 255) / 255f, (BeltsNPiecesConfig.previewColor(style) >> 8 & 255) / 255f, (BeltsNPiecesConfig.previewColor(style) & 255) / 255f, BeltsNPiecesConfig.previewOpacity(style))
                    .setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
        }

        /**
         * First clears the per-tick preview fields. If a drag is active it only advances the drag;
         * otherwise it rebuilds the placement preview from the held belt's selection and the aim,
         * drawing outlines under fixed "beltsnpieces_" keys so each tick replaces the last.
         */
        @SubscribeEvent
        public static void tick(ClientTickEvent.Post e) {
            // Per-tick preview state is rebuilt below.
            placementCost = 0;
            placementPreviewPath = null;
            freePreviewTarget = null;
            placementError = null;
            placementNeedsShaft = false;
            // Only counts down toward zero; a new fold block sets it back to 8.
            if (foldWarningTicks > 0) foldWarningTicks--;
            Minecraft mc = Minecraft.getInstance();
            // Drop any pending interaction and its outlines when the level changes.
            if (interactionLevel != mc.level) { resetInteraction(); interactionLevel = mc.level; }
            if (mc.level == null || mc.player == null) { resetInteraction(); return; }
            // While paused the state is kept untouched, so a drag or staged endpoint survives the
            // pause menu.
            if (mc.isPaused()) return;
            if (waitForUseRelease && !mc.options.keyUse.isDown()) waitForUseRelease = false;
            if (dragSpan != null) {
                // The drag ends when adjustments are disabled or the wrench is no longer held.
                if (BeltsNPiecesConfig.maxBeltAdjustments() == 0 || !AllItems.WRENCH.isIn(mc.player.getMainHandItem())) {
                    dragSpan = null;
                    return;
                }
                if (!mc.options.keyUse.isDown()) {
                    // On release, send the drag only if it actually moved the belt.
                    if (Math.abs(dragHeight - dragInitialHeight) > 1.0E-2 || Math.hypot(dragX, dragZ) > 1.0E-4) {
                        PacketDistributor.sendToServer(new DragBeltPayload(dragSpan, dragCenter, dragHeight, dragX, dragZ));
                    }
                    dragSpan = null;
                    return;
                }
                // While the player moves, the height is frozen and a rebase is flagged, because
                // ray heights from a moving eye are not comparable.
                boolean movementInput = mc.options.keyUp.isDown() || mc.options.keyDown.isDown()
                        || mc.options.keyLeft.isDown() || mc.options.keyRight.isDown()
                        || mc.options.keyJump.isDown() || mc.options.keyShift.isDown();
                if (movementInput) dragNeedsRebase = true;
                else {
                    Vec3 look = mc.player.getViewVector(1);
                    if (dragNeedsRebase) {
                        // After player movement the old camera-relative intersection is not the
                        // same height. Rebase the currently held elevation and horizontal offset in
                        // one plane so the control point does not visibly jump across the world.
                        Vec3 eye = mc.player.getEyePosition();
                        // The new plane faces from the eye toward the current marker, including
                        // its horizontal offset, so it passes through where the belt is now held.
                        Vec3 towards = dragAnchor.add(dragX, 0, dragZ).subtract(eye);
                        Vec3 normal = new Vec3(towards.x, 0, towards.z).normalize();
                        double reference = BeltDragWorld.rayHeight(eye, look, dragAnchor, normal);
                        // If the plane cannot be built (eye straight above the marker, or no ray
                        // crossing), the rebase is retried on later ticks.
                        if (normal.lengthSqr() > 1.0E-8 && Double.isFinite(reference)) {
                            dragEye = eye; dragPlaneNormal = normal; dragReferenceRayY = reference;
                            // The held height becomes the new base, so further movement continues
                            // from it rather than from the original grab.
                            dragBaseHeight = dragHeight; dragNeedsRebase = false;
                        }
                    }
                    if (!dragNeedsRebase) {
                        // The height follows where the look ray crosses the drag plane.
                        double rayY = BeltDragWorld.rayHeight(dragEye, look, dragAnchor, dragPlaneNormal);
                        if (Double.isFinite(rayY)) {
                            // snappedDelta takes the anchor height, the base height, and the
                            // reference and current ray heights, and gives the new vertical
                            // offset.
                            dragHeight = BeltDragWorld.snappedDelta(dragAnchor.y, dragBaseHeight, dragReferenceRayY, rayY);
                        }
                    }
                }
                // A drag that would fold the belt falls back to the last safe offset.
                boolean blockedFold = false, blockedReshape = false;
                if (mc.level.getBlockEntity(dragSpan) instanceof ReinforcedBeltSpanBlockEntity span) {
                    ReinforcedPulleyBlockEntity owner = span.beltController();
                    if (owner != null && owner.path() != null) {
                        // The owner's edits are copied and the in-progress control is appended, so
                        // the candidate path is checked without touching the block entity.
                        ArrayList<BeltElevation.Control> edits = new ArrayList<>(owner.elevationEdits);
                        edits.add(new BeltElevation.Control(dragCenter, dragHeight, dragX, dragZ));
                        BeltPath p = new BeltPath(owner.getBlockPos(), owner.peer, owner.startDirection, owner.endDirection,
                                owner.curveStyle, owner.pathRevision, owner.elevationCenter,
                                owner.elevationHeight, edits);
                        // If the new offset would fold the return run, it is replaced by the last
                        // safe offset and the path is rebuilt with that control.
                        if (!BeltGeometryValidation.returnRunDoesNotFold(p)) {
                            dragHeight = dragSafeHeight; dragX = dragSafeX; dragZ = dragSafeZ;
                            blockedFold = true; foldWarningTicks = 8;
                            edits.set(edits.size() - 1, new BeltElevation.Control(dragCenter, dragHeight, dragX, dragZ));
                            p = new BeltPath(owner.getBlockPos(), owner.peer, owner.startDirection, owner.endDirection,
                                    owner.curveStyle, owner.pathRevision, owner.elevationCenter,
                                    owner.elevationHeight, edits);
                        } else { dragSafeHeight = dragHeight; dragSafeX = dragX; dragSafeZ = dragZ; }
                        // The reshape check runs on the final candidate path and only changes the
                        // outline colour and message; the offset is kept.
                        blockedReshape = !owner.canPreviewReshape(mc.player, p);
                        // The tangent comes from a central difference of ±0.005 in parameter,
                        // clamped to 0..1 so it still works at the path ends.
                        Vec3 tangent = p.point(Math.min(1.0, dragCenter + 0.005)).subtract(p.point(Math.max(0.0, dragCenter - 0.005))).normalize();
                        // The horizontal perpendicular crossed with the tangent gives the belt's
                        // surface normal, flipped upward if needed. The arrow then starts 0.08
                        // blocks above the belt surface at the control point.
                        Vec3 markerSide = new Vec3(tangent.z, 0, -tangent.x).normalize();
                        Vec3 normal = markerSide.cross(tangent).normalize();
                        if (normal.y < 0) normal = normal.scale(-1);
                        Vec3 cross = p.point(dragCenter).add(normal.scale(0.08));
                        // Arrow above the control point showing the direction scrolling moves it.
                        Vec3 cameraDirection = scrollDirection(mc.player.getViewVector(1));
                        if (cameraDirection.lengthSqr() > 0) {
                            // The shaft is one block long and starts 0.1 above that point. The
                            // head lines go back 0.25 and out 0.16 on each side.
                            Vec3 start = cross.add(0, 0.1, 0), tip = start.add(cameraDirection);
                            Vec3 arrowSide = new Vec3(-cameraDirection.z, 0, cameraDirection.x);
                            Vec3 base = tip.subtract(cameraDirection.scale(0.25));
                            Outliner.getInstance().showLine("beltsnpieces_scroll_direction", start, tip).colored(previewColor(BeltsNPiecesConfig.PreviewStyle.WRENCH_DIRECTION)).lineWidth(0.08F);
                            Outliner.getInstance().showLine("beltsnpieces_scroll_direction_left", tip, base.add(arrowSide.scale(0.16))).colored(previewColor(BeltsNPiecesConfig.PreviewStyle.WRENCH_DIRECTION)).lineWidth(0.08F);
                            Outliner.getInstance().showLine("beltsnpieces_scroll_direction_right", tip, base.subtract(arrowSide.scale(0.16))).colored(previewColor(BeltsNPiecesConfig.PreviewStyle.WRENCH_DIRECTION)).lineWidth(0.08F);
                        }
                        // While warning, the colour alternates every 3 game ticks between invalid
                        // and the normal drag style, giving a flash.
                        BeltsNPiecesConfig.PreviewStyle dragStyle = (foldWarningTicks > 0 || blockedReshape) && (mc.level.getGameTime() / 3 % 2 == 0) ? BeltsNPiecesConfig.PreviewStyle.PLACEMENT_INVALID : BeltsNPiecesConfig.PreviewStyle.WRENCH_PREVIEW;
                        // Draws both edges 0.4375 blocks either side of the centre line, sampled
                        // every fourth point, with the last segment clamped to the final sample.
                        for (int i = 0; i < BeltPath.SAMPLES; i += 4) { Vec3 a = p.samples[i], b = p.samples[Math.min(i + 4, BeltPath.SAMPLES)]; Vec3 side = new Vec3(b.z - a.z, 0, a.x - b.x).normalize().scale(0.4375); Outliner.getInstance().showLine("beltsnpieces_drag_l_" + i, a.add(side), b.add(side)).colored(previewColor(dragStyle)).lineWidth(0.06F); Outliner.getInstance().showLine("beltsnpieces_drag_r_" + i, a.subtract(side), b.subtract(side)).colored(previewColor(dragStyle)).lineWidth(0.06F); }
                    }
                }
                // The action bar reports the marker's world Y; the anchor is not moved, only
                // offset.
                Vec3 marker = dragAnchor.add(dragX, dragHeight, dragZ);
                String message = blockedFold ? "Belt cannot bend any tighter here."
                        : blockedReshape ? "Cannot reshape belt here; check clearance, length and loaded chunks."
                        : String.format(Locale.ROOT, "Belt height: Y %.4f", marker.y);
                mc.player.displayClientMessage(Component.literal(message), true);
                return;
            }
            // Main hand takes priority. Without a reinforced belt in either hand all state and
            // outlines are dropped.
            ItemStack stack = mc.player.getMainHandItem();
            InteractionHand placementHand = InteractionHand.MAIN_HAND;
            if (!stack.is(BeltsNPieces.REINFORCED_BELT.get())) { stack = mc.player.getOffhandItem(); placementHand = InteractionHand.OFF_HAND; }
            if (!stack.is(BeltsNPieces.REINFORCED_BELT.get())) { resetInteraction(); return; }
            // A staged endpoint is dropped when the belt moves to another hand or hotbar slot.
            if (stagedStart != null && (placementHand != stagedHand || (stagedHand == InteractionHand.MAIN_HAND && stagedSlot != mc.player.getInventory().selected))) {
                stagedStart = null;
                stagedBase = null;
                stagedHand = null;
                stagedSlot = -1;
            }
            BlockPos first = ReinforcedBeltItem.selection(stack, mc.level);
            // Before anything is selected, aiming at an existing belt end still shows the shaft
            // requirement in the HUD.
            if (first == null && mc.hitResult instanceof BlockHitResult aimed && aimed.getType() == HitResult.Type.BLOCK && ReinforcedBeltItem.extensionEndpoint(mc.level, aimed.getBlockPos()) != null) {
                placementNeedsShaft = true;
                placementHasShaft = ReinforcedBeltItem.hasShaft(mc.player);
            }
            // Without a loaded shaft at the selection there is no preview. The placement outlines
            // are removed only if a limit preview or staged endpoint existed, which means such
            // outlines may have been drawn. The "beltsnpieces_arrow_" prefix also covers the
            // arrow_l and arrow_r chevrons.
            if (first == null || !mc.level.hasChunkAt(first) || !ReinforcedBeltItem.isShaft(mc.level.getBlockState(first))) {
                Outliner outliner = Outliner.getInstance();
                if (limitStart != null || stagedStart != null) for (Object key : new ArrayList<>(outliner.getOutlines().keySet())) if (key instanceof String name && (name.equals("beltsnpieces_source") || name.equals("beltsnpieces_target") || name.equals("beltsnpieces_new_shaft") || name.startsWith("beltsnpieces_shaft_arrow") || name.startsWith("beltsnpieces_left_") || name.startsWith("beltsnpieces_right_") || name.startsWith("beltsnpieces_arrow_") || name.startsWith("beltsnpieces_place_"))) outliner.remove(key);
                limitStart = null;
                limitTarget = null;
                limitPath = null;
                stagedStart = null;
                stagedBase = null;
                return;
            }
            // A different selected shaft discards the staged endpoint and the stored limit preview.
            if (stagedStart != null && !stagedStart.equals(first)) { stagedStart = null; stagedBase = null; }
            // A new source shaft or dimension starts a fresh over-limit record.
            if (!first.equals(limitStart) || !mc.level.dimension().equals(limitDimension)) { limitStart = first.immutable(); limitDimension = mc.level.dimension(); limitTarget = null; limitPath = null; }
            // Outline the selected source shaft.
            Outliner.getInstance().showAABB("beltsnpieces_source", new AABB(first).inflate(0.03)).colored(previewColor(BeltsNPiecesConfig.PreviewStyle.PLACEMENT_SOURCE)).lineWidth(1 / 24f);
            boolean hitBlock = mc.hitResult instanceof BlockHitResult h && h.getType() != HitResult.Type.MISS;
            BlockHitResult hit = hitBlock ? (BlockHitResult) mc.hitResult : null;
            // At the first stage, aiming at the selected base is still "no endpoint". Only the
            // staged height command is allowed to turn that exact base position into a target.
            if (stagedStart == null && hitBlock && first.equals(hit.getBlockPos())) { limitTarget = null; limitPath = null; return; }
            BeltPath path;
            ReinforcedBeltItem.Target target;
            boolean blockedHeightTarget = false;
            if (stagedStart != null) {
                // Horizontal offsets are rounded to whole blocks. Height changes one block per 10
                // degrees of pitch change, and looking up lowers getXRot. Staged at pitch 20 and
                // now at 0, y is base+2.
                int x = stagedBase.getX() + (int) Math.round(stagedX), z = stagedBase.getZ() + (int) Math.round(stagedZ);
                int y = stagedBase.getY() + (int) Math.round((stagedPitch - mc.player.getXRot()) / 10.0);
                // A lowered endpoint stops above the first block in the way.
                for (int checkY = stagedBase.getY() - 1; checkY >= y; checkY--) {
                    BlockPos below = new BlockPos(x, checkY, z);
                    if (!mc.level.hasChunkAt(below) || mc.level.isOutsideBuildHeight(below) || !mc.level.getBlockState(below).isAir() || !mc.level.getFluidState(below).isEmpty()) { y = checkY + 1; break; }
                }
                // Show the chosen height even if no shaft fits there.
                Outliner.getInstance().showAABB("beltsnpieces_place_height", new AABB(x, Math.min(stagedBase.getY(), y), z, x + 1, Math.max(stagedBase.getY(), y) + 1, z + 1).inflate(0.035)).colored(previewColor(BeltsNPiecesConfig.PreviewStyle.PLACEMENT_INVALID)).lineWidth(1 / 24f);
                // generatedTarget returns null when no shaft can be generated at the spot.
                target = ReinforcedBeltItem.generatedTarget(mc.level, first, new BlockPos(x, y, z), ReinforcedBeltItem.placementDirectionChoice(stack, mc.player));
                if (target == null) {
                    BlockPos proposed = new BlockPos(x, y, z);
                    // A rejected spot still gets a preview target, as long as it is loaded, in
                    // range and not the source, so the path and the obstruction error can be
                    // shown. blockedHeightTarget keeps it from being confirmed.
                    if (!proposed.equals(first) && mc.level.hasChunkAt(proposed) && !mc.level.isOutsideBuildHeight(proposed) && mc.level.getWorldBorder().isWithinBounds(proposed)) {
                        target = new ReinforcedBeltItem.Target(proposed, ReinforcedBeltItem.generatedShaft(mc.level, first, proposed, ReinforcedBeltItem.placementDirectionChoice(stack, mc.player)), true);
                        blockedHeightTarget = true;
                    }
                }
            } else if (hitBlock && ReinforcedBeltItem.isShaft(mc.level.getBlockState(hit.getBlockPos()))) target = ReinforcedBeltItem.target(mc.level, first, hit.getBlockPos(), hit.getDirection(), ReinforcedBeltItem.placementDirectionChoice(stack, mc.player));
            else {
                // A block hit gives a position derived from the hit block and face. In air it uses
                // the point AIR_REACH blocks along the view, kept at the source shaft's height.
                BlockPos aimed = hitBlock ? ReinforcedBeltItem.generatedPosition(hit.getBlockPos(), hit.getDirection()) : BlockPos.containing(mc.player.getEyePosition().add(mc.player.getViewVector(1).scale(ReinforcedBeltItem.AIR_REACH)));
                target = ReinforcedBeltItem.generatedTarget(mc.level, first, new BlockPos(aimed.getX(), hitBlock ? aimed.getY() : first.getY(), aimed.getZ()), ReinforcedBeltItem.placementDirectionChoice(stack, mc.player));
            }
            // No path when there is no target or it is the source. Generated endpoints get their
            // flip from the direction choice; existing shafts get it from the exact hit location.
            path = target == null || first.equals(target.pos()) ? null : previewPath(mc.level, first, target, target.generated() ? ReinforcedBeltItem.generatedEndFlip(first, target, ReinforcedBeltItem.placementDirectionChoice(stack, mc.player)) : ReinforcedBeltItem.flipEnd(mc.level, first, target.pos(), hit.getLocation()), ReinforcedBeltItem.curveStyle(stack));
            // Once a path goes over the length limit, the first such target and path are kept and
            // shown. This continues while later aims are also over the limit or give no path,
            // until an in-limit path appears.
            boolean overLimit = path != null && path.length > ReinforcedBeltItem.maxLength();
            if (path != null && !overLimit) { limitTarget = null; limitPath = null; }
            else if (overLimit && limitPath == null) { limitTarget = target; limitPath = path; }
            if (limitPath != null && (overLimit || path == null)) { target = limitTarget; path = limitPath; overLimit = true; }
            if (path == null) return;
            // This is the only place freePreviewTarget is set. wrenchDrag reads it to stage or
            // confirm, so an existing shaft target or a blocked height target can never be
            // confirmed that way.
            freePreviewTarget = target.generated() && !blockedHeightTarget ? target : null;
            placementCost = ReinforcedBeltItem.beltCost(path);
            placementPreviewPath = path;
            // In creative mode a placement is always affordable, whatever the cost.
            placementAffordable = mc.player.isCreative() || ReinforcedBeltItem.availableBelts(mc.player) >= placementCost;
            placementNeedsShaft = target.generated();
            placementHasShaft = ReinforcedBeltItem.hasShaft(mc.player);
            // An existing shaft needs nothing. A generated one needs a shaft in the inventory and
            // no entity blocking its collision shape.
            boolean clearShaft = !target.generated() || (placementHasShaft && mc.level.isUnobstructed(target.shaft(), target.pos(), CollisionContext.of(mc.player)));
            placementError = null;
            // The first failing check decides the message: blocked height, then over-limit, then
            // cost, then shaft, and finally the item's own geometry validation.
            if (blockedHeightTarget) placementError = "Endpoint shaft space is obstructed.";
            else if (overLimit) placementError = "Belt exceeds the configured length limit.";
            else if (!placementAffordable) placementError = "Requires " + placementCost + " Reinforced Belts.";
            else if (!clearShaft) placementError = placementHasShaft ? "Endpoint shaft space is obstructed." : "A shaft is required.";
            else placementError = ReinforcedBeltItem.invalid(mc.level, first, target.pos(), path);
            boolean valid = placementError == null;
            BeltsNPiecesConfig.PreviewStyle placementStyle = valid ? BeltsNPiecesConfig.PreviewStyle.PLACEMENT_VALID : BeltsNPiecesConfig.PreviewStyle.PLACEMENT_INVALID;
            int color = BeltsNPiecesConfig.previewColor(placementStyle);
            // Redraw the staged height box in the colour of the placement result.
            if (stagedStart != null) { int heightY = target.pos().getY(), heightX = stagedBase.getX() + (int) Math.round(stagedX), heightZ = stagedBase.getZ() + (int) Math.round(stagedZ); Outliner.getInstance().showAABB("beltsnpieces_place_height", new AABB(heightX, Math.min(stagedBase.getY(), heightY), heightZ, heightX + 1, Math.max(stagedBase.getY(), heightY) + 1, heightZ + 1).inflate(0.035)).colored(previewColor(placementStyle)).lineWidth(1 / 24f); }
            Outliner.getInstance().showAABB("beltsnpieces_target", new AABB(target.pos()).inflate(0.025)).colored(previewColor(placementStyle)).lineWidth(1 / 32f);
            // A generated shaft gets an arrow from its centre, 0.48 blocks along the path's end
            // direction, showing which way the belt approaches it.
            if (target.generated()) {
                Vec3 center = Vec3.atCenterOf(target.pos());
                Direction approach = path.endDirection;
                Vec3 forward = Vec3.atLowerCornerOf(approach.getNormal());
                Vec3 tip = center.add(forward.scale(0.48));
                Vec3 side = new Vec3(-forward.z, 0, forward.x).scale(0.13);
                Vec3 base = tip.subtract(forward.scale(0.18));
                Outliner.getInstance().showLine("beltsnpieces_shaft_arrow", center, tip).colored(previewColor(placementStyle)).lineWidth(0.045f);
                Outliner.getInstance().showLine("beltsnpieces_shaft_arrow_l", tip, base.add(side)).colored(previewColor(placementStyle)).lineWidth(0.045f);
                Outliner.getInstance().showLine("beltsnpieces_shaft_arrow_r", tip, base.subtract(side)).colored(previewColor(placementStyle)).lineWidth(0.045f);
            }
            // Edges are drawn every fourth sample using the path's own side vectors, so tilted
            // sections keep their true width.
            for (int i = 0; i < BeltPath.SAMPLES; i += 4) {
                int j = Math.min(i + 4, BeltPath.SAMPLES);
                Vec3 a = path.samples[i], b = path.samples[j], sa = path.sideAtSample(i), sb = path.sideAtSample(j);
                Outliner.getInstance().showLine("beltsnpieces_left_" + i, a.add(sa), b.add(sb)).colored(previewColor(placementStyle)).lineWidth(0.025f);
                Outliner.getInstance().showLine("beltsnpieces_right_" + i, a.subtract(sa), b.subtract(sb)).colored(previewColor(placementStyle)).lineWidth(0.025f);
            }
            // A few dust particles at random points along the edges, in the validation colour.
            DustParticleOptions dust = new DustParticleOptions(new Vector3f((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f), 0.7F);
            // The particle count is ceil(length/4) clamped to 2..8: length 3 gives 2, length 10
            // gives 3, length 40 gives 8.
            int particles = Math.min(8, Math.max(2, (int) Math.ceil(path.length / 4)));
            for (int i = 0; i < particles; i++) {
                double d = mc.level.random.nextDouble() * path.length;
                Vec3 p = path.atDistance(d);
                Vec3 before = path.atDistance(Math.max(0, d - 0.04));
                Vec3 after = path.atDistance(Math.min(path.length, d + 0.04));
                Vec3 along = after.subtract(before);
                // Pick one of the two edges at random.
                Vec3 side = new Vec3(along.z, 0, -along.x).normalize().scale(mc.level.random.nextBoolean() ? 0.4375 : -0.4375);
                Vec3 point = p.add(side).add(0, 0.025, 0);
                mc.level.addParticle(dust, point.x, point.y, point.z, 0, 0, 0);
            }
            // A chevron every 2 blocks starting at 1, pointing along the path. Its arms start 0.3
            // back and 0.18 to each side and meet at the point.
            for (double d = 1.0; d < path.length; d += 2.0) {
                Vec3 p = path.atDistance(d), before = path.atDistance(d - 0.3), dir = p.subtract(before).normalize();
                Vec3 side = new Vec3(dir.z, 0, -dir.x).scale(0.18);
                Outliner.getInstance().showLine("beltsnpieces_arrow_l_" + d, before.add(side), p).colored(previewColor(placementStyle)).lineWidth(0.025f);
                Outliner.getInstance().showLine("beltsnpieces_arrow_r_" + d, before.subtract(side), p).colored(previewColor(placementStyle)).lineWidth(0.025f);
            }
        }

        // Clears all placement and drag state and removes this mod's outlines.
        private static void resetInteraction() {
            cachedPlacementPath = null;
            cachedPlacementLevel = null;
            dragSpan = null;
            waitForUseRelease = false;
            dragNeedsRebase = false;
            dragAnchor = null;
            dragEye = null;
            dragPlaneNormal = null;
            limitStart = null;
            limitTarget = null;
            limitPath = null;
            limitDimension = null;
            stagedStart = null;
            stagedBase = null;
            stagedHand = null;
            stagedSlot = -1;
            placementPreviewPath = null;
            freePreviewTarget = null;
            placementCost = 0;
            placementNeedsShaft = false;
            placementError = null;
            Outliner outliner = Outliner.getInstance();
            // The keys are copied first so removing outlines does not change the map being
            // iterated.
            for (Object key : new ArrayList<>(outliner.getOutlines().keySet()))
                if (key instanceof String name && name.startsWith("beltsnpieces_")) outliner.remove(key);
        }

        /** Builds the preview path between two shafts, reusing the cached one when nothing changed. */
        private static BeltPath previewPath(Level level, BlockPos first, ReinforcedBeltItem.Target target, boolean flipEnd, int style) {
            BlockState source = level.getBlockState(first);
            // Either end not being a shaft gives no path, which leaves the preview empty.
            if (!ReinforcedBeltItem.isShaft(source) || !ReinforcedBeltItem.isShaft(target.shaft())) return null;
            Vec3 delta = Vec3.atCenterOf(target.pos()).subtract(Vec3.atCenterOf(first));
            // Each end's tangent comes from its shaft axis and the start-to-end offset; only the
            // end can be flipped.
            Direction startDirection = BeltPath.tangent(source.getValue(RotatedPillarKineticBlock.AXIS), delta, false);
            Direction endDirection = BeltPath.tangent(target.shaft().getValue(RotatedPillarKineticBlock.AXIS), delta, flipEnd);
            BeltPath cached = cachedPlacementPath;
            // The cached path is reused only when the level, style, start and end blocks, and both
            // directions all match, so any aim change rebuilds it.
            if (cached != null && cachedPlacementLevel == level && cached.curveStyle == style
                    && BlockPos.containing(cached.start).equals(first)
                    && BlockPos.containing(cached.end).equals(target.pos())
                    && cached.startDirection == startDirection && cached.endDirection == endDirection)
                return cached;
            cachedPlacementLevel = level;
            // The new path replaces the cache and is returned.
            return cachedPlacementPath = new BeltPath(first, target.pos(), startDirection, endDirection, style);
        }
    }
}
