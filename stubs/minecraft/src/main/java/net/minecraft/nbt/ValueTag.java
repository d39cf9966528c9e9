// Stand-in for Minecraft's number, string and array tags (ByteTag ... DoubleTag, StringTag, the array tags):
// one class holding the value under its type id; arrays are held as lists so that equal arrays are equal.
package net.minecraft.nbt;

public record ValueTag(byte id, Object value) implements Tag {
    @Override
    public byte getId() {
        return id;
    }

    @Override
    public String toString() {
        return value instanceof String s ? '"' + s + '"' : String.valueOf(value);
    }
}
