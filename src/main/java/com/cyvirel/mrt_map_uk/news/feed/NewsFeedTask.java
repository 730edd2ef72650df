/*
 * Runs a news search off the UI thread. It builds an RSS search address from the query, the device
 * locale and an edition code, and hands that address to a new o. Each returned item becomes a map
 * of title, link, short date and thumbnail, keyed in a TreeMap by a numeric timestamp. Non-empty
 * result sets go to NewsCache.addNews. The caller learns the outcome only through Handler
 * messages: an error message from a failed load, and a completion message that carries the search
 * scope.
 */
package com.cyvirel.mrt_map_uk.news.feed;

import a.a.a.j;
import a.a.a.l;
import a.a.a.o;
import a.a.a.p;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvirel.mrt_map_uk.news_rss.NewsCache;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

public class NewsFeedTask extends AsyncTask<Void, Integer, Boolean>
{
	// parameters
	private Handler handler = null;
	/**
	 * Search terms; a null or blank value makes the task end with false, still sending the
	 * completion message.
	 */
	private String query = "";
	
	// feed query
	private String feedUrl = null;
	private o parser = null;
	private j feed;
	
	/**
	 * Zero is the default scope, which also queries the gb edition; the value is echoed back as
	 * arg1 of the completion message.
	 */
	private int searchScope = 0;
	
	// feed list
	TreeMap<Long, HashMap<String, String>> results = new TreeMap<Long, HashMap<String, String>>();
	
	/**
	 * Short date shown with each item; the month is not zero-padded while the day always has two
	 * digits.
	 */
	private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("M/dd");
	/**
	 * The item date formatted this way is parsed as the long sort key, so the TreeMap orders items
	 * oldest first; two items with the same key keep only the later one.
	 */
	private final SimpleDateFormat sortKeyFormat = new SimpleDateFormat("yyyyMMddHHmmsss");

	/**
	 * Sent as the num parameter of the search address, so it caps how many items one load asks
	 * for.
	 */
	private static int maxItems = 30;

	public NewsFeedTask(Handler handler, String query, int searchScope) 
	{
		super();

		this.handler = handler;
		this.query = query;
		this.searchScope = searchScope;
	}

	/**
	 * Takes the quoted value after the first img src attribute in the enclosure text, finding the
	 * tag case-insensitively. A value without an http prefix, such as one starting with //, gets
	 * http: put in front, and input without an img src, null included, returns null.
	 */
	private static String extractThumbUrl(String enclosure) 
	{
		String thumbUrl = null;

		if (enclosure != null && enclosure.toLowerCase().contains("<img src=\"")) 
		{
			int s2 = "<img src=\"".length();
			int s1 = enclosure.toLowerCase().indexOf("<img src=\"") + s2;
			thumbUrl = enclosure.substring(s1, enclosure.indexOf("\"", s1 + 1));

			// some thumb urls aren't complete
			if (!thumbUrl.startsWith("http")) 
			{
				thumbUrl = "http:" + thumbUrl;
			}
		}

		return thumbUrl;
	}

