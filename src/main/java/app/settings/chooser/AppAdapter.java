/*
 * RecyclerView adapter for a searchable, multi-select list of apps. allApps holds the full list
 * for filtering, visibleApps holds the rows shown now, and selectedApps holds the picks. A row
 * click toggles its app in the set and redraws that row grey or plain; a filter run swaps
 * visibleApps and redraws every row. Selection survives filtering because it is keyed by AppInfo
 * equality (package name), not by row position.
 */
package app.settings.chooser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.screenon.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppAdapter extends RecyclerView.Adapter implements Filterable {
    public final AppInfo[] allApps;
    public List<AppInfo> visibleApps;
    /**
     * The row position comes from the view tag written in onBindViewHolder and indexes
     * visibleApps, so it refers to the filtered list.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();

            Log.i("AppChooser", "click " + position);

            AppInfo appInfo = visibleApps.get(position);
            // Toggles the app: a first click adds it, a second click removes it.
            if (!selectedApps.contains(appInfo)) {
                selectedApps.add(appInfo);
            } else {
                selectedApps.remove(appInfo);
            }

            // Only this row is rebound, which updates its background.
            notifyItemChanged(position);
        }
    };

    public AppAdapter(Context context, List<AppInfo> allApps) {
        // The array is what every filter run searches; visibleApps starts as the caller's list
        // itself.
        this.allApps = allApps.toArray(new AppInfo[0]);
        this.visibleApps = allApps;
    }

    /**
     * Label and icon are loaded once, at construction. Equality and hash use only packageName, so
     * two entries from one package count as the same selection.
     */
    public static class AppInfo {
        public final String label;
        public final Drawable icon;
        public final String packageName;

        public AppInfo(PackageManager pm, ResolveInfo resolveInfo) {
            this.label = resolveInfo.loadLabel(pm).toString();
            this.icon = resolveInfo.loadIcon(pm);
            this.packageName = resolveInfo.activityInfo.packageName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the exact class, so subclasses never compare equal.
            if (o == null || AppInfo.class != o.getClass()) return false;
            AppInfo appInfo = (AppInfo) o;
            return packageName.equals(appInfo.packageName);
        }

        @Override
        public int hashCode() {
            return packageName.hashCode();
        }
    }

    /**
     * Keeps the apps whose label contains the query, ignoring case, in allApps order. For example,
     * "clo" matches "Clock" and "Alarm Clock". An empty query matches every app, since
     * contains("") is true.
     */
    public class AppFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence chars) {
            List<AppInfo> allNames = new ArrayList<>();
            for (AppInfo appInfo : allApps) {
                if (appInfo.label.toLowerCase().contains(chars.toString().toLowerCase())) {
                    allNames.add(appInfo);
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.count = allNames.size();
            filterResults.values = allNames;
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter delivers results on the UI thread; the whole list may have changed, so every
            // row is refreshed.
            visibleApps = (List<AppInfo>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View convertView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_app, viewGroup, false);
        convertView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        AppViewHolder holder = new AppViewHolder(convertView);

        // One shared listener serves all rows; the tag tells rows apart.
        convertView.setOnClickListener(clickListener);

        return holder;
    }

    /**
     * Holds AppInfo objects; membership is decided by package name.
     */
    public Set<AppInfo> selectedApps = new HashSet<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        AppViewHolder holder = (AppViewHolder) viewHolder;

        AppInfo appInfo = visibleApps.get(pos);
        holder.label.setText(appInfo.label);
        holder.icon.setImageDrawable(appInfo.icon);
        // Rows with no icon hide the image view instead of showing an empty space.
        holder.icon.setVisibility(appInfo.icon == null ? View.GONE : View.VISIBLE);

        // Rewritten on every bind, so a recycled view always carries its current position.
        holder.itemView.setTag(pos);
        if (!selectedApps.contains(appInfo)) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = holder.itemView.getContext().getTheme();
            // Resolves the theme's selectable background to undo any grey a recycled view still
            // carries from a selected row.
            theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            holder.itemView.setBackgroundResource(typedValue.resourceId);
        } else {
            holder.itemView.setBackgroundColor(Color.GRAY);
        }
    }

    @Override
    public int getItemCount() {
        return visibleApps.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is derived from the package name's hash.
        return visibleApps.get(i).packageName.hashCode();
    }

    /**
     * Each call builds a new filter; the filter keeps no state of its own between runs.
     */
    @Override
    public Filter getFilter() {
        return new AppFilter();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView icon;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.label);
            this.icon = itemView.findViewById(R.id.icon);
        }
    }
}
