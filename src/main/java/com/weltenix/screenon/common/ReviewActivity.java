/*
 * Gets a ReviewManager, asks it for a review flow and, once that request completes either way,
 * passes the finished task on to DeviceUtils.requestReview and closes itself, so the activity
 * lives only while the request is pending.
 */
package com.weltenix.screenon.common;

import android.os.Bundle;

import app.device.DeviceUtils;
import app.main.BaseActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

/**
 * Opened by the rating dialog's "rate". Asks for the review flow and hands the answer to
 * DeviceUtils.requestReview, which falls back to the store page when the request failed. Has no
 * layout of its own.
 */
public class ReviewActivity extends BaseActivity {
	public ReviewManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because the listener below hands this same manager on to
		// DeviceUtils.requestReview.
		manager = ReviewManagerFactory.create(this);
		manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) {
				DeviceUtils.requestReview(manager, ReviewActivity.this, task);
				// Runs on success and on failure alike, so the activity never stays open after the
				// task completes.
				finish();
			}
		});
	}
}
