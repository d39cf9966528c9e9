// Stand-in for SoundAttract's FovEvents: fear_of_sound only checks that it is present.
package com.example.soundattract.event;

public class FovEvents {
}
