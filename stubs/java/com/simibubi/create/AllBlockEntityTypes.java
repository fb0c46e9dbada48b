// Stand-in for Create's AllBlockEntityTypes: block entity types of Create's kinetic blocks, registered under create ids.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Plain BlockEntityType fields here, whereas Create holds Registrate BlockEntityEntry objects read
 * through get().
 */
public class AllBlockEntityTypes {
    /**
     * Built as a plain KineticBlockEntity here; Create uses BracketedKineticBlockEntity for this
     * type.
     */
    public static final BlockEntityType<KineticBlockEntity> BRACKETED_KINETIC = register("bracketed_kinetic",
            BlockEntityType.Builder.of((pos, state) -> new KineticBlockEntity(AllBlockEntityTypes.BRACKETED_KINETIC, pos, state),
                    AllBlocks.SHAFT.get()).build(null));
    public static final BlockEntityType<KineticBlockEntity> ENCASED_SHAFT = register("encased_shaft",
            BlockEntityType.Builder.of((pos, state) -> new KineticBlockEntity(AllBlockEntityTypes.ENCASED_SHAFT, pos, state),
                    AllBlocks.ENCASED_CHAIN_DRIVE.get(), AllBlocks.ADJUSTABLE_CHAIN_GEARSHIFT.get()).build(null));
    public static final BlockEntityType<BeltBlockEntity> BELT = register("belt",
            BlockEntityType.Builder.of((pos, state) -> new BeltBlockEntity(AllBlockEntityTypes.BELT, pos, state),
                    AllBlocks.BELT.get()).build(null));

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntityType<T> type) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", name), type);
    }
}
