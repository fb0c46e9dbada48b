// Stand-in for NeoForge's ModList: the mods present, by id.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    /** Loader: a mod with a container (read from its mods.toml). */
    public void add(ModContainer container) {
        containers.put(container.getModId(), container);
        loaded.add(container.getModId());
    }

    /** Loader: a mod found on the class path without metadata of its own here. */
    public void addPresent(String modId) {
        // Such an id counts as loaded but has no container, whereas NeoForge has a container for
        // every loaded mod.
        loaded.add(modId);
    }
}
