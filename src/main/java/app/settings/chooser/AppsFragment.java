/*
 * Screen for per-app automation rules: a list backed by AppAutomation.rules, an on/off toggle
 * stored in the apps_enabled preference, and a button that opens the app chooser for premium users
 * or the purchase tutorial for others. Chosen apps come back through onAppsSelected, which appends
 * new rules. Row clicks are handled by the listeners AppsAdapter attaches, which read the public
 * enabled flag and call updateEmptyView and showPermissionSnackbar here. Adding or removing rules
 * saves them with AppAutomation.save and then calls MainService.sendAutomationStart.
 */
package app.settings.chooser;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingManager;
import app.settings.BoxFragment;
import app.settings2.AppAutomation;
import app.settings2.SensorPrefs;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;
import com.google.android.material.snackbar.Snackbar;
import com.pd.chocobar.ChocoBar;

import java.util.Set;

import org.jraf.android.prefs.EditorWrapper;

public class AppsFragment extends BoxFragment
        implements AppChooserDialog.AppSelectionListener, AppsAdapter.AppsListener {

    private static final int PERMISSION_CAM = 3455;
    public TextView noRulesView;
    public RecyclerView appList;
    public AppsAdapter adapter;
    public ImageView onOffButton;
    /**
     * False until createContent reads the preference and premium state; while false, adding,
     * removing and mode changes are ignored.
     */
    public boolean enabled = false;
    public ImageView fab;
    /**
     * Built lazily by showPermissionSnackbar and reused; null until the permission is first found
     * missing.
     */
    public Snackbar permissionSnackbar;

    public AppsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAppsSelected(Set<AppAdapter.AppInfo> apps) {
        if (!enabled) {
            return;
        }

        boolean triggerServiceRefresh = false;

        for (AppAdapter.AppInfo app : apps) {
            // Apps that already have a rule are skipped, so choosing an app twice never duplicates
            // it. Example: with 2 rules and 3 chosen apps, one of which already has a rule, two
            // rules are appended and inserted at positions 2 and 3.
            if (AppAutomation.findRule(app.packageName) == null) {
                AppAutomation.AppRule rule = new AppAutomation.AppRule(app.packageName, app.label, app.icon);
                AppAutomation.rules.add(rule);
                adapter.notifyItemInserted(AppAutomation.rules.size() - 1);
                triggerServiceRefresh = true;
            }
        }

        // Saving, the empty view and the service restart happen once for the whole batch, and not
        // at all when nothing new was added.
        if (triggerServiceRefresh) {
            AppAutomation.save(getContext(), true);
            updateEmptyView();
            MainService.sendAutomationStart(getContext());
        }
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_apps, null);

        noRulesView = view.findViewById(R.id.no_rules);
        appList = view.findViewById(R.id.list);
        onOffButton = view.findViewById(R.id.on_off);


        // The adapter must exist before updateEmptyView runs, since that reads its item count.
        adapter = new AppsAdapter();
        adapter.listener = this;
        appList.setAdapter(adapter);
        appList.setLayoutManager(new LinearLayoutManager(getContext()));

        fab = view.findViewById(R.id.fab);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enabled) return;

                if (BillingManager.instance.isPremium()) {
                    FragmentManager fm = getChildFragmentManager();
                    new AppChooserDialog().show(fm, "fragment_select_app");
                } else {
                    Intent intent = new Intent(getContext(), Tutorial4PurchaseActivity.class);
                    startActivity(intent);
                }

            }
        });


        updateEmptyView();
        // The feature counts as enabled only when both the stored preference and premium status
        // are true, so without premium it stays off even if the preference is on.
        enabled = SensorPrefs.getInstance(getContext()).getAppsEnabled() && BillingManager.instance.isPremium();
        updateToggleState();

        onOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BillingManager.instance.isPremium()) {
                    // The in-memory flag is flipped first, then written to apps_enabled, then the
                    // service is told and the screen restyled.
                    enabled = !enabled;
                    SensorPrefs prefs = SensorPrefs.getInstance(getContext());
                    Boolean appsEnabled = enabled;
                    EditorWrapper editor = prefs.edit();
                    if (appsEnabled == null) {
                        editor.remove("apps_enabled");
                    } else {
                        editor.putBoolean("apps_enabled", appsEnabled);
                    }
                    editor.apply();
                    MainService.sendAutomationStart(getContext());
                    updateToggleState();
                } else {
                    Intent intent = new Intent(getContext(), Tutorial4PurchaseActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Non-premium users have enabled false, so updateToggleState already dimmed the list; this
        // sets it to 0.5 instead of the disabled_alpha value.
        if (!BillingManager.instance.isPremium()) {
            appList.setAlpha(0.5f);
        }

        return view;
    }

    public final void updateEmptyView() {
        noRulesView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the snackbar when the camera permission is granted; otherwise builds it once, anchored
     * to the activity's mainView, and shows it with no timeout. Nothing is shown while the
     * fragment has no activity.
     */
    public final void showPermissionSnackbar() {
        boolean granted = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (granted) {
            if (permissionSnackbar != null && permissionSnackbar.isShown()) {
                permissionSnackbar.dismiss();
            }
        } else {
            if (getActivity() != null) {

                if (permissionSnackbar == null) {
                    permissionSnackbar = ChocoBar.builder().setView(getActivity().findViewById(R.id.mainView))
                            .setActionText(getString(R.string.grant_permission))
                            .setActionClickListener(new CameraPermissionClickListener(AppsFragment.this))
                            .setIcon(R.drawable.facedetect_icon_white)
                            .setText(getString(R.string.face_deteaction)
                                    + " - "
                                    + getString(R.string.camera_permission_text))
                            .setDuration(Snackbar.LENGTH_INDEFINITE).build();
                }

                permissionSnackbar.show();


            }
        }
    }

    /**
     * Action of the snackbar's button, so the snackbar already exists here: it is dismissed if the
     * permission was granted meanwhile, else the permission is requested with PERMISSION_CAM and
     * the answer arrives in onRequestPermissionsResult.
     */
    public static void handleCameraPermission(AppsFragment fragment) {
        boolean granted = ContextCompat.checkSelfPermission(fragment.getContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (granted) {
            fragment.permissionSnackbar.dismiss();
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAM);
        }
    }

    /**
     * Enabled gives the secondary text tint and full opacity; disabled gives a red tint and the
     * disabled_alpha resource on both the list and the add button.
     */
    public final void updateToggleState() {
        if (enabled) {
            onOffButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
            appList.setAlpha(1);
            fab.setAlpha(1f);

        } else {
            onOffButton.setColorFilter(0xffff0000);
            Resources res = getResources();
            float disabledAlpha = ResourcesCompat.getFloat(res, R.dimen.disabled_alpha);
            appList.setAlpha(disabledAlpha);
            fab.setAlpha(disabledAlpha);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A return for request code 3423 re-checks the permission and updates the snackbar.
        if (requestCode == 3423) {
            showPermissionSnackbar();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked, so any permission result re-evaluates the camera
        // snackbar.
        showPermissionSnackbar();
    }
}
