// Stand-in for Google Play services' com.google.android.gms.appindexing.AppIndex: there is no index
// to report to, so start and end keep the app's actions that are going on, in memory, and answer
// success on a connected client (API_NOT_CONNECTED otherwise, as the service does).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {

    public static final Api<?> API = new Api<Object>();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {

        private final List<String> started = new ArrayList<String>();

        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            if (!client.isConnected()) {
                return new PendingResult<Status>(new Status(Status.API_NOT_CONNECTED));
            }
            synchronized (started) {
                started.add(String.valueOf(action));
            }
            return new PendingResult<Status>(new Status(Status.SUCCESS));
        }

        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            if (!client.isConnected()) {
                return new PendingResult<Status>(new Status(Status.API_NOT_CONNECTED));
            }
            synchronized (started) {
                started.remove(String.valueOf(action));
            }
            return new PendingResult<Status>(new Status(Status.SUCCESS));
        }
    }
}
