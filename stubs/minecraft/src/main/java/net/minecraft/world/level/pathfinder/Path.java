// Stand-in for Minecraft's Path: the block a path leads to and whether it gets there.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target;
    private final boolean reaches;

    public Path(BlockPos target, boolean reaches) {
        this.target = target;
        this.reaches = reaches;
    }

    public boolean m_77403_() {
        return reaches;
    }

    public BlockPos m_77406_() {
        return target;
    }
}
