/*
 * Preference screen that greys out premium-only entries and marks them with a lock suffix for
 * non-premium users, and sends taps on them to the purchase tutorial. The list sits in the same
 * boxed frame and title bar as BoxFragment. refreshLocks runs once the view exists and again on
 * every billing event received between onStart and onStop, when the fragment is in
 * BillingManager's listener list. Locked keys come from PremiumLock.lockedPrefKeys. Disabled
 * preferences ignore clicks, so a RecyclerView touch listener catches the finger-up itself and
 * maps it to a preference through findPreferenceAt.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.screenon.R;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;

import java.lang.reflect.Field;
import java.util.List;

import app.billing.BillingManager;
import app.billing.BillingManager.Event;
import app.billing.BillingManager.Listener;
import app.settings.screen.SettingsPage;
import app.ui.BoxFrameLayout;

public abstract class LockedPreferenceFragment extends PreferenceFragmentCompat
        implements Listener, SettingsPage {
    /**
     * Kept in a field so refreshLocks can remove and re-add this same object.
     */
    public RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (!BillingManager.instance.isPremium()) {
                // Only a finger-up on an idle list counts as a tap; releasing after a drag leaves
                // the list in a non-idle state and is ignored.
                if (e.getAction() == MotionEvent.ACTION_UP && rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    Preference pref = findPreferenceAt(LockedPreferenceFragment.this, rv, e);
                    if (pref != null) {
                        // Returning true consumes the gesture, so the locked row gets no further
                        // handling and this listener's empty onTouchEvent receives the rest.
                        if (PremiumLock.lockedPrefKeys.contains(pref.getKey())) {
                            Intent intent = new Intent(getContext(), Tutorial4PurchaseActivity.class);
                            getContext().startActivity(intent);
                            return true;
                        }
                    }
                }
            }
            // False lets the RecyclerView handle the event normally, which covers every premium
            // user.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };
    public TextView titleView;
    public View actionBar;
    public boolean actionBarVisible = false;

    /**
     * Finds the child view under the touch point, turns it into an adapter position and indexes
     * the adapter's mVisiblePreferences list, read by reflection. It returns null when no child is
     * under the point, when the position is NO_POSITION, or when any step throws.
     */
    public static Preference findPreferenceAt(LockedPreferenceFragment fragment, RecyclerView recyclerView, MotionEvent e) {
        try {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                int position = recyclerView.getChildAdapterPosition(view);

                if (position != RecyclerView.NO_POSITION) {
                    // Get the adapter of the list
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    // Get the preference in the adapter
                    Field mVisiblePreferences = adapter.getClass().getDeclaredField("mVisiblePreferences");
                    // getDeclaredField also finds non-public fields; setAccessible lets get read
                    // the field whatever its access modifier.
                    mVisiblePreferences.setAccessible(true);
                    List<Preference> prefs = (List<Preference>) mVisiblePreferences.get(adapter);

                    // Adapter positions index the visible list directly; an out-of-range index
                    // throws and ends up as null.
                    return prefs.get(position);
                }
            }
        } catch (Exception ex) {
            // lookup failed; no preference under the touch
        }
        return null;
    }

    @Override
    public void onEvent(Event event) {
        this.refreshLocks();
    }

    /**
     * Idempotent: non-premium users get each locked preference disabled and marked once, and
     * premium users get them enabled with the marker removed. Keys with no preference on this
     * screen are skipped.
     */
    public void refreshLocks() {
        if (!BillingManager.instance.isPremium()) {
            for (String prefKey : PremiumLock.lockedPrefKeys) {
                Preference pref = findPreference(prefKey);
                if (pref != null) {
                    final String lock = " \uD83D\uDD12";
                    if (pref.getTitle() != null) {
                        String title = pref.getTitle().toString();
                        // The check ignores the leading space, so a title that already ends in the
                        // lock character is not marked a second time.
                        if (title != null && !title.endsWith("\uD83D\uDD12")) {
                            pref.setTitle(title + lock);
                        }
                    }
                    // Disabled even when the title is null, so only the marker depends on the
                    // title.
                    pref.setEnabled(false);
                }
            }
        } else {
            for (String prefKey : PremiumLock.lockedPrefKeys) {
                Preference pref = findPreference(prefKey);
                if (pref != null) {
                    final String lock = " \uD83D\uDD12";
                    if (pref.getTitle() != null) {
                        String title = pref.getTitle().toString();
                        // lock is 3 chars long: a space plus a two-char surrogate pair. For "Tilt"
                        // + lock (7 chars), subSequence(0, 4) gives back "Tilt". Working on the
                        // original CharSequence keeps any styling.
                        if (title != null && title.endsWith(lock)) {
                            pref.setTitle(pref.getTitle().subSequence(0, title.length() - lock.length()));
                        }
                    }
                    pref.setEnabled(true);
                }
            }
        }
        // Removing before adding keeps exactly one registration however often this runs; the
        // listener checks premium status on each tap itself.
        getListView().removeOnItemTouchListener(touchListener);
        getListView().addOnItemTouchListener(touchListener);
    }

    @Override
    public @NonNull
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Super builds the preference RecyclerView that getListView later returns.
        View content = super.onCreateView(inflater, container, savedInstanceState);

        BoxFrameLayout frame = new BoxFrameLayout(getActivity());
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int margin = (int) (getResources().getDimension(R.dimen.main_activity_margin));
        frame.setPadding(margin, 0, margin, 0);

        LinearLayout boxContainer = new LinearLayout(getContext());
        boxContainer.setOrientation(LinearLayout.VERTICAL);
        boxContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.box));
        boxContainer.getBackground().setAlpha(getResources().getInteger(R.integer.box_alpha));
        int padding = (int) (getResources().getDimension(R.dimen.box_padding));
        boxContainer.setPadding(padding, padding, padding, padding);
        frame.addView(boxContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Action bar with the title, shown only when actionBarVisible is set
        View bar = View.inflate(getContext(), R.layout.box_action_bar, null);
        titleView = bar.findViewById(R.id.title);

        // Unlike BoxFragment, the title text is set here, from getTitleRes.
        titleView.setText(getTitleRes());
        actionBar = bar;
        actionBar.setVisibility(actionBarVisible ? View.VISIBLE : View.GONE);
        boxContainer.addView(actionBar);
        // Added without explicit layout params, unlike BoxFragment's content.
        boxContainer.addView(content);

        return frame;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Billing events reach onEvent only while the fragment is started.
        BillingManager.instance.listeners.add(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BillingManager.instance.listeners.remove(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First lock pass runs here because refreshLocks needs getListView, which exists only
        // after onCreateView.
        refreshLocks();
    }
}
