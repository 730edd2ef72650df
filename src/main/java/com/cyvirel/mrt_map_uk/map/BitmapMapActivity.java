/*
 * Shows one of several bitmap maps in a zoomable view chosen from a navigation drawer, with an ad
 * banner. The chosen index lives in the MRT_UKmap_type preference; setupDrawer and onResume read
 * it and onPause saves it. loadMap starts a BitmapLoadTask that reports back through
 * MessageHandler, which shows and dismisses a progress dialog and puts the bitmap into the view.
 * onStop ends the whole process unless suppressExitOnStop was set just before it, by recreating,
 * an OK activity result, the home item or the market dialog.
 */
package com.cyvirel.mrt_map_uk.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.cyvirel.mrt_map_uk.AppUtils;
import com.cyvirel.mrt_map_uk.R;
import com.cyvirel.mrt_map_uk.ads.AdLoader;
import com.cyvirel.mrt_map_uk.map.bmp_func.BitmapLoadTask;
import com.cyvirel.mrt_map_uk.map.bmp_func.MapTypes;
import com.cyvirel.mrt_map_uk.map.bmp_func.TouchImageView;

public class BitmapMapActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks 
{
	/**
	 * Number of map types; valid indexes run from 0 to mapCount - 1.
	 */
	private static final int mapCount = MapTypes.getMapTypeCount();
	/**
	 * Index of the map on screen; static, so it is shared by every instance, including the one
	 * made by recreate.
	 */
	private static int currentMapIndex = 0;
	/**
	 * One-shot flag read by onStop: when true, the next stop keeps the process alive and clears
	 * the flag; otherwise the stop kills the process.
	 */
	private static boolean suppressExitOnStop = false;
	
	private ProgressDialog pdialog;
	/**
	 * Created with the activity on the UI thread, so its messages are handled on that thread.
	 */
	private MessageHandler handler = new MessageHandler();
	private BitmapLoadTask loadTask = null;
	/**
	 * Built once in setupAds and dropped in onStop; this class makes no other use of it.
	 */
	private AdLoader adLoader = null;

	private NavigationDrawerFragment drawerFragment;

