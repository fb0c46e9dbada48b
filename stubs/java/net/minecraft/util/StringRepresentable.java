// Stand-in for Minecraft's StringRepresentable: an enum usable as a block state property value.
package net.minecraft.util;

/**
 * Declares no methods, while Minecraft's interface requires getSerializedName.
 */
public interface StringRepresentable {
}
