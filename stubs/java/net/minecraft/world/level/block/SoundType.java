// Stand-in for Minecraft's SoundType: a block's volume, pitch and place sound.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    /**
     * Metal has pitch 1.0 here, where vanilla's metal uses 1.5; only a place sound exists, with no
     * break, step, hit or fall sounds.
     */
    public static final SoundType METAL = of("metal");

    private final float volume;
    private final float pitch;
    private final SoundEvent placeSound;

    private SoundType(float volume, float pitch, SoundEvent placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = placeSound;
    }

    private static SoundType of(String material) {
        return new SoundType(1.0F, 1.0F, SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + material + ".place")));
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    public SoundEvent getPlaceSound() { return placeSound; }
}
