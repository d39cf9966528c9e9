// Stand-in for SoundAttract's stealth detection: a mob sees a player far off in a clear line of sight,
// and only senses one close by through blocks.
package com.example.soundattract.event;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class StealthDetectionEvents {
    private static final double SIGHT_RANGE = 16.0;
    private static final double SENSE_RANGE = 4.0;

    public static boolean canMobDetectPlayer(Mob mob, Player player) {
        double range = getRealisticStealthDetectionRange(player, mob, mob.m_9236_());
        return mob.m_146892_().m_82557_(player.m_146892_()) <= range * range;
    }

    public static double getRealisticStealthDetectionRange(Player player, Mob mob, Level level) {
        ClipContext ray = new ClipContext(mob.m_146892_(), player.m_146892_(), ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mob);
        return level.m_45547_(ray).m_6662_() == HitResult.Type.MISS ? SIGHT_RANGE : SENSE_RANGE;
    }
}
