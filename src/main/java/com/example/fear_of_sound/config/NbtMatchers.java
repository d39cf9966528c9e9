package com.example.fear_of_sound.config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class NbtMatchers {
    private NbtMatchers() {}

    /**
     * Returns true if mobNbt contains at least all key-values from matcherNbt (partial matching).
     * For numeric types, exact equality is checked. Lists must be exactly equal.
     * For compounds, subset check recursively.
     */
    public static boolean partialMatch(CompoundTag mobNbt, CompoundTag matcherNbt) {
        // A null on either side is a non-match.
        if (mobNbt == null || matcherNbt == null) return false;
        // An empty matcher has no keys and so matches any mob.
        for (String key : matcherNbt.m_128431_()) {
            if (!mobNbt.m_128425_(key, matcherNbt.m_128435_(key))) return false;
            byte type = matcherNbt.m_128435_(key);
            switch (type) {
                case 3: // INT
                case 4: // LONG
                case 1: // BYTE
                case 2: // SHORT
                case 5: // FLOAT
                case 6: // DOUBLE
                case 8: // STRING
                case 7: { // BYTE_ARRAY etc. fallback equality
                    // raw tag equality
                    if (!mobNbt.m_128423_(key).equals(matcherNbt.m_128423_(key))) return false;
                    break;
                }
                case 10: { // COMPOUND
                    CompoundTag sub = mobNbt.m_128469_(key);
                    // Compounds recurse, so nested matchers also match as a subset.
                    if (!partialMatch(sub, matcherNbt.m_128469_(key))) return false;
                    break;
                }
                case 9: { // LIST
                    ListTag mlist = (ListTag) matcherNbt.m_128423_(key);
                    ListTag list = (ListTag) mobNbt.m_128423_(key);
                    // Lists are compared whole, so length and order must match exactly.
                    if (!list.equals(mlist)) return false;
                    break;
                }
                default:
                    if (!mobNbt.m_128423_(key).equals(matcherNbt.m_128423_(key))) return false;
            }
        }
        return true;
    }
}
