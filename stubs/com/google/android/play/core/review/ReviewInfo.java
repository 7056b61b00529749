// Stand-in for Play Core's ReviewInfo: the store's permission to show one in-app review flow.
// With no store on this device none is ever handed out (see ReviewManagerFactory).
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
