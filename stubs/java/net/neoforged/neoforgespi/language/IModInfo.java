// Stand-in for NeoForge's IModInfo: what a mod's metadata file declares about it.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();
}
