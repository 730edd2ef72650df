/*
 * Supplies the drawer rows, either plain numbered titles or, for type 1, titles coloured per map
 * type. In coloured mode MapTypes provides a colour string and a marker flag per row, and flagged
 * rows get a "☺" prefix. getView reuses row views through a ViewHolder and paints the selected row
 * with the highlight colour and black text, other rows black with coloured or white text.
 */
package com.cyvirel.mrt_map_uk.map;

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
import com.cyvirel.mrt_map_uk.map.bmp_func.MapTypes;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
    private static boolean debug = false;

    private static class ViewHolder {
        LinearLayout layout;
        TextView title;
    }

    /**
     * Static count of rows inflated since the last adapter was created; it is only logged when
     * debug is on.
     */
    private static int viewCount = 0;

    private LayoutInflater inflater;
    private ArrayList<String> items;
    private ArrayList<String> colors;
    private ArrayList<Boolean> markers;
    private boolean colored = false;
    private int selectedPosition = -1;
    private int highlightColor;
    private int type;

    /**
     * In coloured mode the colour and flag lists are indexed by row, so they must be at least as
     * long as items.
     */
    public DrawerAdapter(Activity ctx, ArrayList<String> items, int type) {
        inflater = LayoutInflater.from(ctx);
        this.items = items;
        viewCount = 0;
        this.type = type;

        if (type == 1) {
            colored = true;
        }

        if (colored) {
            colors = MapTypes.getMapTypeColors();
            markers = MapTypes.getMapTypeFlags();
        }

        highlightColor = ctx.getResources().getColor(R.color.map_menu_select);
    }

    /**
     * For example a flagged row "(3)Road" becomes "☺(3)Road"; uncoloured adapters return the text
     * as stored.
     */
    public String getItemText(int i) {

        String s = items.get(i);
        if ((colored) && (s != null) && (markers != null) && (markers.get(i))) {
            s = ("☺" + s);
        }

        return s;
    }

    /**
     * Triggers a redraw so the highlight moves to the new row.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        int n = 0;

        if (items == null) {
            n = 0;
        } else {

            if (debug) {
                Log.d("MRT_UK", "alist.size()=" + items.size());
            }

            n = items.size();
        }

        return n;
    }

    @Override
    public Object getItem(int i) {
        return getItemText(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View currentView, ViewGroup parent) {
        ViewHolder holder;

        // A new row view is inflated only when there is none to reuse; its child views are found
        // once and kept in the tag.
        if (currentView == null) {
            viewCount++;//計算

            currentView = inflater.inflate(R.layout.apapter_item_main, parent, false);

            holder = new ViewHolder();
            holder.layout = (LinearLayout) currentView.findViewById(R.id.LinearLayout1);
            holder.title = (TextView) currentView.findViewById(R.id.tv_title);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }

        String s = getItemText(i);
        holder.title.setText(s);

        String textColor = "#ffd601";//yellow
        if (colors != null) {
            textColor = colors.get(i);
        }

        // Color.parseColor throws on a malformed colour string, so every MapTypes entry must be a
        // valid colour.
        if (selectedPosition == i) {
            holder.layout.setBackgroundColor(highlightColor);
            holder.title.setTextColor(Color.BLACK);
        } else {
            holder.layout.setBackgroundColor(Color.BLACK);

            if (colors != null) {
                holder.title.setTextColor(Color.parseColor(textColor));
            } else {
                holder.title.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        if (debug) {
            Log.d("getView", String.valueOf(viewCount));
        }

        return currentView;

    }

    /// end getView
}
