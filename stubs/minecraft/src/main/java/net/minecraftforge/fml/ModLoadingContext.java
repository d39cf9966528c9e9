// Stand-in for Forge's ModLoadingContext: the mod being constructed, and the configs mods register.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    public static final List<ModConfig> CONFIGS = new ArrayList<>();
    private static ModLoadingContext active;
    private final String modId;
    private final IEventBus modEventBus;

    public ModLoadingContext(String modId, IEventBus modEventBus) {
        this.modId = modId;
        this.modEventBus = modEventBus;
    }

    public static ModLoadingContext get() {
        return active;
    }

    public static void set(ModLoadingContext context) {
        active = context;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        // The type is dropped, though Forge keeps it on the ModConfig it creates.
        CONFIGS.add(new ModConfig(spec, modId, fileName));
    }
}
