// Stand-in for Minecraft's Level: blocks in a map (absent = air), entities in a list, and the game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(new ResourceLocation("dimension"), new ResourceLocation("overworld"));
    public final boolean f_46443_;
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    public long gameTime;
    private final WorldBorder border = new WorldBorder();

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public long m_46467_() {
        return gameTime;
    }

    /**
     * Every level reports the overworld key here.
     */
    public ResourceKey<Level> m_46472_() {
        return OVERWORLD;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Block.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity));
    }

    public void playSound(double x, double y, double z, SoundEvent sound) {
        Holder<SoundEvent> holder = () -> sound;
        MinecraftForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), holder));
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && box.contains(e.m_20182_())) found.add(type.cast(e));
        }
        return found;
    }

    public Player m_45930_(Entity from, double distance) {
        return m_45976_(Player.class, new AABB(from.m_20183_()).m_82400_(distance)).stream()
                .filter(p -> p.m_6084_() && p.m_20182_().m_82557_(from.m_20182_()) <= distance * distance)
                .min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(from.m_20182_()))).orElse(null);
    }

    /** Walks the ray in small steps and stops at the first block that isn't air. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 delta = context.to.m_82546_(context.from);
        // Samples every 0.05 blocks and stops at any non-air block whatever the context's block
        // and fluid modes, unlike Minecraft, which walks block by block and tests shapes; the
        // result carries only hit or miss.
        int steps = (int) Math.ceil(delta.length() / 0.05);
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.m_274446_(context.from.m_82549_(delta.m_82490_(steps == 0 ? 0 : (double) i / steps)));
            if (!m_8055_(pos).m_60795_()) return new BlockHitResult(HitResult.Type.BLOCK);
        }
        return new BlockHitResult(HitResult.Type.MISS);
    }
}
