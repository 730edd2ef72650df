/*
 * Stand-in for Google Mobile Ads' AdView (play-services-ads is not served): a plain view that the
 * layouts hold and that keeps the request it was given. No ad is fetched or drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest adRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        adRequest = request;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void destroy() {
        adRequest = null;
    }
}
