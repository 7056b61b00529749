/*
 * Click handler that toggles the service with MainService.sendToggle when overlay permission is
 * held, and otherwise opens OverPermissionActivity. The permission check, the toggle and the
 * activity start all use the activity's iconController context rather than the activity itself.
 */
package app.settings.screen;

import android.content.Intent;
import android.view.View;

import app.device.DeviceUtils;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.permissions.OverPermissionActivity;
import com.weltenix.screenon.settings.ui.MainActivity;

public class OverlayPermissionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OverlayPermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(DeviceUtils.hasOverlayPermission(activity.iconController.context)) {
            MainService.sendToggle(activity.iconController.context);
        }else{
            Intent intent=new Intent(activity.iconController.context, OverPermissionActivity.class);
            // Needed because startActivity is called on iconController.context, which need not be an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.iconController.context.startActivity(intent);
        }
    }
}
