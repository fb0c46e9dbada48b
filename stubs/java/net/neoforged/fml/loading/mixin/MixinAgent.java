// Stand-in for NeoForge's mixin launch step: a java agent that bootstraps Sponge Mixin and applies the mods' mixins.
package net.neoforged.fml.loading.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Adds the mods.toml mixin configs, goes to phase DEFAULT on side CLIENT, transforms app classes. */
public final class MixinAgent {
    /** Every exception thrown while transforming a class, in order. */
    public static final List<Throwable> ERRORS = Collections.synchronizedList(new ArrayList<>());

    private static IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static boolean active() {
        return transformer != null;
    }

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        for (ModsToml toml : ModsToml.all(ClassLoader.getSystemClassLoader()))
            for (String config : toml.mixinConfigs())
                Mixins.addConfiguration(config);
        // The side is always CLIENT here, whatever the host boots as; NeoForge sets Mixin's side
        // from the distribution it runs on.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        HostMixinService.gotoPhase(MixinEnvironment.Phase.INIT);
        HostMixinService.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = HostMixinService.createTransformer();
        instrumentation.addTransformer(new Transformer());
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || redefined != null || skipped(className))
                return null;
            String name = className.replace('/', '.');
            try {
                byte[] result = transformer.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                ERRORS.add(t);
                System.err.println("[MixinAgent] transforming " + name + " failed: " + t);
                t.printStackTrace();
                return null;
            }
        }

        private static boolean skipped(String className) {
            return className.startsWith("java/") || className.startsWith("jdk/") || className.startsWith("sun/")
                    || className.startsWith("com/sun/") || className.startsWith("org/spongepowered/")
                    || className.startsWith("org/objectweb/asm/") || className.startsWith("net/neoforged/fml/loading/mixin/");
        }
    }
}
