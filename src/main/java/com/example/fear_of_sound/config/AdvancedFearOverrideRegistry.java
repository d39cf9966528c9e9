/*
 * Turns config lines of the form name;entities;conditions;sounds into rules and decides whether a
 * mob fears a given sound. rebuild clears and refills two static indexes, one keyed by entity type
 * and one for "*" rules, which shouldFear and hasAnyRuleFor then read. With no rules loaded, every
 * mob fears every sound. Rules combine as OR, so the first rule whose sound and conditions match
 * yields true. Answers go through an external time-limited cache only when no rule has NBT or
 * predicate conditions, because only then does the result depend solely on entity type and sound.
 */
package com.example.fear_of_sound.config;

import com.example.fear_of_sound.FearofSoundMod;
import com.example.fear_of_sound.quantified.QuantifiedCacheCompat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registry for advanced fear overrides: entity + NBT/Predicate + Sound.
 */
public final class AdvancedFearOverrideRegistry {
    private AdvancedFearOverrideRegistry() {}

    /**
     * A rule naming several types is added to each of their lists, so "minecraft:zombie,
     * minecraft:skeleton" puts the same rule under both keys.
     */
    private static final Map<EntityType<?>, List<AdvancedFearOverride>> BY_TYPE = new HashMap<>();
    /**
     * Rules whose entity section is exactly "*"; these are checked for every mob ahead of the
     * type-specific ones.
     */
    private static final List<AdvancedFearOverride> WILDCARD = new ArrayList<>();

    // Set if any dynamic condition (NBT matchers or predicates) exists anywhere
    private static volatile boolean HAS_DYNAMIC_CONDITIONS = false;

    /**
     * Resetting the flag as well lets a reload without conditional rules re-enable caching.
     */
    public static void clear() {
        BY_TYPE.clear();
        WILDCARD.clear();
        HAS_DYNAMIC_CONDITIONS = false;
    }

    /**
     * A null or empty list leaves the registry empty, so shouldFear then returns true for
     * everything. Null and blank lines are skipped without being counted. A null from parseLine or
     * a thrown exception counts as malformed.
     */
    public static void rebuild(List<? extends String> raw) {
        clear();
        if (raw == null || raw.isEmpty()) return;
        int ok = 0, bad = 0;
        for (String line : raw) {
            if (line == null) continue;
            String trimmed = line.trim();
            if (trimmed.isEmpty()) continue;
            try {
                AdvancedFearOverride rule = parseLine(trimmed);
                if (rule == null) { bad++; continue; }
                // detect dynamic conditions
                if ((rule.nbtMatchers != null && !rule.nbtMatchers.isEmpty()) ||
                    (rule.predicates != null && !rule.predicates.isEmpty())) {
                    // One conditional rule anywhere disables caching for all queries, since the
                    // cache key holds only entity type and sound.
                    HAS_DYNAMIC_CONDITIONS = true;
                }
                if (rule.entityWildcard) WILDCARD.add(rule);
                else {
                    for (EntityType<?> et : rule.entityTypes) {
                        BY_TYPE.computeIfAbsent(et, k -> new ArrayList<>()).add(rule);
                    }
                }
                ok++;
            } catch (Exception e) {
                bad++;
                FearofSoundMod.LOGGER.warn("[AdvancedFear] Failed to parse '{}': {}", trimmed, e.toString());
            }
        }
        // Nothing is logged when every line was blank.
        if (ok > 0 || bad > 0) FearofSoundMod.LOGGER.info("[AdvancedFear] Loaded {} advanced overrides ({} malformed).", ok, bad);
    }

