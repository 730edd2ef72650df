/*
 * Checks Google Play services, builds an ad request with three test devices from string resources,
 * then loads it into the view. If the check fails, checkGooglePlayServices has already shown its
 * own dialog, and the constructor returns with no request.
 */
package com.cyvirel.mrt_map_uk.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyvirel.mrt_map_uk.AppUtils;
import com.cyvirel.mrt_map_uk.R;

/**
 * Builds an ad request and loads it into the given AdView
 */
public class AdLoader {
    /**
     * Stays null when Play services are missing or building the request throws.
     */
    private AdRequest adRequest = null;

    /**
     * Constructor
     * @param activity the activity context
     * @param adView mAdView
     */
    public AdLoader(final Activity activity, final AdView adView) {

        //GooglePlay API available check
        if (!AppUtils.checkGooglePlayServices(activity)) return;


        try {
            adRequest =  new AdRequest.Builder()
                    .addTestDevice(activity.getResources().getString(R.string.test_device_id_mi_note3))
                    .addTestDevice(activity.getResources().getString(R.string.test_device_id_samsung_note5))
                    .addTestDevice(activity.getResources().getString(R.string.test_device_id_samsung_tab10_1))
                    .build();


            //show in UI Thread
            if (adView != null && adRequest != null) {
                // loadAd runs through runOnUiThread, so the view is touched only on the main
                // thread, whatever thread builds the loader.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.loadAd(adRequest);
                    }
                });
            }
        }catch(Exception ex){
            // Any failure, such as a missing test-device string, is shown in a dialog instead of
            // reaching the caller.
            ex.printStackTrace();
            AppUtils.showMessageDialog(activity, "admob error: "+ex.getLocalizedMessage());
        }
    }
}