	private AdView adView = null;
	private LinearLayout adContainer = null;
	private TouchImageView mapView = null;
	private RelativeLayout topLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_bitmap_map);

		ActionBar action_bar = getSupportActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);
		action_bar.setDisplayShowTitleEnabled(true);
		action_bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO);

		setupDrawer();
		setupAds();
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		// get arguments for display
		currentMapIndex = AppUtils.readPreferenceInt(this, "MRT_UKmap_type", 0);
		// Stored values outside the map range fall back to 0; with five maps, a stored 7 shows map
		// 0.
		if(currentMapIndex < 0 || currentMapIndex >= mapCount)
		{
			// incorrect setting
			currentMapIndex = 0;
		}

		loadMap();
	}

	/**
	 * Shows the loading placeholder, starts loading the selected map in the background, whitens
	 * the top layout and sets the title. The bitmap arrives later as a message to handler.
	 */
	private synchronized void loadMap()
	{
		if(mapView == null)
		{
			mapView = (TouchImageView)findViewById(R.id.map);
		}

		if(mapView != null)
		{
			mapView.setImageResource(R.drawable.loading);
			mapView.resetView();
			if(!mapView.isShown())
			{
				mapView.setVisibility(View.VISIBLE);
			}

			// The task gets the handler and the view, and receives the map index as its execute
			// argument.
			loadTask = new BitmapLoadTask(this, handler, 1, mapView);
			loadTask.execute(currentMapIndex);

			if(topLayout == null)
			{
				topLayout = (RelativeLayout)findViewById(R.id.relativeLayout_top);
			}
			if(topLayout != null)
			{
				topLayout.setBackgroundColor(Color.WHITE);
			}

			ActionBar action_bar = getSupportActionBar();
			String[] arrTitle = getResources().getStringArray(R.array.maptype);
			// The title changes only when the index has an entry in the maptype array.
			if((arrTitle != null) && (currentMapIndex < arrTitle.length))
			{
				action_bar.setTitle(arrTitle[currentMapIndex]);
			}

			// Rebuilds the menu so the lock and unlock items match the new view.
			invalidateOptionsMenu();
		}
	}

	private void setupAds()
	{	
		// Views are looked up once and kept in fields, so later calls reuse them.
		if(adContainer == null)
		{
			adContainer = (LinearLayout)findViewById(R.id.linearlayout_admob);
		}

		if(adView == null)
		{
			adView = (AdView)findViewById(R.id.adView);
		}

		adContainer.setVisibility(View.VISIBLE);
		adContainer.requestLayout();
		adContainer.invalidate();
		adView.setVisibility(View.VISIBLE);
		adView.requestLayout();
		adView.invalidate();

		if((adContainer != null) && (adView != null) && (adLoader == null))
		{
			adLoader = new AdLoader(this, adView);
		}
	}

	private void setupDrawer() 
	{
		currentMapIndex = AppUtils.readPreferenceInt(this, "MRT_UKmap_type", 0);
		// The drawer is given the stored map index read just above, before onResume loads that
		// map.
		drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout),
				1, currentMapIndex, true);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) 
	{
		if(mapView != null)
		{
			// force to unlock the pinching action
			mapView.set_move_lock(false);
		}

		// Positions outside the map range load map 0.
		if((position < 0) || (position >= mapCount))
		{
			currentMapIndex = 0;
		}
		else
		{
			currentMapIndex = position;
		}

		loadMap();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result sets the flag, so the next onStop leaves the process running.
		if(resultCode == Activity.RESULT_OK)
		{
			suppressExitOnStop = true;
		}
	}

	@Override
	public void onBackPressed()
	{
		handleBackPress();
	}

	/**
	 * Back never leaves this screen; it only toggles the drawer open or closed.
	 */
	private void handleBackPress()
	{
		AppUtils.runGc();

		if(!drawerFragment.isDrawerOpen())
		{
			drawerFragment.openDrawer();
		}
		else
		{
			drawerFragment.closeDrawer();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

		// Must be set before recreate, because recreating stops this instance and onStop would
		// otherwise kill the process.
		suppressExitOnStop = true;

		if(mapView != null)
		{
			mapView.resetView();
		}

		recreate();
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	public void onPause() 
	{
		super.onPause();

		// This saved index is what onResume and setupDrawer read back later.
		AppUtils.savePreferenceInt(this, "MRT_UKmap_type", currentMapIndex);

		if(loadTask != null)
		{
			// A running load is cancelled with interruption; the field is cleared only when the
			// cancel happens here.
			if(!loadTask.isCancelled())
			{
				loadTask.cancel(true);
				loadTask = null;	
			}
		}

		mapView = (TouchImageView)findViewById(R.id.map);
		if(mapView != null)
		{
			// release memory by putting a low resolution image
			mapView.setImageResource(R.drawable.loading);
			mapView.setVisibility(View.GONE);
			mapView = null;
		}
		else
		{
			// When the map view cannot be found, the user is told and the saved index is reset to
			// 0, so the next start shows the first map.
			AppUtils.showShortToast(this, "Sorry, something is wrong.");

			currentMapIndex = 0;
			AppUtils.savePreferenceInt(this, "MRT_UKmap_type", currentMapIndex);
		}
	}

	@Override
	public void onStop() 
	{
		super.onStop();

		mapView = null; // focus on memory release

		if(adLoader != null)
		{
			adLoader = null;
		}

		if(adView != null)
		{
			adView = null;
		}
		AppUtils.runGc();

		// A stop with no flag set ends the process; with the flag set, this one stop is let
		// through and the flag is cleared for the next one.
		if(!suppressExitOnStop)
		{
			AppUtils.killProcess();
		}
		else
		{
			suppressExitOnStop = false;
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_bitmapmap, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId()) 
		{
		case R.id.menu_home:
		{
			// Home finishes this screen but keeps the process alive.
			suppressExitOnStop = true;
			finish();
			break;
		}
		case R.id.action_about:
		{
			AppUtils.showAboutDialog(this);
			AppUtils.runGc();
			break;
		}
		case R.id.action_moreapp:
		{
			suppressExitOnStop = true;
			AppUtils.showMarketDialog(this);
			AppUtils.runGc();
			break;
		}
		case R.id.action_lock:
		{
			if(mapView != null)
			{
				// for touchImageView.class
				mapView.set_move_lock(true);
			}

			AppUtils.showShortToast(this, "Lock!");
			break;
		}
		case R.id.action_unlock:
		{
			if(mapView != null)
			{
				mapView.set_move_lock(false);
			}
			AppUtils.showShortToast(this, "unlock.");
			break;
		}
		case R.id.action_exit:
		{
			// Exit finishes and then ends the process directly, without relying on the flag.
			AppUtils.runGc();
			finish();
			AppUtils.killProcess();
			break;
		}
		default:
		{
			// do nothing
			break;
		}
		}

		// Refreshes the menu after every item so the lock and unlock entries follow the view's
		// current state.
		invalidateOptionsMenu();

		return super.onOptionsItemSelected(item);
	}
	 
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem lock = menu.findItem(R.id.action_lock);
		MenuItem unlock = menu.findItem(R.id.action_unlock);
		
		// Unlock is shown only when a view exists and is locked; with no view, lock is shown.
		if((mapView != null) && (mapView.get_move_lock()))
		{
			lock.setVisible(false);
			unlock.setVisible(true);
		}
		else
		{
			lock.setVisible(true);
			unlock.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu); 
	} 
 

	/**
	 * Runs on the UI thread and drives the progress dialog and the map display from the messages
	 * the load task sends.
	 */
	private class MessageHandler extends Handler 
	{

		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what) 
			{
			case 9437237: // show progress dialog
			{
				// The dialog is built once and reused until dismissed; dismissal nulls it, so the
				// next show builds a new one.
				if(pdialog == null) 
				{
					pdialog = new ProgressDialog(BitmapMapActivity.this);
					pdialog.setCancelable(false);
					pdialog.setMessage(getString(R.string.please_wait));
					pdialog.isIndeterminate();
				}

				pdialog.show();

				break;
			}
			case 152043521: // map bitmap loaded
			{
				try
				{
					// A payload that is not a Bitmap is ignored, but the finally block still
					// queues the dismiss message, so the dialog closes whatever happens here.
					if(msg.obj != null && msg.obj instanceof Bitmap)
					{
						mapView = (TouchImageView)findViewById(R.id.map);

						if(mapView != null)
						{
							Bitmap map = (Bitmap)msg.obj;
							mapView.setImageBitmap(map);

							if(mapView != null)
							{
								mapView.resetView();
							}
							mapView.setVisibility(View.VISIBLE);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(handler != null) 
					{
						Message stop = new Message();
						stop.what = 9437238;
						handler.sendMessage(stop);
					}
				}

				break;
			}
			case 9437238: // dismiss progress dialog
			{
				if(pdialog != null && pdialog.isShowing()) 
				{
					pdialog.dismiss();
					pdialog = null;
				}

				break;
			}
			case 152043536: // no connection
			{
				// Queues the dismissal of the progress dialog, then shows the no-connection
				// message.
				if(handler != null) 
				{
					Message stop = new Message();
					stop.what = 9437238;
					handler.sendMessage(stop);
				}

				String msgFeed = getString(R.string.no_internet_connection);

				AppUtils.showMessageDialog(BitmapMapActivity.this, msgFeed);

				break;
			}
			default:
			{
				super.handleMessage(msg);
				break;
			}

			}
		}
	}

}
