/*
 * Delete handler for one delay row: when the adapter's host is an enabled TimedFragment, it
 * removes the delay at the captured position, refreshes the adapter, saves DelayList and updates
 * the empty view, in that order.
 */
package app.ui.delay;

import android.view.View;

import app.settings.screen.TimedFragment;
import app.settings2.DelayList;

public class DelayDeleteListener implements View.OnClickListener {
    public final DelayAdapter adapter;
    public final int position;

    public DelayDeleteListener(DelayAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DelayAdapter.DelayHost host = adapter.host;
        if(host!=null) {
            // host is cast to TimedFragment, so any other DelayHost implementation throws
            // ClassCastException here.
            TimedFragment fragment = (TimedFragment) host;
            if (fragment.enabled) {
                DelayList.delays.remove(position);
                fragment.adapter.notifyDataSetChanged();
                DelayList.save(fragment.getContext(), true);
                fragment.updateEmptyView();
            }
        }
    }
}
