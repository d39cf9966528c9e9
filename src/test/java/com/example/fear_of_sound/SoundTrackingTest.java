/*
 * Plays sounds through server commands or through the client-sound network path and checks what
 * SoundTracker records. The tests cover range and weight from config, merging of nearby repeats,
 * the cap on tracked sounds, expiry and pruning, and muffling by blocks that lie between a sound
 * and a listener. Each test starts from World.reset, so sounds, blocks, mobs and config from
 * earlier tests do not carry over.
 */
package com.example.fear_of_sound;

import static com.example.fear_of_sound.World.SERVER;
import static com.example.fear_of_sound.World.configure;
import static com.example.fear_of_sound.World.distance;
import static com.example.fear_of_sound.World.has;
import static com.example.fear_of_sound.World.run;
import static com.example.fear_of_sound.World.summon;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.fear_of_sound.ai.FearGoal;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.PathfinderMob;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sounds played in the world or sent from a client, and what blocks do to them. */
class SoundTrackingTest {
    @BeforeEach
    void reset() {
        World.reset();
    }

    /**
     * Every command here places things at height 64, so queries use the same height and only x and
     * z vary.
     */
    private static SoundTracker.SoundRecord heardAt(int x, int z) {
        return SoundTracker.findNearestSound(SERVER.level, new BlockPos(x, 64, z));
    }

    @Test
    void configuredSoundIsTrackedWithItsRangeAndWeight() {
        run("playsound minecraft:block.bell.use 0.5 64 0.5", "playsound minecraft:block.stone.step 200.5 64 0.5");

        SoundTracker.SoundRecord bell = heardAt(20, 0);
        assertEquals(new BlockPos(0, 64, 0), bell.pos);
        assertEquals(32, bell.range);
        assertEquals(10, bell.weight);
        // The bell sits at x = 0 with range 32, so x = 20 is inside and x = 33 is just past it.
        assertNull(heardAt(33, 0));
        assertNull(heardAt(200, 0), "an unconfigured sound is not tracked");
    }

    @Test
    void repeatWithinMergeRadiusRefreshesTheFirstRecord() {
        // The second bell lands 2 blocks from the first, inside the default mergeRadius of 3, so
        // it refreshes the first record instead of adding its own.
        run("playsound minecraft:block.bell.use 0.5 64 0.5", "tick 60", "playsound minecraft:block.bell.use 2.5 64 0.5", "tick 60");

        assertEquals(new BlockPos(0, 64, 0), heardAt(4, 0).pos, "merged into the first record, which now lives on");
        // This bell is 10 blocks from the first record, past the merge radius, so it gets its own
        // record; at x = 12 it is 2 blocks away against 12 for the old one, so it is the one
        // returned.
        run("playsound minecraft:block.bell.use 10.5 64 0.5");
        assertEquals(new BlockPos(10, 64, 0), heardAt(12, 0).pos);
    }

    @Test
    void pastMaxSoundsTrackedTheLowestWeightGoes() {
        // The bell has weight 10 and the explosion and thunder 20 each, so when the third sound
        // exceeds the cap of 2 the bell's record is dropped.
        configure("maxSoundsTracked = 2");
        run("playsound minecraft:block.bell.use 0.5 64 0.5", "playsound minecraft:entity.generic.explode 200.5 64 0.5",
                "playsound minecraft:entity.lightning_bolt.thunder 400.5 64 0.5");

        assertNull(heardAt(0, 0));
        assertEquals(20, heardAt(200, 0).weight);
        assertEquals(20, heardAt(400, 0).weight);
    }

    @Test
    void soundsExpireAndUnheardOnesArePrunedNearTheEnd() {
        // With a lifetime of 20 ticks, the bell the zombie two blocks away can hear is still found
        // after 15 + 1 + 3 = 19 ticks and gone at 20. The unheard bell at x = 200 is pruned on
        // tick 16.
        configure("soundLifetimeTicks = 20");
        summon("zombie", 2.5, 0.5);
        run("playsound minecraft:block.bell.use 0.5 64 0.5", "playsound minecraft:block.bell.use 200.5 64 0.5", "tick 15");
        assertNotNull(heardAt(0, 0));
        assertNotNull(heardAt(200, 0));

        run("tick 1");
        assertNull(heardAt(200, 0), "no mob hears it, five ticks before its end");
        run("tick 3");
        assertNotNull(heardAt(0, 0), "the zombie hears it");
        run("tick 1");
        assertNull(heardAt(0, 0));
    }

    @Test
    void clientSoundTravelsOverTheNetworkAndIsFled() {
        PathfinderMob cow = summon("cow", 3.5, 0.5);
        // A range of 16 and a weight of 5.0 are passed here instead of the bell's configured 32
        // and 10; the cow 3 blocks away is inside 16 either way.
        SoundSystemFacade.broadcastClientSound(new ResourceLocation("minecraft:block.bell.use"), 0.5, 64, 0.5,
                new ResourceLocation("minecraft:overworld"), Optional.empty(), 16, 5.0);

        assertEquals(16, heardAt(1, 0).range, "the range sent, not the configured one");
        run("tick 20");
        assertTrue(has(cow, FearGoal.class, true));
        assertTrue(distance(cow, 0.5, 0.5) > 6);
    }

    @Test
    void woolBetweenSoundAndMobMufflesItAndBlocksBehindDoNot() {
        // Two wool blocks at x = 2 and 3 lie between the bell and the cow at 6.5. The three at x =
        // -6 to -8 lie beyond the cow at -4.5, on the far side from the bell.
        run("setblock 2 64 0 white_wool", "setblock 3 64 0 white_wool");
        run("setblock -6 64 0 white_wool", "setblock -7 64 0 white_wool", "setblock -8 64 0 white_wool");
        PathfinderMob walledOff = summon("cow", 6.5, 0.5);
        PathfinderMob inFront = summon("cow", -4.5, 0.5);
        run("playsound minecraft:block.bell.use 0.5 64 0.5", "tick 5");

        assertFalse(has(walledOff, FearGoal.class, true));
        // An unchanged x shows the walled-off cow never started moving, not just that its goal had
        // finished.
        assertEquals(6.5, walledOff.m_20185_());
        assertTrue(has(inFront, FearGoal.class, true), "it hears the bell and flees");
    }

    @Test
    void eachBlockCategoryCutsItsConfiguredAmounts() {
        // Each call puts one block between x = 100 and 105 on a bell of range 32 and weight 10.
        // Wool halves both to 16 and 5, a glass pane leaves 28 and 9, a torch 30 and 9.5, and
        // stone 24 and 7.
        assertMuffling("white_wool", 16, 5);
        assertMuffling("glass_pane", 28, 9);
        assertMuffling("torch", 30, 9.5);
        assertMuffling("stone", 24, 7);
        // Adding the planks tag to customWoolBlocks makes oak planks cut like wool, giving the
        // same 16 and 5.
        configure("customWoolBlocks = [\"#minecraft:planks\"]");
        assertMuffling("oak_planks", 16, 5);
    }

    private static void assertMuffling(String block, double range, double weight) {
        // Every call sets the same block at x = 102, replacing the block the previous call left,
        // so only one block is ever between the two points.
        run("setblock 102 64 0 " + block);
        double[] muffled = SoundTracker.applyBlockMuffling(SERVER.level, new BlockPos(100, 64, 0), new BlockPos(105, 64, 0), 32, 10, block);
        assertArrayEquals(new double[] {range, weight}, muffled, block);
    }
}
