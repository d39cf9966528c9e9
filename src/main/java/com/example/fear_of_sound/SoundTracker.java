/*
 * Keeps a tick-based registry of recent sounds so mobs can pick one to react to. addSound records
 * a configured sound. It either merges the sound into a nearby record of the same sound id in the
 * same dimension, or appends it to a list and a grid-cell index, then evicts the lowest-weight
 * record once past the size cap; tick ages every record and drops expired ones. findNearestSound
 * and pruneIrrelevantSounds look up records near a position. They shrink each record's range and
 * weight by walking the blocks between sound and mob through applyBlockMuffling, whose results are
 * cached either through the Quantified compat layer or in a local access-ordered map aged by the
 * shared tick counter. The record list and the grid index are shared static state kept in step:
 * each removal from the list is paired with indexRemove.
 */
package com.example.fear_of_sound;

import com.example.fear_of_sound.config.FearofSoundConfig;
import com.example.fear_of_sound.quantified.QuantifiedCacheCompat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundTracker {

    /**
     * Identifies one grid cell within one dimension; equality needs all three cell coordinates and
     * the dimension string to match, so equal coordinates in different dimensions stay separate
     * cells.
     */
    private static class CellKey {
        public final String dimension;
        public final int cx, cy, cz;
        public CellKey(String dimension, int cx, int cy, int cz) {
            this.dimension = dimension;
            this.cx = cx;
            this.cy = cy;
            this.cz = cz;
        }
        @Override 
        public boolean equals(Object o) {
            if (o instanceof CellKey other) {
                return cx == other.cx && cy == other.cy && cz == other.cz && dimension.equals(other.dimension);
            }
            return false;
        }
        @Override 
        public int hashCode() {
            return dimension.hashCode() * 31 * 31 * 31 + (cx * 73856093) ^ (cy * 19349663) ^ (cz * 83492791);
        }
    }

    /**
     * One tracked sound; ticksRemaining is its only mutable field, raised by merges and lowered by
     * tick. A null sound is identified by the id fear_of_sound:voicechat wherever ids are compared
     * or cached.
     */
    public static class SoundRecord {
        public final SoundEvent sound;
        public final BlockPos pos;
        public int ticksRemaining;
        public final String dimensionKey;
        public final double range;
        public final double weight;

        public SoundRecord(SoundEvent sound, BlockPos pos, int lifetime,
                           String dimensionKey, double range, double weight) {
            this.sound = sound;
            this.pos = pos;
            this.ticksRemaining = lifetime;
            this.dimensionKey = dimensionKey;
            this.range = range;
            this.weight = weight;
        }
    }

    /**
     * Counts tick() calls; the local raycast cache stamps entries with it to judge their age in
     * ticks.
     */
    private static int CURRENT_TICK = 0;
    private static final List<SoundRecord> RECENT_SOUNDS = new ArrayList<>();
    private static final Map<CellKey, List<SoundRecord>> SPATIAL_INDEX = new HashMap<>();
    /**
     * Largest rounded-up range ever added; it only grows, even after records expire, and sets how
     * many cells findNearestSound searches.
     */
    private static int MAX_RANGE_SEEN = 0;
    /**
     * Tag keys built from config entries, keyed by the text after '#', so each tag name is turned
     * into a TagKey once.
     */
    private static final ConcurrentHashMap<String, TagKey<Block>> TAG_KEY_CACHE = new ConcurrentHashMap<>();

    /**
     * Sounds absent from the config cache are ignored; the others use their configured range and
     * weight with the shared lifetime from the common config.
     */
    public static synchronized void addSound(SoundEvent sound, BlockPos pos, String dimensionKey) {
        // Skip sounds not explicitly configured
        FearofSoundConfig.SoundConfig config = FearofSoundConfig.SOUND_CONFIGS_CACHE.get(sound);
        if (config == null) return;

        int lifetime = FearofSoundConfig.COMMON.soundLifetimeTicks.get();
        addSound(sound, pos, dimensionKey, config.range, config.weight, lifetime);
    }

    public static synchronized void addSound(SoundEvent sound, BlockPos pos, String dimensionKey, double range, double weight, int lifetime) {
        // A null sound gets the fallback id, so it merges only with other null-sound records.
        String soundId = sound != null ? String.valueOf(ForgeRegistries.SOUND_EVENTS.getKey(sound)) : "fear_of_sound:voicechat";
        // Merge check using spatial index to avoid O(N)
        List<SoundRecord> candidates = getCandidatesAround(pos, dimensionKey, 1);
        // Only records in the cells next to pos are checked, so a merge is found within the merge
        // radius only while that radius does not exceed the grid size.
        for (SoundRecord r : candidates) {
            ResourceLocation rId = r.sound != null ? ForgeRegistries.SOUND_EVENTS.getKey(r.sound) : null;
            String rSoundId = rId != null ? rId.toString() : "fear_of_sound:voicechat";
            if (r.dimensionKey.equals(dimensionKey) && rSoundId.equals(soundId)) {
                int mergeRadius = FearofSoundConfig.MERGE_RADIUS_BLOCKS_CACHE;
                int mergeRadiusSqr = mergeRadius * mergeRadius;
                // Merging keeps the older record's position, range and weight and only extends its
                // life, e.g. ticksRemaining 20 with lifetime 100 becomes 100, while 150 stays 150.
                if (r.pos.m_123331_(pos) <= mergeRadiusSqr) {
                    r.ticksRemaining = Math.max(r.ticksRemaining, lifetime);
                    return;
                }
            }
        }
    
        SoundRecord rec = new SoundRecord(sound, pos, lifetime, dimensionKey, range, weight);
        RECENT_SOUNDS.add(rec);
        indexAdd(rec);
        // Updated before eviction, so the new range counts even when the new record is the one
        // evicted.
        MAX_RANGE_SEEN = Math.max(MAX_RANGE_SEEN, (int)Math.ceil(range));
        // Passing the cap by one triggers a full scan that removes the first record with the
        // smallest weight; later records with an equal weight are kept because only a strictly
        // smaller weight replaces the choice.
        if (RECENT_SOUNDS.size() > FearofSoundConfig.MAX_SOUNDS_TRACKED_CACHE) {
            // Find sound with lowest weight to remove
            SoundRecord toRemove = null;
            double best = Double.MAX_VALUE;
            for (SoundRecord r : RECENT_SOUNDS) {
                if (r.weight < best) { best = r.weight; toRemove = r; }
            }
            if (toRemove != null) {
                RECENT_SOUNDS.remove(toRemove);
                indexRemove(toRemove);
            }
        }
    }

    /**
     * Each call ages every record by one; a record added with lifetime 3 is removed on the third
     * call after it was added, from both the list and the index.
     */
    public static synchronized void tick() {
        CURRENT_TICK++;
        Iterator<SoundRecord> iter = RECENT_SOUNDS.iterator();
        while (iter.hasNext()) {
            SoundRecord r = iter.next();
            r.ticksRemaining--;
            if (r.ticksRemaining <= 0) {
                iter.remove();
                indexRemove(r);
            }
        }
    }
    /**
     * Local cache key; the caller passes keyId as soundId, so range and weight are part of
     * equality. Positions compare by value, so a mob that moves one block misses the cache.
     */
    private static class RaycastCacheKey {
        public final BlockPos mobPos;
        public final BlockPos soundPos;
        public final String soundId;
        public final String dimensionKey;
    
        public RaycastCacheKey(BlockPos mobPos, BlockPos soundPos, String soundId, String dimensionKey) {
            this.mobPos = mobPos;
            this.soundPos = soundPos;
            this.soundId = soundId;
            this.dimensionKey = dimensionKey;
        }
    
        @Override
        public boolean equals(Object o) {
            if (o instanceof RaycastCacheKey other) {
                return mobPos.equals(other.mobPos) &&
                       soundPos.equals(other.soundPos) &&
                       soundId.equals(other.soundId) &&
                       dimensionKey.equals(other.dimensionKey);
            }
            return false;
        }
    
        @Override
        public int hashCode() {
            return mobPos.hashCode() ^ soundPos.hashCode() ^ soundId.hashCode() ^ dimensionKey.hashCode();
        }
    }
    
    /**
     * Cached {range, weight} pair with the CURRENT_TICK at which it was computed; each hit returns
     * this same array object.
     */
    private static class RaycastCacheValue {
        public final double[] result;
        public final int tick;
    
        public RaycastCacheValue(double[] result, int tick) {
            this.result = result;
            this.tick = tick;
        }
    }
    /**
     * Access order is true, so get() moves an entry to the end and iteration starts at the least
     * recently used entry; the eviction loop in applyBlockMuffling depends on that.
     */
    private static final LinkedHashMap<RaycastCacheKey, RaycastCacheValue> RAYCAST_CACHE = new LinkedHashMap<>(128, 0.75f, true);
    /**
     * Raycasts from the sound position to the mob position, reducing range and weight for each
     * non-air block on the ray. The reduction depends on the block category, checked in this order:
     * wool, thin, non-solid, solid; the amounts come from the config.
     * Stops the ray when muffled range or weight drops to zero or below.
     * Results are cached, through Quantified when available, otherwise locally.
     *
     * @param level Level for block access
     * @param src Sound source position
     * @param dst Mob (listener) position
     * @param origRange Original sound range
     * @param origWeight Original sound weight
     * @param soundId Sound id used as part of the cache key
     * @return double[] containing {muffledRange, muffledWeight}
     */
    public static double[] applyBlockMuffling(Level level, BlockPos src, BlockPos dst, double origRange, double origWeight, String soundId) {
    // The dimension id is part of both cache keys, so identical coordinates in different
    // dimensions are cached apart.
    String dimKey = level.m_46472_().m_135782_().toString();
    // Range and weight join the sound id in the cache keys, so records of one sound at one spot
    // with a different range or weight don't share a result.
    String keyId = soundId + "|" + origRange + "|" + origWeight;
    int ttlTicks = FearofSoundConfig.RAYCAST_CACHE_TTL_TICKS_CACHE;
    int maxEntries = FearofSoundConfig.RAYCAST_CACHE_MAX_ENTRIES_CACHE;
    // Prefer Quantified caching if available
    if (ttlTicks > 0 && maxEntries > 0 && FearofSoundConfig.QUANTIFIED_INTEGRATION_ENABLED_CACHE && QuantifiedCacheCompat.isUsable()) {
        // Ticks become a Duration at 50 ms per tick, e.g. a TTL of 40 ticks gives 2000 ms.
        Duration ttl = Duration.ofMillis(Math.max(1L, ttlTicks) * 50L);
        // Fields are joined with '|' and coordinates with ',', e.g. dim|id|8.0|1.0|0,64,0|3,65,0
        // for range 8.0 and weight 1.0 from (0,64,0) to (3,65,0).
        String key = dimKey + "|" + keyId + "|" + src.m_123341_() + "," + src.m_123342_() + "," + src.m_123343_() + "|" + dst.m_123341_() + "," + dst.m_123342_() + "," + dst.m_123343_();
        // The compat layer gets a supplier rather than a result, so the block walk runs inside it
        // as that cache decides; the local map is not touched on this path.
        return QuantifiedCacheCompat.getCached(
            "fear_of_sound_raycast",
            key,
            () -> computeBlockMuffling(level, src, dst, origRange, origWeight),
            ttl,
            maxEntries,
            false
        );
    }
    // Fallback to local cache
    RaycastCacheKey key = new RaycastCacheKey(dst, src, keyId, dimKey);
    // Lookup and store lock separately, so two threads may both compute the same ray; the later
    // put replaces the earlier entry.
    synchronized (RAYCAST_CACHE) {
        RaycastCacheValue cached = RAYCAST_CACHE.get(key);
        // An entry stays fresh while its age is at most the TTL, e.g. stored at tick 100 with TTL
        // 20 it is served through tick 120.
        if (cached != null && (CURRENT_TICK - cached.tick) <= FearofSoundConfig.RAYCAST_CACHE_TTL_TICKS_CACHE) {
            return cached.result;
        }
    }
    double[] result = computeBlockMuffling(level, src, dst, origRange, origWeight);
    synchronized (RAYCAST_CACHE) {
        RAYCAST_CACHE.put(key, new RaycastCacheValue(result, CURRENT_TICK));
        // With a limit of zero or less, the entry just added is evicted at once, so nothing stays
        // cached.
        while (RAYCAST_CACHE.size() > FearofSoundConfig.RAYCAST_CACHE_MAX_ENTRIES_CACHE) {
            // The first entry in access order is the stalest, so each pass drops one until the
            // size is back within the limit.
            var it = RAYCAST_CACHE.entrySet().iterator();
            if (it.hasNext()) {
                it.next();
                it.remove();
            } else {
                break;
            }
        }
    }
    return result;
}
    // Helper: compute muffling (raycast)
    private static double[] computeBlockMuffling(Level level, BlockPos src, BlockPos dst, double origRange, double origWeight) {
        // Each non-air cell on the line, including the source cell and the mob's own cell,
        // subtracts the reductions of one category.
        double range = origRange;
        double weight = origWeight;
        int x0 = src.m_123341_(), y0 = src.m_123342_(), z0 = src.m_123343_();
        int x1 = dst.m_123341_(), y1 = dst.m_123342_(), z1 = dst.m_123343_();
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0), dz = Math.abs(z1 - z0);
        // Integer.compare gives -1, 0 or 1 as each axis's step direction.
        int sx = Integer.compare(x1, x0), sy = Integer.compare(y1, y0), sz = Integer.compare(z1, z0);
        int n = 1 + dx + dy + dz;
        int x = x0, y = y0, z = z0;
        // Starting each error term at m/2 centres the stepping, so an axis with half the longest
        // delta steps near the middle of the walk.
        int m = Math.max(dx, Math.max(dy, dz)), ex = m / 2, ey = m / 2, ez = m / 2;
        // Walks the grid cells from src to dst, counting both end blocks: each axis steps when its
        // own error term passes the longest axis m, so every axis arrives after m steps. n = 1 + dx + dy + dz
        // caps the iterations, e.g. (0,0,0) to (3,1,0) gives at most 5, and the walk stops once the
        // destination is reached.
        for (int i = 0; i < n && range > 0 && weight > 0; ++i) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();
            // Air costs nothing. Only the first matching category applies, in the order wool,
            // thin, non-solid, solid; the last two fall back to opposite results of the same state
            // test, so every non-air block is reduced by some category.
            if (!state.m_60795_()) {
                if (isCustomWool(state, block)) {
                    range -= FearofSoundConfig.WOOL_BLOCK_RANGE_REDUCTION_CACHE;
                    weight -= FearofSoundConfig.WOOL_BLOCK_WEIGHT_REDUCTION_CACHE;
                } else if (isCustomThin(state, block)) {
                    range -= FearofSoundConfig.THIN_BLOCK_RANGE_REDUCTION_CACHE;
                    weight -= FearofSoundConfig.THIN_BLOCK_WEIGHT_REDUCTION_CACHE;
                } else if (isCustomNonSolid(state, block)) {
                    range -= FearofSoundConfig.NON_SOLID_BLOCK_RANGE_REDUCTION_CACHE;
                    weight -= FearofSoundConfig.NON_SOLID_BLOCK_WEIGHT_REDUCTION_CACHE;
                } else if (isCustomSolid(state, block)) {
                    range -= FearofSoundConfig.SOLID_BLOCK_RANGE_REDUCTION_CACHE;
                    weight -= FearofSoundConfig.SOLID_BLOCK_WEIGHT_REDUCTION_CACHE;
                }
            }
            // Checking arrival before stepping lets the destination block count, and when src
            // equals dst the walk stops after one block.
            if (x == x1 && y == y1 && z == z1) break;
            ex += dx; ey += dy; ez += dz;
            if (ex >= m) { ex -= m; x += sx; }
            if (ey >= m) { ey -= m; y += sy; }
            if (ez >= m) { ez -= m; z += sz; }
        }
        // The last block can push values below zero, e.g. range 2 through a block costing 5 gives
        // -3, which is returned as 0.
        if (range < 0) range = 0;
        if (weight < 0) weight = 0;
        return new double[]{range, weight};
    }

    /**
     * Entries starting with '#' are tag names tested against the state's tags; other entries must
     * equal the block's full registry id string. Null or empty entries are skipped, and a block
     * with no registry id can match only through tags.
     */
    private static boolean isBlockInConfigList(BlockState state, Block block, List<String> configList) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        String idStr = id != null ? id.toString() : null;
        for (String entry : configList) {
            if (entry == null || entry.isEmpty()) continue;
            if (entry.charAt(0) == '#') {
                // Treat entry as a block tag like #minecraft:wool
                String tagName = entry.substring(1);
                // computeIfAbsent builds each TagKey once per tag name and reuses it across
                // threads.
                var tagKey = TAG_KEY_CACHE.computeIfAbsent(tagName, t -> TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(t)));
                if (state.m_204336_(tagKey)) return true;
            } else {
                if (idStr != null && entry.equals(idStr)) return true;
            }
        }
        return false;
    }

    /**
     * The tag test runs only when the config list has no match.
     */
    private static boolean isCustomWool(BlockState state, Block block) {
        return isBlockInConfigList(state, block, FearofSoundConfig.CUSTOM_WOOL_BLOCKS_CACHE)
            || state.m_204336_(BlockTags.f_13089_);
    }


    private static boolean isCustomSolid(BlockState state, Block block) {
        return isBlockInConfigList(state, block, FearofSoundConfig.CUSTOM_SOLID_BLOCKS_CACHE)
            || state.m_280296_();
    }

    /**
     * For any state, either this method or isCustomSolid returns true, because they fall back to
     * opposite results of the same state test.
     */
    private static boolean isCustomNonSolid(BlockState state, Block block) {
        return isBlockInConfigList(state, block, FearofSoundConfig.CUSTOM_NON_SOLID_BLOCKS_CACHE)
            || !state.m_280296_();
    }

    /**
     * Besides the config list, this matches substrings of the registry path and ignores the
     * namespace, so any path containing e.g. door counts, including trapdoors.
     */
    private static boolean isCustomThin(BlockState state, Block block) {
        if (isBlockInConfigList(state, block, FearofSoundConfig.CUSTOM_THIN_BLOCKS_CACHE)) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        if (id == null) return false;
        String path = id.m_135815_();
        return path.contains("pane") || path.contains("iron_bars") || path.contains("painting") ||
               // Hardcoded thin block categories
               path.contains("fence") || path.contains("trapdoor") || path.contains("door") ||
               path.contains("ladder") || path.contains("scaffolding") || path.contains("rail");
    }
    /**
     * floorDiv rounds negative positions down, e.g. with grid size 16, x = -1 is cell -1 and x =
     * 15 is cell 0. The grid size is read on every call, so indexRemove finds a record only while
     * the size still matches the one used when the record was added.
     */
    private static CellKey cellKey(BlockPos pos, String dimensionKey) {
        int gs = Math.max(1, FearofSoundConfig.SPATIAL_GRID_SIZE_CACHE);
        int cx = Math.floorDiv(pos.m_123341_(), gs);
        int cy = Math.floorDiv(pos.m_123342_(), gs);
        int cz = Math.floorDiv(pos.m_123343_(), gs);
        return new CellKey(dimensionKey, cx, cy, cz);
    }
    
    private static synchronized void indexAdd(SoundRecord r) {
        CellKey key = cellKey(r.pos, r.dimensionKey);
        SPATIAL_INDEX.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
    }
    
    private static synchronized void indexRemove(SoundRecord r) {
        CellKey key = cellKey(r.pos, r.dimensionKey);
        List<SoundRecord> list = SPATIAL_INDEX.get(key);
        if (list != null) {
            // SoundRecord does not override equals, so this removes that exact record object.
            list.remove(r);
            // Empty cells are dropped, so the map holds only cells that have records.
            if (list.isEmpty()) SPATIAL_INDEX.remove(key);
        }
    }
    
    /**
     * Collects every record in the cube of (2r+1)^3 cells around pos, e.g. 27 cells for r = 1,
     * without filtering by distance; callers still check ranges and dimension.
     */
    private static List<SoundRecord> getCandidatesAround(BlockPos pos, String dimensionKey, int radiusCells) {
        List<SoundRecord> out = new ArrayList<>();
        int gs = Math.max(1, FearofSoundConfig.SPATIAL_GRID_SIZE_CACHE);
        int cx = Math.floorDiv(pos.m_123341_(), gs);
        int cy = Math.floorDiv(pos.m_123342_(), gs);
        int cz = Math.floorDiv(pos.m_123343_(), gs);
        for (int dx = -radiusCells; dx <= radiusCells; dx++) {
            for (int dy = -radiusCells; dy <= radiusCells; dy++) {
                for (int dz = -radiusCells; dz <= radiusCells; dz++) {
                    List<SoundRecord> list = SPATIAL_INDEX.get(new CellKey(dimensionKey, cx + dx, cy + dy, cz + dz));
                    if (list != null) out.addAll(list);
                }
            }
        }
        return out;
    }

