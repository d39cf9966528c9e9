package com.example.fear_of_sound;

import static com.example.fear_of_sound.World.SERVER;
import static com.example.fear_of_sound.World.configure;
import static com.example.fear_of_sound.World.distance;
import static com.example.fear_of_sound.World.has;
import static com.example.fear_of_sound.World.run;
import static com.example.fear_of_sound.World.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.fear_of_sound.ai.FearGoal;
import com.example.fear_of_sound.ai.PlayDeadGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Which mobs get which goal, and how they flee or play dead. */
class FearTest {
    private static final String BELL = "playsound minecraft:block.bell.use 0.5 64 0.5";

    @BeforeEach
    void reset() {
        World.reset();
    }

    @Test
    void reloadedAffectedListDecidesWhoGetsFearGoal() {
        configure("affectedEntities = [\"minecraft:zombie\"]");
        assertTrue(has(summon("zombie", 0.5, 0.5), FearGoal.class, false));
        assertFalse(has(summon("cow", 2.5, 0.5), FearGoal.class, false));
        configure();
        assertTrue(has(summon("cow", 4.5, 0.5), FearGoal.class, false));
    }

    @Test
    void goalsAttachOnJoinExceptForBypassedMobsAndPlayDeadWins() {
        configure("bypassedEntities = [\"Brave\", \"{Tags:[\\\"fearless\\\"]}\"]", "fearofsoundadvance = [\"any;*;health_pct<=0.3;*\"]");
        PathfinderMob cow = summon("cow", 0.5, 0.5);
        PathfinderMob chicken = summon("chicken", 2.5, 0.5);
        PathfinderMob named = summon("cow", 4.5, 0.5, "{CustomName:\"Brave\"}");
        PathfinderMob tagged = summon("cow", 6.5, 0.5, "{Tags:[\"calm\",\"fearless\"]}");
        PathfinderMob zombie = summon("zombie", 8.5, 0.5);
        run("tick 80");

        assertTrue(has(cow, FearGoal.class, false));
        assertTrue(has(zombie, FearGoal.class, false), "a wildcard rule covers every type");
        assertTrue(has(chicken, PlayDeadGoal.class, false));
        assertEquals(1, chicken.f_21345_.m_148105_().size(), "the scans add no FearGoal to a play-dead mob");
        assertTrue(named.f_21345_.m_148105_().isEmpty());
        assertTrue(tagged.f_21345_.m_148105_().isEmpty());
    }

    @Test
    void cowInRangeFleesBeyondTheSoundAndOneOutOfRangeStays() {
        configure("soundLifetimeTicks = 600");
        PathfinderMob near = summon("cow", 5.5, 0.5);
        PathfinderMob far = summon("cow", 40.5, 0.5);
        PathfinderMob parrot = summon("parrot", 0.5, 5.5);
        PathfinderMob dolphin = summon("dolphin", -4.5, 0.5);
        run(BELL, "tick 500");

        assertTrue(distance(near, 0.5, 0.5) > 32, "fled out of the bell's range: " + near.m_20182_());
        assertFalse(has(near, FearGoal.class, true));
        assertEquals(new Vec3(40.5, 64, 0.5).toString(), far.m_20182_().toString());
        assertFalse(has(far, FearGoal.class, true));
        assertTrue(distance(parrot, 0.5, 0.5) > 20);
        assertTrue(distance(dolphin, 0.5, 0.5) > 20);
    }

    @Test
    void fleeingCowPausesBetweenLegsThenFleesOn() {
        configure("soundLifetimeTicks = 600", "mobMoveSpeed = 0.2");
        PathfinderMob cow = summon("cow", 3.5, 0.5);
        run(BELL);
        int paused = ticksUntilStill(cow);
        Vec3 pausedAt = cow.m_20182_();

        run("tick 15");
        assertEquals(pausedAt.toString(), cow.m_20182_().toString(), "paused after a leg of " + paused + " ticks");
        assertTrue(has(cow, FearGoal.class, true));
        run("tick 120");
        assertTrue(distance(cow, 0.5, 0.5) > Math.sqrt(pausedAt.m_82557_(new Vec3(0.5, 64, 0.5))), "fled on");
        assertTrue(has(cow, FearGoal.class, true));
    }

