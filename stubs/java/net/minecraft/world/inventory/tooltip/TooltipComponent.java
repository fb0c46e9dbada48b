// Stand-in for Minecraft's TooltipComponent: marker for non-text tooltip content.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
