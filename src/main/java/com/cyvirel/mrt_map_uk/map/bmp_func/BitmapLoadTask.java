/*
 * Decodes one of the bundled map images on a background thread and shows it in an ImageViewCustom.
 * doInBackground passes its first argument as the map index to loadBitmap, and onPostExecute
 * passes the result to showResult on the UI thread. loadBitmap decodes the resource at full size
 * and, if that runs out of memory, retries through SampledBitmapLoader. The decoded bitmap lives
 * in a static field shared by every instance. Failures post a toast and send message code 9437238
 * to the handler.
 */
package com.cyvirel.mrt_map_uk.map.bmp_func;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvirel.mrt_map_uk.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask
{

	private Activity activity;
	private Handler handler;
	private int mapTypeIndex = 0;

	//parameters
	private int mapType = -1;
	private int errorRes;

	//temp data
	private static Bitmap previousBitmap = null;
	/**
	 * Held weakly; every use checks both the reference and get() for null before touching the
	 * view.
	 */
	private final WeakReference<ImageViewCustom> imageViewRef;

	public BitmapLoadTask(Activity a, Handler h, int type, ImageViewCustom iv)
	{
		activity = a;
		handler = h;
		mapType = type;
		if (iv != null)
		{
			imageViewRef = new WeakReference<ImageViewCustom>(iv);
		}
		else
		{
			imageViewRef = null;
		}

		//clear existing
		if (previousBitmap != null)
		{
			if (!previousBitmap.isRecycled())
			{
				previousBitmap.recycle();
			}
		}
	}

	private void showImageView()
	{
		if (imageViewRef != null)
		{
			ImageView imageView = imageViewRef.get();

			if (imageView != null)
			{
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("InlinedApi")
	private void displayBitmap(Bitmap bm)
	{
		if (imageViewRef != null)
		{
			ImageViewCustom imageView = imageViewRef.get();

			if (imageView != null)
			{
				// setBitmap gives the view the size it checks against canvas limits in onDraw; a
				// null bitmap hides the view.
				imageView.setBitmap(bm);
				imageView.setImageBitmap(bm);
				if (bm != null)
				{
					imageView.setVisibility(View.VISIBLE);
				}
				else
				{
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void prepareDisplay()
	{}

	/**
	 * Only mapType 1 reads a resource; any other type yields null, which loadBitmap reports as a
	 * decode failure.
	 */
	synchronized Bitmap decodeMapBitmap()
	{
		// only map type 1 is decoded from the drawable resources
		if (mapType == 1)
		{
			int resId = MapTypes.getMapTypeResId(mapTypeIndex);

			Bitmap bm = null;

			// The sentinel entry map_type_num_max has resId -1, so an index equal to the map count
			// ends here with null.
			if (resId >= 0)
			{
				InputStream is = activity.getResources().openRawResource(resId);
				bm = BitmapFactory.decodeStream(is);
			}

			return bm;
		}
		else
		{
			return null;
		}
	}

	protected Bitmap loadBitmap(final Integer... params)
	{
		mapTypeIndex = params[0];
		// With 14 maps, index 14 passes this check because only greater values are rejected, and
		// it decodes to null through the sentinel; index 15 returns null here with no message or
		// toast.
		if (mapTypeIndex < 0 || (mapType == 1 && mapTypeIndex > MapTypes.getMapTypeCount()))
		{
			return null;
		}
		if (isCancelled())
		{
			return null;
		}

		try
		{
			previousBitmap = decodeMapBitmap();

			if (previousBitmap == null)
			{
				// loadBitmap runs on the background thread, so toasts are posted through
				// runOnUiThread.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(activity, "decode image fail.", Toast.LENGTH_LONG).show();
					}
				});

				errorRes = R.string.preview_image_error_unknown_format;

				Log.e("MRT_UK", "File could not be loaded as a bitmap.");
				if (handler != null)
				{
					Message msg1 = new Message();
					msg1.what = 9437238;

					handler.sendMessage(msg1);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			// After out-of-memory, any held bitmap is recycled and collection requested before the
			// downsampled retry; in this path the handler message is sent whether or not the retry
			// succeeds.
			Log.e("MRT_UK", "try again.");
			Log.e("MRT_UK", "error! Out of memory occured....");
			if (previousBitmap != null)
			{
				if (!previousBitmap.isRecycled())
				{
					previousBitmap.recycle();
				}
			}
			System.gc();

			if (isCancelled())
			{
				return null;
			}
			// Retry with a sampled, smaller bitmap
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
				}
			});
			SampledBitmapLoader loader = new SampledBitmapLoader(activity, mapType, mapTypeIndex);
			previousBitmap = loader.loadSampledBitmap();

			if (previousBitmap == null)
			{
				errorRes = R.string.preview_image_error_unknown_format;

				Log.e("MRT_UK", "File could not be loaded as a bitmap.");
			}
			if (handler != null)
			{
				Message msg1 = new Message();
				msg1.what = 9437238;

				handler.sendMessage(msg1);
			}
		}
		catch (NoSuchFieldError nsfe)
		{
			previousBitmap = null;
			errorRes = R.string.unknown_error;

			Log.e("MRT_UK", "Error from access to unexisting field despite protection; file ", nsfe);
			if (handler != null)
			{
				Message msg1 = new Message();
				msg1.what = 9437238;

				handler.sendMessage(msg1);
			}
		}
		catch (Throwable t)
		{
			previousBitmap = null;
			errorRes = R.string.unknown_error;

			Log.e("MRT_UK", "Unexpected error loading image.");

			if (handler != null)
			{
				Message msg1 = new Message();
				msg1.what = 9437238;

				handler.sendMessage(msg1);
			}
		}

		// Null on any failure; showResult then only makes the view visible without changing its
		// image.
		return previousBitmap;
	}

	protected void showResult(final Bitmap bm)
	{
		prepareDisplay();

		if (bm != null)
		{
			displayBitmap(bm);
		}
		else
		{
			showImageView();
		}
	}

	@Override
	protected Object doInBackground(Object... arg0)
	{
		return this.loadBitmap((Integer) arg0[0]);
	}

	@Override
	protected void onPostExecute(Object arg0)
	{
		this.showResult((Bitmap) arg0);
	}
}
