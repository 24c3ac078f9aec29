/*
 * Robolectric tests of KlingonTtsService. They check the audio format and byte counts
 * onSynthesizeText sends to a RecordingCallback, the resource ids recordings picks for sample
 * phrases, the missing-syllable toast and fallback, the language answers, and stopping.
 */
package org.miviRa.android.klingonttsengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KlingonTtsServiceTest {
    private final KlingonTtsService service = Robolectric.setupService(KlingonTtsService.class);

    private static List<Integer> ids(int... ids) {
        return Arrays.stream(ids).boxed().toList();
    }

    private String latestToast() {
        // Toasts are posted through the main looper, so it is idled before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void speaksQaplaFromItsTwoRecordingsInBoundedPieces() {
        RecordingCallback callback = new RecordingCallback(1000);
        service.onSynthesizeText(new SynthesisRequest("Qapla'", new Bundle()), callback);

        assertEquals(22050, callback.sampleRate);
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, callback.audioFormat);
        assertEquals(1, callback.channelCount);
        // The two recordings, kap and laz, give 4410 bytes each after their headers: 2205 16-bit
        // mono samples, a tenth of a second at 22050 Hz.
        assertEquals(8820, callback.audio.size());
        // A 1000-byte limit forces each recording into several pieces, none of them larger.
        assertTrue(callback.largestPiece <= 1000);
        // The test recordings' audio is all zero bytes.
        assertArrayEquals(new byte[8820], callback.audio.toByteArray());
        assertTrue(callback.finished);
        assertEquals(ids(R.raw.audio_kap, R.raw.audio_laz), service.recordings("Qapla'"));
    }

    @Test
    public void splitsWordsIntoSyllablesWithSilenceBetween() {
        // "tlhIngan" spells "xifan", split as xi (audio_xi0) and fan; "Dajatlh'a'" spells
        // "dajaxzaz", split as da0, jax and zaz.
        assertEquals(ids(R.raw.audio_xi0, R.raw.audio_fan, R.raw.audio_silence, R.raw.audio_hol,
                        R.raw.audio_silence, R.raw.audio_da0, R.raw.audio_jax, R.raw.audio_zaz),
                service.recordings("tlhIngan Hol, Dajatlh'a'?"));
        // The codas rg, yz and wz stay in their syllable when no vowel follows, and the right
        // single quote spells z like the apostrophe.
        assertEquals(ids(R.raw.audio_targ, R.raw.audio_silence, R.raw.audio_beyz, R.raw.audio_silence,
                        R.raw.audio_dawz, R.raw.audio_silence, R.raw.audio_gez),
                service.recordings("targh bey' Daw' ghe\u2019"));
        assertEquals(ids(R.raw.audio_tar, R.raw.audio_ga0), service.recordings("targa"));
        // "ngh" splits as n then gh, so "nenghep" gives nen and gep; "ngH" doesn't match "ngh" and
        // spells ng.
        assertEquals(ids(R.raw.audio_nen, R.raw.audio_gep, R.raw.audio_silence, R.raw.audio_vef, R.raw.audio_hom),
                service.recordings("nenghep vengHom"));
        // A leading vowel and consonants with no following vowel are recorded one letter each.
        assertEquals(ids(R.raw.audio_a, R.raw.audio_p, R.raw.audio_s), service.recordings("aps"));
        assertNull(latestToast());
    }

    @Test
    public void missingSyllableIsToldAndSpokenFromItsParts() {
        assertEquals(ids(R.raw.audio_ba, R.raw.audio_w), service.recordings("baw"));
        assertEquals("No recording of the syllable baw", latestToast());
        assertEquals(ids(R.raw.audio_b, R.raw.audio_i, R.raw.audio_b), service.recordings("bIb"));
        assertEquals("No recording of the syllable bib", latestToast());
    }

    @Test
    public void speaksOnlyKlingon() {
        assertEquals(TextToSpeech.LANG_AVAILABLE, service.onIsLanguageAvailable("tlh", "", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, service.onIsLanguageAvailable("eng", "USA", ""));
        assertEquals(TextToSpeech.LANG_AVAILABLE, service.onLoadLanguage("tlh", "", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, service.onLoadLanguage("deu", "", ""));
        assertArrayEquals(new String[] {"tlh", "", ""}, service.onGetLanguage());
    }

    @Test
    public void stopEndsTheTextAtTheNextRecording() {
        RecordingCallback callback = new RecordingCallback(8192) {
            @Override
            public int audioAvailable(byte[] buffer, int offset, int length) {
                service.onStop();
                return super.audioAvailable(buffer, offset, length);
            }
        };
        service.onSynthesizeText(new SynthesisRequest("Qapla'", new Bundle()), callback);

        // onStop arrives during kap, which still plays out; laz is skipped, leaving 4410 bytes.
        assertEquals(4410, callback.audio.size());
    }
}
