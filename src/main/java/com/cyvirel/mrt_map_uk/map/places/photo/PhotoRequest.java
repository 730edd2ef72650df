/*
 * Carries one photo request's callback, URL and tag from PhotoLoader to its background task, which
 * reads them back through the getters.
 */
package com.cyvirel.mrt_map_uk.map.places.photo;

public class PhotoRequest {
	
	PhotoLoader.PhotoCallback callback = null;
	String url = null;
	String tag = null;

	public PhotoRequest(PhotoLoader.PhotoCallback callback, String url, String tag) {
		this.callback = callback;
		this.url = url;
		this.tag = tag;
	}
	
	public String getUrl() {
		return url;
	}

	public PhotoLoader.PhotoCallback getCallback() {
		return callback;
	}

	public String getTag() {
		return tag;
	}
}
