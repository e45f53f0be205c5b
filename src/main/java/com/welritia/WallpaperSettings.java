/*
 * Loads the settings screen from XML into the engine's preferences file.
 */
package com.welritia;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: picture, sprite count, speed and the settings logo. It stores them in the
 * preferences file that the engine listens to, so a change rebuilds the running wallpaper.
 */
public class WallpaperSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the resource is loaded, because the inflated preferences store
        // into whichever file is set at that point.
        getPreferenceManager().setSharedPreferencesName(WallpaperActivity.PREFS_NAME);
        addPreferencesFromResource(R.xml.settings);
    }
}
