/*
 * Turns JSON from a places web service into app data in two shapes. The static parseDetails
 * flattens one details result into a HashMap keyed by field name, with lists for photo references
 * and reviews. fromJson fills an existing Place from one nearby-search result. Both catch
 * JSONException, print it and return null, so PlacesClient, which calls both, tests for null
 * instead of catching.
 */
package com.cyvirel.mrt_map_uk.map.places;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place {
	private String id;
	private String icon;
	private String name;
	private String vicinity;
	private String reference;
	private Double latitude;
	private Double longitude;
	
	/**
	 * The map's keys are id, name, formatted_address, formatted_phone_number, lat, longi,
	 * photo_reference, weekday_text and reviews. Missing strings become "" and missing coordinates
	 * 0.0, while photo_reference and reviews stay null when the response has no such array. A
	 * JSONException outside the photo and review blocks makes the whole result null.
	 */
	static HashMap<String, ?> parseDetails(JSONObject jsonObject) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		String name;
		String address;
		String formatted_phone_number;
		ArrayList<String> photo_reference = null;
		ArrayList<HashMap<String, String>> reviews = null;
		// Starts as "" so that a place without opening_hours yields an empty string, not null.
		String weekday_text = "";
		String id;
		Double lat = 0.0;
		Double lng = 0.0;
		
		try {
			id = jsonObject.has("id") ? jsonObject.getString("id") : "";
			name = jsonObject.has("name") ? jsonObject.getString("name") : "";
			address = jsonObject.has("formatted_address") ? jsonObject.getString("formatted_address") : "";
			formatted_phone_number = jsonObject.has("formatted_phone_number") ? jsonObject.getString("formatted_phone_number") : "";
			
			if (jsonObject.has("opening_hours")) {
				JSONObject hours = (JSONObject)jsonObject.get("opening_hours");
				if (hours.has("weekday_text")) {
					JSONArray days = hours.getJSONArray("weekday_text");
					if(days != null && days.length() > 0) {
						for (int i = 0; i < days.length(); i++) {
				            // Each day ends with a newline, so days "Mon: 9-5" and "Tue: 9-5" give
				            // "Mon: 9-5\nTue: 9-5\n", trailing newline included.
				            weekday_text += days.get(i).toString() + "\n";
				       }
					}
				}
			}
			
			if (jsonObject.has("geometry")) {
				JSONObject geometry = (JSONObject)jsonObject.get("geometry");
				if (geometry.has("location")) {
					JSONObject location = (JSONObject)geometry.get("location");
					// Both are required; with only lat present, neither is read and both stay 0.0.
					if (location.has("lat") && location.has("lng")) {
						// getDouble also takes an integral value such as 51.
						lat = location.getDouble("lat");
						lng = location.getDouble("lng");
					}
				}
			}
			//Parse Google photos
			try {
				if (jsonObject.has("photos")) {
					JSONArray photos = jsonObject.getJSONArray("photos");
					if(photos != null) {
						photo_reference = new ArrayList<String>();
						String reference = "";
						for (int i = 0; i < photos.length(); i++) {
							JSONObject photo = photos.getJSONObject(i);
							if (photo.has("photo_reference")) {
								reference = (String)photo.get("photo_reference");
								// Empty references are skipped, so the list can be shorter than
								// the photos array.
								if(reference != null && !reference.isEmpty()) {
									photo_reference.add(reference);
								}
							}
					    }
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			// A review missing author_name, rating or text throws here and ends the loop: earlier
			// reviews are kept, while that one and later ones are dropped.
			try {
				//Parse reviews if any
				if (jsonObject.has("reviews")) {
					JSONArray reviewList = jsonObject.getJSONArray("reviews");
					if(reviewList != null) {
						reviews = new ArrayList<HashMap<String, String>>();
						for(int i=0; i<reviewList.length(); i++) {
							JSONObject jsonReview = reviewList.getJSONObject(i);
							if(jsonReview != null) {
								String aspects = "";
								HashMap<String, String> mapReview = new HashMap<String, String>();
								// A review without aspects is kept, with no "aspects" entry.
								JSONArray jsonAspects = jsonReview.optJSONArray("aspects");
								if(jsonAspects != null) {
									for(int j=0; j<jsonAspects.length(); j++) {
										JSONObject aspect = jsonAspects.getJSONObject(j);
										String type = aspect.getString("type");
										String rating = aspect.getString("rating");
										// Type "food" with rating "3" adds "food: 3\n".
										aspects += type + ": " + rating + "\n";
									}
									mapReview.put("aspects", aspects);
								}

								String author = jsonReview.getString("author_name");
								mapReview.put("author_name", author);
								// A review without a time is kept with an empty one, shown undated.
								String time = jsonReview.optString("time");
								mapReview.put("time", time);
								String rating = jsonReview.getString("rating");
								mapReview.put("rating", rating);
								String text = jsonReview.getString("text");
								mapReview.put("text", text);
								if(mapReview != null)
									reviews.add(mapReview);
							}
						}
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			hm.put("id", id);
			hm.put("name", name);
			hm.put("formatted_address", address);
			hm.put("formatted_phone_number", formatted_phone_number);
			hm.put("lat", lat);
			// Longitude is stored under "longi", so readers of this map must use that key.
			hm.put("longi", lng);
			hm.put("photo_reference", photo_reference);
			hm.put("weekday_text", weekday_text);
			hm.put("reviews", reviews);
			
		} catch (JSONException e) {
			e.printStackTrace();
			hm = null;
		}
		
		return hm;
	}
	
	/**
	 * Fills this object instead of building a new one, and returns this on success. Location lat
	 * and lng, icon, name, vicinity, reference and id are all required. The first one missing
	 * throws, leaves the fields set so far in place, and returns null.
	 */
	Place fromJson(JSONObject jsonObject) {
		Place ret = this;
		try {
			JSONObject geometry = (JSONObject)jsonObject.get("geometry");
			JSONObject location = (JSONObject)geometry.get("location");
			setLatitude(location.getDouble("lat"));
			setLongitude(location.getDouble("lng"));
			setIcon(jsonObject.getString("icon"));
			setName(jsonObject.getString("name"));
			setVicinity(jsonObject.getString("vicinity"));
			setReference(jsonObject.getString("reference"));
			setId(jsonObject.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVicinity() {
		return vicinity;
	}
	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
}
