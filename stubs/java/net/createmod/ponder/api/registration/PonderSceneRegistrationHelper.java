// Stand-in for Ponder's PonderSceneRegistrationHelper: keeps the storyboards registered per component.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;

public class PonderSceneRegistrationHelper<T> {
    public final List<Entry<T>> storyBoards = new ArrayList<>();

    public void addStoryBoard(T component, String schematic, StoryBoard storyBoard) {
        // Only stores the name; Ponder builds the scene's starting world from this schematic.
        storyBoards.add(new Entry<>(component, schematic, storyBoard));
    }

    /** A scene's program: it fills the builder. */
    @FunctionalInterface
    public interface StoryBoard {
        void program(SceneBuilder scene, SceneBuildingUtil util);
    }

    public record Entry<T>(T component, String schematic, StoryBoard storyBoard) {
    }
}
