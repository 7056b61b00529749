// Stand-in for Play Core's Task: the result of an asynchronous Play Core call (here the in-app
// review calls of com.google.android.play.core.review).
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
    /** True once the task has completed with a result and no exception. */
    public abstract boolean isSuccessful();

    /**
     * The result of a successful task.
     *
     * @throws IllegalStateException if the task has not completed
     * @throws RuntimeException wrapping the failure when the task failed
     */
    public abstract ResultT getResult();

    /** Runs {@code listener} once the task completes (at once when it already has). */
    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}
