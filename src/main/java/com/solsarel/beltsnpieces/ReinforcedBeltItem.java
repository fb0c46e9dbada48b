/*
 * Implements a belt-laying item for horizontal Create shafts and keeps a pending selection in the
 * stack's custom data under the SELECTION compound (Pos, Dimension, CurveStyle, EndShaftAxis,
 * ExtensionFrom). The first useOn click records a start shaft. If the player clicks a plain block
 * face or the free end of an existing belt, a shaft is placed there first. A second click on
 * another shaft goes to place, which builds a BeltPath through pathWithTarget and checks it with
 * invalid and against the player's belts. It then swaps both shafts for pulleys, links them and
 * builds the belt surface, putting changed blocks back if the pulleys or the surface fail; belts
 * leave the inventory only after the surface exists.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.BeltPart;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.fml.ModList;

public final class ReinforcedBeltItem extends Item {
    /**
     * Key of the nested compound in the stack's custom data; every field here lives inside it, so
     * clear and selectStart wipe all selection fields at once by replacing it.
     */
    public static final String SELECTION = "BeltsNPiecesSelection";
    /**
     * Distance in blocks from the eye, along the view vector, at which airTarget looks for a free
     * cell.
     */
    public static final double AIR_REACH = 5.0D;

    public ReinforcedBeltItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns the stored start only if it was saved in the player's current dimension. In a loaded
     * chunk the block must still be a horizontal shaft, otherwise null; in an unloaded chunk the
     * position is returned without that check.
     */
    public static BlockPos selection(ItemStack stack, Level level) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(SELECTION)) return null;
        CompoundTag selection = tag.getCompound(SELECTION);
        if (!selection.contains("Pos") || !selection.getString("Dimension").equals(level.dimension().location().toString())) return null;
        BlockPos pos = BlockPos.of(selection.getLong("Pos"));
        return level.hasChunkAt(pos) && !isShaft(level.getBlockState(pos)) ? null : pos;
    }

    /**
     * Replaces the whole selection with a compound holding only the curve style, so Pos,
     * Dimension, EndShaftAxis and ExtensionFrom are dropped while the chosen style survives.
     */
    public static void clear(ItemStack stack) {
        int style = curveStyle(stack);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> {
            CompoundTag selection = new CompoundTag();
            selection.putInt("CurveStyle", style);
            data.put(SELECTION, selection);
        });
    }

    /**
     * A missing compound or key reads as 0, the Default style; stored values outside 0..3 are
     * clamped, e.g. 7 reads as 3.
     */
    public static int curveStyle(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return Math.clamp(tag.getCompound(SELECTION).getInt("CurveStyle"), 0, 3);
    }

    /**
     * 0 means no end direction chosen; 1 to 4 map through selectedEndDirection to EAST, SOUTH,
     * WEST and NORTH.
     */
    public static int shaftAxisChoice(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return Math.clamp(tag.getCompound(SELECTION).getInt("EndShaftAxis"), 0, 4);
    }

    /**
     * Reads the player, not the stack: while sneaking, the choice is the direction opposite the
     * player's horizontal facing, e.g. facing north gives SOUTH, choice 2; otherwise 0, no
     * preference.
     */
    public static int placementDirectionChoice(ItemStack stack, Player player) {
        return player.isShiftKeyDown() ? endDirectionChoice(player.getDirection().getOpposite()) : 0;
    }

    /**
     * Values outside 1..4 are ignored, so this cannot reset the choice to 0; clear and selectStart
     * remove it instead.
     */
    public static void setShaftAxisChoice(ItemStack stack, int choice) {
        if (choice < 1 || choice > 4) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> {
            // getCompound hands back the stored compound or a fresh empty one when absent, so the
            // put below is what attaches a new one to the data.
            CompoundTag selection = data.getCompound(SELECTION);
            selection.putInt("EndShaftAxis", choice);
            data.put(SELECTION, selection);
        });
    }

    public static String styleName(int style) {
        return switch (style) {
            case 1 -> "Compact";
            case 2 -> "Extended";
            case 3 -> "Straight";
            default -> "Default";
        };
    }

    public static String styleDescription(int style) {
        return switch (style) {
            case 1 -> "Shorter and tighter curves";
            case 2 -> "Wider curves";
            case 3 -> "Keeps to a right angle when possible";
            default -> "Balanced curves";
        };
    }

    public static void cycleStyle(ItemStack stack, Player player) {
        cycleStyle(stack, player, 1);
    }

    public static void cycleStyle(ItemStack stack, Player player, int direction) {
        // floorMod wraps in both directions: style 3 with +1 gives 0, and style 0 with -1 gives 3.
        int next = Math.floorMod(curveStyle(stack) + direction, 4);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> {
            CompoundTag selection = data.getCompound(SELECTION);
            selection.putInt("CurveStyle", next);
            data.put(SELECTION, selection);
        });
    }

    /**
     * Use in the air. Without build rights or a valid selection it passes. Sneaking clears the
     * selection on the server. Without sneaking, the client reports success and the server reports
     * fail, and nothing is changed here.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.mayBuild() || selection(stack, level) == null) return InteractionResultHolder.pass(stack);
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                clear(stack);
                player.displayClientMessage(Component.literal("Reinforced Belt selection cleared."), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        return level.isClientSide
                ? InteractionResultHolder.success(stack)
                : InteractionResultHolder.fail(stack);
    }

    /**
     * Accepts only Create's plain shaft block, not waterlogged, lying along X or Z; vertical
     * shafts are refused.
     */
    public static boolean isShaft(BlockState state) {
        return AllBlocks.SHAFT.has(state) && state.getFluidState().isEmpty() && state.getValue(RotatedPillarKineticBlock.AXIS) != Axis.Y;
    }

    /**
     * Finds an existing belt end that can be extended: a pulley already linked to a peer, or the
     * first or last segment of a Create belt longer than one block whose rotation axis is
     * horizontal. Returns null when the chunk is unloaded or nothing matches.
     */
    public static KineticBlockEntity extensionEndpoint(Level level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) return null;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof ReinforcedPulleyBlockEntity pulley && pulley.peer != null) return pulley;
        if (blockEntity instanceof BeltBlockEntity belt
                && belt.beltLength > 1
                && (belt.getBlockState().getValue(BeltBlock.PART) == BeltPart.START
                || belt.getBlockState().getValue(BeltBlock.PART) == BeltPart.END)
                && ((IRotate) belt.getBlockState().getBlock()).getRotationAxis(belt.getBlockState()) != Axis.Y) return belt;
        return null;
    }

    /**
     * Decides from where the player clicked on the second shaft whether its end is reversed. The
     * unreversed incoming tangent's unit vector is dotted with the click's offset from the shaft
     * centre. For example, tangent EAST and a click 0.3 east of centre give 0.3, above the 0.00001
     * margin, so true; a click on or west of the centre plane gives false.
     */
    public static boolean flipEnd(Level level, BlockPos first, BlockPos second, Vec3 click) {
        BlockState shaft = level.getBlockState(second);
        if (!isShaft(shaft)) return false;
        Vec3 delta = Vec3.atCenterOf(second).subtract(Vec3.atCenterOf(first));
        Direction incoming = BeltPath.tangent(shaft.getValue(RotatedPillarKineticBlock.AXIS), delta, false);
        Vec3 normal = Vec3.atLowerCornerOf(incoming.getNormal());
        return click.subtract(Vec3.atCenterOf(second)).dot(normal) > 0.00001D;
    }

    /**
     * Convenience overload with curve style 0.
     */
    public static BeltPath path(Level level, BlockPos first, BlockPos second, boolean startReversed, boolean endReversed) {
        return path(level, first, second, startReversed, endReversed, 0);
    }

    /**
     * Reads the second shaft from the world; pathWithTarget lets a caller pass a shaft state that
     * is not placed yet.
     */
    public static BeltPath path(Level level, BlockPos first, BlockPos second, boolean startReversed, boolean endReversed, int curveStyle) {
        return pathWithTarget(level, first, second, level.getBlockState(second), startReversed, endReversed, curveStyle);
    }

    /**
     * Both ends must pass isShaft, else null, which invalid reports as needing two horizontal
     * shafts. Each tangent comes from that shaft's axis and the centre-to-centre offset, with its
     * own reverse flag.
     */
    public static BeltPath pathWithTarget(Level level, BlockPos first, BlockPos second, BlockState secondShaft, boolean startReversed, boolean endReversed, int curveStyle) {
        BlockState firstShaft = level.getBlockState(first);
        if (!isShaft(firstShaft) || !isShaft(secondShaft)) return null;
        Vec3 delta = Vec3.atCenterOf(second).subtract(Vec3.atCenterOf(first));
        return new BeltPath(first, second,
                BeltPath.tangent(firstShaft.getValue(RotatedPillarKineticBlock.AXIS), delta, startReversed),
                BeltPath.tangent(secondShaft.getValue(RotatedPillarKineticBlock.AXIS), delta, endReversed), curveStyle);
    }

    /**
     * Inverse of endDirectionChoice for 1..4; 0 or any other value gives null, meaning no forced
     * direction.
     */
    public static Direction selectedEndDirection(int choice) {
        return switch (choice) {
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            case 3 -> Direction.WEST;
            case 4 -> Direction.NORTH;
            default -> null;
        };
    }

    /**
     * Vertical directions give 0, the same as no choice.
     */
    public static int endDirectionChoice(Direction direction) {
        return switch (direction) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            case NORTH -> 4;
            default -> 0;
        };
    }

    /**
     * With a forced end direction, the end is flipped whenever the unreversed incoming tangent at
     * the target differs from it; without one it is never flipped.
     */
    public static boolean generatedEndFlip(BlockPos first, Target target, int endDirection) {
        Direction desired = selectedEndDirection(endDirection);
        if (desired == null) return false;
        Vec3 delta = Vec3.atCenterOf(target.pos()).subtract(Vec3.atCenterOf(first));
        Direction incoming = BeltPath.tangent(target.shaft().getValue(RotatedPillarKineticBlock.AXIS), delta, false);
        return incoming != desired;
    }

    /**
     * generated is true when pos holds no shaft yet and shaft is the state place would build
     * there.
     */
    public record Target(BlockPos pos, BlockState shaft, boolean generated) {}

    /**
     * An existing horizontal shaft at the clicked block is used as is; otherwise a new shaft
     * position is proposed, but only while the start is still a shaft.
     */
    public static Target target(Level level, BlockPos first, BlockPos clicked, Direction face, int endDirection) {
        BlockState clickedState = level.getBlockState(clicked);
        if (isShaft(clickedState)) return new Target(clicked, clickedState, false);
        if (!isShaft(level.getBlockState(first))) return null;
        return generatedTarget(level, first, generatedPosition(clicked, face), endDirection);
    }

    // Next to the clicked face, one block above the clicked block.
    public static BlockPos generatedPosition(BlockPos clicked, Direction face) {
        // Example: clicking (0,64,0) on its north face gives adjacent (0,64,-1) and result
        // (0,65,-1); the up and down faces both give (0,65,0), because only x and z come from the
        // neighbour.
        BlockPos adjacent = clicked.relative(face);
        return new BlockPos(adjacent.getX(), clicked.getY() + 1, adjacent.getZ());
    }

    /**
     * BlockPos.containing floors the point AIR_REACH blocks along the look direction. The cell is
     * wherever that point lands, even inside a block, and generatedTarget rejects it unless it is
     * empty air.
     */
    public static Target airTarget(Level level, BlockPos first, Player player, int endDirection) {
        return generatedTarget(level, first, BlockPos.containing(player.getEyePosition()
                .add(player.getViewVector(1.0F).scale(AIR_REACH))), endDirection);
    }

    public static Target generatedTarget(Level level, BlockPos first, BlockPos intended, int endDirection) {
        // Compares squared distances: with a limit of 20 the bound is 400, so an offset of
        // (12,0,16) at 400 passes and (12,1,16) at 401 fails.
        if (first.distSqr(intended) > (double) maxLength() * maxLength()) return null;
        if (!level.hasChunkAt(first) || !isShaft(level.getBlockState(first))) return null;
        // The proposed cell must be loaded, inside the build height and world border, and plain
        // air with no fluid and no block entity.
        if (!level.hasChunkAt(intended) || level.isOutsideBuildHeight(intended)
                || !level.getWorldBorder().isWithinBounds(intended)
                || !level.getBlockState(intended).isAir()
                || !level.getFluidState(intended).isEmpty()
                || level.getBlockEntity(intended) != null) return null;
        return new Target(intended, generatedShaft(level, first, intended, endDirection), true);
    }

    /**
     * Picks an axis perpendicular to the larger horizontal offset, so the shaft lies across the
     * run. For example, first (0,64,0) to end (5,64,2) gives |dx| 5 > 2 and Axis.Z. Equal offsets,
     * including a target straight above, copy the start shaft's axis.
     */
    public static BlockState generatedShaft(Level level, BlockPos first, BlockPos end, int endDirection) {
        int dx = end.getX() - first.getX();
        int dz = end.getZ() - first.getZ();
        Axis axis = Math.abs(dx) == Math.abs(dz)
                ? level.getBlockState(first).getValue(RotatedPillarKineticBlock.AXIS)
                : Math.abs(dx) > Math.abs(dz) ? Axis.Z : Axis.X;
        Direction selected = selectedEndDirection(endDirection);
        // A forced end direction overrides that and lays the shaft across it, e.g. choice 2,
        // SOUTH, along Z, gives Axis.X.
        if (selected != null) axis = selected.getAxis() == Axis.X ? Axis.Z : Axis.X;
        return AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarKineticBlock.AXIS, axis);
    }

    public static boolean hasShaft(Player player) {
        // Creative players never need a shaft; others need one in any slot.
        if (player.isCreative()) return true;
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (AllBlocks.SHAFT.isIn(inventory.getItem(i))) return true;
        }
        return false;
    }

    /**
     * Takes one shaft from the first slot holding any, and does nothing if none is found; each
     * caller here checks hasShaft beforehand.
     */
    private static void consumeShaft(Player player) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (AllBlocks.SHAFT.isIn(inventory.getItem(i))) {
                inventory.getItem(i).shrink(1);
                inventory.setChanged();
                return;
            }
        }
    }

    /**
     * Counts the inclusive Manhattan distance between the cells holding path.start and path.end,
     * not the curved path length: start (0,64,0) and end (4,65,3) cost 1 + 4 + 1 + 3 = 9.
     */
    public static int beltCost(BeltPath path) {
        BlockPos firstPos = BlockPos.containing(path.start);
        BlockPos secondPos = BlockPos.containing(path.end);
        return 1 + Math.abs(secondPos.getX() - firstPos.getX())
                + Math.abs(secondPos.getY() - firstPos.getY())
                + Math.abs(secondPos.getZ() - firstPos.getZ());
    }

    /**
     * Sums this mod's belt items in every slot, including the stack in hand.
     */
    public static int availableBelts(Player player) {
        int total = 0;
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(BeltsNPieces.REINFORCED_BELT.get())) total += stack.getCount();
        }
        return total;
    }

    /**
     * Drains slots in order until amount reaches zero; place checks availableBelts before calling
     * this.
     */
    private static void consumeBelts(Player player, int amount) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize() && amount > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.is(BeltsNPieces.REINFORCED_BELT.get())) continue;
            int consumed = Math.min(amount, stack.getCount());
            stack.shrink(consumed);
            amount -= consumed;
        }
        inventory.setChanged();
    }

    public static int maxLength() {
        return BeltsNPiecesConfig.maxReinforcedBeltLength();
    }

    /**
     * Returns the first failing rule as a message for the player, or null when placement may go
     * ahead; the cheaper checks come before the per-cell surface scan.
     */
    public static String invalid(Level level, BlockPos first, BlockPos second, BeltPath path) {
        if (first.equals(second)) return "Select a different shaft.";
        if (path == null) return "Select two ordinary horizontal Create shafts.";
        // A squared distance under 4 refuses touching and diagonal neighbours, e.g. an offset of
        // (1,1,1) gives 3, while (2,0,0) gives exactly 4 and passes.
        if (first.distSqr(second) < 4.0D) return "Shafts must be at least 2 blocks apart.";
        // Unlike the squared straight-line bound in generatedTarget and place, this compares the
        // path's own length with the limit.
        if (path.length > maxLength()) return "Reinforced Belt exceeds the belt length limit (" + maxLength() + ").";
        String geometry = path.placementGeometryError();
        if (geometry != null) return geometry;
        // Every surface cell must be loaded and accepted by canPlaceSurface with its cell data,
        // which also receives both endpoint positions.
        for (BlockPos pos : path.surface().cells.keySet()) {
            if (!level.hasChunkAt(pos)) return "The full belt must be in loaded chunks.";
            if (!ReinforcedPulleyBlockEntity.canPlaceSurface(level, pos, first, second, path.surface().cells.get(pos)))
                return "Belt surface is obstructed.";
        }
        return null;
    }

    /**
     * Block click. Sneaking clears the selection. With nothing selected, a click starts from a
     * belt endpoint, a plain block face or a shaft, tried in that order. With a selection, the
     * clicked shaft becomes the end.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null || !player.mayBuild()) return InteractionResult.FAIL;
        Level level = context.getLevel();
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        // Unlike use, sneaking here clears even when nothing is selected.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                clear(stack);
                player.displayClientMessage(Component.literal("Reinforced Belt selection cleared."), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        BlockPos first = selection(stack, level);
        // An extension is looked for only when nothing is selected, so a clicked belt end during a
        // selection is handled as an ordinary target.
        KineticBlockEntity extension = first == null ? extensionEndpoint(level, pos) : null;
        if (extension != null) {
            // The client only predicts success; inventory, placement and messages happen on the
            // server.
            if (level.isClientSide) return InteractionResult.SUCCESS;
            if (!hasShaft(player)) {
                player.displayClientMessage(Component.literal("A shaft and a loaded belt endpoint are required."), true);
                return InteractionResult.FAIL;
            }
            Direction outward;
            if (extension instanceof ReinforcedPulleyBlockEntity pulley) {
                // A pulley's outward side comes from its stored directions: the controller end
                // points opposite its startDirection, the other end along its endDirection.
                outward = pulley.controller ? pulley.startDirection.getOpposite() : pulley.endDirection;
            } else {
                BeltBlockEntity belt = (BeltBlockEntity) extension;
                BeltBlockEntity controller = belt.getControllerBE();
                if (controller == null) return InteractionResult.FAIL;
                // Takes the segment one step inward: offset 1 from the first end, or beltLength -
                // 2 from the last. For example, a 5-long belt clicked at index 4 uses offset 3; if
                // that segment is at (10,64,0) and the click at (11,64,0), delta (1,0,0) gives
                // EAST.
                BlockPos next = BeltHelper.getPositionForOffset(controller,
                        belt.index == 0 ? 1 : belt.beltLength - 2);
                BlockPos delta = pos.subtract(next);
                // A vertical belt's inward segment lies straight above or below, so it has no
                // outward side.
                outward = delta.getX() == 0 && delta.getZ() == 0 ? null
                        : Direction.getNearest(delta.getX(), 0.0F, delta.getZ());
            }
            if (outward == null) return InteractionResult.FAIL;
            // The new shaft goes one block past the endpoint. The spot must be loaded, in bounds
            // and permitted at both blocks, and empty air with no fluid or block entity.
            BlockPos shaftPos = pos.relative(outward);
            if (!level.hasChunkAt(shaftPos) || level.isOutsideBuildHeight(shaftPos)
                    || !level.getWorldBorder().isWithinBounds(shaftPos)
                    || !level.mayInteract(player, pos) || !level.mayInteract(player, shaftPos)
                    || !player.mayUseItemAt(shaftPos, outward, stack)
                    || !level.getBlockState(shaftPos).isAir()
                    || !level.getFluidState(shaftPos).isEmpty()
                    || level.getBlockEntity(shaftPos) != null) {
                player.displayClientMessage(Component.literal("No clear space next to this belt endpoint."), true);
                return InteractionResult.FAIL;
            }
            // The new shaft takes the endpoint's own rotation axis, so it lines up with the belt
            // or pulley it continues.
            Axis axis = ((IRotate) extension.getBlockState().getBlock()).getRotationAxis(extension.getBlockState());
            BlockState shaft = AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarKineticBlock.AXIS, axis);
            // isUnobstructed refuses the spot if an entity collides with the shaft; a failed
            // setBlock gets the same message.
            if (!level.isUnobstructed(shaft, shaftPos, CollisionContext.of(player)) || !level.setBlock(shaftPos, shaft, Block.UPDATE_ALL)) {
                player.displayClientMessage(Component.literal("Could not place the adjacent shaft."), true);
                return InteractionResult.FAIL;
            }
            // The shaft item is taken only after the block is in the world.
            if (!player.isCreative()) consumeShaft(player);
            selectStart(stack, level, shaftPos);
            // Must follow selectStart, which replaces the whole selection compound; place reads
            // this endpoint later to join the new belt to the old one.
            CustomData.update(DataComponents.CUSTOM_DATA, stack,
                    data -> data.getCompound(SELECTION).putLong("ExtensionFrom", pos.asLong()));
            level.playSound(null, shaftPos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.7F, 1.0F);
            return InteractionResult.SUCCESS;
        }

        // With nothing selected and a non-shaft block clicked, a fresh shaft is placed against the
        // clicked face and selected as the start.
        if (first == null && !isShaft(level.getBlockState(pos))) {
            BlockPos shaftPos = pos.relative(context.getClickedFace());
            if (!level.hasChunkAt(shaftPos) || level.isOutsideBuildHeight(shaftPos)
                    || !level.getWorldBorder().isWithinBounds(shaftPos)
                    || !level.mayInteract(player, pos) || !level.mayInteract(player, shaftPos)
                    || !player.mayUseItemAt(shaftPos, context.getClickedFace(), stack)
                    || !level.getBlockState(shaftPos).isAir()
                    || !level.getFluidState(shaftPos).isEmpty()
                    || level.getBlockEntity(shaftPos) != null) {
                if (!level.isClientSide) player.displayClientMessage(Component.literal("No clear space for a shaft here."), true);
                return InteractionResult.FAIL;
            }
            if (!hasShaft(player)) {
                if (!level.isClientSide) player.displayClientMessage(Component.literal("A shaft is required."), true);
                return InteractionResult.FAIL;
            }

            Direction approach = player.getDirection().getOpposite();
            // The shaft lies across the player's view: facing north gives approach SOUTH, along Z,
            // so the shaft runs along X.
            Axis axis = approach.getAxis() == Axis.X ? Axis.Z : Axis.X;
            BlockState shaft = AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarKineticBlock.AXIS, axis);
            if (!level.isUnobstructed(shaft, shaftPos, CollisionContext.of(player))) {
                if (!level.isClientSide) player.displayClientMessage(Component.literal("The shaft space is obstructed."), true);
                return InteractionResult.FAIL;
            }
            // The client stops after the same checks, so it predicts the server's refusals up to
            // the actual placement.
            if (level.isClientSide) return InteractionResult.SUCCESS;
            if (!level.setBlock(shaftPos, shaft, Block.UPDATE_ALL)) return InteractionResult.FAIL;
            if (!player.isCreative()) consumeShaft(player);
            selectStart(stack, level, shaftPos);
            level.playSound(null, shaftPos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.7F, 1.0F);
            return InteractionResult.SUCCESS;
        }

        // Everything below runs only on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Reached only when the clicked block is a shaft, since non-shaft clicks without a
        // selection were handled above.
        if (first == null) {
            selectStart(stack, level, pos);
            return InteractionResult.SUCCESS;
        }
        if (first.equals(pos)) return InteractionResult.FAIL;
        Target target = target(level, first, pos, context.getClickedFace(), placementDirectionChoice(stack, player));
        if (target == null) {
            player.displayClientMessage(Component.literal("No clear space for a shaft here."), true);
            return InteractionResult.FAIL;
        }
        // A non-shaft click while a start is selected yields a generated target, which this path
        // does not build; an existing shaft goes on to place.
        if (target.generated()) return InteractionResult.FAIL;
        return place(level, player, stack, first, target, context.getClickedFace(), context.getClickLocation());
    }

    /**
     * Starts a fresh selection compound that keeps only the curve style, dropping any EndShaftAxis
     * or ExtensionFrom from an earlier selection.
     */
    private static void selectStart(ItemStack stack, Level level, BlockPos pos) {
        CompoundTag selection = new CompoundTag();
        selection.putLong("Pos", pos.asLong());
        selection.putString("Dimension", level.dimension().location().toString());
        selection.putInt("CurveStyle", curveStyle(stack));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.put(SELECTION, selection));
    }

    /**
     * Runs on the server once a start is selected. All checks come before any block change. From
     * the pulley swap on, a failure puts blocks back, and items are consumed only after success.
     */
    public InteractionResult place(Level level, Player player, ItemStack stack, BlockPos first,
            Target target, Direction clickedFace, Vec3 click) {
        BlockPos pos = target.pos();
        // Repeats the range, chunk and permission checks at both ends, since the stored start may
        // be far away or in an unloaded chunk.
        if (first.distSqr(pos) > (double) maxLength() * maxLength()
                || !level.hasChunkAt(first)
                || !player.mayUseItemAt(first, clickedFace, stack)
                || !player.mayUseItemAt(pos, clickedFace, stack)
                || !level.mayInteract(player, first) || !level.mayInteract(player, pos)) return InteractionResult.FAIL;
        if (target.generated() && !hasShaft(player)) {
            player.displayClientMessage(Component.literal("A shaft is required."), true);
            return InteractionResult.FAIL;
        }
        if (target.generated() && !level.isUnobstructed(target.shaft(), pos, CollisionContext.of(player))) {
            player.displayClientMessage(Component.literal("The shaft space is obstructed."), true);
            return InteractionResult.FAIL;
        }
        // The start tangent is never reversed. The end is flipped by the forced direction for a
        // generated shaft, or otherwise by which side of the clicked shaft was hit.
        BeltPath path = pathWithTarget(level, first, pos, target.shaft(), false, target.generated()
                ? generatedEndFlip(first, target, placementDirectionChoice(stack, player)) : flipEnd(level, first, pos, click), curveStyle(stack));
        String invalidMessage = invalid(level, first, pos, path);
        if (invalidMessage != null) {
            player.displayClientMessage(Component.literal(invalidMessage), true);
            return InteractionResult.FAIL;
        }
        int cost = beltCost(path);
        // The cost is checked against the whole inventory but taken only at the end.
        if (!player.isCreative() && availableBelts(player) < cost) {
            player.displayClientMessage(Component.literal("Requires " + cost + " Reinforced Belts."), true);
            return InteractionResult.FAIL;
        }
        // Permission is needed on every cell the surface will occupy, not just the two ends.
        for (BlockPos surfacePos : path.surface().cells.keySet()) {
            if (!player.mayUseItemAt(surfacePos, Direction.UP, stack) || !level.mayInteract(player, surfacePos)) {
                player.displayClientMessage(Component.literal("Cannot build a belt here."), true);
                return InteractionResult.FAIL;
            }
        }

        // Snapshot of every surface cell under immutable keys, so a failed surface build can be
        // put back block by block.
        Map<BlockPos, BlockState> originalSurface = new HashMap<>();
        for (BlockPos surfacePos : path.surface().cells.keySet()) originalSurface.put(surfacePos.immutable(), level.getBlockState(surfacePos));
        BlockState sa = level.getBlockState(first);
        BlockState oldTarget = level.getBlockState(pos);
        BlockState sb = target.shaft();
        BlockState newA = BeltsNPieces.PULLEY.get().defaultBlockState().setValue(
                RotatedPillarKineticBlock.AXIS, sa.getValue(RotatedPillarKineticBlock.AXIS));
        BlockState newB = BeltsNPieces.PULLEY.get().defaultBlockState().setValue(
                RotatedPillarKineticBlock.AXIS, sb.getValue(RotatedPillarKineticBlock.AXIS));
        // The second shaft is replaced only if the first succeeded; the states saved above let
        // either be restored.
        boolean placedA = level.setBlock(first, newA, Block.UPDATE_ALL);
        boolean placedB = placedA && level.setBlock(pos, newB, Block.UPDATE_ALL);
        // Both positions must now hold pulley block entities; otherwise whichever blocks changed
        // are put back and nothing is consumed.
        if (!placedA || !placedB || !(level.getBlockEntity(first) instanceof ReinforcedPulleyBlockEntity pa)
                || !(level.getBlockEntity(pos) instanceof ReinforcedPulleyBlockEntity pb)) {
            if (placedA) level.setBlock(first, sa, Block.UPDATE_ALL);
            if (placedB) level.setBlock(pos, oldTarget, Block.UPDATE_ALL);
            player.displayClientMessage(Component.literal("Could not place Reinforced Belt."), true);
            return InteractionResult.FAIL;
        }
        // The start becomes the controller and records what the player pays, 0 in creative; the
        // end records 0, so only the controller holds the cost.
        pa.connect(pb, true, path, player.isCreative() ? 0 : cost);
        pb.connect(pa, false, path, 0);
        // No belts have been taken yet, so the recorded payment is zeroed before dismantling. Only
        // cells that differ from the snapshot are rewritten, and both ends return to their old
        // states, air for a generated end.
        if (!pa.ensureSurface()) {
            pa.paidBelts = 0;
            pa.dismantle();
            originalSurface.forEach((surfacePos, originalState) -> {
                if (!level.getBlockState(surfacePos).equals(originalState)) level.setBlock(surfacePos, originalState, Block.UPDATE_ALL);
            });
            level.setBlock(first, sa, Block.UPDATE_ALL);
            level.setBlock(pos, oldTarget, Block.UPDATE_ALL);
            player.displayClientMessage(Component.literal("Could not create the belt surface."), true);
            return InteractionResult.FAIL;
        }

        // Read before clear, which drops ExtensionFrom.
        CompoundTag selectionTag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                .getCompound(SELECTION);
        // Only when that optional mod is loaded is the new start joined to the belt endpoint it
        // was extended from.
        if (selectionTag.contains("ExtensionFrom") && ModList.get().isLoaded("createtransmission")) {
            TransmissionAttachments.connect(level, player, stack,
                    BlockPos.of(selectionTag.getLong("ExtensionFrom")), first);
        }

        // Clearing keeps the curve style for the next belt.
        clear(stack);
        if (!player.isCreative()) {
            consumeBelts(player, cost);
            // A generated end also costs one shaft; hasShaft was checked for it earlier.
            if (target.generated()) consumeShaft(player);
        }
        level.playSound(null, first, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.7F, 1.0F);
        return InteractionResult.SUCCESS;
    }
}
