/*
 * RecyclerView adapter over the static DelayList.delays, one item_delay row per delay with a time
 * label and a delete button. Count and binding read that shared list directly, so any change to it
 * must be followed by a notify call on the adapter. host is read by each row's delete listener,
 * which acts only when it is set.
 */
package app.ui.delay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.settings2.DelayList;

import com.weltenix.screenon.R;

public class DelayAdapter extends RecyclerView.Adapter {
    public DelayHost host;

    public DelayAdapter() {
        super();
    }


    @Override
    public int getItemCount() {
        return DelayList.delays.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DelayViewHolder vh = (DelayViewHolder) holder;
        Long delay = DelayList.delays.get(position);
        // Milliseconds are split into hours, minutes and whole seconds: 3,725,000 ms gives 1 h
        // with 125,000 left, then 2 min with 5,000 left, then 5 s, shown as 01:02.05.
        float time = delay;
        float msPerHour = 60 * 60 * 1000;
        float msPerMinute = 60 * 1000;
        int hours = (int) (time / msPerHour);
        time %= msPerHour;
        int minutes = (int) (time / msPerMinute);
        time %= msPerMinute;
        int seconds = (int) (time / 1000);
        vh.label.setText(String.format("%02d:%02d.%02d", hours, minutes, seconds));
        // The listener captures the bind-time position; after a delete, notifyDataSetChanged
        // rebinds every row, so each row gets its new position.
        vh.deleteButton.setOnClickListener(new DelayDeleteListener(this, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_delay, parent, false);
        return new DelayViewHolder(view);
    }

    public interface DelayHost {
    }

    public class DelayViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView deleteButton;

        public DelayViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            deleteButton = itemView.findViewById(R.id.delete);
        }


    }
}
