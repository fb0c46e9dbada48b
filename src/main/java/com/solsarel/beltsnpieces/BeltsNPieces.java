/*
 * Sets up the mod's content with NeoForge: deferred registers for blocks, items, block entity
 * types and a creative tab are filled as static fields, and the constructor attaches each register
 * to the mod event bus. The suppliers handed to register run later, during registration, which is
 * why entries such as the belt void item and each block entity type can call another entry's
 * get(). The constructor also registers a server and a client config, adds the listeners through
 * which each payload registers its own handler, and adds the capability listener that exposes the
 * pulley's item handler.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("beltsnpieces")
public final class BeltsNPieces {
	public static final String ID = "beltsnpieces";

	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
	public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);

	/**
	 * noOcclusion stops the block from hiding the faces of neighbouring blocks, so the pulley can
	 * have a shape that is not a full cube.
	 */
	public static final DeferredBlock<ReinforcedPulleyBlock> PULLEY = BLOCKS.register("reinforced_pulley", () -> new ReinforcedPulleyBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.5F).sound(SoundType.METAL).noOcclusion()));
	/**
	 * dynamicShape keeps the game from caching the collision shape per state, and randomTicks
	 * makes the block receive random ticks.
	 */
	public static final DeferredBlock<BeltVoidBlock> BELT_VOID = BLOCKS.register("belt_void", () -> new BeltVoidBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PINK).strength(1.5F).sound(SoundType.METAL).noOcclusion().dynamicShape().randomTicks()));
	public static final DeferredItem<BlockItem> BELT_VOID_ITEM = ITEMS.register("belt_void", () -> new BlockItem(BELT_VOID.get(), new Item.Properties()));
	/**
	 * build(null) passes no data-fixer type; the block entity type is valid only for the belt void
	 * block.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BeltVoidBlockEntity>> BELT_VOID_ENTITY = ENTITIES.register("belt_void", () -> BlockEntityType.Builder.of(BeltVoidBlockEntity::new, BELT_VOID.get()).build(null));
	public static final DeferredItem<ReinforcedBeltItem> REINFORCED_BELT = ITEMS.register("reinforced_belt", () -> new ReinforcedBeltItem(new Item.Properties()));
	/**
	 * Create's SequencedAssemblyItem, used as the in-progress item of a sequenced assembly.
	 */
	public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_REINFORCED_BELT = ITEMS.register("incomplete_reinforced_belt", () -> new SequencedAssemblyItem(new Item.Properties()));
	/**
	 * The span block has no loot table, so breaking it drops nothing; mobs cannot spawn on it, it
	 * neither suffocates nor blocks view, and PushReaction.BLOCK makes pistons unable to move it.
	 */
	public static final DeferredBlock<ReinforcedBeltSpanBlock> SPAN = BLOCKS.register("reinforced_belt_span", () -> new ReinforcedBeltSpanBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.5F).sound(SoundType.METAL).noOcclusion().noLootTable().dynamicShape().isValidSpawn((state, level, pos, type) -> false).isSuffocating((s, l, p) -> false).isViewBlocking((s, l, p) -> false).pushReaction(PushReaction.BLOCK)));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReinforcedBeltSpanBlockEntity>> SPAN_ENTITY = ENTITIES.register("reinforced_belt_span", () -> BlockEntityType.Builder.of(ReinforcedBeltSpanBlockEntity::new, SPAN.get()).build(null));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReinforcedPulleyBlockEntity>> PULLEY_ENTITY = ENTITIES.register("reinforced_pulley", () -> BlockEntityType.Builder.of(ReinforcedPulleyBlockEntity::new, PULLEY.get()).build(null));

	public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

	static {
		// The icon is built lazily from a supplier, and displayItems lists the two items in the
		// order shown.
		TABS.register("beltsnpieces", () -> CreativeModeTab.builder().title(Component.literal("Create: Belts n Pieces")).icon(() -> new ItemStack(REINFORCED_BELT.get())).displayItems((p, o) -> {
			o.accept(REINFORCED_BELT.get());
			o.accept(BELT_VOID_ITEM.get());
		}).build());
	}

	/**
	 * NeoForge injects the mod bus and container; the server config gets an explicit file name,
	 * while the client config uses the default name.
	 */
	public BeltsNPieces(IEventBus bus, ModContainer container) {
		container.registerConfig(ModConfig.Type.SERVER, BeltsNPiecesConfig.SPEC, "beltsnpieces-server.toml");
		container.registerConfig(ModConfig.Type.CLIENT, BeltsNPiecesConfig.CLIENT_SPEC);
		BLOCKS.register(bus);
		ITEMS.register(bus);
		ENTITIES.register(bus);
		TABS.register(bus);
		// Each payload's register method runs when NeoForge fires RegisterPayloadHandlersEvent on
		// this bus.
		bus.addListener(BeltsNPieces::capabilities);
		bus.addListener(DragBeltPayload::register);
		bus.addListener(BeltCargoPayload::register);
		bus.addListener(ShaftAxisPayload::register);
		bus.addListener(CurveStylePayload::register);
		bus.addListener(PlaceGeneratedBeltPayload::register);
	}

	private static void capabilities(RegisterCapabilitiesEvent event) {
		// The same item handler is returned for every side, because the side argument is ignored.
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, PULLEY_ENTITY.get(), (blockEntity, side) -> blockEntity.itemHandler());
	}

	/**
	 * Builds a location in this mod's namespace, so id("curve_style") gives
	 * beltsnpieces:curve_style.
	 */
	public static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath(ID, path);
	}
}
