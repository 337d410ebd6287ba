/*
 * Acts as the mod's entry point, whose MODID names its namespace and annotations. The constructor
 * takes the mod event bus from the loading context, initialises the packet handler and passes the
 * bus to each of the mod's content registries. It then attaches the setup and creative-tab
 * listeners and registers the instance on the Forge event bus for server events. For each optional
 * mod whose ModListUtil flag is set, it registers the matching compat registries on the same bus.
 * A nested class receives client-side setup on the mod bus.
 */
package org.quavinia.tprt;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.quavinia.tprt.compat.Cataclysm.CataclysmCompat;
import org.quavinia.tprt.compat.Cataclysm.Modifiers.CursedSpiritArrowModifier;
import org.quavinia.tprt.compat.Cloudertinker.CTCompat;
import org.quavinia.tprt.compat.Create.CreateCompat;
import org.quavinia.tprt.compat.Goety.GoetyCompat;
import org.quavinia.tprt.compat.Iceandfire.Iceandfire_Compat;
import org.quavinia.tprt.compat.Immortalers_Delight.Immortalers_Delight_Compat;
import org.quavinia.tprt.compat.IronsSpellBooks.IssCompat;
import org.quavinia.tprt.network.PacketHandler;
import org.quavinia.tprt.registries.ModBuffRegistry;
import org.quavinia.tprt.registries.ModEntities;
import org.quavinia.tprt.registries.ModFluids;
import org.quavinia.tprt.registries.ModSounds;
import org.quavinia.tprt.registries.Modblocks;
import org.quavinia.tprt.registries.ModifierRegistry;
import org.quavinia.tprt.registries.TprtModCreativeTabs;
import org.quavinia.tprt.registries.item.ItemsRegistry;
import org.quavinia.tprt.utils.ModListUtil;
import org.slf4j.Logger;

/**
 * Tprt 主类
 * 
 * 注册模组内容，并在对应模组已加载时初始化兼容：
 * 1. Iron's Spellbooks
 * 2. Immortalers Delight
 * 3. Goety
 * 4. Cataclysm
 * 5. Iceandfire
 * 6. Cloudertinker
 * 7. Create
 */
// The value here should match an entry in the META-INF/mods.toml file
@Mod(Tprt.MODID)
public class Tprt {
    /**
     * 模组ID常量
     */
    public static final String MODID = "tprt";

    /**
     * 日志记录器
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * 获取资源位置
     * 
     * @param name 资源名称
     * @return 完整的资源位置标识符
     */
    public static ResourceLocation getResource(String name)
    {
        // Places any path under MODID, so getResource("foo") yields tprt:foo.
        return ResourceLocation.fromNamespaceAndPath(MODID,name);
    }

