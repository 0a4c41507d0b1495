// Stand-in for ExoPlayer r1's DataSource: where a sample source would read its bytes. The stand-in
// reads nothing, so it has no members.
package com.google.android.exoplayer.upstream;

public interface DataSource {
}
