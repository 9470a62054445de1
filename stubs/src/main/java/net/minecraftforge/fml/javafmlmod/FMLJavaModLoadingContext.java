// Stand-in for Forge's FMLJavaModLoadingContext (host API): only what spiral_abyss calls.
package net.minecraftforge.fml.javafmlmod;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus = new EventBus();
    public final Map<String, ForgeConfigSpec> configs = new LinkedHashMap<>();

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /**
     * Ignores the config type and only stores the spec by file name, unlike Forge.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.put(fileName, spec);
    }
}