    @Nullable
    private static AdvancedFearOverride parseLine(String line) {
        // The limit of 4 keeps any further ';' inside the sounds section. Trailing empty sections
        // are kept, so "a;*;;*" still gives four parts with empty conditions, while "a;*;*" gives
        // three and is rejected.
        String[] parts = line.split(";", 4); // name;entities;conditions;sounds
        if (parts.length != 4) {
            FearofSoundMod.LOGGER.warn("[AdvancedFear] Malformed entry (need 4 ';' sections): {}", line);
            return null;
        }
        String name = parts[0].trim();
        String entitiesPart = parts[1].trim();
        String conditionsPart = parts[2].trim();
        String soundsPart = parts[3].trim();

        // Only an exact "*" after trimming counts as a wildcard; "*" mixed with other ids goes
        // through per-token resolution.
        boolean entityWildcard = entitiesPart.equals("*");
        Set<EntityType<?>> entityTypes = new HashSet<>();
        if (!entityWildcard) {
            List<String> tokens = TopLevelCommaSplitter.split(entitiesPart);
            for (String t : tokens) {
                ResourceLocation rl = ResourceLocation.m_135820_(t.trim());
                // Bad or unknown ids are logged and skipped, so the rule survives as long as at
                // least one entity id resolves.
                if (rl == null) { FearofSoundMod.LOGGER.warn("[AdvancedFear] Invalid entity id '{}' in '{}'.", t, line); continue; }
                EntityType<?> et = ForgeRegistries.ENTITY_TYPES.getValue(rl);
                if (et == null) { FearofSoundMod.LOGGER.warn("[AdvancedFear] Unknown entity '{}' in '{}'.", rl, line); continue; }
                entityTypes.add(et);
            }
            if (entityTypes.isEmpty()) { FearofSoundMod.LOGGER.warn("[AdvancedFear] No valid entities; rule will be ignored: {}", line); return null; }
        }

        List<CompoundTag> nbtMatchers = new ArrayList<>();
        List<Predicate<Mob>> predicates = new ArrayList<>();
        // An empty section or "-" means no conditions, so the rule passes whenever its entity and
        // sound match.
        if (!conditionsPart.isEmpty() && !conditionsPart.equals("-")) {
            List<String> tokens = TopLevelCommaSplitter.split(conditionsPart);
            for (String token : tokens) {
                String t = token.trim();
                // Try parse simple predicate like key[op]value
                Predicate<Mob> pred = parseComparatorPredicate(t);
                if (pred != null) {
                    predicates.add(pred);
                    continue;
                }
                // Otherwise try SNBT
                try {
                    CompoundTag tag = TagParser.m_129359_(t);
                    nbtMatchers.add(tag);
                } catch (Exception e) {
                    FearofSoundMod.LOGGER.warn("[AdvancedFear] Bad condition token '{}' in '{}': {}", t, line, e.getMessage());
                }
            }
            // Conditions were written but none parsed, so the whole rule is rejected rather than
            // silently becoming unconditional.
            if (predicates.isEmpty() && nbtMatchers.isEmpty()) { FearofSoundMod.LOGGER.warn("[AdvancedFear] No valid conditions; rule will be ignored: {}", line); return null; }
        }

        boolean soundWildcard = soundsPart.equals("*");
        Set<ResourceLocation> soundIds = new HashSet<>();
        if (!soundWildcard) {
            List<String> tokens = TopLevelCommaSplitter.split(soundsPart);
            for (String t : tokens) {
                // Sound ids are only parsed, not looked up in a registry, so an id no sound uses
                // is kept and simply never matches.
                ResourceLocation rl = ResourceLocation.m_135820_(t.trim());
                if (rl == null) { FearofSoundMod.LOGGER.warn("[AdvancedFear] Invalid sound id '{}' in '{}'.", t, line); continue; }
                soundIds.add(rl);
            }
            if (soundIds.isEmpty()) { FearofSoundMod.LOGGER.warn("[AdvancedFear] No valid sounds; rule will be ignored: {}", line); return null; }
        }

        return new AdvancedFearOverride(name, entityTypes, entityWildcard, nbtMatchers, predicates, soundIds, soundWildcard);
    }

    /**
     * Parse simple comparator string: "health<=8", "health>=10", also supports e.g. "health_pct<=0.3" -> applies to current/max.
     */
    private static Predicate<Mob> parseComparatorPredicate(String t) {
        // Spaces are stripped first, so "health <= 8" parses the same as "health<=8".
        String s = t.replace(" ", "");
        // Two-character operators must be tried first: checking "<" first would split "health<=8"
        // into rhs "=8", which fails to parse as a number.
        String[] ops = {"<=", ">=", "<", ">"};
        String key = null, op = null, rhs = null;
        for (String candidate : ops) {
            int idx = s.indexOf(candidate);
            // idx > 0 demands a non-empty key, so "<=5" finds no operator and yields null.
            if (idx > 0) {
                key = s.substring(0, idx);
                op = candidate;
                rhs = s.substring(idx + candidate.length());
                break;
            }
        }
        // null here sends the token on to the SNBT attempt in parseLine.
        if (key == null || op == null || rhs == null) return null;
        try {
            // Keys are case-insensitive; any key other than these two falls through to return
            // null.
            if ("health".equalsIgnoreCase(key)) {
                double val = Double.parseDouble(rhs);
                switch (op) {
                    case "<=": return mob -> mob.m_21223_() <= val;
                    case ">=": return mob -> mob.m_21223_() >= val;
                    case "<":  return mob -> mob.m_21223_() <  val;
                    case ">":  return mob -> mob.m_21223_() >  val;
                }
            } else if ("health_pct".equalsIgnoreCase(key)) {
                // val is compared with the ratio m_21223_() / m_21233_(); with 5 and 20 that ratio
                // is 0.25, which passes both "<=0.30" and "<0.30".
                double val = Double.parseDouble(rhs); // 0..1
                // op is reassigned inside the search loop, so the lambda needs this effectively
                // final copy.
                String opCaptured = op;
                return mob -> {
                    float max = mob.m_21233_();
                    // A non-positive m_21233_() makes the condition fail instead of dividing by
                    // zero or giving a negative ratio.
                    if (max <= 0f) return false;
                    double pct = mob.m_21223_() / max;
                    switch (opCaptured) {
                        case "<=": return pct <= val;
                        case ">=": return pct >= val;
                        case "<":  return pct <  val;
                        case ">":  return pct >  val;
                    }
                    // The switch has no default branch, so Java needs a return after it even
                    // though the four operators cover every parsed case.
                    return false;
                };
            }
        } catch (NumberFormatException ignored) {}
        return null;
    }

