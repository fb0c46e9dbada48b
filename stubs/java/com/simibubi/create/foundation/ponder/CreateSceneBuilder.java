// Stand-in for Create's CreateSceneBuilder: a SceneBuilder with Create's kinetic and belt scene helpers.
package com.simibubi.create.foundation.ponder;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.ponder.element.BeltItemElement;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

public class CreateSceneBuilder extends SceneBuilder {
    private final WorldInstructions world = new WorldInstructions();

    public CreateSceneBuilder(SceneBuilder builder) {
        super(builder.scene);
    }

    @Override
    public WorldInstructions world() {
        return world;
    }

    public class WorldInstructions extends SceneBuilder.WorldInstructions {
        /** Sets each selected kinetic block entity's speed directly, as a scene does. */
        public void setKineticSpeed(Selection selection, float speed) {
            // The speed is set at once, while the scene is built, whereas Create adds a scene
            // instruction that sets it only when playback reaches that point.
            for (BlockPos pos : selection)
                if (scene.level.getBlockEntity(pos) instanceof KineticBlockEntity kinetic)
                    kinetic.setSpeed(speed);
            record("setKineticSpeed", 0, selection);
        }

        /** Puts the stack on the middle of the belt segment at pos, in its controller's inventory. */
        public ElementLink<BeltItemElement> createItemOnBelt(BlockPos pos, Direction insertionSide, ItemStack stack) {
            BeltInventory inventory = inventoryAt(pos);
            // In this stub insertionSide is ignored and the item always starts at the middle of
            // the segment, whereas Create stores that side on the item as the side it was inserted
            // from.
            TransportedItemStack item = new TransportedItemStack(stack);
            if (inventory != null && scene.level.getBlockEntity(pos) instanceof BeltBlockEntity belt) {
                item.beltPosition = belt.index + .5f;
                item.prevBeltPosition = item.beltPosition;
                inventory.addItem(item);
            }
            BeltItemElement element = new BeltItemElement(inventory, item);
            record("createItemOnBelt", 0, element);
            return new ElementLink<>(element);
        }

        public void stallBeltItem(ElementLink<BeltItemElement> link, boolean stalled) {
            link.get().item.lockedExternally = stalled;
            record("stallBeltItem", 0, link.get());
        }

        /** Replaces the item's stack; an empty stack takes the item off the belt. */
        public void changeBeltItemTo(ElementLink<BeltItemElement> link, ItemStack stack) {
            BeltItemElement element = link.get();
            element.item.stack = stack;
            if (stack.isEmpty() && element.inventory != null)
                element.inventory.getTransportedItems().remove(element.item);
            record("changeBeltItemTo", 0, element);
        }

        public void removeItemsFromBelt(BlockPos pos) {
            BeltInventory inventory = inventoryAt(pos);
            if (inventory != null)
                inventory.getTransportedItems().clear();
            record("removeItemsFromBelt", 0, pos);
        }

        private BeltInventory inventoryAt(BlockPos pos) {
            if (!(scene.level.getBlockEntity(pos) instanceof BeltBlockEntity belt))
                return null;
            BeltBlockEntity controller = belt.getControllerBE();
            return controller == null ? null : controller.getInventory();
        }
    }
}
