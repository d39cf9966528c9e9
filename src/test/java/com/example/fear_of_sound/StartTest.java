/*
 * Starts the server as a separate Java process in a temporary game directory and checks what that
 * start does on disk and in its output. The tests cover loading the mod, writing its config with
 * comments, and applying a config that was already there. They also cover migrating an older
 * config by adding the newer keys while keeping the user's values and a backup. Each test gets its
 * own empty directory, so a config written by one start never reaches another.
 */
package com.example.fear_of_sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start, run as its own process in a game directory. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void startLoadsTheModWritesItsConfigAndRunsSetup() throws Exception {
        // World.start sends these commands, then stop, on the process's standard input and returns
        // all it printed, errors included; list reports each entity with its goals.
        String out = World.start(dir, "summon cow 3.5 64 0.5", "playsound minecraft:block.bell.use 0.5 64 0.5", "tick 5", "list");

        assertTrue(out.contains("Loaded mod fear_of_sound"), out);
        // The default config makes cows flee, so a bell 3 blocks away gives the cow a running
        // FearGoal within 5 ticks.
        assertTrue(out.contains("minecraft:cow at ") && out.contains("goals: FearGoal (running)"), out);
        String config = Files.readString(dir.resolve("config/fear_of_sound-common.toml"));
        assertTrue(config.contains("#Entity ids of the mobs that flee from configured sounds") && config.contains("losRange = 32"), config);
        // common setup ran the migration, which keeps a copy of the file it checked
        assertEquals(config, Files.readString(dir.resolve("config/fear_of_sound-common.toml.bak")));
    }

    @Test
    void affectedListFromTheFileAppliesAtStart() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Only the Mobs section with affectedEntities is written; the start must read this list
        // instead of the default one.
        Files.writeString(dir.resolve("config/fear_of_sound-common.toml"), "[Mobs]\naffectedEntities = [\"minecraft:zombie\"]\n");

        String out = World.start(dir, "summon zombie 0.5 64 0.5", "summon cow 5.5 64 0.5");

        // The zombie gains FearGoal from the file's list and the cow, left out of it, has no goals
        // at all.
        assertTrue(out.contains("Summoned minecraft:zombie at 0.50 64.00 0.50 goals: FearGoal"), out);
        assertTrue(out.contains("Summoned minecraft:cow at 5.50 64.00 0.50 goals: none"), out);
    }

    @Test
    void olderConfigGainsTheNewKeysWithCommentsAndKeepsABackup() throws Exception {
        // This file predates the Performance section and the panic and advanced keys, and sets
        // mobMoveSpeed and losRange away from their defaults.
        String old = "[Mobs]\nmobMoveSpeed = 2.0\n\n[\"Line-of-sight fear parameters\"]\nlosRange = 20\n";
        Path file = dir.resolve("config/fear_of_sound-common.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, old);

        World.start(dir);

        String config = Files.readString(file);
        for (String expected : new String[] {"mobMoveSpeed = 2.0", "losRange = 20", "[Performance]",
                "#Maximum number of sounds to keep in memory", "maxSoundsTracked = 512", "raycastCacheTtlTicks = 40",
                "raycastCacheMaxEntries = 4096", "spatialGridSize = 32", "mergeRadius = 3",
                "#Initial panic delay minimum", "panicMinTicks = 0", "panicMaxTicks = 0",
                "#Advanced conditional rules", "fearofsoundadvance = []"}) {
            assertTrue(config.contains(expected), expected + " missing from\n" + config);
        }
        // The user's losRange of 20 must survive; seeing the default 32 would mean the file was
        // replaced rather than migrated.
        assertFalse(config.contains("losRange = 32"), config);
        // The backup is the file as it was before migration, byte for byte.
        assertEquals(old, Files.readString(dir.resolve("config/fear_of_sound-common.toml.bak")));
    }
}
