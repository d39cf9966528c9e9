package com.example.fear_of_sound.config;

import com.example.fear_of_sound.FearofSoundMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The common config (fear_of_sound-common.toml). bakeConfig copies its values into the *_CACHE fields
 * that the rest of the mod reads, and rebuilds the advanced overrides.
 */
public class FearofSoundConfig {
    public static final Common COMMON;
    public static final ForgeConfigSpec COMMON_SPEC;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        COMMON = new Common(builder);
        COMMON_SPEC = builder.build();
    }

    public static class Common {
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> affectedEntities;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> playDeadEntities;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> bypassedEntities;
        public final ForgeConfigSpec.DoubleValue mobMoveSpeed;
        public final ForgeConfigSpec.DoubleValue arrivalDistance;
        public final ForgeConfigSpec.IntValue scanCooldownTicks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> sounds;
        public final ForgeConfigSpec.IntValue soundLifetimeTicks;
        public final ForgeConfigSpec.IntValue panicMinTicks;
        public final ForgeConfigSpec.IntValue panicMaxTicks;
        public final ForgeConfigSpec.DoubleValue woolBlockRangeReduction;
        public final ForgeConfigSpec.DoubleValue woolBlockWeightReduction;
        public final ForgeConfigSpec.DoubleValue thinBlockRangeReduction;
        public final ForgeConfigSpec.DoubleValue thinBlockWeightReduction;
        public final ForgeConfigSpec.DoubleValue nonSolidBlockRangeReduction;
        public final ForgeConfigSpec.DoubleValue nonSolidBlockWeightReduction;
        public final ForgeConfigSpec.DoubleValue solidBlockRangeReduction;
        public final ForgeConfigSpec.DoubleValue solidBlockWeightReduction;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> customWoolBlocks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> customThinBlocks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> customNonSolidBlocks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> customSolidBlocks;
        public final ForgeConfigSpec.IntValue losRange;
        public final ForgeConfigSpec.IntValue losCooldown;
        public final ForgeConfigSpec.IntValue losCheckIntervalTicks;
        public final ForgeConfigSpec.IntValue losPerTickCap;
        public final ForgeConfigSpec.IntValue losScanRangeCap;
        public final ForgeConfigSpec.IntValue maxSoundsTracked;
        public final ForgeConfigSpec.IntValue raycastCacheTtlTicks;
        public final ForgeConfigSpec.IntValue raycastCacheMaxEntries;
        public final ForgeConfigSpec.IntValue spatialGridSize;
        public final ForgeConfigSpec.IntValue mergeRadius;
        public final ForgeConfigSpec.BooleanValue taczEnabled;
        public final ForgeConfigSpec.BooleanValue quantifiedIntegrationEnabled;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> fearofsoundadvance;

        Common(ForgeConfigSpec.Builder builder) {
            builder.comment("Which mobs fear sounds, and how they flee").push("Mobs");
            affectedEntities = builder.comment("Entity ids of the mobs that flee from configured sounds and from players they see.")
                    .defineList("affectedEntities", List.of("minecraft:cow", "minecraft:sheep", "minecraft:pig", "minecraft:villager",
                            "minecraft:parrot", "minecraft:dolphin"), o -> o instanceof String);
            playDeadEntities = builder.comment("Entity ids of the mobs that hold still while a sound reaches them. This takes precedence over affectedEntities.")
                    .defineList("playDeadEntities", List.of("minecraft:chicken"), o -> o instanceof String);
            bypassedEntities = builder.comment("Mobs that never get a fear goal: a custom name, or an SNBT compound such as {Tags:[\"brave\"]} that the mob's data must contain.")
                    .defineList("bypassedEntities", List.of(), o -> o instanceof String);
            mobMoveSpeed = builder.comment("Speed of a fleeing mob, as a multiplier of its normal speed.")
                    .defineInRange("mobMoveSpeed", 1.2, 0.1, 5.0);
            arrivalDistance = builder.comment("Blocks beyond a sound's range that a fleeing mob puts between itself and the sound.")
                    .defineInRange("arrivalDistance", 4.0, 0.0, 64.0);
            scanCooldownTicks = builder.comment("Ticks between a mob's scans for nearby sounds.")
                    .defineInRange("scanCooldownTicks", 10, 1, 1200);
            builder.pop();

            builder.comment("Which sounds cause fear, and for how long").push("Sound Behavior");
            sounds = builder.comment("Sounds that cause fear, each as sound_id;range;weight. The highest weight a mob hears wins.")
                    .defineList("sounds", List.of("minecraft:block.bell.use;32;10", "minecraft:entity.generic.explode;48;20",
                            "minecraft:entity.lightning_bolt.thunder;64;20", "tacz:gun;48;15"), o -> o instanceof String);
            soundLifetimeTicks = builder.comment("Ticks a sound stays heard after it was played.")
                    .defineInRange("soundLifetimeTicks", 100, 1, 12000);
            panicMinTicks = builder.comment("Initial panic delay minimum (ticks) before a mob starts fleeing. Set 0 for immediate flee.")
                    .defineInRange("panicMinTicks", 0, 0, 1200);
            panicMaxTicks = builder.comment("Initial panic delay maximum (ticks). If max > min, a random value in [min, max) is used.")
                    .defineInRange("panicMaxTicks", 0, 0, 1200);
            builder.pop();

            builder.comment("How much each block between a sound and a mob cuts the sound's range and weight").push("Block Muffling");
            woolBlockRangeReduction = builder.comment("Range cut by a wool block.").defineInRange("woolBlockRangeReduction", 16.0, 0.0, 1024.0);
            woolBlockWeightReduction = builder.comment("Weight cut by a wool block.").defineInRange("woolBlockWeightReduction", 5.0, 0.0, 1024.0);
            thinBlockRangeReduction = builder.comment("Range cut by a thin block (panes, bars, doors, fences, ladders ...).").defineInRange("thinBlockRangeReduction", 4.0, 0.0, 1024.0);
            thinBlockWeightReduction = builder.comment("Weight cut by a thin block.").defineInRange("thinBlockWeightReduction", 1.0, 0.0, 1024.0);
            nonSolidBlockRangeReduction = builder.comment("Range cut by any other block that is not solid.").defineInRange("nonSolidBlockRangeReduction", 2.0, 0.0, 1024.0);
            nonSolidBlockWeightReduction = builder.comment("Weight cut by any other block that is not solid.").defineInRange("nonSolidBlockWeightReduction", 0.5, 0.0, 1024.0);
            solidBlockRangeReduction = builder.comment("Range cut by any other solid block.").defineInRange("solidBlockRangeReduction", 8.0, 0.0, 1024.0);
            solidBlockWeightReduction = builder.comment("Weight cut by any other solid block.").defineInRange("solidBlockWeightReduction", 3.0, 0.0, 1024.0);
            customWoolBlocks = builder.comment("More blocks that muffle like wool: block ids or #tags.").defineList("customWoolBlocks", List.of(), o -> o instanceof String);
            customThinBlocks = builder.comment("More blocks that muffle like thin blocks: block ids or #tags.").defineList("customThinBlocks", List.of(), o -> o instanceof String);
            customNonSolidBlocks = builder.comment("More blocks that muffle like non-solid blocks: block ids or #tags.").defineList("customNonSolidBlocks", List.of(), o -> o instanceof String);
            customSolidBlocks = builder.comment("More blocks that muffle like solid blocks: block ids or #tags.").defineList("customSolidBlocks", List.of(), o -> o instanceof String);
            builder.pop();

            builder.comment("Affected mobs also flee from a player they see").push("Line-of-sight fear parameters");
            losRange = builder.comment("Fallback LOS radius (in blocks) used when Sound Attract does not provide a detection range.")
                    .defineInRange("losRange", 32, 1, 256);
            losCooldown = builder.comment("Ticks the sighting sound, tracked at the player seen, stays heard.")
                    .defineInRange("losCooldown", 40, 1, 1200);
            losCheckIntervalTicks = builder.comment("Ticks between a mob's line-of-sight checks.")
                    .defineInRange("losCheckIntervalTicks", 10, 1, 1200);
            losPerTickCap = builder.comment("Most mobs that may sight a player in one tick; 0 for no limit.")
                    .defineInRange("losPerTickCap", 16, 0, 4096);
            losScanRangeCap = builder.comment("Farthest a player is looked for, in blocks, when Sound Attract is present.")
                    .defineInRange("losScanRangeCap", 48, 16, 512);
            builder.pop();

            builder.comment("Limits and caches").push("Performance");
            maxSoundsTracked = builder.comment("Maximum number of sounds to keep in memory when Sound Attract is absent. Older/weaker sounds are evicted when exceeded.")
                    .defineInRange("maxSoundsTracked", 512, 1, 65536);
            raycastCacheTtlTicks = builder.comment("How long (ticks) to keep block muffling (raycast) results cached.")
                    .defineInRange("raycastCacheTtlTicks", 40, 0, 12000);
            raycastCacheMaxEntries = builder.comment("Maximum LRU size for block muffling cache entries across all dimensions.")
                    .defineInRange("raycastCacheMaxEntries", 4096, 0, 1048576);
            spatialGridSize = builder.comment("Cell size in blocks for the simple spatial index used when Sound Attract is absent.")
                    .defineInRange("spatialGridSize", 32, 1, 1024);
            mergeRadius = builder.comment("Radius in blocks within which identical sounds are de-duplicated by refreshing lifetime instead of adding a new record.")
                    .defineInRange("mergeRadius", 3, 0, 64);
            builder.pop();

            builder.comment("Other mods").push("Integrations");
            taczEnabled = builder.comment("Mobs flee from TACZ gunshots (the sound tacz:gun) when TACZ is loaded.").define("taczEnabled", true);
            quantifiedIntegrationEnabled = builder.comment("Cache muffling and fear results through Quantified when it is loaded.").define("quantifiedIntegrationEnabled", true);
            builder.pop();

            builder.comment("Conditional rules").push("Advanced Fear Overrides");
            fearofsoundadvance = builder.comment("Rules name;entities;conditions;sounds that decide which mobs fear which sounds, for example",
                            "low_health_bell_fear;minecraft:zombie;health<=8;minecraft:block.bell.use")
                    .defineList("fearofsoundadvance", List.of(), o -> o instanceof String);
            builder.pop();
        }
    }

    public record BypassDefinition(String customName, CompoundTag nbt) {
    }

    public static class SoundConfig {
        public final int range;
        public final double weight;

        public SoundConfig(int range, double weight) {
            this.range = range;
            this.weight = weight;
        }
    }

    public static volatile List<String> AFFECTED_ENTITIES_CACHE = new ArrayList<>();
    public static volatile Set<EntityType<?>> AFFECTED_ENTITY_TYPES_CACHE = new HashSet<>();
    public static volatile List<String> PLAY_DEAD_ENTITIES_CACHE = new ArrayList<>();
    public static volatile List<BypassDefinition> BYPASSED_ENTITIES_CACHE = new ArrayList<>();
    public static volatile Map<SoundEvent, SoundConfig> SOUND_CONFIGS_CACHE = new HashMap<>();
    public static volatile int MAX_SOUNDS_TRACKED_CACHE;
    public static volatile int MERGE_RADIUS_BLOCKS_CACHE;
    public static volatile int SPATIAL_GRID_SIZE_CACHE;
    public static volatile int RAYCAST_CACHE_TTL_TICKS_CACHE;
    public static volatile int RAYCAST_CACHE_MAX_ENTRIES_CACHE;
    public static volatile int PANIC_MIN_TICKS_CACHE;
    public static volatile int PANIC_MAX_TICKS_CACHE;
    public static volatile double WOOL_BLOCK_RANGE_REDUCTION_CACHE;
    public static volatile double WOOL_BLOCK_WEIGHT_REDUCTION_CACHE;
    public static volatile double THIN_BLOCK_RANGE_REDUCTION_CACHE;
    public static volatile double THIN_BLOCK_WEIGHT_REDUCTION_CACHE;
    public static volatile double NON_SOLID_BLOCK_RANGE_REDUCTION_CACHE;
    public static volatile double NON_SOLID_BLOCK_WEIGHT_REDUCTION_CACHE;
    public static volatile double SOLID_BLOCK_RANGE_REDUCTION_CACHE;
    public static volatile double SOLID_BLOCK_WEIGHT_REDUCTION_CACHE;
    public static volatile List<String> CUSTOM_WOOL_BLOCKS_CACHE = new ArrayList<>();
    public static volatile List<String> CUSTOM_THIN_BLOCKS_CACHE = new ArrayList<>();
    public static volatile List<String> CUSTOM_NON_SOLID_BLOCKS_CACHE = new ArrayList<>();
    public static volatile List<String> CUSTOM_SOLID_BLOCKS_CACHE = new ArrayList<>();
    public static volatile int LOS_RANGE_CACHE;
    public static volatile int LOS_COOLDOWN_CACHE;
    public static volatile int LOS_CHECK_INTERVAL_TICKS_CACHE;
    public static volatile int LOS_PER_TICK_CAP_CACHE;
    public static volatile int LOS_SCAN_RANGE_CAP_CACHE;
    public static volatile boolean TACZ_ENABLED_CACHE;
    public static volatile boolean QUANTIFIED_INTEGRATION_ENABLED_CACHE;

    public static void bakeConfig() {
        AFFECTED_ENTITIES_CACHE = new ArrayList<>(COMMON.affectedEntities.get());
        Set<EntityType<?>> types = new HashSet<>();
        for (String id : AFFECTED_ENTITIES_CACHE) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            EntityType<?> type = rl != null ? ForgeRegistries.ENTITY_TYPES.getValue(rl) : null;
            if (type != null) types.add(type);
        }
        AFFECTED_ENTITY_TYPES_CACHE = types;
        PLAY_DEAD_ENTITIES_CACHE = new ArrayList<>(COMMON.playDeadEntities.get());

        List<BypassDefinition> bypasses = new ArrayList<>();
        for (String entry : COMMON.bypassedEntities.get()) {
            if (!entry.trim().startsWith("{")) {
                bypasses.add(new BypassDefinition(entry, null));
                continue;
            }
            try {
                bypasses.add(new BypassDefinition(null, TagParser.m_129359_(entry.trim())));
            } catch (Exception e) {
                FearofSoundMod.LOGGER.warn("[FearOfSound] Bad bypass NBT '{}': {}", entry, e.getMessage());
            }
        }
        BYPASSED_ENTITIES_CACHE = bypasses;

        Map<SoundEvent, SoundConfig> sounds = new HashMap<>();
        for (String entry : COMMON.sounds.get()) {
            String[] parts = entry.split(";");
            try {
                ResourceLocation rl = ResourceLocation.m_135820_(parts[0].trim());
                SoundEvent sound = rl != null ? ForgeRegistries.SOUND_EVENTS.getValue(rl) : null;
                // Sounds of mods that are not loaded are skipped.
                if (sound != null) sounds.put(sound, new SoundConfig(Integer.parseInt(parts[1].trim()), Double.parseDouble(parts[2].trim())));
            } catch (RuntimeException e) {
                FearofSoundMod.LOGGER.warn("[FearOfSound] Bad sound entry '{}' (need sound_id;range;weight)", entry);
            }
        }
        SOUND_CONFIGS_CACHE = sounds;

        MAX_SOUNDS_TRACKED_CACHE = COMMON.maxSoundsTracked.get();
        MERGE_RADIUS_BLOCKS_CACHE = COMMON.mergeRadius.get();
        SPATIAL_GRID_SIZE_CACHE = COMMON.spatialGridSize.get();
        RAYCAST_CACHE_TTL_TICKS_CACHE = COMMON.raycastCacheTtlTicks.get();
        RAYCAST_CACHE_MAX_ENTRIES_CACHE = COMMON.raycastCacheMaxEntries.get();
        PANIC_MIN_TICKS_CACHE = COMMON.panicMinTicks.get();
        PANIC_MAX_TICKS_CACHE = COMMON.panicMaxTicks.get();
        WOOL_BLOCK_RANGE_REDUCTION_CACHE = COMMON.woolBlockRangeReduction.get();
        WOOL_BLOCK_WEIGHT_REDUCTION_CACHE = COMMON.woolBlockWeightReduction.get();
        THIN_BLOCK_RANGE_REDUCTION_CACHE = COMMON.thinBlockRangeReduction.get();
        THIN_BLOCK_WEIGHT_REDUCTION_CACHE = COMMON.thinBlockWeightReduction.get();
        NON_SOLID_BLOCK_RANGE_REDUCTION_CACHE = COMMON.nonSolidBlockRangeReduction.get();
        NON_SOLID_BLOCK_WEIGHT_REDUCTION_CACHE = COMMON.nonSolidBlockWeightReduction.get();
        SOLID_BLOCK_RANGE_REDUCTION_CACHE = COMMON.solidBlockRangeReduction.get();
        SOLID_BLOCK_WEIGHT_REDUCTION_CACHE = COMMON.solidBlockWeightReduction.get();
        CUSTOM_WOOL_BLOCKS_CACHE = new ArrayList<>(COMMON.customWoolBlocks.get());
        CUSTOM_THIN_BLOCKS_CACHE = new ArrayList<>(COMMON.customThinBlocks.get());
        CUSTOM_NON_SOLID_BLOCKS_CACHE = new ArrayList<>(COMMON.customNonSolidBlocks.get());
        CUSTOM_SOLID_BLOCKS_CACHE = new ArrayList<>(COMMON.customSolidBlocks.get());
        LOS_RANGE_CACHE = COMMON.losRange.get();
        LOS_COOLDOWN_CACHE = COMMON.losCooldown.get();
        LOS_CHECK_INTERVAL_TICKS_CACHE = COMMON.losCheckIntervalTicks.get();
        LOS_PER_TICK_CAP_CACHE = COMMON.losPerTickCap.get();
        LOS_SCAN_RANGE_CAP_CACHE = COMMON.losScanRangeCap.get();
        TACZ_ENABLED_CACHE = COMMON.taczEnabled.get();
        QUANTIFIED_INTEGRATION_ENABLED_CACHE = COMMON.quantifiedIntegrationEnabled.get();

        AdvancedFearOverrideRegistry.rebuild(COMMON.fearofsoundadvance.get());
    }
}
