/*
 * Builds the server spec (belt length, wrench adjustment limit, chain conveyor angle) and the
 * client spec (belt curve detail) in one static block, and exposes typed getters plus fixed
 * preview colours and opacities. The getters read live values, so they only make sense after
 * NeoForge has loaded the specs registered in the mod constructor.
 */
package com.solsarel.beltsnpieces;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class BeltsNPiecesConfig {

	public static final ModConfigSpec SPEC;
	public static final ModConfigSpec CLIENT_SPEC;

	private static final ModConfigSpec.IntValue MAX_REINFORCED_BELT_LENGTH;
	private static final ModConfigSpec.IntValue MAX_CHAIN_CONVEYOR_ANGLE;
	private static final ModConfigSpec.IntValue MAX_BELT_ADJUSTMENTS;
	/**
	 * Hard cap shared by the ranges of both the belt length and the adjustment limit.
	 */
	public static final int MAX_SUPPORTED_BELT_LENGTH = 64;
	/**
	 * Works out to 64 * 8 = 512.
	 */
	public static final int ABSOLUTE_MAX_BELT_ADJUSTMENTS = MAX_SUPPORTED_BELT_LENGTH * 8;
	private static final ModConfigSpec.EnumValue<BeltQuality> REINFORCED_BELT_VISUAL_DETAIL;

	static {
		final ModConfigSpec.Builder SERVER_BUILDER = new ModConfigSpec.Builder();
		MAX_REINFORCED_BELT_LENGTH = SERVER_BUILDER.comment("How long a reinforced belt can be, roughly following the lengths of regular belts")
				.translation("beltsnpieces.config.maximumBeltLength").defineInRange("maxReinforcedBeltLength", 20, 3, MAX_SUPPORTED_BELT_LENGTH);
		// Defaults to 64 with range 0 to 64; at 0, DragBeltPayload refuses every drag, because any
		// edit count is at least 0.
		MAX_BELT_ADJUSTMENTS = SERVER_BUILDER.comment("How many times a reinforced belt can be adjusted with the wrench before blocking new adjustments")
				.translation("beltsnpieces.config.beltAdjustmentLimit").defineInRange("maxReinforcedBeltAdjustments", MAX_SUPPORTED_BELT_LENGTH, 0, MAX_SUPPORTED_BELT_LENGTH);
		// Value is in degrees, from 0 to 90, default 45.
		MAX_CHAIN_CONVEYOR_ANGLE = SERVER_BUILDER.comment("How steep a chain conveyor can get before it cuts off and you can't place it")
				.translation("beltsnpieces.config.chainConveyorCutoffAngle").defineInRange("maxChainConveyorAngle", 45, 0, 90);
		SPEC = SERVER_BUILDER.build();

		final ModConfigSpec.Builder CLIENT_BUILDER = new ModConfigSpec.Builder();
		REINFORCED_BELT_VISUAL_DETAIL = CLIENT_BUILDER.comment("How detailed the curves for reinforced belts are")
				.translation("beltsnpieces.config.beltQuality").defineEnum("reinforcedBeltVisualDetail", BeltQuality.MEDIUM);
		CLIENT_SPEC = CLIENT_BUILDER.build();
	}

	public enum BeltQuality {
		VERY_LOW, LOW, MEDIUM, HIGH, VERY_HIGH
	}

	public enum PreviewStyle {
		PLACEMENT_VALID, PLACEMENT_INVALID, PLACEMENT_SOURCE,
		WRENCH_PREVIEW, WRENCH_DIRECTION, WRENCH_HOVER, SELECTION
	}

	/**
	 * Colours are 0xRRGGBB without alpha; previewOpacity supplies the alpha separately.
	 */
	public static int previewColor(PreviewStyle style) {
		return switch (style) {
			case PLACEMENT_VALID, WRENCH_PREVIEW, WRENCH_HOVER -> 0x70E99B;
			case PLACEMENT_INVALID -> 0xEF6262;
			case PLACEMENT_SOURCE -> 0xE8BA54;
			case WRENCH_DIRECTION -> 0x51CFFF;
			case SELECTION -> 0x668EFF;
		};
	}

	public static float previewOpacity(PreviewStyle style) {
		// Only SELECTION is drawn partly transparent.
		return style == PreviewStyle.SELECTION ? 0.65F : 1F;
	}

	private BeltsNPiecesConfig() {}

	public static int maxBeltAdjustments() {
		return MAX_BELT_ADJUSTMENTS.get();
	}

	// Ranges from -1 (VERY_LOW) to 3 (VERY_HIGH)
	public static int reinforcedBeltVisualDetail() {
		// Subtracting 1 from the ordinal gives, for example, MEDIUM (ordinal 2) as 1, so
		// reordering BeltQuality would shift every level.
		return REINFORCED_BELT_VISUAL_DETAIL.get().ordinal()-1;
	}

	public static int maxChainConveyorAngle() {
		return MAX_CHAIN_CONVEYOR_ANGLE.get();
	}

	public static int maxReinforcedBeltLength() {
		return MAX_REINFORCED_BELT_LENGTH.get();
	}

}
