// Stand-in for Minecraft's Options: the key mappings and GUI flag the client reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping();
    public final KeyMapping keyLeft = new KeyMapping();
    public final KeyMapping keyDown = new KeyMapping();
    public final KeyMapping keyRight = new KeyMapping();
    public final KeyMapping keyJump = new KeyMapping();
    public final KeyMapping keyShift = new KeyMapping();
    public final KeyMapping keyUse = new KeyMapping();
    public final KeyMapping keyAttack = new KeyMapping();
    public boolean hideGui;
}
