// Stand-in for Minecraft's Mob: goals, navigation (by the type's way of moving), look control, target and age.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ValueTag;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation;
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private int age;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
        // The type's movement picks the navigation; in Minecraft each mob class chooses its own.
        navigation = switch (type.movement) {
            case FLY -> new FlyingPathNavigation(this);
            case SWIM -> new WaterBoundPathNavigation(this);
            default -> new PathNavigation(this);
        };
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        // Every mob saves Age here; in Minecraft only ageable mobs do.
        super.m_20240_(tag).put("Age", new ValueTag((byte) 3, age));
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.m_128425_("Age", 99)) age = number(tag.m_128423_("Age")).intValue();
    }
}
