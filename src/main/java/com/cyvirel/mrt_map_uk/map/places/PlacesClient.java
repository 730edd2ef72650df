/*
 * Builds request URLs for a places web service, downloads the JSON text and parses it into Place
 * objects or a details map. searchNearby and getDetails follow the same path: build a URL, fetch
 * the text, parse it with org.json, then hand the results to Place. Requests block the calling
 * thread until the body is read. Failures end in a printed or logged message and a null return.
 */
package com.cyvirel.mrt_map_uk.map.places;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesClient {
	/**
	 * Sent as the key parameter on both nearby and details URLs.
	 */
	private String apiKey;
	
	public PlacesClient(String apiKey)
	{
		this.apiKey = apiKey;
	}

	/**
	 * The Places web service that every request goes to; the mrt_map_uk.places_url setting points
	 * it elsewhere.
	 */
	public static String serviceUrl()
	{
		return System.getProperty("mrt_map_uk.places_url", "https://maps.googleapis.com/maps/api/place");
	}
	
    /**
     * Returns "" for null or blank types, which searchNearby treats as no request. Values are
     * appended as given. Example: 51.5, -0.12, radius 500, types "train_station" gives
     * .../nearbysearch/json?&location=51.5,-0.12&radius=500&sensor=true&types=train_station&key=…,
     * then &language= last.
     */
    private String buildNearbyUrl(double latitude, double longitude, int radius, String types)
    {
    	String url = "";
    	if(types != null && !types.trim().isEmpty()) {
    		StringBuilder urlString = new StringBuilder(serviceUrl() + "/nearbysearch/json?");
    		
    		urlString.append("&location=");
    		urlString.append(Double.toString(latitude));
    		urlString.append(",");
    		urlString.append(Double.toString(longitude));
    		urlString.append("&radius=" + radius);
    		urlString.append("&sensor=true");
    		urlString.append("&types=" + types);
    		urlString.append("&key=" + apiKey);
    		
    		// Locale.toString gives forms such as en_GB, and that exact text is sent.
    		String language = Locale.getDefault().toString();
        	if(language != null && !language.trim().isEmpty()) {
        		urlString.append("&language=" + language.trim());
        	}
    		url = urlString.toString();
    	}
        return url;
    }
    
    /**
     * A blank reference gives "", and getDetails then logs and returns null; here language
     * precedes key.
     */
    private String buildDetailsUrl(String reference)
    {
    	String url = "";
    	if(reference != null && !reference.trim().isEmpty()) {
    		StringBuilder urlString = new StringBuilder(serviceUrl() + "/details/json?");
    		urlString.append("&reference=" + reference);
    		urlString.append("&sensor=true");
    		String language = Locale.getDefault().toString();
        	if(language != null && !language.trim().isEmpty()) {
        		urlString.append("&language=" + language.trim());
        	}
        	
    		urlString.append("&key=" + apiKey);
    		
    		url = urlString.toString();
    	}
        return url;
    }
    
    private String fetch(String url) 
    {
    	return download(url);
    }
 
    /**
     * Reads the body line by line, ending each line with "\n". Any failure is printed, and
     * whatever was read so far is returned, so an error reaches callers as an empty or partial
     * string.
     */
    private static String download(String url) 
    {
    	StringBuilder sb = new StringBuilder(); 
        if(url != null && !url.trim().isEmpty()) {
        	try{
        		URL u = new URL(url);
        		URLConnection uc = u.openConnection();
    			BufferedReader br =new BufferedReader(new InputStreamReader(uc.getInputStream()),8);
    			String line = null;
    			while ( (line = br.readLine())!=null )
    				sb.append(line+"\n");
    			br.close();
         	} catch(Exception ex) {
         		ex.printStackTrace();
         	}
        }
        return sb.toString();
    }
    
    
    //search nearby places
    protected ArrayList<Place> searchNearby(double latitude, double longitude, int radius, String types)
    {
    	String result_content = "";
    	ArrayList<Place> placeList = null;
    	String url = buildNearbyUrl(latitude, longitude, radius, types);
    	if(url != null && !url.trim().isEmpty()) {
    		try {
    			result_content = fetch(url);
        		if(result_content != null && !result_content.trim().isEmpty()) {
    	    	   	JSONObject j_object = new JSONObject(result_content);
    	    	   	JSONArray results = j_object.getJSONArray("results");
    	    	   	placeList = new ArrayList<Place>();
    	    	   	try {
    	    		   	for(int i=0; i<results.length(); i++) {
    	    		   		Place result = new Place();
    	    		   		JSONObject place = (JSONObject)results.get(i);
    	    		   		
    	    		   		// fromJson fills result in place, so this test only checks success,
    	    		   		// and the same object is added.
    	    		   		if(result.fromJson(place) != null) {
    	    		   			placeList.add(result);
    	    		   		}
    	    		   	}
    	    	   	} catch(Exception ex) {
    	    	   		ex.printStackTrace();
    	    	   		placeList = null;
    	    	   	}
        		} else {
        			Log.e("MRT_UK", "no json result.");
        		}
    		} catch(JSONException e) {
    			e.printStackTrace();
    			placeList = null;
    		}
    	} else {
    		Log.e("MRT_UK", "no result.");
    	}
    	return placeList;
    }
    
    //build and download the details from Google Place
    @SuppressWarnings("unchecked")
	protected HashMap<String, ?> getDetails(String reference)
    {
    	HashMap<String, ?> place = null;
    	String result_content = "";
    	String url = buildDetailsUrl(reference);
    	
    	if(url != null && !url.trim().isEmpty()){
    		try {
    			result_content = fetch(url);
        		if(result_content != null && !result_content.trim().isEmpty()) {
    	    	   	JSONObject j_object = new JSONObject(result_content);
    	    	   	JSONObject result = (JSONObject)j_object.get("result");
    	    	   	place = Place.parseDetails(result);
        		} else {
        			Log.e("MRT_UK", "no json result.");
        		}
        	} catch(JSONException je) {
        		je.printStackTrace();
        		place = null;
        	} catch(Exception ex) {
        		ex.printStackTrace();
        		place = null;
        	}
    	} else {
    		Log.e("MRT_UK", "no result.");
    	}
    	return place;
    }
}
