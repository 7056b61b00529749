/*
 * Shows every automation rule from the shared AppAutomation.rules list as a row with the app's
 * icon, label, a mode icon and a delete icon. Row count and contents are read straight from that
 * static list, so code that adds or removes rules must notify this adapter afterwards. Each bind
 * attaches new RemoveAppClickListener and AppModeClickListener objects that hold the row's holder
 * and rule.
 */
package app.settings.chooser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.settings2.AppAutomation;

import com.weltenix.screenon.R;

public class AppsAdapter extends RecyclerView.Adapter {

    /**
     * Set by AppsFragment to itself; the click listeners cast it back to AppsFragment to read its
     * enabled flag and reach its context.
     */
    public AppsListener listener;

    @Override
    public int getItemCount() {
        return AppAutomation.rules.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AppViewHolder vh = (AppViewHolder) holder;
        final AppAutomation.AppRule rule = AppAutomation.rules.get(position);

        vh.icon.setImageDrawable(rule.icon);
        vh.label.setText(rule.label);

        // Ordinal 0 shows the eye, 1 face detection and 2 the disabled icon, the same mapping
        // AppModeClickListener uses when the mode changes.
        switch (rule.mode.ordinal()) {
            case 0:
                vh.modeIcon.setImageResource(R.drawable.ic_eye_black_32dp);
                break;
            case 1:
                vh.modeIcon.setImageResource(R.drawable.facedetect_icon);
                break;
            case 2:
                vh.modeIcon.setImageResource(R.drawable.ic_disabled);
                break;
        }

        // New listeners are made on every bind because a recycled holder may now show a different
        // rule.
        vh.deleteIcon.setOnClickListener(new RemoveAppClickListener(this, vh, rule));
        vh.modeIcon.setOnClickListener(new AppModeClickListener(this, vh, rule));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_automation, parent, false);
        return new AppViewHolder(view);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView label;
        public ImageView deleteIcon;
        public ImageView modeIcon;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            label = itemView.findViewById(R.id.label);
            modeIcon = itemView.findViewById(R.id.mode);
            deleteIcon = itemView.findViewById(R.id.delete);
        }
    }

    public interface AppsListener {
    }
}
