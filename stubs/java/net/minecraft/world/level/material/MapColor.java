// Stand-in for Minecraft's MapColor: a block's colour on maps (nothing in the run reads its value).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor COLOR_PINK = new MapColor();

    /**
     * Carries no colour or id, unlike vanilla.
     */
    private MapColor() {
    }
}
