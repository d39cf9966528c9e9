// Stand-in for SoundAttract's SoundMessage: a sound sent to the server, where its tracker keeps it.
package com.example.soundattract.network;

import com.example.soundattract.tracking.SoundTracker;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundMessage {
    /** Ticks a sound sent over the network stays tracked. */
    static final int LIFETIME = 100;
    private final ResourceLocation soundId;
    private final BlockPos pos;
    private final ResourceLocation dimension;
    private final int range;
    private final double weight;

    public SoundMessage(ResourceLocation soundId, double x, double y, double z, ResourceLocation dimension,
                        Optional<UUID> sourcePlayer, int range, double weight) {
        this.soundId = soundId;
        this.pos = BlockPos.m_274561_(x, y, z);
        this.dimension = dimension;
        this.range = range;
        this.weight = weight;
    }

    void handleOnServer() {
        SoundTracker.addSound(ForgeRegistries.SOUND_EVENTS.getValue(soundId), pos, dimension.toString(), range, weight, LIFETIME);
    }
}
