// Stand-in for Minecraft's LandRandomPos; also holds the sampling the other random-position helpers share.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    /** A point on the mob's level, up to the horizontal range away, within 90 degrees of straight away from the point. */
    public static Vec3 m_148521_(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 away = mob.m_20182_().m_82546_(awayFrom);
        return pick(mob, horizontal, 0, 0, away.f_82479_, away.f_82481_, Math.PI / 2);
    }

    /** A random point within the ranges, its direction at most maxAngle from (dx, dz); null in a solid block. */
    static Vec3 pick(PathfinderMob mob, int horizontal, int vertical, int yOffset, double dx, double dz, double maxAngle) {
        RandomSource random = mob.m_217043_();
        double angle = Math.atan2(dz, dx) + (2 * random.m_188500_() - 1) * maxAngle;
        double distance = 1 + random.m_188500_() * (horizontal - 1);
        int dy = vertical > 0 ? random.m_188503_(2 * vertical + 1) - vertical + yOffset : 0;
        Vec3 pos = mob.m_20182_().m_82520_(Math.cos(angle) * distance, dy, Math.sin(angle) * distance);
        return mob.m_9236_().m_8055_(BlockPos.m_274446_(pos)).m_280296_() ? null : pos;
    }
}
