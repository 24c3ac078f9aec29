/*
 * Speaks text handed over by a process-text intent through this app's own engine, then closes.
 * onCreate warns by toast when media volume is muted, then creates a TextToSpeech. Once init
 * succeeds it selects Klingon and speaks, finishing the activity on done or error; onDestroy shuts
 * the engine down.
 */
package org.miviRa.android.klingonttsengine;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.Locale;

public class ProcessTextActivity extends Activity {
    private static final String UTTERANCE_ID = "process_text";

    private TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            Toast.makeText(this, R.string.audio_is_mute, Toast.LENGTH_LONG).show();
        }
        CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        // Passing getPackageName as the engine name binds to the engine in this app rather than
        // the user's default.
        textToSpeech = new TextToSpeech(this, status -> {
            // On failure the activity finishes without touching textToSpeech.
            if (status != TextToSpeech.SUCCESS) {
                finish();
                return;
            }
            textToSpeech.setLanguage(new Locale("tlh"));
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                // Required override; nothing needs doing when speech starts.
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    finish();
                }

                @Override
                public void onError(String utteranceId) {
                    finish();
                }
            });
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID);
        }, getPackageName());
    }

    @Override
    protected void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }
}
