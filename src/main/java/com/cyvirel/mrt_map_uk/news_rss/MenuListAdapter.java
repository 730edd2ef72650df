/*
 * Adapter that turns a list of text labels into menu rows, reusing each inflated row through a
 * holder kept in its view tag. One position at a time can be marked selected. setSelectedPosition
 * stores it and asks the list to redraw. getView then paints that row with the highlight color
 * read from resources and black text, and paints every other row with a black background.
 */
package com.cyvirel.mrt_map_uk.news_rss;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvirel.mrt_map_uk.R;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    private ArrayList<String> colors;
    private static boolean logEnabled = false;
    private int menuType;
    private int highlightColor;
    /**
     * Static, so all instances share this counter. Each constructor resets it to zero, and getView
     * raises it only when it inflates a new row, so it counts inflations since the latest adapter
     * was built.
     */
    static private int inflateCount = 0;

    public MenuListAdapter(Activity activity, ArrayList<String> items, int type) {
        inflater = LayoutInflater.from(activity);
        this.items = items;
        inflateCount = 0;
        menuType = type;
        // Resolved once here so getView does not look the color up for every row.
        highlightColor = activity.getResources().getColor(R.color.map_menu_select);
    }

    public String getLabel(int position) {
        return items.get(position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Without this notification the list keeps showing the old highlight until it next rebinds
        // its rows.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list shows nothing instead of throwing.
        if (items == null) return 0;
        if (logEnabled) {
            Log.d("MRT_UK", "alist.size()=" + items.size());
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot rather than the label when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated only when the list offers none to recycle; the holder caches both
        // lookups so a rebind skips findViewById.
        if (convertView == null) {
            inflateCount++;
            convertView = inflater.inflate(R.layout.menu_apapter_item, parent, false);
            holder = new ViewHolder();
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout1);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String title = getLabel(position);
        holder.titleView.setText(title);

        String strColor = "#ffd601";

        if (colors != null) {
            strColor = colors.get(position);
        }

        // Both branches set the background and the text color because a recycled row may still
        // carry the highlight of the row it showed before. With selectedPosition 2, row 2 gets the
        // highlight and black text, and every other row is reset to black.
        if (selectedPosition == position) {
            holder.rootLayout.setBackgroundColor(highlightColor);
            holder.titleView.setTextColor(Color.BLACK);
        } else {
            holder.rootLayout.setBackgroundColor(Color.BLACK);
            if (colors != null) {
                holder.titleView.setTextColor(Color.parseColor(strColor));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        if (logEnabled) {
            Log.d("getView", String.valueOf(inflateCount));
        }
        return convertView;
    }

    static private class ViewHolder {
        LinearLayout rootLayout;
        TextView titleView;
    }
}
