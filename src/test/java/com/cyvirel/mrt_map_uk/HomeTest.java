package com.cyvirel.mrt_map_uk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeOpensWithTitleTilesAndBanner() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("MRT Map UK", home.getSupportActionBar().getTitle().toString());
        assertEquals("Nearby places", ((TextView) home.findViewById(R.id.tv_place)).getText().toString());
        AdView adView = home.findViewById(R.id.adView);
        assertNotNull(adView.getAdRequest());
    }
}
