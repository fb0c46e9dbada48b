// Stand-in for NeoForge's mod loader (FML): boots the mods on the class path and runs the host's tick loop.
package net.neoforged.fml.loading;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.mixin.MixinAgent;
import net.neoforged.fml.loading.mixin.ModsToml;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourceTypesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Boots once per JVM; a client boot after a server boot adds the client part. */
public final class Loader {
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.CREATIVE_MODE_TAB);
    // Holder classes of vanilla and the other mods, which register their entries when initialised.
    private static final List<String> BOOTSTRAP = List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "com.simibubi.create.AllBlocks", "com.simibubi.create.AllItems", "com.simibubi.create.AllBlockEntityTypes",
            "com.serpenssolida.createtransmission.CTBlocks");
    // Mods present without a mods.toml here, found by a class of theirs.
    private static final Map<String, String> PROBES = Map.of("create", "com.simibubi.create.AllBlocks",
            "createtransmission", "com.serpenssolida.createtransmission.CTBlocks");
    private static final List<Loaded> MODS = new ArrayList<>();
    private static final Set<Class<?>> REGISTERED = new HashSet<>();
    private static boolean booted, clientBooted;

    public static ServerLevel serverLevel;
    /** The local client's player on the server: payloads from the client come from it. */
    public static ServerPlayer serverPlayer;
    public static RegisterSpriteSourceTypesEvent spriteSources;
    public static EntityRenderersEvent.RegisterRenderers renderers;

    private Loader() {
    }

    public record Loaded(ModContainer container, List<Class<?>> subscribers) {
    }

    public static List<Loaded> mods() {
        return List.copyOf(MODS);
    }

    public static synchronized void boot(Dist dist) {
        if (!booted) {
            FMLEnvironment.dist = dist;
            bootCommon();
            booted = true;
        }
        if (dist == Dist.CLIENT && !clientBooted) {
            FMLEnvironment.dist = Dist.CLIENT;
            bootClient();
            clientBooted = true;
        }
        if (serverLevel == null)
            newWorld();
    }

    /** Fresh levels (a client level too on a client), no players. */
    public static void newWorld() {
        serverLevel = new ServerLevel(Level.OVERWORLD);
        serverPlayer = null;
        if (FMLEnvironment.dist == Dist.CLIENT) {
            Minecraft.getInstance().level = new ClientLevel(Level.OVERWORLD);
            Minecraft.getInstance().player = null;
        }
    }

    private static void bootCommon() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        ModList.get().addPresent("minecraft");
        ModList.get().addPresent("neoforge");
        PROBES.forEach((id, type) -> {
            if (loader.getResource(type.replace('.', '/') + ".class") != null)
                ModList.get().addPresent(id);
        });
        for (String holder : BOOTSTRAP)
            if (loader.getResource(holder.replace('.', '/') + ".class") != null)
                try {
                    Class.forName(holder, true, loader);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
        for (ModsToml toml : ModsToml.all(loader)) {
            if (!toml.mixinConfigs().isEmpty() && !MixinAgent.active())
                System.err.println("[Loader] " + toml.mixinConfigs() + " not applied: start the JVM with -javaagent:<host agent jar>");
            for (Map<String, String> info : toml.mods())
                MODS.add(construct(toml, info, loader));
        }
        // Only these four registries get a RegisterEvent here, each posted to every mod's bus in
        // turn, while NeoForge fires it for every registry.
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER)
            for (Loaded mod : MODS)
                mod.container().getEventBus().post(new RegisterEvent(key, BuiltInRegistries.byKey(key)));
        // NeoForge's own provider: a vanilla chest's slots are its item handler.
        new RegisterCapabilitiesEvent().registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST,
                (chest, side) -> new InvWrapper(chest));
        for (Loaded mod : MODS) {
            mod.container().getEventBus().post(new RegisterCapabilitiesEvent());
            mod.container().getEventBus().post(new RegisterPayloadHandlersEvent());
            loadConfigs(mod.container(), ModConfig.Type.COMMON);
            loadConfigs(mod.container(), ModConfig.Type.SERVER);
        }
    }

    private static void bootClient() {
        spriteSources = new RegisterSpriteSourceTypesEvent();
        renderers = new EntityRenderersEvent.RegisterRenderers();
        for (Loaded mod : MODS) {
            IEventBus bus = mod.container().getEventBus();
            for (Class<?> subscriber : mod.subscribers())
                if (subscribesOn(subscriber, Dist.CLIENT))
                    register(subscriber, bus);
            loadConfigs(mod.container(), ModConfig.Type.CLIENT);
            bus.post(spriteSources);
            // Enqueued work runs straight after this mod's bus has the event, before the next mod
            // is set up, while NeoForge runs it once the event has gone to all mods.
            bus.post(new FMLClientSetupEvent()).runWork();
            bus.post(renderers);
        }
    }

    private static Loaded construct(ModsToml toml, Map<String, String> info, ClassLoader loader) {
        String modId = info.get("modId");
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, info.getOrDefault("displayName", modId), modBus);
        ModList.get().add(container);
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : annotatedClasses(toml, loader)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId))
                modClass = type;
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)))
                subscribers.add(type);
        }
        if (modClass == null)
            throw new IllegalStateException("No @Mod(\"" + modId + "\") class next to " + toml.url());
        newInstance(modClass, modBus, container);
        for (Class<?> subscriber : subscribers)
            if (subscribesOn(subscriber, FMLEnvironment.dist))
                register(subscriber, modBus);
        return new Loaded(container, subscribers);
    }

    private static void newInstance(Class<?> modClass, IEventBus modBus, ModContainer container) {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++)
                args[i] = types[i] == IEventBus.class ? modBus : types[i] == ModContainer.class ? container
                        : types[i] == Dist.class ? FMLEnvironment.dist : null;
            if (Arrays.asList(args).contains(null))
                continue;
            try {
                constructor.newInstance(args);
                return;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause() != null ? e.getCause() : e);
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking IEventBus, ModContainer or Dist");
    }

    private static boolean subscribesOn(Class<?> subscriber, Dist dist) {
        return Arrays.asList(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(dist);
    }

    private static void register(Class<?> subscriber, IEventBus modBus) {
        if (REGISTERED.add(subscriber))
            (subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
    }

    private static void loadConfigs(ModContainer container, ModConfig.Type type) {
        for (ModConfig config : container.getConfigs())
            if (config.getType() == type)
                config.getSpec().load();
    }

    /** Classes beside the mods.toml that name @Mod or @EventBusSubscriber, loaded uninitialised. */
    private static List<Class<?>> annotatedClasses(ModsToml toml, ClassLoader loader) {
        Map<String, byte[]> classes = new TreeMap<>();
        String url = toml.url().toString();
        String root = url.substring(0, url.length() - ModsToml.PATH.length());
        try {
            if (root.startsWith("jar:")) {
                try (JarFile jar = new JarFile(Path.of(URI.create(root.substring(4, root.length() - 2))).toFile())) {
                    for (JarEntry entry : jar.stream().filter(e -> e.getName().endsWith(".class")).toList())
                        try (InputStream in = jar.getInputStream(entry)) {
                            classes.put(entry.getName(), in.readAllBytes());
                        }
                }
            } else {
                Path dir = Path.of(URI.create(root));
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList())
                        classes.put(dir.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
                }
            }
            List<Class<?>> found = new ArrayList<>();
            for (Map.Entry<String, byte[]> entry : classes.entrySet()) {
                String bytes = new String(entry.getValue(), StandardCharsets.ISO_8859_1);
                // NeoForge finds these classes through its annotation scan data, while here a
                // class file counts when its raw bytes contain either annotation's type
                // descriptor.
                if (bytes.contains("Lnet/neoforged/fml/common/Mod;") || bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;"))
                    found.add(Class.forName(entry.getKey().replace(".class", "").replace('/', '.'), false, loader));
            }
            return found;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan the classes next to " + url, e);
        }
    }

    /** One server tick: the server level ticks, then ServerTickEvent.Post. */
    public static void tickServer() {
        serverLevel.tick();
        // Only the Post event is posted here, while NeoForge also posts ServerTickEvent.Pre before
        // the level ticks.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }

    /** One client tick: the client level ticks unless paused, then ClientTickEvent.Post and Catnip's outline tick. */
    public static void tickClient() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null && !minecraft.isPaused())
            minecraft.level.tick();
        // Only Post is posted here, while NeoForge also posts ClientTickEvent.Pre at the start of
        // the tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Outliner.getInstance().tickOutlines();
    }

    /** A right click on a block: RightClickBlock, the block's use with and without the item, then the item's useOn. */
    public static InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        Level level = player.level();
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        // Besides the cancellation, NeoForge also honours the event's use-block and use-item
        // settings and calls the item's onItemUseFirst before the block, none of which happens
        // here.
        if (event.isCanceled())
            return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = level.getBlockState(hit.getBlockPos());
        if (!player.isShiftKeyDown() || player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()) {
            ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
            if (withItem.consumesAction())
                return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction())
                    return without;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }
}
