/*
 * Draws a reinforced belt: the pulley model for every pulley block entity, and, for a controller
 * with a path, the belt strip along the path's sample points with a scrolling texture, an optional
 * casing, and either end caps or connection stubs at the two ends, followed by its cargo. For each
 * path and detail level the samples are reduced to straight segments, and the result is cached.
 * Each segment's quads are baked once, then re-emitted every frame with new texture V, light and
 * pose. The detail level comes from the camera distance, with hysteresis. The scroll phase is
 * taken from a chain of upstream belts, so belts joined end to end scroll in step.
 */
package com.solsarel.beltsnpieces.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.solsarel.beltsnpieces.BeltCasings;
import com.solsarel.beltsnpieces.BeltPath;
import com.solsarel.beltsnpieces.BeltsNPieces;
import com.solsarel.beltsnpieces.BeltsNPiecesConfig;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlock;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Each renderer instance owns its own geometry and LOD caches. The scratch vectors used by
 * vertex() are static, so every instance shares them.
 */
public final class ReinforcedBeltRenderer implements BlockEntityRenderer<ReinforcedPulleyBlockEntity> {

    /**
     * Belt texture used when beltColor() is negative. Dyed belts use a per-colour file instead.
     */
    private static final ResourceLocation TEXTURE = BeltsNPieces.id("textures/block/reinforced_belt.png");
    /**
     * Maps each path to five geometry slots, one per detail level from -1 to 3 (slot = detail +
     * 1). The path is held as a weak key, so its entry can be dropped once nothing else refers to
     * that path.
     */
    private final Map<BeltPath, RenderGeometry[]> geometryCache = new WeakHashMap<>();
    /**
     * Remembers the last LOD band of each block entity, so distanceDetail can apply a 2-block
     * hysteresis. Weak keys let removed block entities drop out of the map.
     */
    private final Map<ReinforcedPulleyBlockEntity, Integer> distanceBands = new WeakHashMap<>();
    /**
     * Band thresholds in blocks. These four values yield bands 0 to 4. The distance is measured to
     * the nearest point of the render bounding box, not to the block.
     */
    private static final double[] LOD_DISTANCES = {16, 32, 64, 96};
    /**
     * Scratch outputs for the pose transforms in vertex(). They are written and read back within
     * one call, which avoids allocating two vectors per vertex.
     */
    private static final Vector3f VERTEX_POSITION = new Vector3f();
    private static final Vector3f VERTEX_NORMAL = new Vector3f();

    /**
     * Straight-segment approximation of one path at one detail level. Only even sample indices are
     * evaluated and used as segment ends. The casing edges, frame vectors and baked quads are all
     * derived from those indices.
     */
    private static final class RenderGeometry {
        private final double positionTolerance;
        private final double frameTolerance;
        private final double maxSpan;
        /**
         * Filled only at even indices by the constructor. render() and fits() read only even
         * indices.
         */
        final Vec3[] sides = new Vec3[BeltPath.SAMPLES + 1];
        final Vec3[] normals = new Vec3[BeltPath.SAMPLES + 1];
        final Vec3[] casingLeft = new Vec3[BeltPath.SAMPLES + 1];
        final Vec3[] casingRight = new Vec3[BeltPath.SAMPLES + 1];
        /**
         * Ascending sample indices, starting at 0. Each consecutive pair forms a segment. mesh[s]
         * holds the quads of the segment that ends at indices[s], and is filled on first use.
         */
        final int[] indices;
        final BakedQuad[][] mesh;

        RenderGeometry(BeltPath path, int detail) {
            // Lower detail gives looser tolerances. -1 gives 0.08 and 3 gives 0.003, and any
            // detail above 3 also gets the finest values.
            positionTolerance = detail < 0 ? 0.08 : detail == 0 ? 0.04 : detail == 1 ? 0.02 : detail == 2 ? 0.008 : 0.003;
            frameTolerance = detail < 0 ? 0.14 : detail == 0 ? 0.08 : detail == 1 ? 0.04 : detail == 2 ? 0.015 : 0.007;
            // Upper bound on a segment's length, measured in path distance. At detail 3, no
            // segment spans more than 0.5 even on a perfectly straight path.
            maxSpan = detail < 0 ? 4 : detail == 0 ? 3 : detail == 1 ? 2 : detail == 2 ? 1 : 0.5;
            for (int i = 0; i <= BeltPath.SAMPLES; i += 2) {
                sides[i] = path.sideAtSample(i);
                normals[i] = path.surfaceNormal(path.distances[i]);
                Vec3[] casing = casingFrame(path, Vec3.ZERO, path.distances[i], path.samples[i], sides[i], normals[i]);
                // These casing points are offset down 13/16 along the frame normal and out by 8/7
                // of the side vector. That matches the bottom corners renderCasingSide builds, so
                // fits() also keeps the casing's lower edges within tolerance.
                Vec3 bottom = casing[0].add(casing[2].scale(-13.0 / 16.0));
                casingLeft[i] = bottom.add(casing[1].scale(8.0 / 7.0));
                casingRight[i] = bottom.subtract(casing[1].scale(8.0 / 7.0));
            }
            ArrayList<Integer> selected = new ArrayList<>();
            selected.add(0);
            // Greedy merge: from `first`, extend to the farthest even candidate that stays within
            // maxSpan and still fits. Each step advances at least two samples, even if that pair
            // does not fit. For example, if fits(0,4) holds but fits(0,6) fails, the first segment
            // is 0→4 and the next search starts at 4.
            for (int first = 0; first < BeltPath.SAMPLES; ) {
                int last = first + 2;
                // Candidates start at first+4 because first+2 is always accepted as the minimum.
                // The loop stops at the first candidate whose distance span exceeds maxSpan.
                for (int candidate = first + 4; candidate <= BeltPath.SAMPLES && !(path.distances[candidate] - path.distances[first] > maxSpan); candidate += 2) {
                    // The search stops at the first failure. Later candidates are not tried, even
                    // if one of them would fit again.
                    if (!fits(path, first, candidate)) {
                        break;
                    }
                    last = candidate;
                }
                selected.add(last);
                first = last;
            }
            // The last entry is the index reached when `first` stops being below SAMPLES.
            indices = selected.stream().mapToInt(Integer::intValue).toArray();
            mesh = new BakedQuad[indices.length][];
        }

        /**
         * For each even sample strictly between first and last, the code compares the real value
         * with linear interpolation at the arc-length fraction t. The belt centre and both casing
         * edges must lie within positionTolerance, and the side and normal vectors within
         * frameTolerance. Squared distances are compared, so no square root is needed. Example:
         * with distances 0, 0.5 and 1 at samples 0, 2 and 4, fits(0,4) tests sample 2 at t = 0.5.
         */
        private boolean fits(BeltPath path, int first, int last) {
            double length = path.distances[last] - path.distances[first];
            // A zero-length span would divide by zero when computing t. Rejecting it makes the
            // caller keep its previous endpoint.
            if (length < 1.0e-9) return false;
            for (int k = first + 2; k < last; k += 2) {
                double t = (path.distances[k] - path.distances[first]) / length;
                if (path.samples[k].distanceToSqr(path.samples[first].lerp(path.samples[last], t)) > positionTolerance * positionTolerance
                        || casingLeft[k].distanceToSqr(casingLeft[first].lerp(casingLeft[last], t)) > positionTolerance * positionTolerance
                        || casingRight[k].distanceToSqr(casingRight[first].lerp(casingRight[last], t)) > positionTolerance * positionTolerance
                        || sides[k].distanceToSqr(sides[first].lerp(sides[last], t)) > frameTolerance * frameTolerance
                        || normals[k].distanceToSqr(normals[first].lerp(normals[last], t)) > frameTolerance * frameTolerance)
                    return false;
            }
            return true;
        }
    }

