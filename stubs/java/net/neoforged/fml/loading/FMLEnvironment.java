// Stand-in for NeoForge's FMLEnvironment: the side this game was started as.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * This field is mutable and defaults to the server, while NeoForge's is final and set at
     * launch.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
