// Stand-in for Play Core's ReviewManagerFactory, which connects to the Play Store's in-app review
// service. There is no store on this device: the manager it makes fails every requestReviewFlow
// (the task completes at once with an exception), so callers take their fallback (e.g. opening
// the store page). launchReviewFlow, which needs a ReviewInfo no one can get here, completes at
// once without showing anything, as the real flow does when it decides not to show.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        return new StorelessReviewManager();
    }

    private static final class StorelessReviewManager implements ReviewManager {
        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            Log.i("ReviewManager", "requestReviewFlow: no store on this device");
            return CompletedTask.failed(new Exception("In-app review is unavailable: no store on this device"));
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            if (activity == null || reviewInfo == null) {
                return CompletedTask.failed(new IllegalArgumentException("activity and reviewInfo must not be null"));
            }
            return CompletedTask.succeeded(null);
        }
    }

    /** A task that is complete from the start; listeners added to it run at once. */
    private static final class CompletedTask<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        private CompletedTask(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        static <T> CompletedTask<T> succeeded(T result) {
            return new CompletedTask<>(result, null);
        }

        static <T> CompletedTask<T> failed(Exception exception) {
            return new CompletedTask<>(null, exception);
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            listener.onComplete(this);
            return this;
        }
    }
}
