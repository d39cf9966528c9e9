package com.example.fear_of_sound;

import com.example.fear_of_sound.config.AdvancedFearOverrideRegistry;
import com.example.fear_of_sound.config.FearofSoundConfig;
import com.example.fear_of_sound.integration.SoundAttractIntegration;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Centralized facade for sounds.
 */
public class SoundSystemFacade {

    /**
     * Client-origin sound: if SoundAttract is present, delegate to its integration; otherwise, send it to the server over our network channel.
     */
    public static void broadcastClientSound(ResourceLocation soundId, double x, double y, double z,
                                            ResourceLocation dimension, Optional<UUID> sourcePlayerUUID,
                                            int range, double weight) {
        // Before commonSetup has set the flag, this always takes the network path.
        if (FearofSoundMod.isSoundAttractLoaded) {
            SoundAttractIntegration.sendSound(soundId, x, y, z, dimension, sourcePlayerUUID, range, weight);
        } else {
            SoundMessage msg = new SoundMessage(soundId, x, y, z, dimension, sourcePlayerUUID, range, weight);
            // Relies on SoundNetwork.init, which commonSetup calls only when SoundAttract is
            // absent.
            SoundNetwork.INSTANCE.sendToServer(msg);
        }
    }

    /**
     * Server-origin sound: if SoundAttract is present, add to its manager; otherwise, add to our SoundTracker.
     */
    public static void broadcastServerSound(SoundEvent se, double x, double y, double z, Level level) {
        if (FearofSoundMod.isSoundAttractLoaded) {
            String dimKey = level.m_46472_().m_135782_().toString();
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            int lifetime = FearofSoundConfig.COMMON.soundLifetimeTicks.get();
            // The lookup is keyed by the SoundEvent instance. Sounds without an entry use range
            // 16.0 and weight 1.0.
            FearofSoundConfig.SoundConfig cfg = FearofSoundConfig.SOUND_CONFIGS_CACHE.get(se);
            if (cfg != null) {
                SoundAttractIntegration.addSoundDirect(se, pos, dimKey, cfg.range, cfg.weight, lifetime);
            } else {
                // Use defaults when no explicit config exists
                SoundAttractIntegration.addSoundDirect(se, pos, dimKey, 16.0d, 1.0d, lifetime);
            }
        } else {
            // Pass the SoundEvent directly to our tracker
            SoundTracker.addSound(se, BlockPos.m_274561_(x, y, z), level.m_46472_().m_135782_().toString());
        }
    }

    /**
     * Find the nearest sound affecting a given mob, prioritizing SoundAttract's sound map if present.
     */
    public static SoundTracker.SoundRecord findNearestSoundFor(Mob mob) {
        // A SoundAttract result is returned without the AdvancedFearOverrideRegistry check. Only
        // the internal fallback is filtered.
        if (FearofSoundMod.isSoundAttractLoaded) {
            SoundTracker.SoundRecord fromAttract = SoundAttractIntegration.findNearestSound(mob);
            // On null, this falls back to SoundTracker even with SoundAttract loaded, although
            // that tracker is neither ticked nor pruned then.
            if (fromAttract != null) return fromAttract;
        }

        // Fallback: internal tracker.
        // Apply advanced override filter using the sound's registry id.
        SoundTracker.SoundRecord rec = SoundTracker.findNearestSound(mob.m_9236_(), mob.m_20183_());
        if (rec == null) return null;

        // A record with no sound passes a null id to shouldFear.
        var sid = (rec.sound != null) ? ForgeRegistries.SOUND_EVENTS.getKey(rec.sound) : null;
        if (!AdvancedFearOverrideRegistry.shouldFear(mob, sid)) return null;
        return rec;
    }
}
