// Stand-in for SoundAttract's SoundTracker: keeps sounds with their range, weight and lifetime, expires
// them on server ticks, and finds the nearest sound whose range reaches a mob.
package com.example.soundattract.tracking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "soundattract")
public class SoundTracker {
    private static final List<SoundRecord> SOUNDS = new ArrayList<>();

    public static class SoundRecord {
        public final SoundEvent sound;
        public final BlockPos pos;
        public final double range;
        public final double weight;
        public int ticksRemaining;
        public final String dimensionKey;

        SoundRecord(SoundEvent sound, BlockPos pos, double range, double weight, int ticksRemaining, String dimensionKey) {
            this.sound = sound;
            this.pos = pos;
            this.range = range;
            this.weight = weight;
            this.ticksRemaining = ticksRemaining;
            this.dimensionKey = dimensionKey;
        }
    }

    public static synchronized void addSound(SoundEvent sound, BlockPos pos, String dimensionKey, double range, double weight, int lifetime) {
        SOUNDS.add(new SoundRecord(sound, pos, range, weight, lifetime, dimensionKey));
    }

    public static synchronized SoundRecord findNearestSound(Mob mob, Level level, BlockPos mobPos, Vec3 eyePos) {
        String dimension = level.m_46472_().m_135782_().toString();
        SoundRecord nearest = null;
        double best = Double.MAX_VALUE;
        for (SoundRecord r : SOUNDS) {
            double distSqr = Vec3.m_82512_(r.pos).m_82557_(eyePos);
            if (r.dimensionKey.equals(dimension) && distSqr <= r.range * r.range && distSqr < best) {
                best = distSqr;
                nearest = r;
            }
        }
        return nearest;
    }

    @SubscribeEvent
    public static synchronized void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) SOUNDS.removeIf(r -> --r.ticksRemaining <= 0);
    }
}