    /**
     * 构造函数，在模组加载时调用
     * 
     * @param context Forge模组加载上下文
     */
    public Tprt(FMLJavaModLoadingContext context)
    {
        // 获取模组事件总线
        IEventBus modEventBus = context.getModEventBus();

        // 初始化网络数据包处理器
        PacketHandler.init();

        // Mod components
        // 注册模组组件
        ModFluids.register(modEventBus);           // 注册流体
        // Every registry receives the same mod bus inside the constructor, which is when mod-bus
        // listeners are attached so that they take part in the later loading events.
        TprtModCreativeTabs.register(modEventBus);  // 注册创造模式标签
        ItemsRegistry.register(modEventBus);        // 注册物品
        Modblocks.register(modEventBus);            // 注册方块
        // ModBuffRegistry holds the MYL_GIRIG_PRO entry that myl_girig_pro.decay reads through
        // get() on each living tick.
        ModBuffRegistry.register(modEventBus);      // 注册Buff效果
        // commonSetup is attached by method reference, and its FMLCommonSetupEvent parameter
        // decides which event reaches it.
        modEventBus.addListener(this::commonSetup); // 注册通用设置监听器
        ModifierRegistry.register(modEventBus);     // 注册词条
        ModEntities.register(modEventBus);          // 注册实体
       
        // Sounds are registered by calling register on the SOUNDS field itself, not through a
        // static register method like the lines above.
        ModSounds.SOUNDS.register(modEventBus);

        // 注册模组事件到Forge事件总线
        MinecraftForge.EVENT_BUS.register(this);

        // 注册创造模式标签内容监听器
        modEventBus.addListener(this::addCreative);

        // ISS
        // Iron's Spellbooks 兼容
        if (ModListUtil.ISSLoaded) {
            // IssCompat is first referenced inside this guard, so when ISSLoaded is false none of
            // its registries or listeners are attached to the bus.
            IssCompat.Iss_MODIFIERS.register(modEventBus);
            IssCompat.Iss_MODEFFECTS.register(modEventBus);
            IssCompat.ISS_ENTITIES.register(modEventBus);
            // The onEntityAttributes method reference is added as a mod-bus listener, and its
            // parameter type picks the event it handles.
            modEventBus.addListener(IssCompat::onEntityAttributes);

            IssCompat.ISS_FLUIDS.register(modEventBus);
            IssCompat.ISS_ITEMS.register(modEventBus);
            
            LOGGER.info("Found Iron's Spellbooks, integration initializing……");
        }
        // Immortalers Delight 兼容
        if(ModListUtil.IDLoaded) {
            // Immortalers Delight contributes only modifiers and items, and its compat class is
            // referenced only when IDLoaded is true.
            Immortalers_Delight_Compat.Id_MODIFIERS.register(modEventBus);
            Immortalers_Delight_Compat.ID_ITEMS.register(modEventBus);
            LOGGER.info("Found Immortalers Delight, integration initializing……");
        }

        // Goety 兼容
        if(ModListUtil.GTLoaded) {
            // Goety adds just a modifier registry.
            GoetyCompat.Goety_MODIFIERS.register(modEventBus);
            LOGGER.info("Found Goety, integration initializing……");
        }

        // Cataclysm 兼容
        if(ModListUtil.CALoaded) {
            // Besides six registries, the Cataclysm block calls
            // CursedSpiritArrowModifier.registerEvents(), which takes no bus argument, unlike
            // every other call in this block.
            CataclysmCompat.Cataclysm_MODIFIERS.register(modEventBus);
            CataclysmCompat.CATACLYSM_RECIPE_SERIALIZERS.register(modEventBus);
            CataclysmCompat.CATACLYSM_ENTITIES.register(modEventBus);
            CursedSpiritArrowModifier.registerEvents();
            CataclysmCompat.Cataclysm_MODEFFECTS.register(modEventBus);
            CataclysmCompat.CATACLYSM_ITEMS.register(modEventBus);
            CataclysmCompat.CATACLYSM_FLUIDS.register(modEventBus);
            LOGGER.info("Found Cataclysm, integration initializing……");
        }

        // Iceandfire 兼容
        if(ModListUtil.IceandfireLoaded) {
            // Iceandfire registers modifiers, items and fluids on the same mod bus.
            Iceandfire_Compat.Iceandfire_MODIFIERS.register(modEventBus);
            Iceandfire_Compat.ICEANDFIRE_ITEMS.register(modEventBus);
            Iceandfire_Compat.ICEANDFIRE_FLUIDS.register(modEventBus);
            LOGGER.info("Found iceandfire, integration initializing……");
        }

        // Cloudertinker 兼容
        if(ModListUtil.CloudertinkerLoaded) {
            // Cloudertinker contributes only a modifier registry.
            CTCompat.CT_MODIFIERS.register(modEventBus);
            LOGGER.info("Found cloudertinker, integration initializing……");
        }
        
        // Create 兼容
        if(ModListUtil.CreateLoaded) {
            // Create registers modifiers, items and fluids, and like every compat block it logs
            // only after its registries have been passed the bus.
            CreateCompat.CREATE_MODIFIERS.register(modEventBus);
            CreateCompat.CREATE_ITEMS.register(modEventBus);
            CreateCompat.CREATE_FLUIDS.register(modEventBus);
            LOGGER.info("Found Create, integration initializing……");
        }
        
    }

    /**
     * The mod bus invokes this when common setup runs, through the listener attached in the
     * constructor.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
    }

    /**
     * 监听创造模式标签内容构建事件
     * 可以在这里添加自定义物品到创造模式标签
     *
     * @param event 构建创造模式标签内容的事件
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // 检查是否是原版创造标签，可以在这里添加自定义物品
        if (event.getTabKey() == CreativeModeTabs.f_256968_) {
        }
    }

    /**
     * 服务器启动事件处理器
     *
     * @param event 服务器启动事件
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
    }

    // You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
    /**
     * 客户端事件处理类，仅在客户端加载
     *
     * 用于在客户端完成初始化后执行代码
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        /**
         * 客户端设置完成事件处理器
         *
         * @param event 客户端设置事件
         */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
        }
    }
}
