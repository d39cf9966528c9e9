// Stand-in for TACZ's GunShootEvent: posted when a living entity shoots a gun.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class GunShootEvent extends Event {
    private final LivingEntity shooter;
    private final LogicalSide side;

    public GunShootEvent(LivingEntity shooter, LogicalSide side) {
        this.shooter = shooter;
        this.side = side;
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public LogicalSide getLogicalSide() {
        return side;
    }
}
