// Stand-in for Play Core's ReviewManager: asks the store for an in-app review flow and launches it.
// The only implementation here has no store to ask (see ReviewManagerFactory).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
