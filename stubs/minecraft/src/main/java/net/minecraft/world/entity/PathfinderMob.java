// Stand-in for Minecraft's PathfinderMob: every mob the stand-in summons is one.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<?> type, Level level) {
        super(type, level);
    }
}
