// Stand-in for Minecraft's Options: the key mappings and GUI flag the client reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward");
    public final KeyMapping keyLeft = new KeyMapping("key.left");
    public final KeyMapping keyDown = new KeyMapping("key.back");
    public final KeyMapping keyRight = new KeyMapping("key.right");
    public final KeyMapping keyJump = new KeyMapping("key.jump");
    public final KeyMapping keyShift = new KeyMapping("key.sneak");
    public final KeyMapping keyUse = new KeyMapping("key.use");
    public final KeyMapping keyAttack = new KeyMapping("key.attack");
    public boolean hideGui;
}
