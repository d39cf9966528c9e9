/*
 * Adds missing keys, with default values and explanatory comments, to the common TOML config in
 * the config directory, after copying the file to a .bak sibling. Each key is written only when
 * absent, so values already in the file are never overwritten. A missing file is left alone, and
 * the file is saved only if at least one key was added. Any Throwable is logged and swallowed, so
 * a failed update does not stop the caller.
 */
package com.example.fear_of_sound.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.example.fear_of_sound.FearofSoundMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Ensures the on-disk config has all newly introduced keys and writes a .bak backup before updating.
 */
public class ConfigAutoUpdater {
    private static final String FILE_NAME = "fear_of_sound-common.toml";

    public static void migrateIfNeeded() {
        try {
            Path configPath = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
            // With no file present, nothing is created, not even a backup.
            if (!Files.exists(configPath)) return;

            // Backup before touching anything
            Path backupPath = configPath.resolveSibling(FILE_NAME + ".bak");
            try {
                // REPLACE_EXISTING means each run overwrites the previous backup, even on runs
                // that end up adding nothing. A failed copy does not stop the update.
                Files.copy(configPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) { /* continue anyway */ }

            CommentedFileConfig cfg = CommentedFileConfig.builder(configPath).sync().autosave().build();
            // load() must run before the contains() checks below so they see what is on disk.
            cfg.load();

            // Set by any added key; it alone decides whether the file is saved and the update
            // logged.
            boolean changed = false;

            // Ensure new keys exist (defaults) + comments
            // Line-of-sight fear range (global fallback when Sound Attract does not provide range)
            if (!cfg.contains("Line-of-sight fear parameters.losRange")) {
                // The dotted path puts losRange inside the "Line-of-sight fear parameters" table,
                // with 32 blocks as its default.
                cfg.set("Line-of-sight fear parameters.losRange", 32);
                cfg.setComment("Line-of-sight fear parameters.losRange", "Fallback LOS radius (in blocks) used when Sound Attract does not provide a detection range.");
                changed = true;
            }

            // Performance section
            String perf = "Performance";
            if (!cfg.contains(perf + ".maxSoundsTracked")) {
                // Default of 512 tracked sounds for the Performance table.
                cfg.set(perf + ".maxSoundsTracked", 512);
                cfg.setComment(perf + ".maxSoundsTracked", "Maximum number of sounds to keep in memory when Sound Attract is absent. Older/weaker sounds are evicted when exceeded.");
                changed = true;
            }

                // Raycast cache settings
                if (!cfg.contains(perf + ".raycastCacheTtlTicks")) {
                    // Default TTL of 40 ticks for cached raycast results.
                    cfg.set(perf + ".raycastCacheTtlTicks", 40);
                    cfg.setComment(perf + ".raycastCacheTtlTicks", "How long (ticks) to keep block muffling (raycast) results cached.");
                    changed = true;
                }
                if (!cfg.contains(perf + ".raycastCacheMaxEntries")) {
                    cfg.set(perf + ".raycastCacheMaxEntries", 4096);
                    cfg.setComment(perf + ".raycastCacheMaxEntries", "Maximum LRU size for block muffling cache entries across all dimensions.");
                    changed = true;
                }

                // Spatial grid and merge settings
                if (!cfg.contains(perf + ".spatialGridSize")) {
                    // Default cell size of 32 blocks; mergeRadius below defaults to 3 blocks.
                    cfg.set(perf + ".spatialGridSize", 32);
                    cfg.setComment(perf + ".spatialGridSize", "Cell size in blocks for the simple spatial index used when Sound Attract is absent.");
                    changed = true;
                }
                if (!cfg.contains(perf + ".mergeRadius")) {
                    cfg.set(perf + ".mergeRadius", 3);
                    cfg.setComment(perf + ".mergeRadius", "Radius in blocks within which identical sounds are de-duplicated by refreshing lifetime instead of adding a new record.");
                    changed = true;
                }

                // Sound Behavior panic delay settings
                String behavior = "Sound Behavior";
                if (!cfg.contains(behavior + ".panicMinTicks")) {
                    // Both panic delays default to 0, which the comments describe as an immediate
                    // flee.
                    cfg.set(behavior + ".panicMinTicks", 0);
                    cfg.setComment(behavior + ".panicMinTicks", "Initial panic delay minimum (ticks) before a mob starts fleeing. Set 0 for immediate flee.");
                    changed = true;
                }
                if (!cfg.contains(behavior + ".panicMaxTicks")) {
                    cfg.set(behavior + ".panicMaxTicks", 0);
                    cfg.setComment(behavior + ".panicMaxTicks", "Initial panic delay maximum (ticks). If max > min, a random value in [min, max) is used.");
                    changed = true;
                }

            // Advanced Fear Overrides section
            String adv = "Advanced Fear Overrides";
            if (!cfg.contains(adv + ".fearofsoundadvance")) {
                // Defaults to an empty list, which AdvancedFearOverrideRegistry.rebuild treats as
                // no rules. The comment gives the four-section format its parser expects, with
                // examples covering a wildcard rule, comparator predicates and an SNBT matcher.
                cfg.set(adv + ".fearofsoundadvance", Collections.emptyList());
                cfg.setComment(adv + ".fearofsoundadvance", String.join("\n",
                        "Advanced conditional rules that gate whether a mob fears a sound.",
                        "Format: name;entities;nbt_or_predicates;sounds",
                        "- entities/sounds: comma-separated resource locations or '*'",
                        "- nbt_or_predicates: OR list of SNBT objects or predicates (health<=X, health>=X, health<X, health>X, health_pct<=p)",
                        "Examples:",
                        "  low_health_any;*;health_pct<=0.30;*",
                        "  low_health_bell_fear;minecraft:zombie, minecraft:skeleton;health<=8;minecraft:block.bell.use",
                        "  baby_cows_bell;minecraft:cow;{Age:-2147483648};minecraft:block.bell.use",
                        "  zombie_low_hp_tacz;minecraft:zombie;health_pct<0.30;tacz:gun"
                ));
                changed = true;
            }

            if (changed) {
                // Writing happens only here and only when a key was added, so an up-to-date file
                // is left untouched.
                cfg.save();
                FearofSoundMod.LOGGER.info("[FearOfSound] Auto-updated config with new keys. A backup was saved as {}", backupPath.getFileName());
            }
            // Closed whether or not anything changed.
            cfg.close();
        } catch (Throwable t) {
            // Log any failure and carry on
            FearofSoundMod.LOGGER.error("[FearOfSound] Failed to auto-update config.", t);
        }
    }
}
