/*
 * Runs the mod against the SoundAttract classes loaded in this test run and checks two things.
 * Played sounds end up in SoundAttract's tracker rather than the mod's own, and the mob still
 * flees them. Line-of-sight fear takes SoundAttract's detection range rather than the mod's
 * losRange.
 */
package com.example.fear_of_sound;

import static com.example.fear_of_sound.World.SERVER;
import static com.example.fear_of_sound.World.distance;
import static com.example.fear_of_sound.World.has;
import static com.example.fear_of_sound.World.run;
import static com.example.fear_of_sound.World.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.fear_of_sound.ai.FearGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** With the SoundAttract stand-in loaded (its own surefire execution). */
class SoundAttractTest {
    @BeforeEach
    void reset() {
        World.reset();
    }

    @Test
    void soundsGoToSoundAttractAndAreFled() {
        PathfinderMob cow = summon("cow", 3.5, 0.5);
        run("playsound minecraft:block.bell.use 0.5 64 0.5");

        // The fully qualified name is SoundAttract's own SoundTracker; the unqualified one at the
        // next assertion is the mod's, which must stay empty for the same sound.
        var attract = com.example.soundattract.tracking.SoundTracker.findNearestSound(cow, SERVER.level, cow.m_20183_(), cow.m_146892_());
        assertEquals(new BlockPos(0, 64, 0), attract.pos);
        assertEquals(32, attract.range);
        assertNull(SoundTracker.findNearestSound(SERVER.level, new BlockPos(1, 64, 0)), "not in the mod's own tracker");
        run("tick 20");
        // The cow starts 3 blocks from the bell, so moving past 6 within 20 ticks shows it fled
        // rather than wandered at random.
        assertTrue(distance(cow, 0.5, 0.5) > 6);
    }

    @Test
    void lineOfSightUsesSoundAttractsDetectionRange() {
        PathfinderMob near = summon("cow", 0.5, 0.5);
        PathfinderMob far = summon("cow", 100.5, 0.5);
        // alex stands 10 blocks from the near cow and bo 20 from the far one; both are inside the
        // default losRange of 32, so only SoundAttract's shorter detection range can leave the far
        // cow without FearGoal.
        run("player alex 0.5 64 10.5", "player bo 100.5 64 20.5", "tick 12");

        assertTrue(has(near, FearGoal.class, true));
        assertFalse(has(far, FearGoal.class, true));
    }
}