/**
 * Drops records within five ticks of expiry that no mob in the box can still hear after muffling.
 * A mob counts only when it is inside both the unmuffled range and the muffled range, and the box
 * query is padded one block beyond the range.
 */
public static void pruneIrrelevantSounds(Level level) {
    if (RECENT_SOUNDS.isEmpty()) return;

    Iterator<SoundRecord> iter = RECENT_SOUNDS.iterator();
    while (iter.hasNext()) {
        SoundRecord sound = iter.next();

        // Only prune sounds that are close to expiring
        if (sound.ticksRemaining > 5) continue;

        // A negative range is clamped to zero before sizing the box and squaring.
        double baseRange = Math.max(0, sound.range);
        AABB nearbyBox = new AABB(sound.pos).m_82400_(baseRange + 1.0);
        List<Mob> mobs = level.m_45976_(Mob.class, nearbyBox);

        boolean inRange = false;
        for (Mob mob : mobs) {
            if (!mob.m_6084_()) continue;
            BlockPos mobPos = mob.m_20183_();
            ResourceLocation soundLoc = sound.sound != null ? ForgeRegistries.SOUND_EVENTS.getKey(sound.sound) : null;
            String soundId = soundLoc != null ? soundLoc.toString() : "fear_of_sound:voicechat";

            double baseRangeSqr = baseRange * baseRange;
            double baseDistSqr = mobPos.m_123331_(sound.pos);
            if (baseDistSqr > baseRangeSqr) continue;

            double[] muffled = applyBlockMuffling(level, sound.pos, mobPos, sound.range, sound.weight, soundId);
            double range = muffled[0];
            // The same distance is compared with the muffled range, so a mob at 6 blocks from a
            // sound cut from range 10 to 5 does not count (36 > 25).
            if (baseDistSqr <= range * range) {
                inRange = true;
                break;
            }
        }

        // Removal also unindexes the record, keeping the list and the grid in step.
        if (!inRange) {
            iter.remove();
            indexRemove(sound);
        }
    }
}

    /**
     * Finds the most relevant sound for a mob at the given position.
     * Applies block muffling via raycast, prefering higher weighted sounds if multiple are loud enough.
     */
    public static synchronized SoundRecord findNearestSound(Level level, BlockPos mobPos) {
        String dimensionKey = level.m_46472_().m_135782_().toString();

        SoundRecord bestSound = null;
        double closestDistSqr = Double.MAX_VALUE;
        // Starting at -Double.MAX_VALUE lets a record whose muffled weight fell to 0 still be
        // chosen.
        double highestWeight = -Double.MAX_VALUE;

        int gs = Math.max(1, FearofSoundConfig.SPATIAL_GRID_SIZE_CACHE);
        // The cell radius covers the largest range seen, rounded up and held between 1 and 8, e.g.
        // range 40 with grid 16 gives 3 cells; records more than 8 cells away are missed unless
        // the fallback below applies.
        int radiusCells = Math.max(1, Math.min(8, (MAX_RANGE_SEEN + gs - 1) / gs));
        List<SoundRecord> candidates = getCandidatesAround(mobPos, dimensionKey, radiusCells);
        // Only an empty neighbourhood switches to the full list, which may hold other dimensions,
        // so the dimension is checked again below.
        if (candidates.isEmpty()) {
            candidates = RECENT_SOUNDS; // fallback to avoid missing records if index misses
        }
        for (SoundRecord r : candidates) {
            if (!r.dimensionKey.equals(dimensionKey)) continue;

            double baseRange = r.range;
            double baseRangeSqr = baseRange * baseRange;
            double distSqr = mobPos.m_123331_(r.pos);

            // Records whose full range cannot reach the mob are skipped before the costlier block
            // walk.
            if (distSqr > baseRangeSqr) continue;

            // Apply muffling effects
            ResourceLocation soundLoc = r.sound != null ? ForgeRegistries.SOUND_EVENTS.getKey(r.sound) : null;
            String soundId = soundLoc != null ? soundLoc.toString() : "fear_of_sound:voicechat";
            double[] muffled = applyBlockMuffling(level, r.pos, mobPos, r.range, r.weight, soundId);
            double muffledRange = muffled[0];
            double muffledWeight = muffled[1];

            double rangeSqr = muffledRange * muffledRange;

            if (distSqr <= rangeSqr) {
                // A strictly higher muffled weight always wins. A weight that is not higher but
                // lies within 0.001 wins only if closer, e.g. after weight 2.0 at squared distance
                // 16, weight 1.9995 at 9 replaces it and becomes the new highest.
                if (muffledWeight > highestWeight ||
                    (Math.abs(muffledWeight - highestWeight) < 0.001 && distSqr < closestDistSqr)) {
                    // Prefer higher weighted sound; break ties with distance
                    highestWeight = muffledWeight;
                    closestDistSqr = distSqr;
                    bestSound = r;
                }
            }
        }

        if (bestSound != null) {
            FearofSoundMod.LOGGER.trace("[SoundTracker] Found best sound for mob at {}: {}", mobPos, bestSound);
        }

        return bestSound;
    }
}
