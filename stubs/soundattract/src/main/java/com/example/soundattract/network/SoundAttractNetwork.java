// Stand-in for SoundAttract's network: with no real network, a message sent to the server is handled there at once.
package com.example.soundattract.network;

public class SoundAttractNetwork {
    public static final SoundAttractNetwork INSTANCE = new SoundAttractNetwork();

    public void sendToServer(Object message) {
        ((SoundMessage) message).handleOnServer();
    }
}
