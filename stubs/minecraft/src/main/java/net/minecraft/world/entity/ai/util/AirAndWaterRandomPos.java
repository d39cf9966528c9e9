// Stand-in for Minecraft's AirAndWaterRandomPos: a random point in air or water, roughly along (dx, dz).
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AirAndWaterRandomPos {
    public static Vec3 m_148357_(PathfinderMob mob, int horizontal, int vertical, int yOffset, double dx, double dz, double maxAngle) {
        return LandRandomPos.pick(mob, horizontal, vertical, yOffset, dx, dz, maxAngle);
    }
}
