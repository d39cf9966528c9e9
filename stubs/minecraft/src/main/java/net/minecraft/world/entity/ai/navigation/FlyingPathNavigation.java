// Stand-in for Minecraft's FlyingPathNavigation: moves in all three directions.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob) {
        super(mob);
    }

    @Override
    protected boolean movesFreely() {
        return true;
    }
}
