// Stand-in for Minecraft's Player: a living entity with an inventory, abilities and a game mode.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private boolean creative;
    /** Every message shown through displayClientMessage, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    private Component lastMessage;
    private boolean lastMessageOverlay;

    public Player(Level level) {
        super(level, 0.6F, 1.8F);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return creative;
    }

    /** Host: switches creative mode on or off, with its abilities (instant build, flight allowed). */
    public void setCreative(boolean creative) {
        this.creative = creative;
        abilities.instabuild = creative;
        abilities.mayfly = creative;
        if (!abilities.mayfly) abilities.flying = false;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    /** How far the player reaches blocks: 4.5, or 5 in creative. */
    public double blockInteractionRange() {
        // Fixed here; the game reads the block interaction range attribute, whose creative bonus
        // gives the 5.
        return creative ? 5.0 : 4.5;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        // Position, face and stack are ignored; the game also lets a stack's adventure-mode
        // placement rule allow use.
        return abilities.mayBuild;
    }

    @Override
    public float getEyeHeight() {
        // Only crouching counts here; in the game, swimming or elytra poses lower the eyes too.
        return isShiftKeyDown() ? 1.27F : 1.62F;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // The game's base Player ignores the message; this one records it.
        messages.add(message);
        lastMessage = message;
        lastMessageOverlay = overlay;
    }

    /** Host: the last message shown, or null. */
    public Component getLastMessage() {
        return lastMessage;
    }

    /** Host: whether the last message went to the action bar. */
    public boolean isLastMessageOverlay() {
        return lastMessageOverlay;
    }

    /** Throws the stack from the eyes into the level; returns the item entity, or null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        entity.setDeltaMovement(getViewVector(1.0F).scale(0.3).add(0, 0.1, 0));
        level().addFreshEntity(entity);
        return entity;
    }

    /** Starts elytra flight when airborne, not flying already, not in water, not levitating and wearing an elytra. */
    public boolean tryToStartFallFlying() {
        if (!onGround() && !isFallFlying() && !isInWater() && !hasEffect(MobEffects.LEVITATION)
                && inventory.armor.get(2).is(Items.ELYTRA)) {
            startFallFlying();
            return true;
        }
        return false;
    }

    public void startFallFlying() {
        setFallFlying(true);
    }
}
