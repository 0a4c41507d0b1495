// Stand-in for ExoPlayer r1's AudioCapabilitiesReceiver: only its Listener, which the player view
// implements.
package com.google.android.exoplayer.audio;

public final class AudioCapabilitiesReceiver {

    public interface Listener {

        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private AudioCapabilitiesReceiver() {
    }
}
