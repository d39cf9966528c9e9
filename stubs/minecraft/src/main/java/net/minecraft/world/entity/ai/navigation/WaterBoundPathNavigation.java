// Stand-in for Minecraft's WaterBoundPathNavigation: swims in all three directions.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class WaterBoundPathNavigation extends PathNavigation {
    public WaterBoundPathNavigation(Mob mob) {
        super(mob);
    }

    @Override
    protected boolean movesFreely() {
        return true;
    }
}
