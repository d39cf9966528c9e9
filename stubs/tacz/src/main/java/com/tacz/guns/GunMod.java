// Stand-in for the TACZ mod: it registers the sound event tacz:gun, and a player who uses the item in
// hand shoots: it posts GunShootEvent on the server side.
package com.tacz.guns;

import com.tacz.guns.api.event.common.GunShootEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("tacz")
@Mod.EventBusSubscriber(modid = "tacz")
public class GunMod {
    public GunMod() {
        ResourceLocation gun = new ResourceLocation("tacz", "gun");
        ForgeRegistries.SOUND_EVENTS.register(gun, new SoundEvent(gun));
    }

    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        MinecraftForge.EVENT_BUS.post(new GunShootEvent(event.getEntity(), LogicalSide.SERVER));
    }
}
