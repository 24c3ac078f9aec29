/*
 * Robolectric tests of ProcessTextActivity against ShadowTextToSpeech. start sets the media
 * volume, checks that the process-text intent resolves to exactly this activity under the label
 * "Speak in Klingon", and builds it through setup. The tests then fire the init and utterance
 * listeners by hand, checking speech, language, queue mode, the muted-volume warning, finishing
 * and shutdown.
 */
package org.miviRa.android.klingonttsengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessTextActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<ProcessTextActivity> start(int musicVolume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volume 0 triggers the mute toast in onCreate; 7 does not.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
        // setPackage limits resolution to this app, so the single-handler assertion covers only
        // its own activities.
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain")
                .setPackage(context.getPackageName())
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "Qapla'");
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, handlers.size());
        assertEquals("Speak in Klingon", handlers.get(0).loadLabel(context.getPackageManager()).toString());
        return Robolectric.buildActivity(ProcessTextActivity.class, intent).setup();
    }

    @Test
    public void speaksTheSelectedTextInKlingonThenFinishes() {
        ActivityController<ProcessTextActivity> controller = start(7);
        ShadowTextToSpeech textToSpeech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The init callback is invoked directly, and speech is expected only after SUCCESS.
        textToSpeech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(List.of("Qapla'"), textToSpeech.getSpokenTextList());
        assertEquals(new Locale("tlh"), textToSpeech.getCurrentLanguage());
        assertEquals(TextToSpeech.QUEUE_FLUSH, textToSpeech.getQueueMode());
        // Speaking alone doesn't end the activity; it waits for the utterance to complete.
        assertFalse(controller.get().isFinishing());

        // Completing the utterance id "process_text" finishes the activity, and destroying it
        // shuts the engine down.
        textToSpeech.getUtteranceProgressListener().onDone("process_text");
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertTrue(textToSpeech.isShutdown());
    }

    @Test
    public void finishesWhenTheEngineFailsToStart() {
        ActivityController<ProcessTextActivity> controller = start(7);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void warnsWhenTheMusicVolumeIsMutedAndStillSpeaks() {
        // The warning does not block speech.
        start(0);
        assertEquals("The media volume is muted", ShadowToast.getTextOfLatestToast());
        ShadowTextToSpeech textToSpeech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        textToSpeech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(List.of("Qapla'"), textToSpeech.getSpokenTextList());
    }
}
