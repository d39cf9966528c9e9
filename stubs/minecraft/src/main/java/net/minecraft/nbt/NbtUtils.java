// Stand-in for Minecraft's NbtUtils: the NBT comparison the mod calls.
package net.minecraft.nbt;

public class NbtUtils {
    /** Whether the first tag is contained in the second; with partial, each element of a list needs a match. */
    public static boolean m_129235_(Tag expected, Tag actual, boolean partial) {
        if (expected == null || expected == actual) return true;
        if (actual == null || expected.getId() != actual.getId()) return false;
        if (expected instanceof CompoundTag e) {
            CompoundTag a = (CompoundTag) actual;
            for (String key : e.m_128431_()) {
                if (!m_129235_(e.m_128423_(key), a.m_128423_(key), partial)) return false;
            }
            return true;
        }
        if (expected instanceof ListTag e && partial) {
            ListTag a = (ListTag) actual;
            if (e.isEmpty()) return a.isEmpty();
            return e.stream().allMatch(t -> a.stream().anyMatch(u -> m_129235_(t, u, true)));
        }
        return expected.equals(actual);
    }
}
