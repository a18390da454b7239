/*
 * Lists installed apps as single-choice rows so the user can pick the app for one of four slots,
 * chosen by mode 0 to 3. The constructor puts a NON_APP placeholder at position 0, loads the
 * slot's stored app from AppPrefs and finds its row. getView checks only the row at selectedIndex.
 * Tapping a row's radio button or icon saves that row's item to the slot and redraws the list.
 */
package com.os11.controlcenterx.controlpanel.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.os11.controlcenterx.controlpanel.model.AppItem;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;
import com.os11.controlcenterx.iphonecpforandroid.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AppListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AppItem> items;
    private LayoutInflater inflater;
    /**
     * Row whose radio button is checked; it stays -1 when the stored app is not in the list, and
     * then no row is checked.
     */
    private int selectedIndex = -1;
    /**
     * 0 to 3 choose the first to fourth app slot in AppPrefs; other values load and save nothing.
     */
    private int mode = 0;


    private AppPrefs settings;
    private AppItem selectedItem;


    public AppListAdapter(Context context, ArrayList<AppItem> items, int mode) {
        this.context = context;
        this.items = new ArrayList<>();

        // Placeholder row 0 stands for no app and shifts every passed item down by one position.
        this.items.add(new AppItem(false, "NON_APP", "NON_APP", 0));
        this.items.addAll(items);

        inflater = LayoutInflater.from(context);

        this.mode = mode;
        settings = new AppPrefs(this.context);

        if (mode == 0) {
            selectedItem = settings.getFirstApp();
        } else if (mode == 1) {
            selectedItem = settings.getSecondApp();
        } else if (mode == 2) {
            selectedItem = settings.getThirdApp();
        } else if (mode == 3) {
            selectedItem = settings.getFourthApp();
        }

        // A stored app is matched by package name only, and the first match wins; with nothing
        // stored, the placeholder row is checked.
        if (selectedItem != null) {
            Iterator<AppItem> iterator = this.items.iterator();

            while (iterator.hasNext()) {
                AppItem item = iterator.next();
                if (item.getPackageName().equals(selectedItem.getPackageName())) {
                    item.setEnabled(true);
                    selectedIndex = this.items.indexOf(item);
                    break;
                }
            }

        } else {
            this.items.get(0).setEnabled(true);
            selectedIndex = 0;
        }

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_add_view, parent, false);
            holder.icon = convertView.findViewById(R.id.img_icon);
            holder.checkBox = convertView.findViewById(R.id.cb_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppItem item = items.get(position);
        // This state is overwritten a few steps below by the selectedIndex check, which is what
        // the row finally shows.
        holder.checkBox.setChecked(item.isEnabled());

        // Row 0 is the placeholder, so it gets a fixed label and icon instead of a package lookup.
        if (position == 0) {
            holder.checkBox.setText("NON APP");
            holder.icon.setImageResource(R.drawable.ic_non);
        } else {
            holder.checkBox.setText(item.getLabel());

            try {
                // If the package is no longer installed, the row shows ic_default.
                holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(items.get(position).getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                holder.icon.setImageResource(R.drawable.ic_default);
                e.printStackTrace();
            }
        }

        holder.checkBox.setChecked(position == selectedIndex);
        // Both views carry their row position so a click can tell which item was picked; listeners
        // are set on every bind because recycled views move between rows.
        holder.checkBox.setTag(position);
        holder.icon.setTag(position);


        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClicked(view);
            }
        });

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClicked(view);
            }
        });

        return convertView;
    }

    private void onItemClicked(View view) {
        // For row 0 the placeholder item itself is saved, with package name NON_APP.
        selectedIndex = (Integer) view.getTag();

        if (mode == 0) {
            settings.setFirstApp(items.get(selectedIndex));
        } else if (mode == 1) {
            settings.setSecondApp(items.get(selectedIndex));
        } else if (mode == 2) {
            settings.setThirdApp(items.get(selectedIndex));
        } else if (mode == 3) {
            settings.setFourthApp(items.get(selectedIndex));
        }

        // Redraws the rows so only the new selectedIndex shows as checked; the items' enabled
        // flags are not changed here.
        notifyDataSetChanged();
    }


    private class ViewHolder {
        private ImageView icon;
        private RadioButton checkBox;
    }
}
