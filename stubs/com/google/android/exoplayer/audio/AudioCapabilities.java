// Stand-in for ExoPlayer r1's AudioCapabilities: the device's audio output, which the stand-in
// renderer does not use; the player library only compares instances.
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
}
