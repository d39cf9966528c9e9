/*
 * Holds one parsed fear-override rule: the entity types it covers, the conditions a mob must meet
 * and the sound ids it reacts to. AdvancedFearOverrideRegistry builds instances from config lines
 * and reads each field when matching. When entityWildcard or soundWildcard is true, the parser
 * leaves the matching set empty and matching never consults it.
 */
package com.example.fear_of_sound.config;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class AdvancedFearOverride {
    public final String name;
    public final Set<EntityType<?>> entityTypes;
    public final boolean entityWildcard;
    /**
     * Matchers and predicates form a single OR list; when both are empty, the rule passes for any
     * mob whose type and sound it covers.
     */
    public final List<CompoundTag> nbtMatchers; // partial NBT matching
    public final List<Predicate<Mob>> predicates; // simple predicates like health<=12
    public final Set<ResourceLocation> soundIds;
    public final boolean soundWildcard;

    public AdvancedFearOverride(String name,
                                Set<EntityType<?>> entityTypes,
                                boolean entityWildcard,
                                List<CompoundTag> nbtMatchers,
                                List<Predicate<Mob>> predicates,
                                Set<ResourceLocation> soundIds,
                                boolean soundWildcard) {
        this.name = name;
        this.entityTypes = entityTypes;
        this.entityWildcard = entityWildcard;
        this.nbtMatchers = nbtMatchers;
        this.predicates = predicates;
        this.soundIds = soundIds;
        this.soundWildcard = soundWildcard;
    }
}
