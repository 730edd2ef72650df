package com.cyvirel.mrt_map_uk;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from res/xml/preferences.xml. Its list preferences are kept as strings in
 * the default shared preferences, where MapLocationManager.initMap reads them back.
 */
public class PreferencesFromXml extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
