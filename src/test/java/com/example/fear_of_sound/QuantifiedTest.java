/*
 * Checks that the bell's muffling result is stored in the fear_of_sound_raycast cache while the
 * Quantified integration is on, and that nothing is stored once quantifiedIntegrationEnabled is
 * false. The second half reuses the same sound at x = 100, so its key differs from the first and
 * cannot be answered by the earlier entry.
 */
package com.example.fear_of_sound;

import static com.example.fear_of_sound.World.configure;
import static com.example.fear_of_sound.World.run;
import static com.example.fear_of_sound.World.summon;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.admany.quantified.api.QuantifiedAPI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** With the Quantified stand-in loaded (its own surefire execution). */
class QuantifiedTest {
    @BeforeEach
    void reset() {
        World.reset();
    }

    /**
     * The test counts getting `loaded` back as a miss: the supplier is the only place that value
     * can come from, so assertSame on it shows the mod stored nothing under that key.
     */
    private static Object cached(String key, Object loaded) {
        return QuantifiedAPI.getCached("fear_of_sound_raycast", key, () -> loaded, Duration.ofMinutes(1), 4096, false);
    }

    @Test
    void mufflingIsCachedThroughQuantifiedWhileEnabled() {
        assertTrue(World.STARTUP_LOG.contains("Registered mod fear_of_sound"), World.STARTUP_LOG);
        summon("cow", 3.5, 0.5);
        run("playsound minecraft:block.bell.use 0.5 64 0.5", "tick 1");
        assertTrue(World.LOG.toString().contains("Created cache fear_of_sound_raycast"));
        Object notLoaded = new Object();
        // The key joins dimension, sound, range, weight, source block and listener block; the bell
        // at 0.5 floors to 0,64,0 and the cow at 3.5 to 3,64,0, and with no blocks between them
        // the stored pair is the unmuffled 32 and 10.
        assertArrayEquals(new double[] {32, 10}, (double[]) cached("minecraft:overworld|minecraft:block.bell.use|32.0|10.0|0,64,0|3,64,0", notLoaded));

        // After this reload the same bell and a cow three blocks east are used 100 blocks away, so
        // a hit could only come from a new write.
        configure("quantifiedIntegrationEnabled = false");
        summon("cow", 103.5, 0.5);
        run("playsound minecraft:block.bell.use 100.5 64 0.5", "tick 1");
        assertSame(notLoaded, cached("minecraft:overworld|minecraft:block.bell.use|32.0|10.0|100,64,0|103,64,0", notLoaded));
    }
}
