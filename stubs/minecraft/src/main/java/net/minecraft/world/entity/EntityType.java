// Stand-in for Minecraft's EntityType: the height, max health and way of moving of a kind of entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>(1.8f, 20, Movement.NONE);
    public final float height;
    public final float maxHealth;
    public final Movement movement;

    public EntityType(float height, float maxHealth, Movement movement) {
        this.height = height;
        this.maxHealth = maxHealth;
        this.movement = movement;
    }

    public PathfinderMob create(Level level) {
        return new PathfinderMob(this, level);
    }

    public enum Movement {
        NONE, LAND, FLY, SWIM
    }
}