    /**
     * The context is not used. Everything the renderer needs is fetched from Minecraft or from the
     * block entity at render time.
     */
    public ReinforcedBeltRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    /**
     * Returning true stops the block's own position from culling the belt. render() does its own
     * frustum test against the render bounding box instead.
     */
    @Override
    public boolean shouldRenderOffScreen(ReinforcedPulleyBlockEntity be) {
        return true;
    }

    @Override
    public int getViewDistance() {
        // Matches the 128-block radius tested in shouldRender.
        return 128;
    }

    /**
     * Clamps each camera coordinate into the box to find the nearest point on the box, then
     * compares the squared distance with 128². A camera inside the box gives distance zero.
     * Example: box x from 0 to 10 and camera x at 20 gives nearest x = 10.
     */
    @Override
    public boolean shouldRender(ReinforcedPulleyBlockEntity be, Vec3 camera) {
        AABB box = be.getRenderBoundingBox();
        double x = Math.clamp(camera.x, box.minX, box.maxX);
        double y = Math.clamp(camera.y, box.minY, box.maxY);
        double z = Math.clamp(camera.z, box.minZ, box.maxZ);
        return camera.distanceToSqr(new Vec3(x, y, z)) < 128.0 * 128.0;
    }

    @Override
    public void render(ReinforcedPulleyBlockEntity be, float partial, PoseStack poses, MultiBufferSource buffers,
                       int light, int overlay) {
        // Light lookups and game time both need the level, so nothing is drawn without one.
        if (be.getLevel() == null) {
            return;
        }
        // The frustum may be null. In that case the visibility test is skipped and drawing
        // continues.
        Frustum frustum = Minecraft.getInstance().levelRenderer.getFrustum();
        if (frustum != null && !frustum.isVisible(be.getRenderBoundingBox())) {
            return;
        }
        Direction.Axis axis = be.getBlockState().getValue(ReinforcedPulleyBlock.AXIS);
        // The pulley partial is requested in a direction chosen from AXIS: X uses EAST, Z uses
        // SOUTH, and Y uses UP.
        Direction pulleyDirection = axis == Direction.Axis.X ? Direction.EAST : axis == Direction.Axis.Z ? Direction.SOUTH : Direction.UP;
        // The supplier gives the pose for the partial model. It rotates about the block centre so
        // the pulley lines up with AXIS, adding a final 90° turn about X in every case.
        SuperByteBuffer pulley = CachedBuffers.partialDirectional(AllPartialModels.BELT_PULLEY, be.getBlockState(), pulleyDirection, () -> {
            PoseStack transform = new PoseStack();
            transform.translate(0.5, 0.5, 0.5);
            if (axis == Direction.Axis.X) {
                transform.mulPose(Axis.YP.rotationDegrees(90.0F));
            }
            if (axis == Direction.Axis.Y) {
                transform.mulPose(Axis.XP.rotationDegrees(90.0F));
            }
            transform.mulPose(Axis.XP.rotationDegrees(90.0F));
            transform.translate(-0.5, -0.5, -0.5);
            return transform;
        });
        // The pulley is drawn for every block entity, controller or not, and spins with the
        // standard kinetic rotation transform.
        KineticBlockEntityRenderer.standardKineticRotationTransform(pulley, be, light).renderInto(poses, buffers.getBuffer(RenderType.solid()));
        // Only a controller that has a path draws the belt, casing, ends and cargo.
        if (!be.controller || be.path() == null)
            return;

        BeltPath path = be.path();
        Vec3 origin = Vec3.atLowerCornerOf(be.getBlockPos());
        // Age in ticks since placement, including the partial tick, and clamped at zero. A
        // placement time of Long.MIN_VALUE gives infinite age, so the whole belt is revealed at
        // once.
        double age = be.placementTime == Long.MIN_VALUE ? Double.POSITIVE_INFINITY
                : Math.max(0.0f, be.getLevel().getGameTime() - be.placementTime + partial);
        // The revealed length grows by max(1, length/30) per tick and is floored to a whole
        // number. A 20-long path takes 20 ticks. A 90-long path grows by 3 per tick, so at age
        // 10.4 it reveals floor(31.2) = 31.
        double revealed = Math.min(path.length, Math.floor(age * Math.max(1.0, path.length / 30.0)));
        int color = be.beltColor();
        ResourceLocation texture = color < 0 ? TEXTURE
                : BeltsNPieces.id("textures/block/reinforced_belt/"
                        + DyeColor.byId(color).getName() + ".png");
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        BeltCasings.Material casing = be.casing();
        VertexConsumer casingVertices = null;
        if (casing != null) {
            TextureAtlasSprite sprite = Minecraft.getInstance()
                    .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(casing.texture());
            // The sprite lookup returns the missing-texture sprite when the casing texture is not
            // in the block atlas.
            if (sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation())) {
                // Not in the block atlas, so fall back to the material's raw PNG.
                ResourceLocation textureFile = ResourceLocation.fromNamespaceAndPath(
                        casing.texture().getNamespace(), "textures/" + casing.texture().getPath() + ".png");
                casingVertices = buffers.getBuffer(RenderType.entityCutoutNoCull(textureFile));
            } else {
                // The wrapped consumer remaps 0–1 UVs into this sprite's area of the block atlas.
                // That lets the casing code write sprite-relative UVs.
                casingVertices = sprite.wrap(buffers.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS)));
            }
        }
        // The gear texture buffer is opened only when a casing exists, and only the pulley casing
        // methods use it.
        VertexConsumer casingGear = casing == null ? null
                : buffers.getBuffer(RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("create", "textures/block/gearbox.png")));
        // A value of ±1 that flips the direction in which V grows along the path. The animation
        // link offsets use the same sign.
        int textureDirection = BeltPath.driveSign(axis, path.startDirection);
        AnimationState animation = animationState(be);
        double anchorVelocity = animation.anchor().velocity();
        // When the anchor is stationary, the belt uses its own texture travel. Otherwise it uses
        // the anchor's travel scaled by the velocity ratio, so linked belts follow the anchor's
        // clock. Links need nonzero, equal-magnitude speeds, so a stationary anchor only occurs
        // when this belt is itself stationary. Example: anchor velocity 2 and own velocity -2 give
        // the anchor's travel negated.
        double scroll = Math.abs(anchorVelocity) < 1.0e-7
                ? be.textureTravel(partial)
                : animation.anchor().textureTravel(partial) * be.velocity() / anchorVelocity;
        // The 0.5 offset plus the chain phase, which lies in [0, 1), shifts where texture repeats
        // fall along the path.
        double texturePhase = 0.5 + animation.phase();
        // The configured maximum detail minus the distance band, never below -1.
        int detail = distanceDetail(be, BeltsNPiecesConfig.reinforcedBeltVisualDetail());
        RenderGeometry[] levels = geometryCache.computeIfAbsent(path, p -> new RenderGeometry[5]);
        int detailIndex = detail + 1;
        RenderGeometry geometry = levels[detailIndex];
        // Geometry is built the first time a detail level is needed for a path. It then lives in
        // the cache slot as long as the path key does.
        if (geometry == null) {
            levels[detailIndex] = geometry = new RenderGeometry(path, detail);
        }
        for (int segment = 1; segment < geometry.indices.length; segment++) {
            int i = geometry.indices[segment - 1];
            int j = geometry.indices[segment];
            // Drawing stops at the first segment whose end lies past the revealed distance. The
            // reveal therefore advances one whole segment at a time, and a partly revealed segment
            // is not shown.
            if (path.distances[j] > revealed + 1.0e-6)
                break;
            // Positions are made relative to the block's lower corner, which is where the pose
            // stack is placed for block entity rendering.
            Vec3 a = path.samples[i].subtract(origin);
            Vec3 b = path.samples[j].subtract(origin);
            // One light value per segment, taken from the block that contains the segment midpoint
            // raised by 0.2.
            int segmentLight = LevelRenderer.getLightColor(be.getLevel(),
                    BlockPos.containing(path.samples[i].lerp(path.samples[j], 0.5).add(0, 0.2, 0)));
            Vec3 sideA = geometry.sides[i], sideB = geometry.sides[j];
            // Segments are skipped when either end's side vector is shorter than 0.1 (squared
            // length below 0.01).
            if (sideA.lengthSqr() < 0.01 || sideB.lengthSqr() < 0.01)
                continue;
            // V is the path distance minus the scroll, signed by the texture direction, plus the
            // phase. The return run uses -V - 2·scroll·direction, which equals -(distance +
            // scroll)·direction - phase, so it scrolls the other way. Example: distance 3, scroll
            // 0.25, direction 1 and phase 0.5 give va = 3.25 and returnVa = -3.75.
            float va = (float) ((path.distances[i] - scroll) * textureDirection + texturePhase);
            float vb = (float) ((path.distances[j] - scroll) * textureDirection + texturePhase);
            float returnVa = (float) (-va - 2 * scroll * textureDirection);
            float returnVb = (float) (-vb - 2 * scroll * textureDirection);
            // Only positions, normals, U and shade are baked. V and light change between frames,
            // so they are supplied here each time the quads are emitted.
            if (geometry.mesh[segment] == null) {
                geometry.mesh[segment] = bakeSegment(a, b, sideA, sideB, geometry.normals[i], geometry.normals[j]);
            }
            // Each baked quad has corners a and d at the segment start and b and c at its end.
            // That is why a and d take `from` while b and c take `to`.
            for (BakedQuad face : geometry.mesh[segment]) {
                float from = face.returnRun ? returnVa : va;
                float to = face.returnRun ? returnVb : vb;
                vertex(poses, vertices, face.a, face.u0, from, segmentLight, face.shade, face.normal);
                vertex(poses, vertices, face.b, face.u0, to, segmentLight, face.shade, face.normal);
                vertex(poses, vertices, face.c, face.u1, to, segmentLight, face.shade, face.normal);
                vertex(poses, vertices, face.d, face.u1, from, segmentLight, face.shade, face.normal);
            }
            Vec3 normalA = geometry.normals[i], normalB = geometry.normals[j];
            // Without a casing material there is no casing buffer, so segments get no casing
            // sides.
            if (casingVertices != null) {
                double from = path.distances[i], to = path.distances[j];
                // The casing sides are clipped to [0.5, length - 0.5]. The half block at each end
                // is left for the pulley casing. Example: a segment from 0 to 1.2 gives lo = 0.5,
                // hi = 1.2 and t0 = 0.5/1.2.
                double lo = Math.max(from, 0.5), hi = Math.min(to, path.length - 0.5);
                if (hi > lo + 1.0e-8) {
                    double t0 = (lo - from) / (to - from), t1 = (hi - from) / (to - from);
                    // Frames at the clipped ends are built from position, side and normal
                    // interpolated at t0 and t1, so the casing starts exactly at lo and ends at
                    // hi.
                    Vec3[] frame0 = casingFrame(path, origin, lo, a.lerp(b, t0), sideA.lerp(sideB, t0), normalA.lerp(normalB, t0));
                    Vec3[] frame1 = casingFrame(path, origin, hi, a.lerp(b, t1), sideA.lerp(sideB, t1), normalA.lerp(normalB, t1));
                    // Materials laid out like the belt atlas use atlas UV regions. Other materials
                    // tile one full texture per block through renderSolidCasingSide.
                    if (!casing.beltAtlas())
                        renderSolidCasingSide(poses, casingVertices, frame0, frame1, lo, hi, segmentLight);
                    else
                        renderCasingSide(poses, casingVertices, frame0[0], frame1[0], frame0[1], frame1[1], frame0[2], frame1[2], lo, hi, segmentLight);
                }
            }
        }
        // Two passes: the start end, then the far end. The far end's casing and cap are drawn only
        // once the reveal has reached the full path length.
        for (boolean start : new boolean[]{true, false}) {
            if ((start || !(revealed < path.length)) && casingVertices != null)
                if (casing.beltAtlas())
                    renderPulleyCasing(poses, casingVertices, casingGear, path, origin, start, light);
                else
                    renderSolidPulleyCasing(poses, casingVertices, casingGear, path, origin, start, light);
            // A connected neighbour gets a plain half-block stub that meets it. An open end gets
            // the shorter stub plus a cap from renderEnd.
            if ((start || !(revealed < path.length)) && connected(be, path, start))
                renderConnection(poses, vertices, path, origin, start, scroll, textureDirection, texturePhase, light, 0.5);
            else if (start || !(revealed < path.length))
                renderEnd(poses, vertices, path, origin, start, scroll, textureDirection, texturePhase, light);
        }
        // Cargo is drawn last and receives the same revealed distance, so it can match the visible
        // belt.
        BeltCargoRenderer.render(be, path, origin, revealed, partial, poses, buffers);
    }

    private static Vec3[] casingFrame(BeltPath path, Vec3 origin, double distance, Vec3 position, Vec3 side, Vec3 normal) {
        // Returns an array read as position, side and normal at indices 0, 1 and 2, which is how
        // render() and RenderGeometry use it.
        return BeltCasingGeometry.frame(path, origin, distance, position, side, normal);
    }

    // Outer and inner walls, top and bottom of the casing, split at whole-block boundaries so the
    // texture repeats once per block along the belt.
    private static void renderCasingSide(PoseStack poses, VertexConsumer vertices, Vec3 a, Vec3 b,
                                         Vec3 sideA, Vec3 sideB, Vec3 normalA, Vec3 normalB, double from, double to, int light) {
        // A zero-length span would make t0 and t1 divide by zero.
        if (to - from < 1.0e-8)
            return;
        for (double current = from; current < to - 1.0e-8; ) {
            // Pieces end at the next whole distance. The 1e-7 nudge counts a value a hair below an
            // integer as that integer. Example: 0.5 to 2.3 splits into 0.5–1, 1–2 and 2–2.3.
            double end = Math.min(to, Math.floor(current + 1.0e-7) + 1.0);
            double t0 = (current - from) / (to - from), t1 = (end - from) / (to - from);
            Vec3 p = a.lerp(b, t0), q = a.lerp(b, t1);
            // The outer walls sit at 8/7 of the side vector. The inner walls below scale that by
            // 7/8, which puts them back exactly at the side vector.
            Vec3 s0 = sideA.lerp(sideB, t0).scale(8.0 / 7.0), s1 = sideA.lerp(sideB, t1).scale(8.0 / 7.0);
            Vec3 n0 = normalA.lerp(normalB, t0), n1 = normalA.lerp(normalB, t1);
            // U starts at 4/16 and grows 4/16 per block of distance, taking the position within
            // the current block. Example: current = 1.5 gives u0 = (4 + 2)/16 = 6/16.
            float u0 = (float) ((4.0 + (current - Math.floor(current + 1.0e-7)) * 4.0) / 16.0);
            float u1 = (float) (u0 + (end - current) * 4.0 / 16.0);
            for (int sign : new int[]{-1, 1}) {
                // Walls run from 2/16 to 13/16 below the belt along the normal. They map to V from
                // 0 to 11/64.
                Vec3 top0 = p.add(s0.scale(sign)).add(n0.scale(-2.0 / 16.0));
                Vec3 top1 = q.add(s1.scale(sign)).add(n1.scale(-2.0 / 16.0));
                Vec3 bottom0 = p.add(s0.scale(sign)).add(n0.scale(-13.0 / 16.0));
                Vec3 bottom1 = q.add(s1.scale(sign)).add(n1.scale(-13.0 / 16.0));
                // Uses the average side direction of the two ends, signed to face outward. The
                // inner walls use the negation of this normal.
                Vec3 normal = s0.add(s1).normalize().scale(sign);
                vertex(poses, vertices, top0, u0, 0.0f, light, 0.8f, normal);
                vertex(poses, vertices, top1, u1, 0.0f, light, 0.8f, normal);
                vertex(poses, vertices, bottom1, u1, 11.0f / 64.0f, light, 0.8f, normal);
                vertex(poses, vertices, bottom0, u0, 11.0f / 64.0f, light, 0.8f, normal);
                Vec3 inset0 = s0.scale(sign * 7.0 / 8.0);
                Vec3 inset1 = s1.scale(sign * 7.0 / 8.0);
                Vec3 insideNormal = normal.scale(-1);
                vertex(poses, vertices, p.add(inset0).add(n0.scale(-2.0 / 16.0)), u0, 0.0f, light, 0.8f, insideNormal);
                vertex(poses, vertices, q.add(inset1).add(n1.scale(-2.0 / 16.0)), u1, 0.0f, light, 0.8f, insideNormal);
                vertex(poses, vertices, q.add(inset1).add(n1.scale(-13.0 / 16.0)), u1, 11.0f / 64.0f, light, 0.8f, insideNormal);
                vertex(poses, vertices, p.add(inset0).add(n0.scale(-13.0 / 16.0)), u0, 11.0f / 64.0f, light, 0.8f, insideNormal);
            }
            Vec3 topL0 = p.add(s0).add(n0.scale(-2.0 / 16.0)), topR0 = p.subtract(s0).add(n0.scale(-2.0 / 16.0));
            Vec3 topL1 = q.add(s1).add(n1.scale(-2.0 / 16.0)), topR1 = q.subtract(s1).add(n1.scale(-2.0 / 16.0));
            Vec3 bottomL0 = p.add(s0).add(n0.scale(-13.0 / 16.0)), bottomR0 = p.subtract(s0).add(n0.scale(-13.0 / 16.0));
            Vec3 bottomL1 = q.add(s1).add(n1.scale(-13.0 / 16.0)), bottomR1 = q.subtract(s1).add(n1.scale(-13.0 / 16.0));
            // The top strip starts at V = 2.75/16 and advances 2/16 per block. U runs 0 to 0.25
            // across the width.
            float topV0 = (float) ((2.75 + (current - Math.floor(current + 1.0e-7)) * 2.0) / 16.0);
            float topV1 = (float) (topV0 + (end - current) * 2.0 / 16.0);
            Vec3 up = n0.add(n1).normalize();
            vertex(poses, vertices, topR0, 0.0f, topV0, light, 0.8f, up);
            vertex(poses, vertices, topR1, 0.0f, topV1, light, 0.8f, up);
            vertex(poses, vertices, topL1, 0.25f, topV1, light, 0.8f, up);
            vertex(poses, vertices, topL0, 0.25f, topV0, light, 0.8f, up);
            // The bottom strip starts at V = 12/16 and advances 4/16 per block. U runs 0.5 to
            // 0.75, with darker shading.
            float bottomV0 = (float) ((12.0 + (current - Math.floor(current + 1.0e-7)) * 4.0) / 16.0);
            float bottomV1 = (float) (bottomV0 + (end - current) * 4.0 / 16.0);
            Vec3 down = n0.add(n1).normalize().scale(-1);
            vertex(poses, vertices, bottomL0, 0.5f, bottomV0, light, 0.65f, down);
            vertex(poses, vertices, bottomL1, 0.5f, bottomV1, light, 0.65f, down);
            vertex(poses, vertices, bottomR1, 0.75f, bottomV1, light, 0.65f, down);
            vertex(poses, vertices, bottomR0, 0.75f, bottomV0, light, 0.65f, down);
            current = end;
        }
    }

    /**
     * Builds a box around the pulley at the start or end sample, using world axes rather than the
     * path frame, with belt-atlas UVs. It includes side walls with gear insets, cross walls at
     * ±0.25, a floor at -0.5, a top at -2/16, a bottom at -13/16, and the outward end face.
     */
    private static void renderPulleyCasing(PoseStack poses, VertexConsumer v, VertexConsumer gear, BeltPath path,
                                           Vec3 origin, boolean start, int light) {
        int index = start ? 0 : BeltPath.SAMPLES;
        Vec3 center = path.samples[index].subtract(origin);
        Vec3 forward = Vec3.atLowerCornerOf((start ? path.startDirection : path.endDirection).getNormal());
        // The horizontal perpendicular to forward. East (1,0,0) gives (0,0,-1).
        Vec3 side = new Vec3(forward.z, 0, -forward.x);
        for (int sign : new int[]{-1, 1}) {
            Vec3 out = side.scale(sign * 0.5), normal = side.scale(sign);
            casingRect(poses, v, center, forward, out, normal, -0.5, 0.5, -13.0 / 16.0, -2.0 / 16.0,
                    0.0f, 0.25f, 0.0f, 11.0f / 64.0f, light);
            // The gear quad sits at 7/16, just inside the wall at 0.5, and is half a block long
            // and from -0.5 to -2/16 high.
            casingRect(poses, gear, center, forward, side.scale(sign * 7.0 / 16.0), normal, -0.25, 0.25,
                    -0.5, -2.0 / 16.0, 0.25f, 0.75f, 20.0f / 64.0f, 44.0f / 64.0f, light);
        }
        for (int sign : new int[]{-1, 1}) {
            // Cross walls sit a quarter block either side of the centre. Their normals,
            // forward·(-sign), point back toward the centre.
            Vec3 wallCenter = center.add(forward.scale(sign * 0.25));
            casingRect(poses, v, wallCenter, side, Vec3.ZERO, forward.scale(-sign), -0.5, 0.5,
                    -0.5, -2.0 / 16.0, 0.25f, 0.5f, 13.0f / 64.0f, 19.0f / 64.0f, light);
        }
        Vec3 innerA = center.subtract(forward.scale(0.25)).add(0, -0.5, 0);
        Vec3 innerB = center.add(forward.scale(0.25)).add(0, -0.5, 0);
        Vec3 innerSide = side.scale(0.5), innerDown = new Vec3(0, -1, 0);
        vertex(poses, v, innerA.add(innerSide), 0.0f, 11.0f / 64.0f, light, 0.65f, innerDown);
        vertex(poses, v, innerB.add(innerSide), 0.0f, 19.0f / 64.0f, light, 0.65f, innerDown);
        vertex(poses, v, innerB.subtract(innerSide), 0.25f, 19.0f / 64.0f, light, 0.65f, innerDown);
        vertex(poses, v, innerA.subtract(innerSide), 0.25f, 11.0f / 64.0f, light, 0.65f, innerDown);
        Vec3 a = center.subtract(forward.scale(0.5)), b = center.add(forward.scale(0.5));
        Vec3 left = side.scale(0.5), up = new Vec3(0, 1, 0);
        vertex(poses, v, a.subtract(left).add(0, -2.0 / 16.0, 0), 0.0f, 16.0f / 64.0f, light, 0.8f, up);
        vertex(poses, v, b.subtract(left).add(0, -2.0 / 16.0, 0), 0.25f, 16.0f / 64.0f, light, 0.8f, up);
        vertex(poses, v, b.add(left).add(0, -2.0 / 16.0, 0), 0.25f, 32.0f / 64.0f, light, 0.8f, up);
        vertex(poses, v, a.add(left).add(0, -2.0 / 16.0, 0), 0.0f, 32.0f / 64.0f, light, 0.8f, up);
        Vec3 down = new Vec3(0, -1, 0);
        vertex(poses, v, a.add(left).add(0, -13.0 / 16.0, 0), 0.5f, 48.0f / 64.0f, light, 0.65f, down);
        vertex(poses, v, b.add(left).add(0, -13.0 / 16.0, 0), 0.5f, 1.0f, light, 0.65f, down);
        vertex(poses, v, b.subtract(left).add(0, -13.0 / 16.0, 0), 0.75f, 1.0f, light, 0.65f, down);
        vertex(poses, v, a.subtract(left).add(0, -13.0 / 16.0, 0), 0.75f, 48.0f / 64.0f, light, 0.65f, down);
        // The end face points away from the belt: along -forward at the start and +forward at the
        // end.
        Vec3 outward = forward.scale(start ? -1 : 1);
        Vec3 end = center.add(outward.scale(0.5));
        Vec3 endL = end.add(left), endR = end.subtract(left);
        vertex(poses, v, endL.add(0, -2.0 / 16.0, 0), 0.25f, 21.0f / 64.0f, light, 0.8f, outward);
        vertex(poses, v, endR.add(0, -2.0 / 16.0, 0), 0.5f, 21.0f / 64.0f, light, 0.8f, outward);
        vertex(poses, v, endR.add(0, -13.0 / 16.0, 0), 0.5f, 32.0f / 64.0f, light, 0.8f, outward);
        vertex(poses, v, endL.add(0, -13.0 / 16.0, 0), 0.25f, 32.0f / 64.0f, light, 0.8f, outward);
    }

    /**
     * Tiles one full texture per block along the clipped span. Each piece gets left and right
     * outer walls, a top and a bottom, but no inner walls. The frames are read as position, side
     * and normal.
     */
    private static void renderSolidCasingSide(PoseStack poses, VertexConsumer v, Vec3[] first, Vec3[] last, double from, double to, int light) {
        for (double current = from; current < to - 1.0e-8; ) {
            double end = Math.min(to, Math.floor(current + 1.0e-7) + 1.0);
            Vec3[] left = new Vec3[4], right = new Vec3[4];
            for (int k = 0; k < 2; k++) {
                double distance = k == 0 ? current : end;
                double t = (distance - from) / (to - from);
                Vec3 p = first[0].lerp(last[0], t);
                Vec3 s = first[1].lerp(last[1], t).scale(8.0 / 7.0);
                Vec3 n = first[2].lerp(last[2], t);
                left[k] = p.add(s).add(n.scale(-2.0 / 16.0));
                right[k] = p.subtract(s).add(n.scale(-2.0 / 16.0));
                left[k + 2] = p.add(s).add(n.scale(-13.0 / 16.0));
                right[k + 2] = p.subtract(s).add(n.scale(-13.0 / 16.0));
            }
            // U is the position within the current block, extended by the piece's length. Example:
            // a piece from 1.25 to 2 gives U from 0.25 to 1.
            float u0 = (float) (current - Math.floor(current + 1.0e-7)), u1 = u0 + (float) (end - current);
            plainQuad(poses, v, left[0], left[1], left[3], left[2], u0, u1, light, 0.8f);
            plainQuad(poses, v, right[0], right[1], right[3], right[2], u0, u1, light, 0.8f);
            plainQuad(poses, v, left[0], left[1], right[1], right[0], u0, u1, light, 0.8f);
            plainQuad(poses, v, left[2], left[3], right[3], right[2], u0, u1, light, 0.65f);
            current = end;
        }
    }

    /**
     * The solid-texture version of renderPulleyCasing. Each side wall is split so the gear area
     * stays open: full-height strips at both ends and a lower strip under the gear from -13/16 to
     * -0.5.
     */
    private static void renderSolidPulleyCasing(PoseStack poses, VertexConsumer v, VertexConsumer gear, BeltPath path,
                                                Vec3 origin, boolean start, int light) {
        Vec3 center = path.samples[start ? 0 : BeltPath.SAMPLES].subtract(origin);
        Vec3 forward = Vec3.atLowerCornerOf((start ? path.startDirection : path.endDirection).getNormal());
        Vec3 side = new Vec3(forward.z, 0, -forward.x);
        for (int sign : new int[]{-1, 1}) {
            Vec3 out = side.scale(sign * 0.5), normal = side.scale(sign);
            casingRect(poses, v, center, forward, out, normal, -0.5, -0.25, -13.0 / 16.0, -2.0 / 16.0, 0, 0.25f, 0, 1, light);
            casingRect(poses, v, center, forward, out, normal, 0.25, 0.5, -13.0 / 16.0, -2.0 / 16.0, 0.75f, 1, 0, 1, light);
            // The lower strip covers 5 of the wall's 11 sixteenths of height, so its V runs from 1
            // - 5/11 = 6/11 to 1.
            casingRect(poses, v, center, forward, out, normal, -0.25, 0.25, -13.0 / 16.0, -0.5, 0.25f, 0.75f, 6.0f / 11.0f, 1, light);
            casingRect(poses, gear, center, forward, side.scale(sign * 7.0 / 16.0), normal, -0.25, 0.25,
                    -0.5, -2.0 / 16.0, 0.25f, 0.75f, 20.0f / 64.0f, 44.0f / 64.0f, light);
            casingRect(poses, v, center.add(forward.scale(sign * 0.25)), side, Vec3.ZERO, forward.scale(-sign), -0.5, 0.5,
                    -0.5, -2.0 / 16.0, 0, 1, 0, 1, light);
        }
        Vec3 a = center.subtract(forward.scale(0.5)), b = center.add(forward.scale(0.5)), s = side.scale(0.5);
        // Full-block top and bottom faces, both at shade 0.8.
        for (double y : new double[]{-2.0 / 16.0, -13.0 / 16.0})
            plainQuad(poses, v, a.add(s).add(0, y, 0), b.add(s).add(0, y, 0), b.subtract(s).add(0, y, 0), a.subtract(s).add(0, y, 0), 0, 1, light, 0.8f);
        Vec3 outward = forward.scale(start ? -1 : 1);
        Vec3 end = center.add(outward.scale(0.5));
        casingRect(poses, v, end, side, Vec3.ZERO, outward, -0.5, 0.5, -13.0 / 16.0, -2.0 / 16.0, 0, 1, 0, 1, light);
        Vec3 innerA = center.subtract(forward.scale(0.25)).add(0, -0.5, 0);
        Vec3 innerB = center.add(forward.scale(0.25)).add(0, -0.5, 0);
        plainQuad(poses, v, innerA.add(s), innerB.add(s), innerB.subtract(s), innerA.subtract(s), 0, 1, light, 0.65f);
    }

    private static void plainQuad(PoseStack poses, VertexConsumer v, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                  float u0, float u1, int light, float shade) {
        // The normal is (b - a) × (d - a), so the corner order decides which way the quad faces. V
        // is 0 along a–b and 1 along c–d.
        Vec3 normal = b.subtract(a).cross(d.subtract(a)).normalize();
        vertex(poses, v, a, u0, 0, light, shade, normal);
        vertex(poses, v, b, u1, 0, light, shade, normal);
        vertex(poses, v, c, u1, 1, light, shade, normal);
        vertex(poses, v, d, u0, 1, light, shade, normal);
    }

    /**
     * A vertical rectangle centred at center + side. It spans `from` to `to` along forward and low
     * to high in world y, at a fixed shade of 0.8.
     */
    private static void casingRect(PoseStack poses, VertexConsumer v, Vec3 center, Vec3 forward, Vec3 side,
                                   Vec3 normal, double from, double to, double low, double high,
                                   float u0, float u1, float v0, float v1, int light) {
        Vec3 a = center.add(side).add(forward.scale(from));
        Vec3 b = center.add(side).add(forward.scale(to));
        vertex(poses, v, a.add(0, high, 0), u0, v0, light, 0.8f, normal);
        vertex(poses, v, b.add(0, high, 0), u1, v0, light, 0.8f, normal);
        vertex(poses, v, b.add(0, low, 0), u1, v1, light, 0.8f, normal);
        vertex(poses, v, a.add(0, low, 0), u0, v1, light, 0.8f, normal);
    }

    /**
     * Measures the distance from the camera to the nearest point of the render box and moves the
     * stored band up or down. A 2-block margin applies only after the first call. Example: in band
     * 1, a distance of 33 stays in band 1 (not above 34), 35 moves to band 2, and coming back, 29
     * returns to band 1 (below 30). The result is maximum - band, floored at -1.
     */
    private int distanceDetail(ReinforcedPulleyBlockEntity be, int maximum) {
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        AABB box = be.getRenderBoundingBox();
        double dx = Math.max(0, Math.max(box.minX - camera.x, camera.x - box.maxX));
        double dy = Math.max(0, Math.max(box.minY - camera.y, camera.y - box.maxY));
        double dz = Math.max(0, Math.max(box.minZ - camera.z, camera.z - box.maxZ));
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        Integer previous = distanceBands.get(be);
        int band = previous == null ? 0 : previous;
        while (band < LOD_DISTANCES.length && distance > LOD_DISTANCES[band] + (previous == null ? 0 : 2)) {
            band++;
        }
        while (band > 0 && distance < LOD_DISTANCES[band - 1] - (previous == null ? 0 : 2)) {
            band--;
        }
        distanceBands.put(be, band);
        return Math.max(-1, maximum - band);
    }

    /**
     * The upstream belt across a joint, and the texture offset added when crossing that joint.
     */
    private record PhaseLink(ReinforcedPulleyBlockEntity upstream, double offset) {
    }

    /**
     * The belt whose clock drives the scroll, and this belt's phase relative to it, reduced to [0,
     * 1).
     */
    private record AnimationState(ReinforcedPulleyBlockEntity anchor, double phase) {
    }

    private static int textureDirection(ReinforcedPulleyBlockEntity belt) {
        // The texture direction sign for any belt, worked out from its own AXIS and start
        // direction.
        return BeltPath.driveSign(belt.getBlockState().getValue(ReinforcedPulleyBlock.AXIS), belt.startDirection);
    }

    // Walks upstream through linked belts to pick a shared anchor, summing the texture offsets
    // along the way so connected belts scroll in phase.
    private static AnimationState animationState(ReinforcedPulleyBlockEntity belt) {
        // A stationary belt or one without a path is its own anchor, with zero phase.
        if (Math.abs(belt.velocity()) < 1.0e-7 || belt.path() == null)
            return new AnimationState(belt, 0.0);
        ArrayList<ReinforcedPulleyBlockEntity> chain = new ArrayList<>();
        ArrayList<Double> links = new ArrayList<>();
        HashMap<BlockPos, Integer> indices = new HashMap<>();
        ReinforcedPulleyBlockEntity current = belt;
        int anchor = -1;
        // Follows upstream links for at most 128 belts. Returning to a position already visited
        // means a loop. The anchor is then the loop member with the smallest BlockPos, so every
        // belt on the loop picks the same anchor.
        while (chain.size() < 128) {
            Integer repeated = indices.get(current.getBlockPos());
            if (repeated != null) {
                anchor = repeated;
                for (int i = repeated + 1; i < chain.size(); i++)
                    if (chain.get(i).getBlockPos().compareTo(chain.get(anchor).getBlockPos()) < 0)
                        anchor = i;
                break;
            }
            indices.put(current.getBlockPos(), chain.size());
            chain.add(current);
            PhaseLink link = upstreamPhaseLink(current);
            if (link == null) {
                anchor = chain.size() - 1;
                break;
            }
            links.add(link.offset());
            current = link.upstream();
        }
        // The 128-belt limit was reached with no end found, so the last belt visited becomes the
        // anchor.
        if (anchor < 0)
            anchor = chain.size() - 1;
        // Sums the link offsets from this belt up to the anchor and keeps the fractional part.
        // Example: offsets 0.3 and 1.4 before an anchor at index 2 give 1.7, so the phase is 0.7.
        double phase = 0;
        for (int i = 0; i < anchor; i++)
            phase += links.get(i);
        return new AnimationState(chain.get(anchor), phase - Math.floor(phase));
    }

    /**
     * Returns null unless the block just beyond this belt's input end is a pulley whose root moves
     * at the same speed, has its open end facing back, and outputs at that end. Positive velocity
     * means this belt takes input at its start, where the block entity is. Negative velocity means
     * input at the far end, the peer.
     */
    private static PhaseLink upstreamPhaseLink(ReinforcedPulleyBlockEntity current) {
        BeltPath path = current.path();
        double velocity = current.velocity();
        if (path == null || Math.abs(velocity) < 1.0e-7 || current.getLevel() == null)
            return null;
        boolean enteringStart = velocity > 0;
        BlockPos endpoint = enteringStart ? current.getBlockPos() : current.peer;
        if (endpoint == null)
            return null;
        Direction outward = enteringStart ? path.startDirection.getOpposite() : path.endDirection;
        BlockPos adjacent = endpoint.relative(outward);
        Level level = current.getLevel();
        if (!level.hasChunkAt(adjacent)
                || !(level.getBlockEntity(adjacent) instanceof ReinforcedPulleyBlockEntity other))
            return null;
        // The link points at the neighbour's root(), not at the touched block itself. A root that
        // is missing, pathless, or this belt itself ends the chain.
        ReinforcedPulleyBlockEntity upstream = other.root();
        if (upstream == null || upstream == current || upstream.path() == null)
            return null;
        double otherVelocity = upstream.velocity();
        // Speeds must be nonzero and equal in magnitude to within 1e-6. This is what lets render()
        // scale by a velocity ratio of ±1.
        if (Math.abs(otherVelocity) < 1.0e-7 || Math.abs(Math.abs(velocity) - Math.abs(otherVelocity)) > 1.0e-6)
            return null;
        // If the touched block is the neighbour's controller, its open end is the root's start.
        // Otherwise it is the root's far end.
        Direction otherOutward = other.controller ? upstream.startDirection.getOpposite() : upstream.endDirection;
        // The neighbour's open end must face straight back at this one, and its velocity sign must
        // make the touching end its output. The negated comparisons also reject NaN velocities.
        if (otherOutward != outward.getOpposite()
                || (other.controller ? !(otherVelocity <= 0) : !(otherVelocity >= 0)))
            return null;
        // Both positions are half a block beyond the touching ends. The offset lines the two V
        // values up at the joint. Example: with both directions 1, an upstream length of 4 at its
        // far end and entry at this start, the offset is 4.5 - (-0.5) = 5.
        double sourcePosition = other.controller ? -0.5 : upstream.path().length + 0.5;
        double targetPosition = enteringStart ? -0.5 : path.length + 0.5;
        return new PhaseLink(upstream, textureDirection(upstream) * sourcePosition - textureDirection(current) * targetPosition);
    }

    /**
     * True when the block just beyond the chosen end is either a reinforced pulley with a peer
     * whose open end faces back, or a flat Create belt running along the same axis. An unloaded
     * chunk counts as not connected. Unlike the phase link, speed is not checked here.
     */
    private static boolean connected(ReinforcedPulleyBlockEntity be, BeltPath path, boolean start) {
        BlockPos endpoint = start ? be.getBlockPos() : be.peer;
        Direction outward = start ? path.startDirection.getOpposite() : path.endDirection;
        BlockPos adjacent = endpoint.relative(outward);
        Level level = be.getLevel();
        if (!level.hasChunkAt(adjacent)) return false;
        BlockEntity neighbour = level.getBlockEntity(adjacent);
        if (neighbour instanceof ReinforcedPulleyBlockEntity other && other.peer != null) {
            Direction otherOutward = other.controller ? other.startDirection.getOpposite() : other.endDirection;
            return otherOutward == outward.getOpposite();
        }
        BlockState state = level.getBlockState(adjacent);
        return neighbour instanceof BeltBlockEntity
                && state.hasProperty(BeltBlock.SLOPE)
                && state.hasProperty(BeltBlock.HORIZONTAL_FACING)
                && state.getValue(BeltBlock.SLOPE) == BeltSlope.HORIZONTAL
                && state.getValue(BeltBlock.HORIZONTAL_FACING).getAxis() == outward.getAxis();
    }

    /**
     * Draws a straight belt stub `extension` long from the end sample outward. The upper run has a
     * top, sides and an underside 0.125 thick, and a return run sits 0.5 below. At the start the
     * ends and V values are swapped, so the quads keep the same corner order as at the far end.
     */
    private static void renderConnection(PoseStack poses, VertexConsumer v, BeltPath path, Vec3 origin, boolean start,
                                         double scroll, int textureDirection, double texturePhase, int light, double extension) {
        int i = start ? 0 : BeltPath.SAMPLES;
        Vec3 p = path.samples[i].subtract(origin);
        Vec3 side = path.sideAtSample(i);
        Vec3 outward = Vec3.atLowerCornerOf((start ? path.startDirection.getOpposite() : path.endDirection).getNormal());
        Vec3 q = p.add(outward.scale(extension));
        float a = (float) ((path.distances[i] - scroll) * textureDirection + texturePhase);
        // At the start, V decreases outward. Example: distance 0, scroll 0, direction 1, phase 0.5
        // and extension 0.5 give a = 0.5 and b = 0 before the swap.
        float b = a + (float) ((start ? -extension : extension) * textureDirection);
        if (start) {
            Vec3 swap = p;
            p = q;
            q = swap;
            float uv = a;
            a = b;
            b = uv;
        }
        // The return run uses the same mirroring as the segments in render(), so the stub scrolls
        // with the belt's lower run.
        float returnA = (float) (-a - 2 * scroll * textureDirection), returnB = (float) (-b - 2 * scroll * textureDirection);
        Vec3 pl = p.add(side), pr = p.subtract(side), ql = q.add(side), qr = q.subtract(side);
        quad(poses, v, pr, qr, ql, pl, a, b, light, 1);
        sideQuad(poses, v, pl.add(0, -0.125, 0), ql.add(0, -0.125, 0), ql, pl, a, b, light, 0.8f, 0, 0.125f);
        sideQuad(poses, v, pr, qr, qr.add(0, -0.125, 0), pr.add(0, -0.125, 0), a, b, light, 0.8f, 0.875f, 1);
        quad(poses, v, pl.add(0, -0.125, 0), ql.add(0, -0.125, 0), qr.add(0, -0.125, 0), pr.add(0, -0.125, 0), a, b, light, 0.6f);
        Vec3 ral = pl.add(0, -0.5, 0), rar = pr.add(0, -0.5, 0);
        Vec3 rbl = ql.add(0, -0.5, 0), rbr = qr.add(0, -0.5, 0);
        quad(poses, v, rar, rbr, rbl, ral, returnA, returnB, light, 0.65f);
        quad(poses, v, ral.add(0, -0.125, 0), rbl.add(0, -0.125, 0), rbr.add(0, -0.125, 0), rar.add(0, -0.125, 0), returnA, returnB, light, 0.5f);
        sideQuad(poses, v, ral.add(0, -0.125, 0), rbl.add(0, -0.125, 0), rbl, ral, returnA, returnB, light, 0.8f, 0, 0.125f);
        sideQuad(poses, v, rar, rbr, rbr.add(0, -0.125, 0), rar.add(0, -0.125, 0), returnA, returnB, light, 0.8f, 0.875f, 1);
    }

    private static void renderEnd(PoseStack poses, VertexConsumer v, BeltPath path, Vec3 origin, boolean start,
                                  double scroll, int textureDirection, double texturePhase, int light) {
        // Uses a 14/32 stub instead of a half block, then closes it with a cap.
        renderConnection(poses, v, path, origin, start, scroll, textureDirection, texturePhase, light, 0.4375);
        int index = start ? 0 : BeltPath.SAMPLES;
        Vec3 outward = Vec3.atLowerCornerOf((start ? path.startDirection.getOpposite() : path.endDirection).getNormal());
        Vec3 center = path.samples[index].subtract(origin);
        Vec3 side = path.sideAtSample(index).scale(0.9857142857142858);
        // The outer and inner faces of the cap sit at these fixed offsets along outward, with the
        // side slightly narrowed. The band faces between them get V values taken at the same two
        // offsets.
        Vec3 outer = center.add(outward.scale(0.503125));
        Vec3 inner = center.add(outward.scale(0.378125));
        Vec3 otl = outer.add(side).add(0, -2.0 / 32.0, 0), otr = outer.subtract(side).add(0, -2.0 / 32.0, 0);
        Vec3 obl = otl.add(0, -16.0 / 32.0, 0), obr = otr.add(0, -16.0 / 32.0, 0);
        Vec3 itl = inner.add(side).add(0, -2.0 / 32.0, 0), itr = inner.subtract(side).add(0, -2.0 / 32.0, 0);
        Vec3 ibl = itl.add(0, -16.0 / 32.0, 0), ibr = itr.add(0, -16.0 / 32.0, 0);
        // The outer face's V starts half a unit past the end sample and spans another half unit
        // downward.
        float endTop = (float) ((path.distances[index] + (start ? -16.0 : 16.0) / 32.0 - scroll) * textureDirection + texturePhase);
        float endBottom = endTop + (start ? -0.5f : 0.5f) * textureDirection;
        vertex(poses, v, otr, 2.0f / 32.0f, endTop, light, 0.8f, outward);
        vertex(poses, v, obr, 2.0f / 32.0f, endBottom, light, 0.8f, outward);
        vertex(poses, v, obl, 30.0f / 32.0f, endBottom, light, 0.8f, outward);
        vertex(poses, v, otl, 30.0f / 32.0f, endTop, light, 0.8f, outward);
        float bandInner = (float) ((path.distances[index] + (start ? -0.378125 : 0.378125) - scroll) * textureDirection + texturePhase);
        float bandOuter = (float) ((path.distances[index] + (start ? -0.503125 : 0.503125) - scroll) * textureDirection + texturePhase);
        sideQuad(poses, v, itl, otl, obl, ibl, bandInner, bandOuter, light, 0.8f, 0, 0.125f);
        sideQuad(poses, v, otr, itr, ibr, obr, bandOuter, bandInner, light, 0.8f, 0.875f, 1);
        quad(poses, v, itr, otr, otl, itl, bandInner, bandOuter, light, 0.8f);
        // The band's underside takes mirrored V values, like the return run.
        float lowerInner = (float) (-bandInner - 2 * scroll * textureDirection);
        float lowerOuter = (float) (-bandOuter - 2 * scroll * textureDirection);
        quad(poses, v, ibl, obl, obr, ibr, lowerInner, lowerOuter, light, 0.65f);

        // Thin faces at the stub's end, 14/32 out, closing the upper run (0 to -0.125) and the
        // return run (-0.5 to -0.625). Each uses a single V value.
        Vec3 edge = center.add(outward.scale(14.0 / 32.0));
        Vec3 fullSide = path.sideAtSample(index);
        Vec3 topL = edge.add(fullSide), topR = edge.subtract(fullSide);
        Vec3 topBottomL = topL.add(0, -0.125, 0), topBottomR = topR.add(0, -0.125, 0);
        Vec3 lowL = topL.add(0, -0.5, 0), lowR = topR.add(0, -0.5, 0);
        Vec3 lowBottomL = topL.add(0, -0.625, 0), lowBottomR = topR.add(0, -0.625, 0);
        float edgeTop = (float) ((path.distances[index] + (start ? -14.0 : 14.0) / 32.0 - scroll) * textureDirection + texturePhase);
        float edgeBottom = (float) (-edgeTop - 2 * scroll * textureDirection);
        vertex(poses, v, topR, 2.0f / 32.0f, edgeTop, light, 0.8f, outward);
        vertex(poses, v, topBottomR, 2.0f / 32.0f, edgeTop, light, 0.8f, outward);
        vertex(poses, v, topBottomL, 30.0f / 32.0f, edgeTop, light, 0.8f, outward);
        vertex(poses, v, topL, 30.0f / 32.0f, edgeTop, light, 0.8f, outward);
        vertex(poses, v, lowR, 2.0f / 32.0f, edgeBottom, light, 0.8f, outward);
        vertex(poses, v, lowBottomR, 2.0f / 32.0f, edgeBottom, light, 0.8f, outward);
        vertex(poses, v, lowBottomL, 30.0f / 32.0f, edgeBottom, light, 0.8f, outward);
        vertex(poses, v, lowL, 30.0f / 32.0f, edgeBottom, light, 0.8f, outward);

        // The cap's inner face reuses the outer face's V values but faces back toward the belt.
        Vec3 inward = outward.scale(-1);
        vertex(poses, v, itl, 2.0f / 32.0f, endTop, light, 0.8f, inward);
        vertex(poses, v, ibl, 2.0f / 32.0f, endBottom, light, 0.8f, inward);
        vertex(poses, v, ibr, 30.0f / 32.0f, endBottom, light, 0.8f, inward);
        vertex(poses, v, itr, 30.0f / 32.0f, endTop, light, 0.8f, inward);
    }

    /**
     * Splits the quad into strips when the a→d and b→c edges are twisted relative to each other:
     * one strip per 0.15 rad of angle, clamped to 1–8. Example: 0.4 rad gives ceil(2.67) = 3
     * strips. U spans 1/16 to 15/16 across the width, and each strip gets its own normal.
     */
    private static void quad(PoseStack ps, VertexConsumer v, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float va, float vb, int light, float shade) {
        Vec3 acrossStart = d.subtract(a), acrossEnd = c.subtract(b);
        double alignment = Math.clamp(acrossStart.normalize().dot(acrossEnd.normalize()), -1, 1);
        int strips = Math.clamp((int) Math.ceil(Math.acos(alignment) / 0.15), 1, 8);
        if (strips == 1) {
            Vec3 n = b.subtract(a).cross(d.subtract(a)).normalize();
            vertex(ps, v, a, 1.0f / 16.0f, va, light, shade, n);
            vertex(ps, v, b, 1.0f / 16.0f, vb, light, shade, n);
            vertex(ps, v, c, 15.0f / 16.0f, vb, light, shade, n);
            vertex(ps, v, d, 15.0f / 16.0f, va, light, shade, n);
            return;
        }
        for (int strip = 0; strip < strips; strip++) {
            double from = (double) strip / strips, to = (double) (strip + 1) / strips;
            Vec3 p = a.lerp(d, from), q = b.lerp(c, from), r = b.lerp(c, to), s = a.lerp(d, to);
            Vec3 n = q.subtract(p).cross(s.subtract(p)).normalize();
            float u0 = (float) ((1 + 14 * from) / 16), u1 = (float) ((1 + 14 * to) / 16);
            vertex(ps, v, p, u0, va, light, shade, n);
            vertex(ps, v, q, u0, vb, light, shade, n);
            vertex(ps, v, r, u1, vb, light, shade, n);
            vertex(ps, v, s, u1, va, light, shade, n);
        }
    }

    /**
     * A baked face corner set with its U range and shade. returnRun selects which of the two V
     * pairs render() gives it.
     */
    private record BakedQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 normal, float u0, float u1, float shade, boolean returnRun) {
    }

    /**
     * Bakes the upper run (run 0) and the return run, which is offset 0.5 along -normal. Each run
     * gets a top face, an underside 1/8 thick, and two edge faces using the texture's outer U
     * strips, 0–1/8 and 7/8–1.
     */
    private static BakedQuad[] bakeSegment(Vec3 a, Vec3 b, Vec3 sideA, Vec3 sideB, Vec3 normalA, Vec3 normalB) {
        ArrayList<BakedQuad> faces = new ArrayList<>();
        Vec3 thickA = normalA.scale(-1.0 / 8.0), thickB = normalB.scale(-1.0 / 8.0);
        for (int run = 0; run < 2; run++) {
            boolean returning = run == 1;
            Vec3 al = a.add(sideA).add(normalA.scale(-0.5 * run)), ar = a.subtract(sideA).add(normalA.scale(-0.5 * run));
            Vec3 bl = b.add(sideB).add(normalB.scale(-0.5 * run)), br = b.subtract(sideB).add(normalB.scale(-0.5 * run));
            bakeFace(faces, ar, br, bl, al, returning ? 0.65f : 1, returning, true, 1.0f / 16.0f, 15.0f / 16.0f);
            bakeFace(faces, al.add(thickA), bl.add(thickB), br.add(thickB), ar.add(thickA), returning ? 0.5f : 0.6f, returning, true, 1.0f / 16.0f, 15.0f / 16.0f);
            bakeFace(faces, al.add(thickA), bl.add(thickB), bl, al, 0.8f, returning, false, 0, 0.125f);
            bakeFace(faces, ar, br, br.add(thickB), ar.add(thickA), 0.8f, returning, false, 0.875f, 1);
        }
        return faces.toArray(BakedQuad[]::new);
    }

    private static void bakeFace(List<BakedQuad> faces, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float shade,
                                 boolean returning, boolean subdivide, float u0, float u1) {
        int strips = 1;
        if (subdivide) {
            // Only top and underside faces are split by twist. Edge faces stay as one strip.
            double alignment = Math.clamp(d.subtract(a).normalize().dot(c.subtract(b).normalize()), -1, 1);
            strips = Math.clamp((int) Math.ceil(Math.acos(alignment) / 0.15), 1, 8);
        }
        for (int strip = 0; strip < strips; strip++) {
            double from = (double) strip / strips, to = (double) (strip + 1) / strips;
            Vec3 p = a.lerp(d, from), q = b.lerp(c, from), r = b.lerp(c, to), s = a.lerp(d, to);
            Vec3 normal = q.subtract(p).cross(s.subtract(p)).normalize();
            // U is interpolated across the strips, so the strips together cover u0 to u1.
            faces.add(new BakedQuad(p, q, r, s, normal, (float) (u0 + (u1 - u0) * from), (float) (u0 + (u1 - u0) * to), shade, returning));
        }
    }

    /**
     * U stays constant along each long edge (u0 on a–b, u1 on c–d) and V runs along the length.
     * This suits the narrow edge faces.
     */
    private static void sideQuad(PoseStack ps, VertexConsumer v, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                 float va, float vb, int light, float shade, float u0, float u1) {
        Vec3 n = b.subtract(a).cross(d.subtract(a)).normalize();
        vertex(ps, v, a, u0, va, light, shade, n);
        vertex(ps, v, b, u0, vb, light, shade, n);
        vertex(ps, v, c, u1, vb, light, shade, n);
        vertex(ps, v, d, u1, va, light, shade, n);
    }

    private static void vertex(PoseStack ps, VertexConsumer v, Vec3 p, float u, float textureV, int light, float shade, Vec3 n) {
        PoseStack.Pose pose = ps.last();
        // The position goes through the current pose matrix and the normal through the pose's
        // normal matrix. Both write into the shared scratch vectors.
        pose.pose().transformPosition((float) p.x, (float) p.y, (float) p.z, VERTEX_POSITION);
        pose.transformNormal((float) n.x, (float) n.y, (float) n.z, VERTEX_NORMAL);
        // Shade darkens RGB only; alpha stays opaque.
        int c = (int) (shade * 255.0f);
        // A grey colour with equal channels. Shade 0.8 gives 204, so 0xFFCCCCCC, and 0.65
        // truncates 165.75 to 165.
        int color = 0xFF000000 | (c << 16) | (c << 8) | c;
        // Every vertex carries NO_OVERLAY and the light passed in.
        v.addVertex(VERTEX_POSITION.x, VERTEX_POSITION.y, VERTEX_POSITION.z, color, u, textureV, OverlayTexture.NO_OVERLAY, light, VERTEX_NORMAL.x, VERTEX_NORMAL.y, VERTEX_NORMAL.z);
    }
}