	/**
	 * Clears results, loads one edition and publishes any items to NewsCache, returning true only
	 * when at least one item was stored. Because results is cleared on every call, a second call
	 * in the same task drops the first call's items from results, although those were already
	 * handed to NewsCache.
	 */
	private boolean loadFeed(String query, String countryCode) 
	{
		boolean success = false;

		if(results != null)
		{
			results.clear();
		}
		
		feedUrl = buildSearchUrl(query, countryCode);

		if(feedUrl != null) 
		{
			try 
			{
				// A fresh o is made for each load and is closed and nulled on every exit path
				// below, so no instance outlives one call.
				parser = new o();
				feed = parser.a(feedUrl);
			} 
			catch (p e) 
			{
				// send an error message back to caller
				if(handler != null)
				{
					Message msg = new Message();
					msg.what = 152043537; // feed loading error
					// The exception text is queued to the handler, which processes it on its own
					// thread even though this runs in the background.
					msg.obj = String.valueOf(e.getLocalizedMessage()).trim();
					handler.sendMessage(msg);
				}

				// clean up
				if(parser != null)
				{
					parser.close();
					parser = null;
				}

				e.printStackTrace();
				return success;
			}
			catch(Exception e) 
			{
				// send an error message back to caller
				if(handler != null)
				{
					Message msg = new Message();
					msg.what = 152043537; // feed loading error
					msg.obj = String.valueOf(e.getLocalizedMessage()).trim();
					handler.sendMessage(msg);
				}

				// clean up
				if(parser != null)
				{
					parser.close();
					parser = null;
				}

				e.printStackTrace();
				return success;
			}

			// A null result fails silently: unlike the exception paths, no message is sent to the
			// handler.
			if (feed == null) 
			{
				// clean up
				if(parser != null)
				{
					parser.close();
					parser = null;
				}

				return success;
			}
			
			String resultUrl;
			String resultDate;
			String thumbUrl;

			int count = 0;
			for(l item : feed.e()) 
			{
				resultUrl = "";
				resultDate = "";
				thumbUrl = "";

				HashMap<String, String> feedItem = new HashMap<String, String>();

				if(item.c() != null) 
				{
					Uri itemUrl = item.c();
					// Only the url query parameter of the item link is kept; a link without that
					// parameter leaves news_url null.
					resultUrl = itemUrl.getQueryParameter("url");
				}

				if(item.d() != null && !item.d().toString().isEmpty()) 
				{
					resultDate = displayDateFormat.format(item.d());
				}

				// Concatenating with an empty string turns a null title into the text null instead
				// of failing.
				String content_title = "" + item.a();
				if(item.b() != null) 
				{
					thumbUrl = extractThumbUrl(item.b());
				}
				
				feedItem.put("Title", content_title);
				feedItem.put("news_url", resultUrl);
				feedItem.put("news_date", resultDate);
				feedItem.put("news_thumb", thumbUrl);
				

				// An undated item sorts as the oldest, by its place in the feed; its key stays
				// above 0 so that the list opens it.
				long sort = item.d() != null ? Long.parseLong(sortKeyFormat.format(item.d())) : count + 1;
				results.put(sort, feedItem);

				count++;
			}

			// clean up
			if(parser != null)
			{
				parser.close();
				parser = null;
			}

			if(results != null && results.size() > 0)
			{
				NewsCache.addNews(results);
				success = true;
			}
		}

		return success;
	}

	/**
	 * Returns null for a null or blank query, which makes loadFeed skip loading. Spaces become
	 * plus signs, so the query tube strike with code gb yields ned=gb, the locale as hl, num=30
	 * and q=tube+strike.
	 */
	private static String buildSearchUrl(String query, String countryCode) 
	{
		String url = null;

		if(query != null) 
		{
			query = query.trim();
			
			if(!query.isEmpty()) 
			{
				query = query.replaceAll(" ", "+");

				url = System.getProperty("mrt_map_uk.news_url", "https://news.google.com/news/feeds") + "?" + "pz=1&cf=all";
				url = url + "&ned=" + countryCode;
				// Locale.toString joins language and country with an underscore, for example
				// en_GB.
				url = url + "&hl=" + Locale.getDefault().toString();
				url = url + "&sort=newest";

				url = url + "&output=rss&num=" + maxItems;
				url = url + "&as_maxm=2";

				// append search terms
				url = url + "&q=" + query;
			}
		}

		return url;
	}


	/**
	 * Runs on the worker thread. Searches the device's own country edition first, then for scope 0
	 * also gb unless the device is already in gb; returns true when the last load left items in
	 * results.
	 */
	protected Boolean searchInBackground(Void... params) 
	{
		if(query != null && !query.trim().isEmpty()) 
		{
			String countryCode = Locale.getDefault().getCountry().toLowerCase();
			loadFeed(query, countryCode);

			// default scope also searches the UK edition
			if((searchScope == 0) && !countryCode.equalsIgnoreCase("gb")) 
			{
				loadFeed(query, "gb");
			}
			
			if((results != null && results.size() > 0)) 
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs on the UI thread once the search ends: drops the parser reference and, found or not,
	 * tells the handler the search finished, passing the scope, so that the list shows after the
	 * last search even when that one matched nothing.
	 */
	protected void handleSearchResult(Boolean result) 
	{
		super.onPostExecute(result);

		if(parser != null)
		{
			parser = null;
		}

		if(handler != null) 
		{
			// search completed
			Message msg = new Message();
			msg.what = 7340801;
			msg.arg1 = searchScope;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) 
	{
		return searchInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) 
	{
		handleSearchResult(result);
	}

}
