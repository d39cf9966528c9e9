/*
 * Sets up the mod: the constructor registers the mod-bus listeners, the common config file and the
 * Forge-bus handlers, and commonSetup then migrates and bakes the config. commonSetup also records
 * whether SoundAttract is loaded. That flag decides whether the internal network channel is
 * created and whether ForgeEvents ticks SoundTracker. The Tacz and Quantified integrations are
 * deferred through enqueueWork. Whenever the common config reloads, it is baked again and Tacz
 * registration is retried.
 */
package com.example.fear_of_sound;

import com.example.fear_of_sound.config.ConfigAutoUpdater;
import com.example.fear_of_sound.config.FearofSoundConfig;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(FearofSoundMod.MOD_ID)
public class FearofSoundMod {
    public static final String MOD_ID = "fear_of_sound";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Written in commonSetup and read by the tick handlers and SoundSystemFacade to choose between
     * SoundAttract and the internal tracker; false until setup runs.
     */
    public static boolean isSoundAttractLoaded = false;

    public FearofSoundMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::onModConfigEvent);

        // The file name comes from MOD_ID, giving "fear_of_sound-common.toml".
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, FearofSoundConfig.COMMON_SPEC, MOD_ID + "-common.toml");

        MinecraftForge.EVENT_BUS.register(ForgeEvents.class);

        // Safely register SoundAttract LOS integration (crash-proof)
        try {
            // Catching Throwable means a class-loading failure in the integration is only logged
            // and does not abort mod construction.
            MinecraftForge.EVENT_BUS.register(com.example.fear_of_sound.integration.SoundAttractLOSIntegration.class);
        } catch (Throwable t) {
            LOGGER.error("[FearOfSound] Failed to register SoundAttractLOSIntegration.", t);
        }
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // Safely perform config migration/bake and other common setup work
        try {
            // Migration runs before baking; if either throws, the bake is skipped but the rest of
            // setup still runs.
            ConfigAutoUpdater.migrateIfNeeded();
            FearofSoundConfig.bakeConfig();
        } catch (Throwable t) {
            LOGGER.error("[FearOfSound] Failed to bake config during common setup.", t);
        }

        isSoundAttractLoaded = ModList.get().isLoaded("soundattract");

        // Only initialize our own network channel if SoundAttract is not loaded.
        if (!isSoundAttractLoaded) {
            // With SoundAttract present, no channel of our own is created and its integration
            // carries the sounds instead.
            SoundNetwork.init();
        }

        // Deferred to the main thread after parallel setup, so it runs once TACZ_ENABLED_CACHE has
        // been baked above.
        event.enqueueWork(this::handleTaczIntegration);

        // Optional Quantified integration (safe)
        event.enqueueWork(() -> {
            try {
                com.example.fear_of_sound.quantified.QuantifiedIntegration.bootstrap();
            } catch (Throwable t) {
                LOGGER.error("[FearOfSound] Failed to bootstrap Quantified integration.", t);
            }
        });
    }

    private void handleTaczIntegration() {
        // Both conditions are needed; only NoClassDefFoundError is caught, so other errors from
        // registration propagate.
        if (ModList.get().isLoaded("tacz") && FearofSoundConfig.TACZ_ENABLED_CACHE) {
            try {
                MinecraftForge.EVENT_BUS.register(com.example.fear_of_sound.integration.TaczIntegrationEvents.class);
            } catch (NoClassDefFoundError e) {
                LOGGER.error("Failed to register Tacz integration events. The Tacz API might be missing or has changed.", e);
            }
        }
    }

    private void onModConfigEvent(final ModConfigEvent event) {
        // The spec is compared by identity, so config events for other specs or mods are ignored.
        if (event.getConfig().getSpec() == FearofSoundConfig.COMMON_SPEC) {
            FearofSoundConfig.bakeConfig();
            handleTaczIntegration();
        }
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {
        @SubscribeEvent
        public static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
            // Only the END phase counts, so the tracker ticks once per server tick and only when
            // SoundAttract is absent.
            if (event.phase == net.minecraftforge.event.TickEvent.Phase.END) {
                if (!FearofSoundMod.isSoundAttractLoaded) {
                    SoundTracker.tick();
                }
            }
        }
    }
}
