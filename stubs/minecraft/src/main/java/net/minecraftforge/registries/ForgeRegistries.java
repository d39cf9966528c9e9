// Stand-in for Forge's ForgeRegistries, holding a handful of vanilla sounds, entity types and blocks;
// other stand-in mods add their own.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityType.Movement;
import net.minecraft.world.level.block.Block;

/**
 * Holds only the entries registered below, while Forge's registries hold every vanilla sound,
 * entity type and block.
 */
public class ForgeRegistries {
    public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>();

    static {
        for (String sound : new String[] {"block.bell.use", "entity.generic.explode", "entity.lightning_bolt.thunder",
                "block.anvil.land", "block.stone.step", "entity.cow.ambient"}) {
            SOUND_EVENTS.register(new ResourceLocation(sound), new SoundEvent(new ResourceLocation(sound)));
        }
        entity("cow", 1.4f, 10, Movement.LAND);
        entity("pig", 0.9f, 10, Movement.LAND);
        entity("sheep", 1.3f, 8, Movement.LAND);
        entity("chicken", 0.7f, 4, Movement.LAND);
        entity("villager", 1.95f, 20, Movement.LAND);
        entity("zombie", 1.95f, 20, Movement.LAND);
        entity("skeleton", 1.99f, 20, Movement.LAND);
        entity("parrot", 0.9f, 6, Movement.FLY);
        entity("dolphin", 0.6f, 10, Movement.SWIM);
        ENTITY_TYPES.register(new ResourceLocation("player"), EntityType.PLAYER);
        BLOCKS.register(new ResourceLocation("air"), Block.AIR);
        block("stone", true);
        block("dirt", true);
        block("oak_planks", true, "planks");
        block("white_wool", true, "wool");
        block("red_wool", true, "wool");
        block("glass", true);
        block("glass_pane", false);
        block("oak_door", false);
        block("oak_fence", false);
        block("grass", false);
        block("torch", false);
    }

    private static void entity(String id, float height, float maxHealth, Movement movement) {
        ENTITY_TYPES.register(new ResourceLocation(id), new EntityType<>(height, maxHealth, movement));
    }

    private static void block(String id, boolean solid, String... tags) {
        BLOCKS.register(new ResourceLocation(id), new Block(solid, tags));
    }
}
