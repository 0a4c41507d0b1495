// Stand-in for Twitter Kit's com.twitter.sdk.android.core.services.MediaService (the app only
// holds one).
package com.twitter.sdk.android.core.services;

public class MediaService {
}
