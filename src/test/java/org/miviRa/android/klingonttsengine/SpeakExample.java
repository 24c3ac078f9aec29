/*
 * Manual run tool with no assertions: it synthesizes the text from the "text" system property
 * (default Qapla'), then prints the recording names chosen, any missing-syllable toast and the
 * byte count.
 */
package org.miviRa.android.klingonttsengine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.SynthesisRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeakExample {
    @Test
    public void speak() {
        // A different phrase can be passed through the text system property of the test JVM.
        String text = System.getProperty("text", "Qapla'");
        KlingonTtsService service = Robolectric.setupService(KlingonTtsService.class);
        RecordingCallback callback = new RecordingCallback(8192);
        service.onSynthesizeText(new SynthesisRequest(text, new Bundle()), callback);
        // Idling the main looper runs the toast posted by addSyllable so that it can be printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("text: " + text);
        for (int id : service.recordings(text)) {
            System.out.println("recording: " + service.getResources().getResourceEntryName(id));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("bytes spoken: " + callback.audio.size());
    }
}
