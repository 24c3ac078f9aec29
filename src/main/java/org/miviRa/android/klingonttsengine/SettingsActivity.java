/*
 * Settings screen that shows the headers from preferences_headers, kept single-pane on every
 * screen size by onIsMultiPane.
 */
package org.miviRa.android.klingonttsengine;

import android.preference.PreferenceActivity;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preferences_headers, target);
    }

    @Override
    public boolean onIsMultiPane() {
        return false;
    }
}
