// Stand-in for Minecraft's GoalSelector: stops goals that can't continue, starts those that can be used
// when no running goal of the same or a better priority holds their controls, then ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
    }

    public Set<WrappedGoal> m_148105_() {
        return goals;
    }

    public void tick() {
        for (WrappedGoal w : goals) {
            if (w.isRunning() && !w.m_26015_().m_8045_()) w.stop();
        }
        for (WrappedGoal w : goals.stream().sorted(Comparator.comparingInt(g -> g.priority)).toList()) {
            if (w.isRunning() || goals.stream().anyMatch(o -> o.isRunning() && o.priority <= w.priority && shareFlags(o, w))) continue;
            if (w.m_26015_().m_8036_()) {
                goals.stream().filter(o -> o.isRunning() && shareFlags(o, w)).forEach(WrappedGoal::stop);
                w.start();
            }
        }
        for (WrappedGoal w : goals) {
            if (w.isRunning()) w.m_26015_().m_8037_();
        }
    }

    private static boolean shareFlags(WrappedGoal a, WrappedGoal b) {
        return !Collections.disjoint(a.m_26015_().getFlags(), b.m_26015_().getFlags());
    }
}
