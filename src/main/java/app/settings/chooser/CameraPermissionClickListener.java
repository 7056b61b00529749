/*
 * Forwards a click on the camera snackbar's action to AppsFragment.handleCameraPermission for the
 * fragment it was given.
 */
package app.settings.chooser;

import android.view.View;

public class CameraPermissionClickListener implements View.OnClickListener {

    public final AppsFragment fragment;

    public CameraPermissionClickListener(AppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppsFragment.handleCameraPermission(fragment);
    }
}
