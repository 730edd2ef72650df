/*
 * Decodes a map drawable at reduced resolution. It first reads only the image dimensions, compares
 * them with the display size, and then decodes again with a sample size that brings the image near
 * screen size.
 */
package com.cyvirel.mrt_map_uk.map.bmp_func;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import java.io.InputStream;

public class SampledBitmapLoader
{

	private Activity activity;
	private int mapTypeIndex = -1;
	private int requestedType = -1;

	public SampledBitmapLoader(Activity a, int type, int index)
	{
		activity = a;
		mapTypeIndex = index;
		requestedType = type;
	}

	/*
	 * Decode the map resource with a sample size to avoid running out of memory when it is too large
	 */
	public Bitmap loadSampledBitmap()
	{

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = true;
		opt.inPurgeable = true;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) opt.inPreferQualityOverSpeed = false;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) opt.inMutable = false;

		int resId = MapTypes.getMapTypeResId(mapTypeIndex);

		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(activity.getResources(), resId, opt);
		int width = opt.outWidth;
		int height = opt.outHeight;

		int screenWidth = 0;
		int screenHeight = 0;

		//get screen size
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;

		}
		else
		{
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		int scaleX = 1;
		int scaleY = 1;
		if (width > screenWidth) scaleX = (int) Math.floor((float) width / (float) screenWidth);
		if (height > screenHeight) scaleY = (int) Math.floor((float) height / (float) screenHeight);
		// For example, a 4000x3000 image on a 1080x1920 screen gives scaleX 3 and scaleY 1, so
		// scale is 4; because of the +1, an image that already fits the screen still gets scale 2.
		int scale = Math.max(scaleX, scaleY) + 1;

		opt.inSampleSize = scale;
		opt.inDither = true;
		// Must be cleared, or the second decode would again return only bounds and a null bitmap.
		opt.inJustDecodeBounds = false;

		InputStream is = activity.getResources().openRawResource(resId);
		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeStream(is, null, opt);

		return bitmap;
	}

}
