/*
 * Process-wide static store for news items and for the keyword list of the current news type.
 * addNews merges batches keyed by a Long into one sorted map that NewsListAdapter reads by key.
 * loadKeywords builds keyword strings from resource arrays and keeps them until the type changes;
 * a type change also drops the cached news. getSelectedKeyword returns the keyword at
 * selectedIndex, first clamping that index to 0 when it is out of range.
 */
package com.cyvirel.mrt_map_uk.news_rss;

import android.app.Activity;

import com.cyvirel.mrt_map_uk.AppUtils;
import com.cyvirel.mrt_map_uk.R;

import java.util.HashMap;
import java.util.TreeMap;

public class NewsCache {
    // 新闻数据缓存
    private static TreeMap<Long, HashMap<String, String>> newsMap;
    // 当前选择关键字下标
    private static int selectedIndex = -1;

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(final int selectedIndex) {
        NewsCache.selectedIndex = selectedIndex;
    }

    // 关键字
    public static String[] keywords;
    /**
     * Cached per type together with keywords; loadKeywords sets all three to null when the type
     * changes.
     */
    public static String[] defineKeywords = null;
    public static String[] localKeywords = null;
    /**
     * -1 differs from any type passed other than -1, so the first such call clears the cache and
     * loads fresh arrays.
     */
    public static int currentType = -1;

    // 追加新闻数据
    public synchronized static void addNews(TreeMap<Long, HashMap<String, String>> alist) {
        // Later batches go through putAll, so an entry whose key already exists replaces the older
        // one; the TreeMap keeps keys in ascending order.
        if (newsMap == null) {
            // A copy: the task clears its own map when it loads its next edition.
            newsMap = new TreeMap<Long, HashMap<String, String>>(alist);
        } else {
            newsMap.putAll(alist);
        }
    }

    public static String[] loadKeywords(Activity act, final int type) {
        // Switching type drops the cached news and all three keyword arrays, so nothing from the
        // previous type survives.
        if (NewsCache.currentType != type) {
            clearNewsCache();
            keywords = null;
            defineKeywords = null;
            localKeywords = null;
        }
        NewsCache.currentType = type;
        // While the type stays the same, the merged array is reused and the resource arrays are
        // read only once.
        if (keywords == null) {
            if (defineKeywords == null) {
                // 读取定义关键字
                if (type == 7) {
                    defineKeywords = act.getResources().getStringArray(R.array.news_keyword_define_travel);
                } else if (type == 6) {
                    defineKeywords = act.getResources().getStringArray(R.array.news_keyword_define_traffic);
                }
            }
            if (localKeywords == null) {
                // 读取本地关键字
                if (type == 7) {
                    localKeywords = act.getResources().getStringArray(R.array.news_keyword_define_local_travel);
                } else if (type == 6) {
                    localKeywords = act.getResources().getStringArray(R.array.news_keyword_define_local_traffic);
                }
            }

            // read and merge
            String[] joinkwds = new String[defineKeywords.length];
            // Merging happens only when the two arrays line up one to one; otherwise the defined
            // keywords are used alone.
            if ((localKeywords == null) || (localKeywords.length != defineKeywords.length)) {
                System.arraycopy(defineKeywords, 0, joinkwds, 0, defineKeywords.length);
            } else {
                // define keywords and local keywords
                for (int i = 0; i < joinkwds.length; i++) {
                    joinkwds[i] = defineKeywords[i];
                    // Blank local entries are skipped so no trailing ";" is added. For example,
                    // define {"a","b"} with local {"x"," "} gives {"a;x","b"}.
                    if ((i >= localKeywords.length) || (localKeywords[i].trim().isEmpty())) {
                        continue;
                    }
                    if ((localKeywords[i] != null) && (!localKeywords[i].trim().isEmpty())) {
                        joinkwds[i] += ";" + localKeywords[i];
                    }
                }
            }
            keywords = joinkwds;
        }
        return keywords;
    }

    public static String getSelectedKeyword(Activity act, final int type) {
        loadKeywords(act, type);
        String strKey = null;
        if (keywords != null) {
            // The reset is stored, so with 3 keywords an index of -1 or 5 becomes 0 for this call
            // and for later ones.
            if ((selectedIndex < 0) || (selectedIndex >= keywords.length)) {
                selectedIndex = 0;
            }
            strKey = keywords[selectedIndex];
        }

        return strKey;
    }

    // 获得新闻数据
    public static TreeMap<Long, HashMap<String, String>> getNewsMap() {
        return newsMap;
    }

    // 清空新闻数据
    public static void clearNewsCache() {
        // The map is emptied and the reference dropped, so getNewsMap returns null until the next
        // addNews. Anyone still holding the old map sees it empty.
        if (newsMap != null) {
            newsMap.clear();
            newsMap = null;
        }
        AppUtils.runGc();
    }
}
