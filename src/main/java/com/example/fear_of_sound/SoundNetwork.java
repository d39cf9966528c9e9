package com.example.fear_of_sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * This mod's own channel, used when SoundAttract is absent: client-origin sounds reach the server's
 * SoundTracker as a SoundMessage.
 */
public class SoundNetwork {
    private static final String PROTOCOL_VERSION = "1";
    public static SimpleChannel INSTANCE;

    public static void init() {
        INSTANCE = NetworkRegistry.newSimpleChannel(new ResourceLocation(FearofSoundMod.MOD_ID, "sounds"),
                () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
        INSTANCE.registerMessage(0, SoundMessage.class, SoundMessage::encode, SoundMessage::decode, SoundMessage::handle);
    }
}
