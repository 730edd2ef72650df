/*
 * Fetches the details of one place, identified by a reference string, on a background thread, and
 * builds the dialog that shows such details. onPreExecute sends message 9437237 and fetchDetails
 * queries PlacesClient unless the map or location is missing. handleDetails then runs on the UI
 * thread, sends 9437238, and follows with either 5242885 carrying the detail map or a no-result
 * dialog. The static showPlaceDialog reads a detail map by key and fills text views, navigation
 * buttons, up to three asynchronously loaded photos and review rows.
 */
package com.cyvirel.mrt_map_uk.map.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.cyvirel.mrt_map_uk.AppUtils;
import com.cyvirel.mrt_map_uk.MapUtils;
import com.cyvirel.mrt_map_uk.R;
import com.cyvirel.mrt_map_uk.map.places.photo.PhotoLoader;
import com.cyvirel.mrt_map_uk.map.places.photo.PhotoLoader.PhotoCallback;
import com.cyvirel.mrt_map_uk.map.places.viewer.ImageViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PlaceDetailTask extends AsyncTask
{

	private Activity activity;
	private Handler handler;
	private GoogleMap map_tmp;
	private Location location_tmp;
	private String reference_tmp;

	public PlaceDetailTask(Activity a, Handler h, GoogleMap m, Location l, String ref)
	{
		activity = a;
		handler = h;
		map_tmp = m;
		location_tmp = l;
		reference_tmp = ref;
	}

	/**
	 * The map and location are only checked, not passed to the query; either being null skips the
	 * request. An empty result is turned into null, so handleDetails has a single failure case.
	 */
	protected HashMap<String, ?> fetchDetails(Void... arg0)
	{
		if (map_tmp == null)
		{
			Log.e("GetPlacesDetail", "map==null");
			return null;
		}

		if (location_tmp == null)
		{
			Log.e("GetPlacesDetail", "bypass, location==null");
			return null;
		}

		PlacesClient client = new PlacesClient("YOUR_API_KEY");

		HashMap<String, ?> hm = client.getDetails(reference_tmp);

		if (hm != null && hm.size() > 0)
			return hm;
		else
			return null;
	}

	protected void handleDetails(HashMap<String, ?> hm)
	{
		super.onPostExecute(hm);

		// 9437238 goes out before any check, so it is sent even when map_tmp is null and nothing
		// else follows.
		if (handler != null)
		{
			Message msg0 = new Message();
			msg0.what = 9437238;
			handler.sendMessage(msg0);
		}

		if (map_tmp == null)
		{
			Log.e("GetPlacesDetail", "map_tmp==null");
			return;
		}

		if (hm != null && hm.size() > 0)
		{
			if (handler != null)
			{
				Message m = new Message();
				m.what = 5242885;
				// The detail map travels as m.obj, so the receiver gets the same instance.
				m.obj = hm;
				handler.sendMessage(m);
			}
		}
		else
		{
			String str = activity.getString(R.string.no_result_find);
			AppUtils.showMessageDialog(activity, str);
			Log.e("GetPlacesDetail", str);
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
		return this.fetchDetails();
	}

	@Override
	protected void onPostExecute(Object arg0)
	{
		this.handleDetails((HashMap<String, ?>) arg0);
	}

	private static void addReviews(Activity activity, AlertDialog.Builder builder, View dialogView, ArrayList<HashMap<String, String>> arr)
	{
		// Any null argument skips every row; an empty list adds none.
		if (activity == null || builder == null || dialogView == null || arr == null) { return; }

		for (int i = 0; i < arr.size(); i++)
		{
			HashMap<String, String> hm = arr.get(i);
			String author_name = hm.get("author_name");
			String time = hm.get("time");
			String rating = hm.get("rating");
			String text_review = hm.get("text");

			LinearLayout ll = null;
			// Each row is appended to the same ll_review container in list order.
			ll = (LinearLayout) dialogView.findViewById(R.id.ll_review);

			LayoutInflater inflater = null;
			inflater = activity.getLayoutInflater();

			View rowView = null;
			rowView = inflater.inflate(R.layout.place_detail_review_row, null);

			RatingBar rb = null;
			TextView tv1 = null;
			TextView tv2 = null;

			if (rating != null && !rating.trim().isEmpty())
			{
				rb = (RatingBar) rowView.findViewById(R.id.rating);
				// Float.parseFloat throws NumberFormatException on non-numeric text, and this
				// method does not catch it.
				rb.setRating(Float.parseFloat(rating));
			}
			// A null or empty time is not parsed; its date is hidden below. Time is taken as
			// seconds since the epoch. Example: 1000 becomes 1,000,000 ms.
			long timeLong = (time != null && !time.isEmpty()) ? Long.parseLong(time) : 0;
			Date d = new Date(timeLong * 1000);

			// "HH" is the 24-hour clock, so morning and evening times differ.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			String displayText = sdf.format(d);

			tv1 = (TextView) rowView.findViewById(R.id.tv_date);
			if (time != null && !time.isEmpty())
				tv1.setText(displayText);
			else
				tv1.setVisibility(View.GONE);

			tv2 = (TextView) rowView.findViewById(R.id.tv_reviews);
			if (text_review != null && !text_review.trim().isEmpty())
				author_name = author_name + ":\n" + text_review;
			tv2.setText(author_name);

			ll.addView(rowView);
		}

	}

	public static void showPlaceDialog(final Activity activity, AlertDialog.Builder builder, HashMap<String, ?> hm)
	{
		if (activity == null || activity.isFinishing())
		{
			Log.e("GetPlacesDetail", "Activity==null");
			return;
		}
		if (hm == null || hm.size() <= 0)
		{
			Log.e("GetPlacesDetail", "no arr_tmp data.");
			return;
		}

		String name = (String) hm.get("name");
		String address = (String) hm.get("formatted_address");
		String phone = (String) hm.get("formatted_phone_number");

		// The casts expect Double values under "lat" and "longi"; another type throws
		// ClassCastException, while a missing key gives null and hides the navigation buttons
		// below.
		Double lat_tmp = (Double) hm.get("lat");
		Double lng_tmp = (Double) hm.get("longi");

		String weekday_text = (String) hm.get("weekday_text");

		ArrayList<String> photo_reference = null;
		// The instanceof checks cover only the outer list; element types are not checked until the
		// elements are read.
		if (hm.containsKey("photo_reference") && (hm.get("photo_reference") instanceof ArrayList<?>))
			photo_reference = (ArrayList<String>) (hm.get("photo_reference"));

		ArrayList<HashMap<String, String>> reviews = null;
		if (hm.containsKey("reviews") && (hm.get("reviews") instanceof ArrayList<?>))
			reviews = (ArrayList<HashMap<String, String>>) (hm.get("reviews"));

		builder.setTitle(name);

		LayoutInflater factory = null;

		factory = activity.getLayoutInflater();

		final View dialogView = factory.inflate(R.layout.activity_place_detail, null);

		TextView tv = null;
		tv = (TextView) dialogView.findViewById(R.id.tv_name);
		// When the name is blank, this view keeps the visibility set in the layout; the
		// opening-hours view below works the same way.
		if (name != null && !name.trim().isEmpty())
		{
			tv.setText(name);
			tv.setVisibility(View.VISIBLE);
		}

		tv = (TextView) dialogView.findViewById(R.id.tv_phone);
		if (phone != null && !phone.trim().isEmpty())
		{
			tv.setText(activity.getString(R.string.Phone) + ":\n" + phone);
			tv.setVisibility(View.VISIBLE);
		}
		else
		{
			tv.setVisibility(View.GONE);
		}

		tv = (TextView) dialogView.findViewById(R.id.tv_address);
		// A missing address shows as an empty line.
		tv.setText((address != null ? address : "") + "\n");

		tv = (TextView) dialogView.findViewById(R.id.tv_gps_location);
		// A null coordinate is concatenated as the text "null".
		String gps_txt = activity.getString(R.string.coordinates) + ":\n";
		gps_txt += activity.getString(R.string.latitude) + ": " + lat_tmp + "\n";
		gps_txt += activity.getString(R.string.longitude) + ": " + lng_tmp + "\n";
		tv.setText(gps_txt);
		tv.setVisibility(View.VISIBLE);

		Button btn1 = null;
		Button btn2 = null;
		btn1 = (Button) dialogView.findViewById(R.id.btn_goto_googlemap);
		btn2 = (Button) dialogView.findViewById(R.id.btn_goto_streetview);

		if (lat_tmp != null && lng_tmp != null)
		{
			MapUtils.bindNavigationButtons(activity, btn1, btn2, lat_tmp, lng_tmp);
		}
		else
		{
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
		}

		tv = (TextView) dialogView.findViewById(R.id.tv_weekday_text);
		if (weekday_text != null && !weekday_text.trim().isEmpty())
		{
			tv.setText(activity.getString(R.string.open_hours) + ":\n" + weekday_text);
			tv.setVisibility(View.VISIBLE);
		}

		// All three image slots start hidden; each becomes visible only when its photo arrives.
		final ImageView img_photo0 = (ImageView) dialogView.findViewById(R.id.img_photo0);
		img_photo0.setVisibility(View.GONE);
		final ImageView img_photo1 = (ImageView) dialogView.findViewById(R.id.img_photo1);
		img_photo1.setVisibility(View.GONE);
		final ImageView img_photo2 = (ImageView) dialogView.findViewById(R.id.img_photo2);
		img_photo2.setVisibility(View.GONE);

		if (photo_reference != null && photo_reference.size() > 0)
		{

			for (int i = 0; i < photo_reference.size(); i++)
			{
				// Only the first three references are used, one for each image view.
				if (i >= 3) break;

				// Copied into a final local so each callback knows which slot it fills.
				final int index = i;
				PhotoLoader loader = new PhotoLoader();
				String refTxt = photo_reference.get(i);
				if (refTxt != null && !refTxt.trim().isEmpty())
				{

					loader.loadPhoto(refTxt, 1000, 1000, "", new PhotoCallback()
					{
						@Override
						public void onPhotoLoaded(Bitmap bitmap, String tag)
						{
							// The callback may run after the dialog has closed; isShown() skips
							// views that are no longer on screen.
							if (dialogView != null && dialogView.isShown())
							{
								if (bitmap != null)
								{
									switch (index)
									{
										case 0:
											img_photo0.setImageBitmap(bitmap);
											img_photo0.setVisibility(View.VISIBLE);
											setImageClickListener(activity, img_photo0, bitmap);
											break;

										case 1:
											img_photo1.setImageBitmap(bitmap);
											img_photo1.setVisibility(View.VISIBLE);
											setImageClickListener(activity, img_photo1, bitmap);
											break;

										case 2:
											img_photo2.setImageBitmap(bitmap);
											img_photo2.setVisibility(View.VISIBLE);
											setImageClickListener(activity, img_photo2, bitmap);
											break;

										default:
											Log.e(tag, "error! no this image id=" + index);
											break;
									}
								}
							}
						}
					});

				}

			}
		}

		// Review rows are added before the dialog is created, so they are part of dialogView when
		// it is shown.
		addReviews(activity, builder, dialogView, reviews);

		builder.setNegativeButton(activity.getString(R.string.str_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		// The spacing is scaled by screen density: with density 2.0 the left, top, right and
		// bottom spacing become 40, 10, 30 and 10 px.
		float scale = activity.getResources().getDisplayMetrics().density;

		AlertDialog alertDialog = builder.create();
		alertDialog.setView(dialogView, (int) (20 * scale), (int) (5 * scale), (int) (15 * scale), (int) (5 * scale));// set spacing
		alertDialog.show();
	}

	private static void setImageClickListener(final Activity activity, ImageView img, final Bitmap bm)
	{
		if (activity == null || activity.isFinishing())
		{
			Log.e("GetPlacesDetail", "Activity==null");
			return;
		}

		if (img == null)
		{
			Log.e("GetPlacesDetail", "error at iv.");
			return;
		}
		// A recycled bitmap cannot be drawn, so no viewer is attached for it.
		if (bm == null || bm.isRecycled())
		{
			Log.e("GetPlacesDetail", "error at bm.");
			return;
		}

		img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(activity, ImageViewActivity.class);
				// The bitmap is handed over through a static field of ImageViewActivity rather
				// than through the intent, so the viewer sees the last photo clicked.
				ImageViewActivity.bitmap = bm;

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				activity.startActivity(intent);
			}
		});
	}

}
