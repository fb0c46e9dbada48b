// Stand-in for Ponder's PonderTagRegistrationHelper: keeps which tags each component is listed under.
package net.createmod.ponder.api.registration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class PonderTagRegistrationHelper<T> {
    public final Map<T, Set<ResourceLocation>> tags = new LinkedHashMap<>();

    public void addTagToComponent(T component, ResourceLocation tag) {
        tags.computeIfAbsent(component, c -> new LinkedHashSet<>()).add(tag);
    }
}
