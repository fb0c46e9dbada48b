// Stand-in for Minecraft's Resource: one file of a resource pack, opened on demand, with its metadata.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final String packId;
    private final IoSupplier<InputStream> streamSupplier;
    private final IoSupplier<ResourceMetadata> metadataSupplier;
    private ResourceMetadata metadata;

    public Resource(String packId, IoSupplier<InputStream> streamSupplier, IoSupplier<ResourceMetadata> metadataSupplier) {
        this.packId = packId;
        this.streamSupplier = streamSupplier;
        this.metadataSupplier = metadataSupplier;
    }

    public Resource(String packId, IoSupplier<InputStream> streamSupplier) { this(packId, streamSupplier, () -> ResourceMetadata.EMPTY); }

    public String sourcePackId() { return packId; }

    public InputStream open() throws IOException { return streamSupplier.get(); }

    public ResourceMetadata metadata() throws IOException {
        if (metadata == null) metadata = metadataSupplier.get();
        return metadata;
    }
}
