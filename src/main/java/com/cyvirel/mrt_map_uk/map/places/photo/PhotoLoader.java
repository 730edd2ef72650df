/*
 * Downloads one place photo per call and hands the decoded Bitmap to a callback on the main
 * thread. loadPhoto builds a photo URL, wraps it with the callback and tag in a PhotoRequest and
 * runs a new PhotoTask, which downloads in doInBackground and calls back in onPostExecute. Each
 * call replaces the task and request fields, though earlier tasks still run and call back. The tag
 * serves as the log tag and is also passed back so one callback can tell results apart.
 */
package com.cyvirel.mrt_map_uk.map.places.photo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

import com.cyvirel.mrt_map_uk.map.places.PlacesClient;

@SuppressLint("NewApi")
public class PhotoLoader {
	/**
	 * When true, each photo URL is logged at debug level under the caller's tag.
	 */
	private static boolean debugLogging = false;

	private PhotoTask task;
	private PhotoRequest request;
	private Handler handler = null;

	/**
	 * A zero or negative limit is left out: reference "abc" with maxWidth 400 and maxHeight 0
	 * gives .../photo?photoreference=abc&sensor=true&key=…&maxwidth=400.
	 */
	private void fetchPhoto(String photo_reference, int maxWidth, int maxHeight, String tag, PhotoCallback callback){
		String url = PlacesClient.serviceUrl() + "/photo?photoreference=" + photo_reference
				+ "&sensor=true&key=YOUR_API_KEY";
		if (maxWidth > 0) {
			url = url + "&maxwidth=" + String.valueOf(maxWidth);
		}
		if (maxHeight > 0) {
			url = url + "&maxheight=" + String.valueOf(maxHeight);
		}
		if (debugLogging) {
			Log.d(tag, "URL : " + url);
		}
		this.request = new PhotoRequest(callback, url, tag);
		task = new PhotoTask();
    	// AsyncTask.execute must be called on the main thread, so loadPhoto must be too.
    	task.execute(this.request);
	}
	
	public void loadPhoto(String photo_reference, int maxWidth, int maxHeight, String tag, PhotoCallback callback) 
	{
		fetchPhoto(photo_reference, maxWidth, maxHeight, tag, callback);
	}
	
    /**
     * One instance per request, since an AsyncTask runs once; r is set in doInBackground and read
     * in onPostExecute.
     */
    private class PhotoTask extends AsyncTask<PhotoRequest, Integer, WeakReference<Bitmap>> 
    {
    	private PhotoRequest r = null;
    	// Holds the decoded photo strongly until onPostExecute, so no collection clears it first.
    	private Bitmap photo = null;
    	
        @Override
        protected WeakReference<Bitmap> doInBackground(PhotoRequest... params) 
        {
        	WeakReference<Bitmap> bm = null;
        	r = params[0];
        	if(r != null) {
                if (this.isCancelled()) {
                    return null;
                }
                else {
                	String url = r.getUrl().trim();
                	if(url != null && !url.isEmpty()){
            			bm = downloadBitmap(url);
                	}
                }
            }
        	return bm;
        }
 
        @Override
        protected void onPostExecute(WeakReference<Bitmap> bitmap) {
        	super.onPostExecute(bitmap);
            // A null result, from a blank URL or any caught download failure, means the callback
            // never runs.
            if (bitmap != null) {
            	if (isCancelled()) {
            		if (bitmap != null) {
            			bitmap.clear();
            		}
                    bitmap = null;
                }
            	if(r.getCallback() != null && bitmap != null){
            		// get() is null when the data was not an image, and the callback must allow
            		// for it.
            		r.getCallback().onPhotoLoaded(bitmap.get(), r.getTag());
            	}
            }
        }
        
        /**
         * Opens a GET with a 10-second read timeout and decodes the stream at full size. Each
         * caught failure returns null. When a handler is set, most failures also post a message,
         * with one code for bad URLs and unknown hosts and another for timeouts and other I/O
         * errors; ConnectTimeoutException posts nothing. finally always disconnects.
         */
        protected WeakReference<Bitmap> downloadBitmap(String url) 
        {
        	HttpURLConnection conn = null;
        	WeakReference<Bitmap> bitmap = null;  
        	try { 
        		conn= (HttpURLConnection)new URL(url).openConnection();
        		conn.setRequestMethod("GET");
        		conn.setReadTimeout(10000);
        		conn.setDoInput(true);
        		conn.connect();
        		InputStream inputStream = conn.getInputStream();
        		// Undecodable data gives a WeakReference to null, not a null result.
        		photo = BitmapFactory.decodeStream(inputStream);
        		bitmap = new WeakReference<Bitmap>(photo);
        		if(inputStream != null){
        			inputStream.close();
        		}
            } catch (MalformedURLException e) {
            	e.printStackTrace();
            	if( handler != null){
            		Message msg = new Message();
            		msg.what = 152043536;
            		handler.sendMessage(msg);
            	}
            	bitmap = null;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				if( handler != null){
					Message msg = new Message();
            		msg.what = 152043536;
            		handler.sendMessage(msg);
				}
				bitmap = null;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				if( handler != null){
					Message msg = new Message();
            		msg.what = 9437238;
            		handler.sendMessage(msg);
				}
				bitmap = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if( handler != null){
					Message msg = new Message();
            		msg.what = 9437238;
            		handler.sendMessage(msg);
				}
				bitmap = null;
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				bitmap = null;
			} catch (IOException e) {
				e.printStackTrace();
				if( handler != null){
					Message msg = new Message();
            		msg.what = 9437238;
            		handler.sendMessage(msg);
				}
				bitmap = null;
			} catch (Exception e) {
				if( handler != null){
					Message msg = new Message();
            		msg.what = 9437238;
            		handler.sendMessage(msg);
				}
				e.printStackTrace();
				bitmap = null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}  
        	return bitmap;
        }
    }

	/**
	 * Runs on the main thread from onPostExecute, with tag exactly as given to loadPhoto.
	 */
	public interface PhotoCallback {
		public void onPhotoLoaded(Bitmap photo, String tag);
	}
    
}
