package com.example.fear_of_sound.integration;

import com.example.fear_of_sound.SoundSystemFacade;
import com.example.fear_of_sound.config.FearofSoundConfig;
import com.tacz.guns.api.event.common.GunShootEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered by FearofSoundMod only when TACZ is loaded: a gunshot becomes the sound tacz:gun at the
 * shooter, so its configured range and weight apply.
 */
public class TaczIntegrationEvents {
    private static final ResourceLocation GUN_SOUND = new ResourceLocation("tacz", "gun");

    @SubscribeEvent
    public static void onGunShoot(GunShootEvent event) {
        if (!FearofSoundConfig.TACZ_ENABLED_CACHE || !event.getLogicalSide().isServer()) return;
        LivingEntity shooter = event.getShooter();
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(GUN_SOUND);
        if (shooter == null || sound == null) return;
        SoundSystemFacade.broadcastServerSound(sound, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), shooter.m_9236_());
    }
}
