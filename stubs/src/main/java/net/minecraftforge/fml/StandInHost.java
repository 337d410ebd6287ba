// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.fml;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.StandInJei;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

public final class StandInHost {
    private static final String MOD_ID = "tprt";
    private static final String MOD_PATH = "org/quavinia/tprt";
    private static final String[] VANILLA_CONSTANTS = {"net.minecraft.world.item.Items", "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType",
            "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
            "io.redspace.ironsspellbooks.api.registry.AttributeRegistry", "com.github.L_Ender.cataclysm.init.ModEffect",
            "com.github.L_Ender.cataclysm.init.ModParticle", "com.github.L_Ender.cataclysm.init.ModRecipeTypes"};
    private static final List<Class<?>> JEI_PLUGINS = new ArrayList<>();
    private static boolean booted;
    private static MinecraftServer server;

    private StandInHost() {
    }

    /**
     * Forge loads mods in staged phases and dispatches some of them in parallel across mods. Here,
     * on the calling thread, the booted flag lets the first call do the whole sequence, and later
     * calls return at once: construct the mod, register subscribers, then post registry, setup,
     * attribute and creative-tab events in a fixed order.
     */
    public static synchronized void boot() {
        if (booted) return;
        booted = true;
        ClassLoader loader = loader();
        for (String name : VANILLA_CONSTANTS) {
            try {
                // Rather than running vanilla's bootstrap, this forces each listed holder class to
                // initialise so that its static entries exist before RegisterEvent is posted;
                // classes that are absent are skipped.
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException ignored) {
            }
        }
        List<Class<?>> classes = scan(loader);
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();
        IEventBus modBus = context.getModEventBus();
        for (Class<?> c : classes) {
            Mod mod = annotation(c, Mod.class);
            // Forge constructs the @Mod class of every loaded mod, but here a scanned class is
            // constructed only when its @Mod id equals tprt.
            if (mod != null && MOD_ID.equals(mod.value())) construct(c, context);
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = annotation(c, Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(MOD_ID)) && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
            if (annotation(c, JeiPlugin.class) != null) JEI_PLUGINS.add(c);
        }
        for (ForgeRegistry<?> registry : RegistryManager.getRegistries()) modBus.post(new RegisterEvent(registry.getRegistryKey()));
        modBus.post(new FMLCommonSetupEvent());
        // This is posted unconditionally, while Forge fires FMLClientSetupEvent only on the
        // physical client. FMLEnvironment.dist is fixed at CLIENT in this stub.
        modBus.post(new FMLClientSetupEvent());
        StandInClient.fireRegistrationEvents(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        // Forge posts this event when a tab's contents are built. Here it is posted once at boot
        // for each tab that creativeTabs finds.
        for (ResourceKey<CreativeModeTab> tab : creativeTabs(loader)) modBus.post(new BuildCreativeModeTabContentsEvent(tab));
        StandInJei.runPlugins(JEI_PLUGINS);
    }

    public static synchronized MinecraftServer startServer() {
        boot();
        // This builds a bare server and posts only ServerStartingEvent, while Forge posts
        // ServerAboutToStartEvent, ServerStartingEvent and ServerStartedEvent in turn.
        server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }


    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : StandInHost.class.getClassLoader();
    }

    private static <A extends Annotation> A annotation(Class<?> c, Class<A> type) {
        try {
            return c.getAnnotation(type);
        } catch (Throwable e) {
            return null;
        }
    }

    private static void construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            Constructor<?> ctor;
            try {
                ctor = modClass.getDeclaredConstructor(FMLJavaModLoadingContext.class);
                ctor.setAccessible(true);
                ctor.newInstance(context);
            } catch (NoSuchMethodException e) {
                ctor = modClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                ctor.newInstance();
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) throw re;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e);
        }
    }

    /**
     * Forge reads annotations from scan data without loading classes. Here every class under
     * MOD_PATH, whether in a directory or a jar, is loaded without initialisation so its
     * annotations can be read, and any class that fails to load is silently dropped.
     */
    private static List<Class<?>> scan(ClassLoader loader) {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(MOD_PATH);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.map(p -> root.relativize(p).toString().replace('\\', '/')).filter(n -> n.endsWith(".class"))
                                .forEach(n -> names.add(MOD_PATH + "/" + n));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (JarEntry entry : jar.stream().toList()) {
                            if (entry.getName().startsWith(MOD_PATH + "/") && entry.getName().endsWith(".class")) names.add(entry.getName());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Failed to scan the class path for " + MOD_PATH, e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String file : names) {
            String name = file.substring(0, file.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (Throwable ignored) {
            }
        }
        return classes;
    }

    @SuppressWarnings("unchecked")
    private static Set<ResourceKey<CreativeModeTab>> creativeTabs(ClassLoader loader) {
        Set<ResourceKey<CreativeModeTab>> tabs = new LinkedHashSet<>();
        try {
            for (Field f : Class.forName("net.minecraft.world.item.CreativeModeTabs", true, loader).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == ResourceKey.class) {
                    f.setAccessible(true);
                    tabs.add((ResourceKey<CreativeModeTab>) f.get(null));
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
        for (ForgeRegistry<?> registry : RegistryManager.getRegistries()) {
            if (!registry.getRegistryKey().m_135782_().m_135815_().equals("creative_mode_tab")) continue;
            ResourceKey<Registry<CreativeModeTab>> key = (ResourceKey<Registry<CreativeModeTab>>) (Object) registry.getRegistryKey();
            for (ResourceLocation id : registry.getKeys()) tabs.add(ResourceKey.m_135785_(key, id));
        }
        return tabs;
    }
}