    /**
     * The cache path is skipped when the registry is empty, since shouldFearUncached then returns
     * true straight away.
     */
    public static boolean shouldFear(Mob mob, @Nullable ResourceLocation soundId) {
        // Results can only be cached when they depend solely on entity type and sound
        if (!HAS_DYNAMIC_CONDITIONS && (!BY_TYPE.isEmpty() || !WILDCARD.isEmpty())) {
            // If the cache is not usable, control falls through to direct evaluation below.
            boolean canCache = QuantifiedCacheCompat.isUsable();
            if (canCache) {
                String typeId = String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()));
                String soundKey = soundId != null ? soundId.toString() : "*";
                // For example "minecraft:zombie|minecraft:block.bell.use"; a null sound uses "*"
                // as its key part.
                String key = typeId + "|" + soundKey;
                // On a miss the value comes from shouldFearUncached, with a 30-second duration and
                // a 2048 limit passed to the cache.
                Boolean cached = QuantifiedCacheCompat.getCached(
                    "fear_of_sound_should_fear",
                    key,
                    () -> shouldFearUncached(mob, soundId),
                    Duration.ofSeconds(30),
                    2048L,
                    false
                );
                return cached;
            }
        }
        return shouldFearUncached(mob, soundId);
    }

    private static boolean shouldFearUncached(Mob mob, @Nullable ResourceLocation soundId) {
        // Match type rules or wildcard
        if ((BY_TYPE.isEmpty() && WILDCARD.isEmpty())) return true;
        // The wildcard list is copied so that adding the type-specific rules never changes the
        // shared WILDCARD list.
        List<AdvancedFearOverride> rules = new ArrayList<>(WILDCARD);
        List<AdvancedFearOverride> specific = BY_TYPE.get(mob.m_6095_());
        if (specific != null) rules.addAll(specific);
        // A type with no rules of its own and no wildcard rules is left ungated.
        if (rules.isEmpty()) return true;

        // The mob's NBT is built at most once per call, and only when some rule reaches its NBT
        // stage; later rules reuse it.
        CompoundTag mobNbt = null; // lazy-compute when needed
        for (AdvancedFearOverride r : rules) {
            // Sound filter
            boolean soundMatches = r.soundWildcard || (soundId != null && r.soundIds.contains(soundId));
            if (!soundMatches) continue;

            // Conditions: if none defined, auto-pass
            boolean conditionsPass = true;
            if ((r.nbtMatchers != null && !r.nbtMatchers.isEmpty()) || (r.predicates != null && !r.predicates.isEmpty())) {
                boolean any = false;
                // Evaluate predicates first (cheap)
                if (r.predicates != null) {
                    for (Predicate<Mob> p : r.predicates) {
                        // Predicates run before NBT so a passing predicate avoids building the
                        // mob's NBT.
                        if (p.test(mob)) { any = true; break; }
                    }
                }
                // Then partial NBT if any
                if (!any && r.nbtMatchers != null && !r.nbtMatchers.isEmpty()) {
                    if (mobNbt == null) {
                        mobNbt = mob.m_20240_(new CompoundTag());
                    }
                    for (CompoundTag matcher : r.nbtMatchers) {
                        if (NbtMatchers.partialMatch(mobNbt, matcher)) { any = true; break; }
                    }
                }
                conditionsPass = any;
            }

            if (conditionsPass) {
                return true;
            }
        }
        // Reached when rules exist for this mob but none match: a zombie whose only rule lists
        // minecraft:block.bell.use returns false for every other sound.
        return false;
    }

    public static boolean hasAnyRuleFor(EntityType<?> type) {
        // With a null type, only wildcard rules count.
        if (type == null) return !WILDCARD.isEmpty();
        // Any wildcard rule applies to every type.
        if (!WILDCARD.isEmpty()) return true;
        return BY_TYPE.containsKey(type);
    }
}
