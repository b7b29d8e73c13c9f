// Stand-in for Firebase Crashlytics (a crash-report service). The served library needs a
// FirebaseApp started from the merged manifest and the values that Google's Gradle plugin writes,
// neither of which this build has. Recorded exceptions go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }
}
