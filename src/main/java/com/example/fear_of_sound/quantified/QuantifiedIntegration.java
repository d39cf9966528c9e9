/*
 * Registers this mod with Quantified at most once, and only when that mod is loaded and cache
 * integration is enabled, preferring the three-argument register method.
 */
package com.example.fear_of_sound.quantified;

import com.example.fear_of_sound.FearofSoundMod;
import com.example.fear_of_sound.config.FearofSoundConfig;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.fml.ModList;

public final class QuantifiedIntegration {
    private static final AtomicBoolean INIT = new AtomicBoolean(false);

    private QuantifiedIntegration() {
    }

    public static void bootstrap() {
        // The flag flips before the mod and config checks, so an absent mod or disabled config is
        // never checked again by this method.
        if (!INIT.compareAndSet(false, true)) {
            return;
        }
        if (!ModList.get().isLoaded("quantified")) {
            return;
        }
        if (!FearofSoundConfig.QUANTIFIED_INTEGRATION_ENABLED_CACHE) {
            return;
        }
        try {
            Class<?> api = Class.forName("org.admany.quantified.api.QuantifiedAPI");
            try {
                Method register = api.getMethod("register", String.class, String.class, String.class);
                register.invoke(null, "fear_of_sound", "Fear of Sound", "unknown");
            } catch (NoSuchMethodException ignored) {
                Method register = api.getMethod("register", String.class);
                register.invoke(null, "fear_of_sound");
            }
        } catch (Throwable t) {
            if (FearofSoundMod.LOGGER.isDebugEnabled()) {
                FearofSoundMod.LOGGER.debug("[Quantified] Registration failed: {}", t.toString());
            }
        }
    }
}
