// Stand-in for Minecraft's ResourceMetadata: a resource's .mcmeta sections (JSON objects as maps), by section name.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;

import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

public interface ResourceMetadata {
    ResourceMetadata EMPTY = of(Map.of());

    <T> Optional<T> getSection(MetadataSectionSerializer<T> serializer);

    /** Metadata with the given sections; getSection reads the named one through the serializer. */
    static ResourceMetadata of(Map<String, Map<String, Object>> sections) {
        Map<String, Map<String, Object>> copy = Map.copyOf(sections);
        return new ResourceMetadata() {
            @Override
            public <T> Optional<T> getSection(MetadataSectionSerializer<T> serializer) {
                Map<String, Object> section = copy.get(serializer.getMetadataSectionName());
                return section == null ? Optional.empty() : Optional.ofNullable(serializer.fromJson(section));
            }
        };
    }
}
