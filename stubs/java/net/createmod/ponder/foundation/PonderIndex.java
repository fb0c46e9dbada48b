// Stand-in for Ponder's PonderIndex: the added plugins with their tags and storyboards, and a way to run them.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class PonderIndex {
    public static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    public static final PonderTagRegistrationHelper<ResourceLocation> TAGS = new PonderTagRegistrationHelper<>();
    public static final PonderSceneRegistrationHelper<ResourceLocation> SCENES = new PonderSceneRegistrationHelper<>();

    private PonderIndex() {
    }

    /** Adds the plugin and registers its tags and scenes at once. */
    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
        plugin.registerTags(TAGS);
        plugin.registerScenes(SCENES);
    }

    /** Runs the component's storyboards, each on a fresh client-side level; onTick (nullable) sees every tick. */
    public static List<PonderScene> runStoryBoards(ResourceLocation component, Consumer<PonderScene> onTick) {
        List<PonderScene> scenes = new ArrayList<>();
        for (PonderSceneRegistrationHelper.Entry<ResourceLocation> entry : SCENES.storyBoards) {
            if (!entry.component().equals(component))
                continue;
            PonderScene scene = new PonderScene(new Level(Level.OVERWORLD, true));
            if (onTick != null)
                scene.onTick = onTick;
            entry.storyBoard().program(new SceneBuilder(scene), new SceneBuildingUtil());
            scenes.add(scene);
        }
        return scenes;
    }
}
