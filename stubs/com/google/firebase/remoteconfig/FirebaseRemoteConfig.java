// Stand-in for Firebase Remote Config, a config server that can't be reached here. Values are
// local: getString answers what setValue stored, or "" for a key never set. fetchAndActivate
// completes at once through the real play-services-tasks (Tasks.forResult) with true when values
// were set since the last call (something new was "activated"), false otherwise.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();
    private boolean changedSinceActivate;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** A successful task whose result says whether values were set since the previous call. */
    public Task<Boolean> fetchAndActivate() {
        boolean activated;
        synchronized (values) {
            activated = changedSinceActivate;
            changedSinceActivate = false;
        }
        return Tasks.forResult(activated);
    }

    /** The local value of {@code key}; "" when it was never set. */
    public String getString(String key) {
        synchronized (values) {
            String value = values.get(key);
            return value == null ? "" : value;
        }
    }

    /**
     * Sets a local value, standing in for one the config server would serve (no server can be
     * reached here). A null value removes the key. Not part of the real API: for tests and setup.
     */
    public void setValue(String key, String value) {
        synchronized (values) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
            changedSinceActivate = true;
        }
    }
}
