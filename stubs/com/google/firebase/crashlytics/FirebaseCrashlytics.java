// Stand-in for Firebase Crashlytics, a telemetry service (its servers can't be reached here). It
// keeps what it is given on the device only: each recorded exception is written to android.util.Log
// with its stack trace and kept among the last few in memory; nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final int MAX_RECORDS = 50;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Deque<Throwable> recorded = new ArrayDeque<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Logs the throwable as a non-fatal report and keeps it among the last {@value #MAX_RECORDS}. */
    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "recordException called with null");
            return;
        }
        Log.w(TAG, "non-fatal exception recorded", throwable);
        synchronized (recorded) {
            if (recorded.size() == MAX_RECORDS) {
                recorded.removeFirst();
            }
            recorded.addLast(throwable);
        }
    }
}
