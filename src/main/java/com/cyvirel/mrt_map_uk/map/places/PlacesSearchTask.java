/*
 * Searches by keyword for places near a location on a background thread. Then, on the UI thread,
 * it drops a red marker for each result onto the map and reports to the caller's handler.
 * onPreExecute sends 9437237, and showResults sends 9437238 from its finally block, including
 * after early returns and caught exceptions. Between those two, it sends 2097153 once results
 * exist, then 2097154 carrying a map from each marker id to that place's title, snippet,
 * coordinates and reference.
 */
package com.cyvirel.mrt_map_uk.map.places;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyvirel.mrt_map_uk.AppUtils;
import com.cyvirel.mrt_map_uk.MapUtils;
import com.cyvirel.mrt_map_uk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PlacesSearchTask extends AsyncTask
{

	private Activity activity;
	private Handler handler;
	private GoogleMap map_tmp;
	private Location location_tmp;
	private String keyword_tmp;
	private int radius_tmp;

	public PlacesSearchTask(Activity a, Handler h, String keyword, GoogleMap m, Location l, int radiusInMeters)
	{
		activity = a;
		handler = h;
		keyword_tmp = keyword;

		map_tmp = m;
		location_tmp = l;

		radius_tmp = radiusInMeters;

	}

	protected ArrayList<Place> searchPlaces(Void... arg0)
	{
		if (map_tmp == null)
		{
			Log.e("GetPlaces", "map_tmp==null");
			return null;
		}

		if (location_tmp == null)
		{
			Log.e("GetPlaces", "bypass, location==null");
			return null;
		}

		PlacesClient client = new PlacesClient("YOUR_API_KEY");

		// Coordinates come from location_tmp and the radius is the metre value given to the
		// constructor; a null result is treated by showResults as no result.
		ArrayList<Place> arr = client.searchNearby(location_tmp.getLatitude(), location_tmp.getLongitude(), radius_tmp, keyword_tmp);

		if (arr != null)
		{
			Place p = null;

			for (int i = 0; i < arr.size(); i++)
			{
				p = arr.get(i);
			}
		}

		return arr;
	}

	protected void showResults(ArrayList<Place> places)
	{
		super.onPostExecute(places);

		try
		{
			if (map_tmp == null)
			{
				Log.e("GetPlaces", "map_tmp==null");
				return;
			}

			// Null and empty lists both show the no-result dialog; the finally block still runs
			// after this return.
			if (places == null || places.size() <= 0)
			{
				String str = activity.getString(R.string.no_result_find);
				AppUtils.showMessageDialog(activity, str);
				Log.e("GetPlaces", str);
				return;
			}

			// The count comes first, then the localized find_item text, so 5 results give a toast
			// starting with "5 ".
			String str = places.size() + " " + activity.getString(R.string.find_item);
			AppUtils.showToast(activity, false, str);

			if (handler != null)
			{
				Message msg1 = new Message();
				msg1.what = 2097153;
				handler.sendMessage(msg1);
			}

			Place place;
			HashMap<String, String> placeDetail;
			HashMap<String, Object> placeDetailData = new HashMap<String, Object>();
			ArrayList<Marker> markers = new ArrayList<Marker>();
			String markerId = null;
			Marker marker = null;
			// One red descriptor is reused for every marker.
			BitmapDescriptor icon =  BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

			for (int i = 0; i < places.size(); i++)
			{
				markerId = null;
				place = places.get(i);
				String name = places.get(i).getName();// = title
				String vicinity = places.get(i).getVicinity();// = snippet
				Double lat = places.get(i).getLatitude();
				Double lng = places.get(i).getLongitude();

				// lat and lng are unboxed into LatLng, so a null coordinate throws
				// NullPointerException; the catch below prints it and no 2097154 message is sent.
				marker = map_tmp.addMarker(new MarkerOptions().title(name).position(new LatLng(lat, lng)).icon(icon).snippet(vicinity));
				if (marker != null)
				{
					markerId = marker.getId();
					markers.add(marker);
				}

				placeDetail = new HashMap<String, String>();
				// Values are stored as strings, with coordinates converted through "" + Double so
				// 51.5 becomes "51.5"; each entry is keyed by its marker id.
				placeDetail.put("marker_id", markerId);
				placeDetail.put("key_title", name);
				placeDetail.put("snippet", vicinity);
				placeDetail.put("lat", "" + lat);
				placeDetail.put("longi", "" + lng);
				placeDetail.put("key_reference", place.getReference()); // Reference from place to get details
				if (placeDetailData != null) placeDetailData.put(markerId, placeDetail);
			}

			// Fits the camera to every marker added in this call.
			if (markers != null) MapUtils.fitMapToMarkers(map_tmp, markers);
			if (handler != null)
			{
				Message msg2 = new Message();
				msg2.what = 2097154;
				msg2.obj = placeDetailData;
				handler.sendMessage(msg2);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path out of the try, so whenever showResults runs, the 9437237 from
			// onPreExecute is followed by a 9437238.
			if (handler != null)
			{
				Message msg3 = new Message();
				msg3.what = 9437238;
				handler.sendMessage(msg3);
			}
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		if (handler != null)
		{
			Message msg0 = new Message();
			msg0.what = 9437237;
			handler.sendMessage(msg0);
		}
	}

	@Override
	protected Object doInBackground(Object... arg0)
	{
		return this.searchPlaces();
	}

	@Override
	protected void onPostExecute(Object arg0)
	{
		this.showResults((ArrayList<Place>) arg0);
	}

}
