/*
 * Holds at most one pending fear trigger per mob, keyed by the mob's UUID in a concurrent map, so
 * a sound event can signal a mob and FearGoal picks it up on its next start check. A new trigger
 * for the same mob replaces the old one. Triggers expire DEFAULT_TTL_TICKS after being set, are
 * removed lazily when polled late, and are removed outright by consume.
 */
package com.example.fear_of_sound.ai;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class FearSignals {
    public static class Trigger {
        public final BlockPos pos;
        public final int range;
        public final long expiresAtTick;
        public Trigger(BlockPos pos, int range, long expiresAtTick) {
            this.pos = pos;
            this.range = range;
            this.expiresAtTick = expiresAtTick;
        }
    }

    private static final ConcurrentHashMap<UUID, Trigger> TRIGGERS = new ConcurrentHashMap<>();
    private static final long DEFAULT_TTL_TICKS = 10L;

    public static void trigger(PathfinderMob mob, BlockPos pos, int range, long nowTick) {
        TRIGGERS.put(mob.m_20148_(), new Trigger(pos, range, nowTick + DEFAULT_TTL_TICKS));
    }

    /**
     * Expiry is inclusive: a trigger set at tick 100 expires at 110, is returned by a poll at 110
     * and removed at 111.
     */
    public static Trigger poll(PathfinderMob mob, long nowTick) {
        UUID id = mob.m_20148_();
        Trigger t = TRIGGERS.get(id);
        if (t == null) return null;
        if (t.expiresAtTick < nowTick) {
            TRIGGERS.remove(id);
            return null;
        }
        return t;
    }

    public static void consume(PathfinderMob mob) {
        TRIGGERS.remove(mob.m_20148_());
    }
}
