// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;
    private final boolean solid;
    private final Set<ResourceLocation> tags;

    public BlockState(Block block, boolean solid, Set<ResourceLocation> tags) {
        this.block = block;
        this.solid = solid;
        this.tags = tags;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60795_() {
        // Only Block.AIR counts as air; Minecraft also counts cave and void air.
        return block == Block.AIR;
    }

    public boolean m_280296_() {
        return solid;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tags.contains(tag.location());
    }
}
