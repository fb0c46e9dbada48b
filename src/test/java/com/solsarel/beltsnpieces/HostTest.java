package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;
import net.neoforged.fml.loading.mixin.MixinAgent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Boots the mod on the stand-in host as the start does, with a fresh world for every test. */
abstract class HostTest {
    protected ServerLevel level;

    @BeforeAll
    static void boot() {
        Loader.boot(Dist.CLIENT);
    }

    @BeforeEach
    void newWorld() {
        Loader.newWorld();
        level = Loader.serverLevel;
    }

    @AfterEach
    void noMixinFailed() {
        assertEquals(List.of(), List.copyOf(MixinAgent.ERRORS));
    }
}
