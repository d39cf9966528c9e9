package com.example.fear_of_sound;

import com.example.fear_of_sound.config.FearofSoundConfig;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A sound heard on the client, sent to the server over SoundNetwork.
 */
public class SoundMessage {
    private final ResourceLocation soundId;
    private final double x, y, z;
    private final ResourceLocation dimension;
    private final Optional<UUID> sourcePlayer;
    private final int range;
    private final double weight;

    public SoundMessage(ResourceLocation soundId, double x, double y, double z, ResourceLocation dimension,
                        Optional<UUID> sourcePlayer, int range, double weight) {
        this.soundId = soundId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dimension = dimension;
        this.sourcePlayer = sourcePlayer;
        this.range = range;
        this.weight = weight;
    }

    public static void encode(SoundMessage msg, FriendlyByteBuf buf) {
        buf.m_130085_(msg.soundId);
        buf.writeDouble(msg.x).writeDouble(msg.y).writeDouble(msg.z);
        buf.m_130085_(msg.dimension);
        buf.writeBoolean(msg.sourcePlayer.isPresent());
        msg.sourcePlayer.ifPresent(buf::m_130077_);
        buf.writeInt(msg.range);
        buf.writeDouble(msg.weight);
    }

    public static SoundMessage decode(FriendlyByteBuf buf) {
        ResourceLocation soundId = buf.m_130281_();
        double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
        ResourceLocation dimension = buf.m_130281_();
        Optional<UUID> sourcePlayer = buf.readBoolean() ? Optional.of(buf.m_130259_()) : Optional.empty();
        return new SoundMessage(soundId, x, y, z, dimension, sourcePlayer, buf.readInt(), buf.readDouble());
    }

    public static void handle(SoundMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> SoundTracker.addSound(ForgeRegistries.SOUND_EVENTS.getValue(msg.soundId),
                BlockPos.m_274561_(msg.x, msg.y, msg.z), msg.dimension.toString(), msg.range, msg.weight,
                FearofSoundConfig.COMMON.soundLifetimeTicks.get()));
        ctx.get().setPacketHandled(true);
    }
}
