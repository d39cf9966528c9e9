package com.example.fear_of_sound.ai;

import com.example.fear_of_sound.SoundSystemFacade;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Holds the mob still while a sound reaches it: navigation is stopped, and the flags keep other goals
 * from moving or turning it.
 */
public class PlayDeadGoal extends Goal {
    protected final PathfinderMob mob;

    public PlayDeadGoal(PathfinderMob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Like FearGoal, no scan is made while the level's f_46443_ flag is set.
        if (mob.m_9236_().f_46443_) return false;
        return SoundSystemFacade.findNearestSoundFor(mob) != null;
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        mob.m_21573_().m_26573_();
    }
}
