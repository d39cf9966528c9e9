// Stand-in for Minecraft's NBT Tag: every tag has its type id (1 byte ... 6 double, 8 string, 9 list, 10 compound).
package net.minecraft.nbt;

public interface Tag {
    byte getId();
}
