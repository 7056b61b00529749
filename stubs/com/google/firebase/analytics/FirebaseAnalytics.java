// Stand-in for Firebase Analytics, a telemetry service (its servers can't be reached here). It
// keeps what it is given on the device only: every event and user property goes to android.util.Log
// and into a small in-memory record (the last events, the current user properties); nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int MAX_EVENTS = 100;
    private static FirebaseAnalytics instance;

    private final Deque<String> events = new ArrayDeque<>();
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    /** The one instance of the process; the context is not needed to keep records locally. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs the event and keeps it among the last {@value #MAX_EVENTS} events. */
    public void logEvent(String name, Bundle params) {
        // Any name, null included, is recorded here, and no parameter is checked; real Firebase
        // Analytics checks event names against its naming rules and does not log an event whose
        // name breaks them.
        StringBuilder record = new StringBuilder(String.valueOf(name));
        if (params != null) {
            record.append(' ').append('{');
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    record.append(", ");
                }
                first = false;
                record.append(key).append('=').append(params.get(key));
            }
            record.append('}');
        }
        String text = record.toString();
        Log.i(TAG, "logEvent " + text);
        synchronized (events) {
            if (events.size() == MAX_EVENTS) {
                events.removeFirst();
            }
            events.addLast(text);
        }
    }

    /** Logs the property and keeps its value; a null value removes it. */
    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
        synchronized (userProperties) {
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
        }
    }
}
