package com.cyvirel.mrt_map_uk.map.bmp_func;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Map view that pans by drag and zooms by pinch through its image matrix. A new bitmap, or a new
 * size of the view, fits the image to the view again; while the move lock holds, touches are
 * taken but move nothing.
 */
public class TouchImageView extends ImageViewCustom
{

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;
	private boolean moveLock = false;

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float factor = detector.getScaleFactor();
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/**
	 * Puts the image back to fit the view, centred; before the view has a size it only clears the
	 * matrix, and onSizeChanged fits it later.
	 */
	public void resetView()
	{
		matrix.reset();
		Drawable d = getDrawable();

		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0)
		{
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}

		setImageMatrix(matrix);
	}

	public void set_move_lock(boolean lock)
	{
		moveLock = lock;
	}

	public boolean get_move_lock()
	{
		return moveLock;
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		resetView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		resetView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (moveLock)
		{
			return true;
		}

		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		{
			last.set(event.getX(), event.getY());
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
		{
			// the drag goes on with a finger that stays down
			int remaining = (event.getActionIndex() == 0) ? 1 : 0;
			last.set(event.getX(remaining), event.getY(remaining));
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1)
			{
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		}
		default:
		{
			break;
		}
		}

		return true;
	}
}
