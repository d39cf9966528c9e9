// Stand-in for Minecraft's MinecraftServer: one overworld, ticked as Minecraft and Forge do in outline.
package net.minecraft.server;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public class MinecraftServer {
    public final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(10);

    public PlayerList m_6846_() {
        return playerList;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, overworld));
        for (Entity entity : List.copyOf(overworld.entities)) {
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                // Nothing checks whether this event was cancelled, so goals and navigation tick
                // anyway, whereas in Forge a cancelled living tick skips the entity's update.
                MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living));
                if (living instanceof Mob mob) {
                    mob.f_21345_.tick();
                    mob.m_21573_().tick();
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, overworld));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        overworld.gameTime++;
    }
}
