// Stand-in for ExoPlayer r1's Id3Frame: an ID3 tag frame of a stream. The stand-in renderer reads no
// tags, so none is ever made.
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {
}
