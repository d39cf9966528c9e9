// Stand-in for Forge's NetworkEvent: the context a message handler gets. With no real network the
// handler runs on the server thread already, so enqueued work runs at once.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
        public void enqueueWork(Runnable runnable) {
            runnable.run();
        }

        public void setPacketHandled(boolean handled) {
            // nothing to acknowledge without a network
        }
    }
}
