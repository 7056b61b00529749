/*
 * Base for each tutorial screen. On creation it reads step progress from the launching intent,
 * finds its own 1-based position in TutorialSteps.TUTORIALS and picks a numbered background
 * drawable by name. openNextTutorial moves forward to the next visible step and passes on the
 * total, the incremented passed count and the tutorial flag, so each screen takes its counts from
 * the one before it. Forward and back navigation use mirrored slide animations.
 */
package app.tutorial;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.main.BaseActivity;
import app.device.DeviceUtils;

import com.weltenix.screenon.R;

import java.lang.reflect.Field;

public abstract class TutorialActivity extends BaseActivity {
    public TutorialSteps steps;
    public int currentIndex;
    public int totalSteps;
    public int passedSteps;
    public boolean isTutorial = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        DeviceUtils.enableImmersiveMode(this);
        steps = new TutorialSteps(this);
        if (getIntent() != null) {
            // Without this extra, the total is the number of steps visible at this moment.
            totalSteps = getIntent().getIntExtra(TutorialSteps.EXTRA_TOTAL_STEPS, steps.countVisibleSteps());
            passedSteps = getIntent().getIntExtra(TutorialSteps.EXTRA_PASSED_STEPS, 0);
            isTutorial = getIntent().getBooleanExtra(TutorialSteps.EXTRA_IS_TUTORIAL, false);
        } else {
            totalSteps = steps.countVisibleSteps();
            passedSteps = 0;
            isTutorial = false;
        }

        // Falls back to the first step when this activity is not in the list
        currentIndex = 1;
        for (int i = 0; i < steps.TUTORIALS.length; i++) {
            // isAssignableFrom also matches subclasses of a listed class; the first match wins and
            // is stored 1-based.
            if (steps.TUTORIALS[i].isAssignableFrom(this.getClass())) {
                currentIndex = i + 1;
                break;
            }
        }
        // The background follows passedSteps rather than currentIndex, so hidden steps leave no
        // gaps: after two passed steps it looks up tutorial_back_03.
        String backgroundName = "tutorial_back_0" + (passedSteps + 1);
        int backgroundRes;
        try {
            // Finds the drawable id by field name through reflection on R.drawable; a name that
            // does not exist ends up in the catch.
            Field field = R.drawable.class.getDeclaredField(backgroundName);
            backgroundRes = field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
            backgroundRes = -1;
        }
        getWindow().getDecorView().setBackgroundResource(backgroundRes);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slow_enter_from_left, R.anim.slow_exit_to_right);
    }

    public void openNextTutorial() {
        int index = currentIndex;
        // Skips hidden steps: from step 1 with step 2 hidden, index moves to 2 and then to 3 if
        // step 3 is visible. Past the end it stops at TUTORIALS.length whether or not that step is
        // visible.
        do {
            index++;
            if (index > steps.TUTORIALS.length) {
                index = steps.TUTORIALS.length;
                break;
            }
        } while (!steps.isStepVisible(index));
        // Step numbers are 1-based
        Intent intent = new Intent(this, steps.TUTORIALS[index - 1]);
        intent.putExtra(TutorialSteps.EXTRA_TOTAL_STEPS, totalSteps);
        intent.putExtra(TutorialSteps.EXTRA_PASSED_STEPS, passedSteps + 1);
        intent.putExtra(TutorialSteps.EXTRA_IS_TUTORIAL, true);
        startActivity(intent);
        overridePendingTransition(R.anim.slow_enter_from_right, R.anim.slow_exit_to_left);
    }
}
