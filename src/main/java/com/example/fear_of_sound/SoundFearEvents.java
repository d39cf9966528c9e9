/*
 * Gives pathfinding mobs a fear or play-dead AI goal according to the baked config caches, and
 * forwards server-side sounds to SoundSystemFacade. Goals are attached when a mob joins a level
 * and again by a throttled rescan of loaded mobs. In both paths the bypass list is checked first
 * and play-dead wins over fear. A FearGoal or PlayDeadGoal is added only if the mob does not
 * already have one. The level tick also prunes the internal SoundTracker when SoundAttract is
 * absent.
 */
package com.example.fear_of_sound;

import com.example.fear_of_sound.ai.FearGoal;
import com.example.fear_of_sound.ai.PlayDeadGoal;
import com.example.fear_of_sound.config.AdvancedFearOverrideRegistry;
import com.example.fear_of_sound.config.FearofSoundConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = FearofSoundMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SoundFearEvents {
    // Keep track of periodic scanning to reduce allocation overhead
    private static int attachScanTicker = 0;

    @SubscribeEvent
    public static void onLevelTick(net.minecraftforge.event.TickEvent.LevelTickEvent event) {
        if (!FearofSoundMod.isSoundAttractLoaded) {
            if (event.phase == net.minecraftforge.event.TickEvent.Phase.END && !event.level.m_5776_() && event.level instanceof ServerLevel serverLevel) {
                // Pruning runs on every END tick of each server level, unthrottled, unlike the mob
                // scan below.
                SoundTracker.pruneIrrelevantSounds(serverLevel);
            }
        }

        // Scan loaded mobs periodically instead of every tick.
        if (event.phase == net.minecraftforge.event.TickEvent.Phase.END && !event.level.m_5776_() && event.level instanceof ServerLevel serverLevel) {
            // The counter is static and shared, so every server level's END tick advances it, and
            // the scan happens in whichever level's tick reaches a multiple of 40.
            attachScanTicker++;
            if (attachScanTicker % 40 != 0) return; // run every 2 seconds (40 ticks)
            // Collects PathfinderMobs within the box built from the level's m_6857_() result.
            var mobs = serverLevel.m_45976_(PathfinderMob.class, serverLevel.m_6857_().m_61946_().m_83215_());
            int processed = 0;
            for (PathfinderMob pMob : mobs) {
                // The post-increment lets counts 0 through 128 pass, so at most 129 mobs are
                // handled per scan; skipped or bypassed mobs still count toward the cap.
                if (processed++ > 128) break;
                boolean bypassed = false;
                for (FearofSoundConfig.BypassDefinition bypass : FearofSoundConfig.BYPASSED_ENTITIES_CACHE) {
                    // A bypass entry matches on the custom name or on NBT; an entry with both set
                    // bypasses when either one matches.
                    if (bypass.customName() != null && pMob.m_8077_() && pMob.m_7770_().getString().equals(bypass.customName())) {
                        bypassed = true; break;
                    }
                    if (bypass.nbt() != null) {
                        // A fresh tag is filled with the mob's saved data for each NBT bypass
                        // entry, so the cost grows with the number of such entries.
                        CompoundTag mobNbt = new CompoundTag();
                        pMob.m_20240_(mobNbt);
                        if (NbtUtils.m_129235_(bypass.nbt(), mobNbt, true)) { bypassed = true; break; }
                    }
                }
                if (bypassed) continue;
                ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(pMob.m_6095_());
                // Types missing from the registry get no goal.
                if (entityId == null) continue;
                String entityIdStr = entityId.toString();
                // As in onEntityJoinWorld, play-dead takes precedence.
                if (FearofSoundConfig.PLAY_DEAD_ENTITIES_CACHE.contains(entityIdStr)) continue;
                // A type needs fear if it is listed in AFFECTED_ENTITIES_CACHE or if any advanced
                // override rule names it.
                boolean needFear = FearofSoundConfig.AFFECTED_ENTITIES_CACHE.contains(entityIdStr) || AdvancedFearOverrideRegistry.hasAnyRuleFor(pMob.m_6095_());
                if (!needFear) continue;
                boolean goalExists = pMob.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof FearGoal);
                if (!goalExists) {
                    double moveSpeed = FearofSoundConfig.COMMON.mobMoveSpeed.get();
                    // Priority 0, and the speed is read from the live config value at attach time.
                    pMob.f_21345_.m_25352_(0, new FearGoal(pMob, moveSpeed));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlaySound(PlayLevelSoundEvent event) {
        // Client levels and events with no sound are ignored.
        if (event.getLevel().m_5776_() || event.getSound() == null) return;
        // An AtEntity event uses the entity's position; any other event is cast to AtPosition.
        Vec3 pos = event instanceof PlayLevelSoundEvent.AtEntity e ? e.getEntity().m_20182_() : ((PlayLevelSoundEvent.AtPosition) event).getPosition();
        SoundSystemFacade.broadcastServerSound(event.getSound().m_203334_(), pos.f_82479_, pos.f_82480_, pos.f_82481_, event.getLevel());
    }

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof PathfinderMob pMob) {
            for (FearofSoundConfig.BypassDefinition bypass : FearofSoundConfig.BYPASSED_ENTITIES_CACHE) {
                // The first matching bypass entry ends the handler, so the mob gets neither goal.
                if (bypass.customName() != null && pMob.m_8077_() && pMob.m_7770_().getString().equals(bypass.customName())) return;
                if (bypass.nbt() != null) {
                    CompoundTag mobNbt = new CompoundTag();
                    pMob.m_20240_(mobNbt);
                    if (NbtUtils.m_129235_(bypass.nbt(), mobNbt, true)) return;
                }
            }

            ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(pMob.m_6095_());
            if (entityId == null) return;
            String entityIdStr = entityId.toString();

            // A type listed as both play-dead and affected gets only PlayDeadGoal.
            if (FearofSoundConfig.PLAY_DEAD_ENTITIES_CACHE.contains(entityIdStr)) {
                boolean goalExists = pMob.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof PlayDeadGoal);
                if (!goalExists) pMob.f_21345_.m_25352_(0, new PlayDeadGoal(pMob));
            } else if (FearofSoundConfig.AFFECTED_ENTITIES_CACHE.contains(entityIdStr) || AdvancedFearOverrideRegistry.hasAnyRuleFor(pMob.m_6095_())) {
                 // The duplicate check means a mob that rejoins, or was already handled by the
                 // periodic scan, keeps a single FearGoal.
                 boolean goalExists = pMob.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof FearGoal);
                if (!goalExists) {
                    double moveSpeed = FearofSoundConfig.COMMON.mobMoveSpeed.get();
                    pMob.f_21345_.m_25352_(0, new FearGoal(pMob, moveSpeed));
                }
            }
        }
    }
}
