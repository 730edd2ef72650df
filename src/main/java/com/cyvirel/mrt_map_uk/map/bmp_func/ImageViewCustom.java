package com.cyvirel.mrt_map_uk.map.bmp_func;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that is told about its source bitmap so it can fall back to a software layer when that
 * bitmap is too big for the canvas, and that logs instead of crashing on drawing errors.
 */
public class ImageViewCustom extends ImageView
{

	private Bitmap bitmap;
	private static final boolean hardwareLayerSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	public ImageViewCustom(Context context)
	{
		super(context);
	}

	public ImageViewCustom(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ImageViewCustom(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	private boolean exceedsCanvasLimit(Canvas canvas)
	{
		// False when no bitmap has been set, so a view without a setBitmap call always keeps its
		// current layer type.
		return bitmap != null && (bitmap.getWidth() > canvas.getMaximumBitmapWidth() || bitmap.getHeight() > canvas.getMaximumBitmapHeight());
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas)
	{
		// A bitmap larger than the canvas limits cannot be drawn on a hardware layer,
		// so this view switches to a software layer before drawing in that case.
		if (hardwareLayerSupported)
		{
			if (exceedsCanvasLimit(canvas))
			{
				setLayerType(ImageViewCustom.LAYER_TYPE_SOFTWARE, null);
			}
		}

		try
		{
			// Any exception from drawing is printed and swallowed, so a failed frame leaves the
			// view blank rather than ending the app.
			super.onDraw(canvas);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Must be called with the same bitmap given to setImageBitmap, or the canvas limit check in
	 * onDraw tests the wrong size.
	 */
	public void setBitmap(Bitmap bm)
	{
		bitmap = bm;
	}
}
