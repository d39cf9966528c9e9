// Stand-in for Minecraft's LivingEntity: health, a random source and who last hurt it.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ValueTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    /**
     * Seeded from creation order, so it repeats, unlike Minecraft's unseeded source.
     */
    private final RandomSource random = new RandomSource(serial);
    private float health;
    public LivingEntity lastHurtByMob;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = type.maxHealth;
    }

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        return m_6095_().maxHealth;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag).put("Health", new ValueTag((byte) 5, health));
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.m_128425_("Health", 99)) health = number(tag.m_128423_("Health")).floatValue();
    }
}
