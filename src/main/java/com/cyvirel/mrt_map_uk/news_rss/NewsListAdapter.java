/*
 * Adapter that lists the news cached in NewsCache with the largest key first. The constructor
 * snapshots the cache's keys into a position-to-key map, and getView looks up each item in
 * NewsCache by that key when the row is drawn. Rows are numbered from 1 and their thumbnail area
 * starts hidden. The thumbnail is loaded through Picasso and shown only in the success callback.
 * Every second row takes a stripe color chosen from a resource array by the position passed to the
 * constructor.
 */
package com.cyvirel.mrt_map_uk.news_rss;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvirel.mrt_map_uk.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class NewsListAdapter extends BaseAdapter {
    private static boolean logEnabled = false;
    private String selectedColor;
    /**
     * Fixed at construction, so news added to NewsCache later does not change the row count or
     * order of this adapter.
     */
    private HashMap<Integer, Long> positionToId;
    private LayoutInflater inflater;
    private Context context;
    static private int inflateCount = 0;
    /**
     * Static, so the first instance loads the array from resources and every later instance reuses
     * it.
     */
    static private String[] colors ;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public NewsListAdapter(final Context context, int position) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflateCount = 0;
        if (colors == null) {
            colors = context.getResources().getStringArray(R.array.colors_listitem);
        }
        // The modulo wraps the index: with 4 colors, position 5 picks colors[1].
        selectedColor = colors[position % colors.length];

        if (logEnabled)
            Log.d("MRT_UK", "sel_color=" + selectedColor);

        positionToId = new HashMap<Integer, Long>();
        // NewsCache must already hold a map here, since size() and keySet() are called on it
        // directly.
        int num = NewsCache.getNewsMap().size() - 1;

        // The TreeMap yields keys in ascending order while num counts down. With keys 10, 20 and
        // 30, positions become 2, 1 and 0, so row 0 shows key 30.
        for (final Long id : NewsCache.getNewsMap().keySet()) {
            positionToId.put(num, id);
            num--;
        }
        if (logEnabled) {
            Log.d("MRT_UK", "alist size=" + positionToId.size() + ", all=" + NewsCache.getNewsMap().size());
        }
    }

       public HashMap<String, String> getNewsItem(int position) {
        if (positionToId == null) return null;
        // Only the key order is fixed in this adapter; the item contents are read from NewsCache
        // at call time.
        long id = positionToId.get(position);
        return  NewsCache.getNewsMap().get(id);
    }

    public long getNewsIdAt(int position) {
        if (positionToId == null) return 0;
        return positionToId.get(position);
    }

    @Override
    public int getCount() {
        if (positionToId == null) return 0;
        return positionToId.size();
    }

    @Override
    public Object getItem(int position) {
        return getNewsItem(position);
    }


    @Override
    public long getItemId(int position) {
        // The row id is the position; getNewsIdAt gives the news key for that row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            inflateCount++;
            convertView = inflater.inflate(R.layout.listitem_news, parent, false);
            holder = new ViewHolder();
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_all);
            holder.llThumb = (LinearLayout) convertView.findViewById(R.id.ll_iv);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String title="";
        String dateString="";
        String strUrl = "";
        // Any failure in the lookup or in reading fields sets the title to "error!", so a bad item
        // does not let the exception reach the list.
        try {
            HashMap<String, String> item = getNewsItem(position);

            // Numbering starts at 1, so position 0 is shown as "(1)" in front of the title.
            title = "(" + (position + 1) + ")";
            title += item.get("Title");
            dateString = item.get("news_date");
            strUrl= item.get("news_thumb");
        } catch (Exception e) {
            e.printStackTrace();
            title = "error!";
        }

        holder.tvTitle.setText(title);
        holder.tvDate.setText(dateString);

        // 强制重新Render
        holder.tvTitle.requestLayout();

        // 不显示图片相关布局
        holder.llThumb.setVisibility(View.GONE);
        // Both thumbnail views start hidden on every bind, so an item without a URL never shows
        // the image of the item this row held before.
        holder.ivThumb.setVisibility(View.GONE);
        // A reused row drops the thumbnail load it started for its earlier item.
        Picasso.with(context).cancelRequest(holder.ivThumb);

        // A null or blank URL skips loading, and the thumbnail area stays hidden.
        if (strUrl != null && !strUrl.trim().isEmpty()) {
            //使用外部网络加载库加载图片显示
            Picasso.with(context).load(strUrl).into(holder.ivThumb, new Callback() {
                @Override
                public void onSuccess() {
                    // The area was GONE, so it is re-laid out to take its space once the image is
                    // in the view.
                    holder.llThumb.setVisibility(View.VISIBLE);
                    holder.llThumb.requestLayout();
                    holder.llThumb.invalidate();

                    holder.ivThumb.setVisibility(View.VISIBLE);
                    holder.ivThumb.requestLayout();
                    holder.ivThumb.invalidate();
                }

                @Override
                public void onError() {
                    // On a failed load the area stays hidden, and the row shows only its title and
                    // date.
                    holder.ivThumb.setVisibility(View.GONE);
                    holder.llThumb.setVisibility(View.GONE);
                    holder.ivThumb.setVisibility(View.GONE);
                }
            });
        }

        // This stripes odd positions: position 1, shown as "(2)", gets selectedColor, while
        // position 0 stays white.
        if ((position + 1) % 2 == 0) {
            holder.rootLayout.setBackgroundColor(Color.parseColor(selectedColor));
        } else {
            holder.rootLayout.setBackgroundColor(Color.WHITE);
        }

        if (logEnabled)
            Log.d("MRT_UK", "getView: " + String.valueOf(inflateCount));
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without searching its view tree
     * again.
     */
    static private class ViewHolder {
        LinearLayout rootLayout;
        LinearLayout llThumb;
        TextView tvTitle;
        TextView tvDate;
        ImageView ivThumb;
    }
}
