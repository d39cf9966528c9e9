package com.example.fear_of_sound.integration;

import com.example.fear_of_sound.SoundTracker;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Integration with Sound Attract mod.
 * This class handles communication with SoundAttract's network system.
 */
public class SoundAttractIntegration {

    /**
     * Sends a sound to SoundAttract coordinator.
     * Will only work if SoundAttract is loaded.
     *
     * @param soundId Sound event ID
     * @param x X coordinate
     * @param y Y coordinate
     * @param z Z coordinate
     * @param dimension Dimension ID
     * @param sourcePlayer Optional source player UUID
     * @param detectionRange Detection range
     * @param weight Sound weight
     */
    public static void sendSound(ResourceLocation soundId, double x, double y, double z,
                                ResourceLocation dimension, Optional<UUID> sourcePlayer,
                                int detectionRange, double weight) {
        // Everything here goes through reflection, so this class loads without SoundAttract. Any
        // failure ends in the outer catch and the sound is dropped without notice.
        try {
            // Try to access SoundAttractNetwork instance
            Class<?> networkClass = Class.forName("com.example.soundattract.network.SoundAttractNetwork");
            // INSTANCE is read as a static field, hence the null receiver.
            Object networkInstance = networkClass.getField("INSTANCE").get(null);

            if (networkInstance == null) {
                // SoundAttract not loaded or network not initialized
                return;
            }

            // Try to construct SoundMessage with various signatures
            Class<?> messageClass = Class.forName("com.example.soundattract.network.SoundMessage");
            Object msg;

            // Attempt 1: new SoundMessage(ResourceLocation, double, double, double, ResourceLocation, Optional, int, double)
            try {
                // The eight-argument constructor is tried first. Only NoSuchMethodException falls
                // through to the eleven-argument form, and if that is missing too, the outer catch
                // ends the call.
                var constructor = messageClass.getConstructor(
                    ResourceLocation.class, double.class, double.class, double.class,
                    ResourceLocation.class, Optional.class, int.class, double.class
                );
                msg = constructor.newInstance(soundId, x, y, z, dimension, sourcePlayer, detectionRange, weight);
            } catch (NoSuchMethodException ignored) {
                // Attempt 2: extended with null markers
                var constructor2 = messageClass.getConstructor(
                    ResourceLocation.class, double.class, double.class, double.class,
                    ResourceLocation.class, Optional.class, int.class, double.class,
                    String.class, String.class, String.class
                );
                // The three trailing String arguments are always null here.
                msg = constructor2.newInstance(soundId, x, y, z, dimension, sourcePlayer,
                                                detectionRange, weight, null, null, null);
            }

            // Call networkInstance.sendToServer(msg)
            try {
                // getMethod matches parameter types exactly, so sendToServer(Object) and a
                // sendToServer taking the message class need separate lookups.
                networkInstance.getClass().getMethod("sendToServer", Object.class).invoke(networkInstance, msg);
            } catch (NoSuchMethodException ignored) {
                // Fallback: overload with specific type
                networkInstance.getClass().getMethod("sendToServer", messageClass).invoke(networkInstance, msg);
            }

        } catch (Exception ignored) {
            // Soft fail when SA is not available or signatures mismatch
        }
    }

    /**
     * Adds a sound directly to SoundAttract's tracker.
     *
    * @param sound The SoundEvent
    * @param position The position of the sound
    * @param dimensionKey The dimension key
     * @param range Sound range
     * @param weight Sound weight
     * @param duration Sound duration in ticks
     */
    public static void addSoundDirect(net.minecraft.sounds.SoundEvent sound, net.minecraft.core.BlockPos position,
                                     String dimensionKey, double range, double weight, int duration) {
        try {
            // Look up SoundAttract's tracker by reflection
            Class<?> trackerClass = Class.forName("com.example.soundattract.tracking.SoundTracker");
            // If the six-argument addSound is absent, the three-argument form is used and range,
            // weight and duration are discarded.
            try {
                // Preferred signature
                trackerClass
                        .getMethod("addSound", net.minecraft.sounds.SoundEvent.class, net.minecraft.core.BlockPos.class, String.class, double.class, double.class, int.class)
                        .invoke(null, sound, position, dimensionKey, range, weight, duration);
            } catch (NoSuchMethodException ignored) {
                // Alternative signature without range, weight and duration
                trackerClass
                        .getMethod("addSound", net.minecraft.sounds.SoundEvent.class, net.minecraft.core.BlockPos.class, String.class)
                        .invoke(null, sound, position, dimensionKey);
            }
        } catch (Exception ignored) {
            // Fail silently if SoundAttract isn't available or class/method isn't present
        }
    }