    @Test
    void soundExpiringDuringThePauseEndsTheFlight() {
        configure("soundLifetimeTicks = 5", "scanCooldownTicks = 5", "mobMoveSpeed = 0.2");
        PathfinderMob cow = summon("cow", 3.5, 0.5);
        Vec3 last;
        int ticks = 0;
        do {
            last = cow.m_20182_();
            run(BELL, "tick 1");
            assertTrue(ticks++ < 300, "the cow never paused");
        } while (!cow.m_20182_().toString().equals(last.toString()) || !has(cow, FearGoal.class, true));
        assertTrue(distance(cow, 0.5, 0.5) > 5);

        run("tick 15");
        assertFalse(has(cow, FearGoal.class, true));
        assertEquals(last.toString(), cow.m_20182_().toString());
    }

    private static int ticksUntilStill(PathfinderMob cow) {
        for (int tick = 1; tick < 300; tick++) {
            Vec3 before = cow.m_20182_();
            run("tick 1");
            if (before.toString().equals(cow.m_20182_().toString()) && has(cow, FearGoal.class, true)) return tick;
        }
        throw new AssertionError("the cow never paused");
    }

    @Test
    void playDeadMobHoldsStillWhileTheSoundLasts() {
        PathfinderMob chicken = summon("chicken", 3.5, 0.5);
        chicken.m_21573_().m_26519_(20.5, 64, 0.5, 1.0);
        run(BELL, "tick 1");
        assertTrue(has(chicken, PlayDeadGoal.class, true));
        run("tick 90");
        assertEquals(3.5, chicken.m_20185_());
        assertTrue(has(chicken, PlayDeadGoal.class, true));

        run("tick 10");
        assertFalse(has(chicken, PlayDeadGoal.class, true), "the sound has expired");
    }

    @Test
    void advancedRulesDecideWhichMobsFear() {
        configure("fearofsoundadvance = [\"hurt;minecraft:zombie;health<=8;minecraft:block.bell.use\", \"broken;line\", "
                + "\"scared;minecraft:skeleton;{Tags:[\\\"scared\\\"],Age:0};minecraft:block.bell.use\", \"untagged;minecraft:skeleton;{Tags:[]};*\"]");
        assertTrue(World.LOG.toString().contains("Loaded 3 advanced overrides (1 malformed)"), World.LOG.toString());
        assertTrue(World.LOG.toString().contains("Malformed entry (need 4 ';' sections): broken;line"));
        PathfinderMob hurt = summon("zombie", 5.5, 0.5, "{Health:5f}");
        PathfinderMob healthy = summon("zombie", -4.5, 0.5);
        PathfinderMob scared = summon("skeleton", 0.5, 5.5, "{Tags:[\"scared\"]}");
        PathfinderMob calm = summon("skeleton", 0.5, -4.5, "{Tags:[\"calm\"]}");
        run(BELL, "tick 10");

        assertTrue(has(hurt, FearGoal.class, true));
        assertFalse(has(healthy, FearGoal.class, true));
        assertTrue(has(scared, FearGoal.class, true));
        assertFalse(has(calm, FearGoal.class, true), "a list condition, even an empty one, needs an equal list");
    }

    @Test
    void cowThatSeesAPlayerFleesAndTheSightingIsTracked() {
        PathfinderMob sees = summon("cow", 0.5, 0.5);
        run("player alex 0.5 64 10.5");
        PathfinderMob walled = summon("cow", 100.5, 0.5);
        run("player bo 100.5 64 10.5", "setblock 100 64 5 stone", "setblock 100 65 5 stone");
        PathfinderMob turned = summon("cow", 200.5, 0.5);
        run("player cy 200.5 64 -9.5", "tick 20");

        assertTrue(has(sees, FearGoal.class, true));
        assertTrue(distance(sees, 0.5, 10.5) > 10.5, "flees away from the player: " + sees.m_20182_());
        SoundTracker.SoundRecord sighting = SoundTracker.findNearestSound(SERVER.level, new BlockPos(0, 64, 10));
        assertEquals(new BlockPos(0, 64, 10), sighting.pos);
        assertNull(sighting.sound);
        assertFalse(has(walled, FearGoal.class, true));
        assertFalse(has(turned, FearGoal.class, true));
    }

    @Test
    void gunshotIsHeardWhileTaczIsEnabled() {
        PathfinderMob cow = summon("cow", 0.5, 5.5);
        run("player alex 0.5 64 0.5", "use alex", "tick 20");
        assertTrue(distance(cow, 0.5, 0.5) > 8);

        configure("taczEnabled = false");
        PathfinderMob other = summon("cow", 100.5, 5.5);
        run("player bo 100.5 64 0.5", "use bo", "tick 20");
        assertEquals(5.5, other.m_20189_());
    }
}
