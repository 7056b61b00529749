/*
 * Wraps a subclass's content in a padded frame that holds a semi-transparent vertical box, whose
 * first child is a title bar and whose second is the content. onCreateView calls createContent
 * first, then builds the frame, the box and the bar around it. actionBarVisible is read only at
 * that moment, so it must be set before the view is created.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.weltenix.screenon.R;

import app.ui.BoxFrameLayout;

public abstract class BoxFragment extends Fragment {
    public TextView titleView;
    public View actionBar;
    /**
     * Read once in onCreateView; changing it afterwards has no effect, so toggle actionBar's
     * visibility directly instead.
     */
    public boolean actionBarVisible = false;

    @Override
    public @NonNull
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is only passed through to the subclass; the returned view ends up inside
        // the box, not inside the container.
        View content = createContent(inflater, container, savedInstanceState);

        BoxFrameLayout frame = new BoxFrameLayout(getActivity());
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Margin applies only to the left and right; top and bottom padding stay 0.
        int margin = (int) (getResources().getDimension(R.dimen.main_activity_margin));
        frame.setPadding(margin, 0, margin, 0);

        LinearLayout boxContainer = new LinearLayout(getContext());
        boxContainer.setOrientation(LinearLayout.VERTICAL);
        boxContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.box));
        // Drawable alpha runs from 0 (transparent) to 255 (opaque), taken here from an integer
        // resource.
        boxContainer.getBackground().setAlpha(getResources().getInteger(R.integer.box_alpha));
        int padding = (int) (getResources().getDimension(R.dimen.box_padding));
        boxContainer.setPadding(padding, padding, padding, padding);
        frame.addView(boxContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Action bar with the title, shown only when actionBarVisible is set
        View bar = View.inflate(getContext(), R.layout.box_action_bar, null);
        // titleView and actionBar stay null until onCreateView has run; subclasses must set the
        // title text themselves.
        titleView = bar.findViewById(R.id.title);
        actionBar = bar;
        actionBar.setVisibility(actionBarVisible ? View.VISIBLE : View.GONE);
        boxContainer.addView(actionBar);
        boxContainer.addView(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return frame;
    }

    /**
     * Subclasses return the view that fills the box below the title bar.
     */
    public abstract View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
