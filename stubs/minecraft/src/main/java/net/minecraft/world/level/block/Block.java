// Stand-in for Minecraft's Block: one state, solid or not, with the block tags it is in.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final Block AIR = new Block(false);
    private final BlockState defaultState;

    public Block(boolean solid, String... tags) {
        Set<ResourceLocation> tagIds = new HashSet<>();
        for (String tag : tags) tagIds.add(new ResourceLocation(tag));
        this.defaultState = new BlockState(this, solid, tagIds);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
