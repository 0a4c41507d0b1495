// Stand-in for the Gemius SDK's com.gemius.sdk.adocean.internal.communication.UserAgentRunnable:
// builds the user agent on the main thread and wakes the thread waiting for it in UserAgentBuilder.
package com.gemius.sdk.adocean.internal.communication;

final class UserAgentRunnable implements Runnable {
    @Override
    public void run() {
        synchronized (UserAgentBuilder.lock) {
            try {
                UserAgentBuilder.getUserAgentMainThread();
            } finally {
                // A failed build still wakes the waiting thread, which then gets the SDK prefix alone.
                UserAgentBuilder.lock.notifyAll();
            }
        }
    }
}
