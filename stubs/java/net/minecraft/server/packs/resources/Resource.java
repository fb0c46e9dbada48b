// Stand-in for Minecraft's Resource: one file of a resource pack, opened on demand, with its metadata.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final IoSupplier<InputStream> streamSupplier;
    private final IoSupplier<ResourceMetadata> metadataSupplier;

    public Resource(String packId, IoSupplier<InputStream> streamSupplier, IoSupplier<ResourceMetadata> metadataSupplier) {
        this.streamSupplier = streamSupplier;
        this.metadataSupplier = metadataSupplier;
    }

    public InputStream open() throws IOException { return streamSupplier.get(); }

    /**
     * Calls the supplier on every call, unlike Minecraft's Resource, which reads the metadata once
     * and caches it.
     */
    public ResourceMetadata metadata() throws IOException { return metadataSupplier.get(); }
}
