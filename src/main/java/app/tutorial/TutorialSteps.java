/*
 * Holds the ordered tutorial activities and decides from device state which steps show, using step
 * numbers that are 1-based positions in TUTORIALS. Step 2 needs Android 7 or later and no tile
 * added yet, step 3 shows only without overlay permission, and step 4 only for non-premium users.
 * Every other number, including ones outside the list, counts as visible.
 */
package app.tutorial;

import android.content.Context;
import android.os.Build;

import app.main.TileManager;
import app.device.DeviceUtils;

import app.billing.BillingManager;

import com.weltenix.screenon.tutorial.Tutorial1WelcomeActivity;
import com.weltenix.screenon.tutorial.Tutorial2TileSetupActivity;
import com.weltenix.screenon.tutorial.Tutorial3PermissionActivity;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;
import com.weltenix.screenon.tutorial.Tutorial5OptimizationActivity;
import com.weltenix.screenon.tutorial.Tutorial6TipsActivity;

public class TutorialSteps {
    /**
     * Intent extra keys that TutorialActivity uses to carry progress from one screen to the next.
     */
    public static final String EXTRA_TOTAL_STEPS = "extra_total_steps";
    public static final String EXTRA_PASSED_STEPS = "extra_passed_steps";
    public static final String EXTRA_IS_TUTORIAL = "extra_is_tutorial";
    public static final Class[] TUTORIALS = new Class[]{
            Tutorial1WelcomeActivity.class,
            Tutorial2TileSetupActivity.class,
            Tutorial3PermissionActivity.class,
            Tutorial4PurchaseActivity.class,
            Tutorial5OptimizationActivity.class,
            Tutorial6TipsActivity.class
    };
    public final Context context;

    public TutorialSteps(Context context) {
        this.context = context;
    }

    public boolean isStepVisible(int step) {
        switch (step) {
            case 2:
                boolean hasAndroid7 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
                return hasAndroid7 && !TileManager.tileAdded;
            case 3:
                return !DeviceUtils.hasOverlayPermission(context);
            case 4:
                return !BillingManager.instance.isPremium();
            default:
                return true;
        }
    }

    public int countVisibleSteps() {
        // Starts from the full count and subtracts each hidden step: with steps 2 and 4 hidden,
        // six becomes four.
        int count = TUTORIALS.length;
        for (int i = 1; i <= TUTORIALS.length; i++) {
            if (!isStepVisible(i)) {
                count--;
            }
        }
        return count;
    }
}
