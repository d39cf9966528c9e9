// Stand-in for Minecraft's WorldBorder: the default border, 29999984 blocks from the centre.
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WorldBorder {
    private static final double SIZE = 29999984;

    public VoxelShape m_61946_() {
        return new VoxelShape(new AABB(-SIZE, -64, -SIZE, SIZE, 320, SIZE));
    }
}
