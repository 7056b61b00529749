package app.settings.chooser;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.settings2.AppAutomation;

import com.weltenix.screenon.MainService;

/**
 * Deletes one rule row. The click is ignored when there is no listener or the fragment is
 * disabled.
 */
public class RemoveAppClickListener implements View.OnClickListener {

    public final AppsAdapter adapter;
    public final AppsAdapter.AppViewHolder holder;
    public final AppAutomation.AppRule rule;

    public RemoveAppClickListener(AppsAdapter adapter, AppsAdapter.AppViewHolder holder, AppAutomation.AppRule rule) {
        this.adapter = adapter;
        this.holder = holder;
        this.rule = rule;
    }

    @Override
    public void onClick(View v) {

        if (adapter.listener != null) {
            // The position is read at click time, not at bind time, so it reflects earlier inserts
            // and removals. It is unknown (NO_POSITION) while the list lays out again after a
            // change, so such a click removes nothing.
            int pos = holder.getAdapterPosition();
            AppsFragment listener = (AppsFragment) adapter.listener;


            if (!listener.enabled || pos == RecyclerView.NO_POSITION) return;

            AppAutomation.rules.remove(pos);
            // The adapter reads AppAutomation.rules directly, so every change to that list must be
            // followed by a notify.
            listener.adapter.notifyDataSetChanged();

            AppAutomation.save(listener.getContext(), true);
            listener.updateEmptyView();
            MainService.sendAutomationStart(listener.getContext());
        }
    }
}
