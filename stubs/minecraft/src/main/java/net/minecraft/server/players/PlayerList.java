// Stand-in for Minecraft's PlayerList: the server's simulation distance, in chunks.
package net.minecraft.server.players;

public class PlayerList {
    private final int simulationDistance;

    public PlayerList(int simulationDistance) {
        this.simulationDistance = simulationDistance;
    }

    public int m_11312_() {
        return simulationDistance;
    }
}
