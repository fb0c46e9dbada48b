// Stand-in for Minecraft's MetadataSectionSerializer: reads one named section of a resource's .mcmeta metadata.
package net.minecraft.server.packs.metadata;

import java.util.Map;

public interface MetadataSectionSerializer<T> {
    String getMetadataSectionName();

    /** The section's value from its JSON object, given as a key/value map. */
    T fromJson(Map<String, Object> json);
}
