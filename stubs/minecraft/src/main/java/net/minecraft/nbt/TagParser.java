// Stand-in for Minecraft's TagParser: SNBT is read by adventure-nbt and turned into these tags.
package net.minecraft.nbt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;

public class TagParser {
    public static CompoundTag m_129359_(String snbt) {
        try {
            return (CompoundTag) convert(TagStringIO.get().asCompound(snbt));
        } catch (IOException e) {
            // Bad SNBT throws IllegalArgumentException here, whereas Minecraft's TagParser throws
            // CommandSyntaxException.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static Tag convert(BinaryTag tag) {
        byte id = tag.type().id();
        if (tag instanceof CompoundBinaryTag compound) {
            CompoundTag out = new CompoundTag();
            compound.keySet().forEach(key -> out.put(key, convert(compound.get(key))));
            return out;
        }
        if (tag instanceof ListBinaryTag list) {
            ListTag out = new ListTag();
            list.forEach(element -> out.add(convert(element)));
            return out;
        }
        if (tag instanceof NumberBinaryTag n) {
            Number value = switch (id) {
                case 1 -> n.byteValue();
                case 2 -> n.shortValue();
                case 3 -> n.intValue();
                case 4 -> n.longValue();
                case 5 -> n.floatValue();
                default -> n.doubleValue();
            };
            return new ValueTag(id, value);
        }
        if (tag instanceof StringBinaryTag s) {
            return new ValueTag(id, s.value());
        }
        List<Object> array = new ArrayList<>();
        ((Iterable<?>) tag).forEach(array::add);
        return new ValueTag(id, array);
    }
}
