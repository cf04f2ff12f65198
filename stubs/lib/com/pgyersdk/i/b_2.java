// Stand-in for the Pgyer update SDK (not served here), under the names the app calls:
// the update service can't be reached, so the check fails as an unreachable service does.
package com.pgyersdk.i;

import android.util.Log;

import java.io.File;
import java.net.UnknownHostException;

public class b_2 {
    private static final String TAG = "Pgyer";

    /* Update check: the listener's failure callback. */
    public static void a(c_2 listener) {
        listener.a(new UnknownHostException("the Pgyer update service can't be reached"));
    }

    /* Start a download: there is nothing to fetch. */
    public static void a(String url) {
        Log.i(TAG, "download not available: " + url);
    }

    /* Install a downloaded apk. */
    public static void a(File apk) {
        Log.i(TAG, "install " + apk);
    }

    /* Download settings. */
    public static class a_2 {
        public a_2() {
        }

        /* Nothing is ever downloaded, so the listener is never called. */
        public a_2 a(com.pgyersdk.i.a_2 listener) {
            return this;
        }
    }
}
