// Stand-in for Minecraft's PathNavigation: moves the mob in a straight line toward its target at its speed,
// on the ground (its height kept) unless a subclass moves freely; stuck when the next block is solid.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    /** Blocks per tick at speed 1. */
    private static final double BASE_SPEED = 0.2;
    protected final Mob mob;
    private Vec3 target;
    private double speed;
    private boolean stuck;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    protected boolean movesFreely() {
        return false;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        if (!m_7864_(BlockPos.m_274561_(x, y, z), 0).m_77403_()) return false;
        this.target = new Vec3(x, movesFreely() ? y : mob.m_20186_(), z);
        this.speed = speed;
        this.stuck = false;
        return true;
    }

    public Path m_7864_(BlockPos pos, int accuracy) {
        BlockPos end = movesFreely() ? pos : new BlockPos(pos.m_123341_(), mob.m_20183_().m_123342_(), pos.m_123343_());
        return new Path(end, !solid(end));
    }

    public boolean m_26571_() {
        return target == null;
    }

    public void m_26573_() {
        target = null;
        stuck = false;
    }

    public boolean m_26577_() {
        return stuck;
    }

    public void tick() {
        if (target == null) return;
        Vec3 pos = mob.m_20182_();
        Vec3 delta = target.m_82546_(pos);
        double step = BASE_SPEED * speed;
        Vec3 next = delta.length() <= step ? target : pos.m_82549_(delta.m_82541_().m_82490_(step));
        stuck = solid(BlockPos.m_274446_(next));
        if (stuck) return;
        mob.lookAt(next.m_82549_(delta).m_82520_(0, mob.m_20192_(), 0));
        mob.setPos(next.f_82479_, next.f_82480_, next.f_82481_);
        if (next == target) target = null;
    }

    private boolean solid(BlockPos pos) {
        return mob.m_9236_().m_8055_(pos).m_280296_();
    }
}
