/*
 * Holds one shared, mutable static string, newsKey, set to "news".
 */
package com.cyvirel.mrt_map_uk;

public class NewsConstants
{
    public static String newsKey="news";
}
