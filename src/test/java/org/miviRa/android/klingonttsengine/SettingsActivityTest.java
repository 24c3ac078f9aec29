/*
 * Robolectric tests that SettingsActivity opens both as this engine's settings and from the
 * launcher, and that it lists the Android text-to-speech settings header.
 */
package org.miviRa.android.klingonttsengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity.Header;
import android.speech.tts.TtsEngines;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void androidsTtsSettingsAndTheLauncherOpenIt() {
        TtsEngines engines = new TtsEngines(context);
        // The app is registered as a TTS engine, first in the engine list here, and its settings
        // intent opens SettingsActivity.
        assertEquals(context.getPackageName(), engines.getEngines().get(0).name);
        Intent settings = engines.getSettingsIntent(context.getPackageName());
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SettingsActivity.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void listsTheHeaderWhoseClickOpensAndroidsTtsSettings() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, launcher).setup().get();
        ListAdapter headers = activity.getListAdapter();
        assertEquals(1, headers.getCount());
        assertEquals("Text-to-speech settings", ((Header) headers.getItem(0)).getTitle(activity.getResources()));

        // Clicking the only header starts the system TTS_SETTINGS action set by the header
        // resource.
        shadowOf(activity.getListView()).performItemClick(0);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
