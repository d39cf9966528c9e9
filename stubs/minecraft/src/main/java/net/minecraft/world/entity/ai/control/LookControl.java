// Stand-in for Minecraft's LookControl: turns the mob to the point at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24946_(double x, double y, double z) {
        mob.lookAt(new Vec3(x, y, z));
    }
}
