package com.example.fear_of_sound.integration;

import com.example.fear_of_sound.FearofSoundMod;
import com.example.fear_of_sound.SoundTracker;
import com.example.fear_of_sound.ai.FearSignals;
import com.example.fear_of_sound.config.FearofSoundConfig;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Line of sight detection for affected mobs.
 *
 * When a mob can detect the nearest player (through Sound Attract's stealth
 * detection if present, otherwise through a simple LOS/FOV check), a fear signal
 * is triggered and the player's position is reported either to Sound Attract's
 * network or to the local sound tracker.
 */

@Mod.EventBusSubscriber(modid = "fear_of_sound", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SoundAttractLOSIntegration {

    // Weight of the sound reported for LOS detection
    private static final double LOS_SOUND_WEIGHT = 10.0;

    private static boolean SA_MISSING_WARNED = false;
    // Detect once at class load whether SA FOV is available to avoid per-mob class checks
    private static final boolean FOV_EVENTS_PRESENT = isFovEventsPresent();
    private static boolean SA_PRESENT_LOGGED = false;
    private static final boolean USE_MOB_TICK = true;

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Detection runs per mob in onMobTick
    }

    // Mob tick: do the LOS scan for a mob with rate limiting and a per-tick cap
    private static final Map<UUID, Integer> PLAYER_CURSORS = new ConcurrentHashMap<>();
    private static long LAST_TICK_FOR_CAP = Long.MIN_VALUE;
    private static int PROCESSED_THIS_TICK = 0;

    @SubscribeEvent
    public static void onMobTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof PathfinderMob mob)) return;
        if (mob.m_9236_().m_5776_()) return; // server-side only
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;

        // Fast path: check if affected list is empty (no mobs configured)
        if (FearofSoundConfig.AFFECTED_ENTITY_TYPES_CACHE.isEmpty()) return;
        // Only run for configured mobs
        if (!FearofSoundConfig.AFFECTED_ENTITY_TYPES_CACHE.contains(mob.m_6095_())) return;

        // Throttle/cap using config values
        int interval = Math.max(1, FearofSoundConfig.LOS_CHECK_INTERVAL_TICKS_CACHE);
        int cap = FearofSoundConfig.LOS_PER_TICK_CAP_CACHE;
        long time = level.m_46467_();
        // One counter serves every mob in every level, and it resets whenever the time differs
        // from the last one seen.
        if (LAST_TICK_FOR_CAP != time) {
            LAST_TICK_FOR_CAP = time;
            PROCESSED_THIS_TICK = 0;
        }
        // A cap of zero or less disables the limit.
        if (cap > 0 && PROCESSED_THIS_TICK >= cap) return;

        // Deterministic stagger per mob
        int hash = mob.m_20148_().hashCode() & 0x7fffffff;
        // The mask keeps hash non-negative, so each mob fires on one fixed residue. With interval
        // 20 and hash 7, it fires only when time % 20 is 13; interval 1 runs every tick.
        if (((time + hash) % interval) != 0) return;

        // limit search to the server simulation distance
        int simDistBlocks = level.m_7654_().m_6846_().m_11312_() * 16;
        // Reuse FOV_EVENTS_PRESENT cached flag instead of re-checking class presence
        int scanRange = FOV_EVENTS_PRESENT ? Math.min(simDistBlocks, Math.max(16, FearofSoundConfig.LOS_SCAN_RANGE_CAP_CACHE)) : 32;

        // Quick nearest-player lookup
        Player nearest = level.m_45930_(mob, scanRange);
        if (nearest == null || !nearest.m_6084_()) return;

        double saEffectiveRange = -1;
        // Try SA detection first if available
        if (FOV_EVENTS_PRESENT) {
            try {
                Class<?> stealthClass = Class.forName("com.example.soundattract.event.StealthDetectionEvents");
                // An undetectable player ends the scan before any signal is sent or counted.
                boolean detectable = (boolean) stealthClass.getMethod("canMobDetectPlayer", Mob.class, Player.class).invoke(null, mob, nearest);
                if (!detectable) return;
                // Also try to fetch effective detection range from SA to use as scale for FOS LOS signals
                try {
                    saEffectiveRange = (double) stealthClass.getMethod("getRealisticStealthDetectionRange", Player.class, Mob.class, Level.class).invoke(null, nearest, mob, level);
                } catch (NoSuchMethodException ignored) {
                    // try other overload (Mob,Mob,Level); it can't take the player, so when it fails
                    // the range stays -1 and the configured LOS range is used
                    try {
                        saEffectiveRange = (double) stealthClass.getMethod("getRealisticStealthDetectionRange", Mob.class, Mob.class, Level.class).invoke(null, nearest, mob, level);
                    } catch (ReflectiveOperationException | IllegalArgumentException noRange) {
                    }
                }
            } catch (Exception e) {
                // Any other reflective failure skips this mob for this pass without falling back
                // to the local FOV check.
                return; // If we can't check, do not proceed
            }
        } else {
            // Fallback LOS/FOV - require blocks LOS
            boolean detectable = isTargetInFovFallback(mob, nearest, true);
            if (!detectable) return;
        }

        // At this point the mob can detect the nearest player. Trigger FOS behavior immediately.
        String dimKey = level.m_46472_().m_135782_().toString();
        BlockPos playerPos = BlockPos.m_274446_(nearest.m_20182_());
        int radiusToUse = FearofSoundConfig.LOS_RANGE_CACHE;
        if (FOV_EVENTS_PRESENT && saEffectiveRange > 0) {
            // A positive SA range replaces LOS_RANGE_CACHE. For example, 7.6 rounds to 8, and 0.3
            // rounds to 0 and is raised to 1. A range left at -1 keeps the configured value.
            int saRangeInt = (int)Math.max(0, Math.round(saEffectiveRange));
            // Use SA range directly to match detection scale, with minimum of 1
            radiusToUse = Math.max(1, saRangeInt);
        }

        // Use cached LOS config via FearofSoundConfig runtime cache
        int losCooldown = FearofSoundConfig.LOS_COOLDOWN_CACHE;

        // Directly trigger the fear signal.
        FearSignals.trigger(mob, playerPos, radiusToUse, level.m_46467_());

        // If SoundAttract isn't loaded, add a FOS sound to the tracker.
        if (!FearofSoundMod.isSoundAttractLoaded) {
            // A sighting has no sound event, so null is passed, and losCooldown goes in the last
            // argument.
            SoundTracker.addSound(null, playerPos, dimKey, radiusToUse, LOS_SOUND_WEIGHT, losCooldown);
        } else {
            // When SoundAttract is present, send the LOS event through SoundAttract's network coordinator
            ResourceLocation fosLosId = new ResourceLocation("fear_of_sound", "los");
            // Prepare dimension key and optional source player
            ResourceLocation dimId = level.m_46472_().m_135782_();
            Optional<UUID> sourcePlayer = Optional.of(nearest.m_20148_());
            // The coordinates go out as unrounded doubles, while the fear signal above uses the
            // block position.
            SoundAttractIntegration.sendSound(fosLosId, nearest.m_20185_(), nearest.m_20186_(), nearest.m_20189_(), dimId, sourcePlayer, radiusToUse, LOS_SOUND_WEIGHT);
        }

        // Only mobs that reach this point count toward the cap; early returns leave it untouched.
        PROCESSED_THIS_TICK++;
    }

    /**
     * Computed once when the class loads, so a class that appears later is never seen.
     */
    private static boolean isFovEventsPresent() {
        // Passing false keeps FovEvents' static initializers from running. Catching Throwable also
        // covers linkage errors, not just ClassNotFoundException.
        try {
            // Check presence without initializing the class
            Class.forName("com.example.soundattract.event.FovEvents", false,
                    SoundAttractLOSIntegration.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    /**
     * The fixed angles are total widths: 60 degrees either side horizontally, and 45 above or
     * below the look pitch.
     */
    private static boolean isTargetInFovFallback(Mob looker, Entity target, boolean checkObstructions) {
        // Fixed fallback field of view
        final double horizontalFovDegrees = 120.0;
        final double verticalFovDegrees = 90.0;

        if (checkObstructions && !hasVisualLineOfSightFallback(looker, target)) {
            return false;
        }

        return isWithinFieldOfViewFallback(looker, target, horizontalFovDegrees, verticalFovDegrees);
    }

    private static boolean hasVisualLineOfSightFallback(Mob looker, Entity target) {
        Vec3 startVec = looker.m_146892_();
        Vec3 endVec = target.m_20182_()
            .m_82520_(0.0D, target.m_20206_() / 2.0D, 0.0D);

        ClipContext context = new ClipContext(
            startVec,
            endVec,
            ClipContext.Block.VISUAL,
            ClipContext.Fluid.NONE,
            looker
        );

        BlockHitResult hitResult = looker.m_9236_().m_45547_(context);
        // Only a MISS counts as sight. Any hit on a block's visual shape blocks it, while fluids
        // never do.
        return hitResult.m_6662_() == HitResult.Type.MISS;
    }

    private static boolean isWithinFieldOfViewFallback(Mob looker, Entity target,
            double horizontalFovDegrees, double verticalFovDegrees) {
        Vec3 lookVector = looker.m_20154_();
        Vec3 toTargetVector = target.m_20182_()
            .m_82520_(0.0D, target.m_20192_() / 2.0D, 0.0D)
            .m_82546_(looker.m_146892_())
            .m_82541_();

        Vec3 lookHorizontal = new Vec3(lookVector.f_82479_, 0.0D, lookVector.f_82481_).m_82541_();
        Vec3 targetHorizontal = new Vec3(toTargetVector.f_82479_, 0.0D, toTargetVector.f_82481_).m_82541_();
        double dotHorizontal = lookHorizontal.m_82526_(targetHorizontal);
        // Clamping keeps acos from returning NaN when rounding pushes the dot product just past
        // ±1.
        double angleHorizontal = Math.toDegrees(Math.acos(Math.max(-1.0D, Math.min(1.0D, dotHorizontal))));
        if (angleHorizontal > horizontalFovDegrees / 2.0D) {
            return false;
        }

        double pitchLook = Math.toDegrees(Math.asin(lookVector.f_82480_));
        double pitchTarget = Math.toDegrees(Math.asin(Math.max(-1.0D, Math.min(1.0D, toTargetVector.f_82480_))));
        // The vertical angle is the pitch difference. For example, a look pitch of 10 and a target
        // pitch of -30 give 40, inside the 45 limit.
        double angleVertical = Math.abs(pitchTarget - pitchLook);
        return angleVertical <= verticalFovDegrees / 2.0D;
    }
    
    // Whether the mob's type is configured as affected
    private static boolean isAffectedMobType(PathfinderMob m) { return FearofSoundConfig.AFFECTED_ENTITY_TYPES_CACHE.contains(m.m_6095_()); }
}
