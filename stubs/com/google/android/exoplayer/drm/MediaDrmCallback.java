// Stand-in for ExoPlayer r1's MediaDrmCallback: how a DRM session gets its license keys.
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;

import java.util.UUID;

public interface MediaDrmCallback {

    /**
     * Sends a key request to the license server; returns the server's answer.
     */
    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