    /**
     * Gets the nearest sound from SoundAttract tracker using reflection (and applies FOS range/weight override).
     *
     * @param mob The mob
     * @return Nearest sound record or null
     */
    public static SoundTracker.SoundRecord findNearestSound(net.minecraft.world.entity.Mob mob) {
        // Returns null both when no sound is found and when any reflective step fails, so callers
        // cannot tell the two apart.
        try {
            Class<?> trackerClass = Class.forName("com.example.soundattract.tracking.SoundTracker");
            if (trackerClass == null) return null;

            net.minecraft.world.level.Level level = mob.m_9236_();
            net.minecraft.core.BlockPos mobPos = mob.m_20183_();
            net.minecraft.world.phys.Vec3 mobEyePos = mob.m_146892_();

            // Call: SoundTracker.findNearestSound(Mob, Level, BlockPos, Vec3)
            Object attractSound = trackerClass
                    .getMethod("findNearestSound", net.minecraft.world.entity.Mob.class,
                            net.minecraft.world.level.Level.class,
                            net.minecraft.core.BlockPos.class,
                            net.minecraft.world.phys.Vec3.class)
                    .invoke(null, mob, level, mobPos, mobEyePos);

            if (attractSound == null) return null;

            // Unpack SoundRecord fields
            Class<?> soundRecordClass = Class.forName("com.example.soundattract.tracking.SoundTracker$SoundRecord");

            net.minecraft.sounds.SoundEvent soundEventKey = (net.minecraft.sounds.SoundEvent) soundRecordClass.getField("sound").get(attractSound);
            // The casts unbox the field values; a field of another type throws and yields null.
            double finalRange = (double) soundRecordClass.getField("range").get(attractSound);
            double finalWeight = (double) soundRecordClass.getField("weight").get(attractSound);

            // Fall back to the FOS sound config if range or weight is missing
            if ((finalRange <= 0 || finalWeight <= 0) && soundEventKey != null) {
                // The config replaces range and weight together. For example, a record with range
                // 16 and weight 0 takes both values from its config entry. Without an entry, the
                // original values stay.
                if (com.example.fear_of_sound.config.FearofSoundConfig.SOUND_CONFIGS_CACHE.containsKey(soundEventKey)) {
                    com.example.fear_of_sound.config.FearofSoundConfig.SoundConfig fearConfig = com.example.fear_of_sound.config.FearofSoundConfig.SOUND_CONFIGS_CACHE.get(soundEventKey);
                    if (fearConfig != null) {
                        finalRange = fearConfig.range;
                        finalWeight = fearConfig.weight;
                    }
                }
            }

            // A sound whose weight is still zero or negative after the fallback is ignored.
            if (finalWeight <= 0) return null;

            // Per-mob filter via cached advanced overrides
            net.minecraft.resources.ResourceLocation sid = soundEventKey != null ? net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.getKey(soundEventKey) : null;
            // sid is null when the record has no sound event, and it is passed to shouldFear as
            // is.
            if (!com.example.fear_of_sound.config.AdvancedFearOverrideRegistry.shouldFear(mob, sid)) return null;

            // Resolve position (BlockPos or Vec3)
            Object posObj = soundRecordClass.getField("pos").get(attractSound);
            net.minecraft.core.BlockPos pos;
            // pos may be a BlockPos or a Vec3; any other type, null included, drops the sound.
            if (posObj instanceof net.minecraft.core.BlockPos bp) {
                pos = bp;
            } else if (posObj instanceof net.minecraft.world.phys.Vec3 v) {
                pos = net.minecraft.core.BlockPos.m_274446_(v);
            } else {
                return null;
            }

            // ticksRemaining and dimensionKey are carried over unchanged; only range and weight
            // may differ from SoundAttract's record.
            int ticksRemaining = (int) soundRecordClass.getField("ticksRemaining").get(attractSound);
            String dimensionKey = (String) soundRecordClass.getField("dimensionKey").get(attractSound);

            return new com.example.fear_of_sound.SoundTracker.SoundRecord(
                    soundEventKey, pos, ticksRemaining, dimensionKey, finalRange, finalWeight
            );
        } catch (Exception ignored) {
            return null;
        }
    }
}
