package com.elrevan.spiral_abyss;

import com.elrevan.spiral_abyss.config.AbyssConfig;
import com.elrevan.spiral_abyss.config.GearConfig;
import com.elrevan.spiral_abyss.init.BlockEntityInit;
import com.elrevan.spiral_abyss.init.BlockInit;
import com.elrevan.spiral_abyss.init.CommandInit;
import com.elrevan.spiral_abyss.init.CreativeTabInit;
import com.elrevan.spiral_abyss.init.EntityInit;
import com.elrevan.spiral_abyss.init.ItemInit;
import com.elrevan.spiral_abyss.init.LootInit;
import com.elrevan.spiral_abyss.init.SoundInit;
import com.elrevan.spiral_abyss.network.AbyssNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's entry point. The {@code @Mod.EventBusSubscriber} classes register themselves; this
 * binds the registers to the mod bus and sets up the config, the network channel and the command.
 */
@Mod("spiral_abyss")
public final class SpiralAbyss {
    public SpiralAbyss(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        BlockInit.BLOCKS.register(bus);
        ItemInit.ITEMS.register(bus);
        BlockEntityInit.BLOCK_ENTITIES.register(bus);
        EntityInit.register(bus);
        SoundInit.SOUNDS.register(bus);
        LootInit.MODIFIERS.register(bus);
        CreativeTabInit.TABS.register(bus);
        // prepare() runs first so that an old top-level TOML is already copied into
        // config/spiral_abyss when Forge first reads the config from there.
        GearConfig.prepare();
        context.registerConfig(ModConfig.Type.COMMON, AbyssConfig.SPEC, "spiral_abyss/spiral_abyss-common.toml");
        AbyssNetwork.register();
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> CommandInit.register(event.getDispatcher()));
    }
}
