/*
 * Speaks Klingon by splicing prerecorded raw audio resources. recordings turns text into resource
 * ids: spell replaces each multi-letter Klingon letter with one lowercase character, words are
 * split on every character outside a-z, syllableEnd cuts each word into consonant-vowel syllables,
 * and addSyllable maps each syllable to a recording or to smaller pieces. onSynthesizeText streams
 * each recording's data, minus its WAV header, to the callback. Before each recording it checks
 * the volatile flag that onStop sets.
 */
package org.miviRa.android.klingonttsengine;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KlingonTtsService extends TextToSpeechService {
    private static final String KLINGON = "tlh";
    private static final int SAMPLE_RATE = 22050;
    private static final int WAV_HEADER_SIZE = 44;
    /**
     * Checked in order and case-sensitively: "ngh" comes before "ng", so it spells n plus gh, and
     * only capital Q becomes k.
     */
    private static final String[][] LETTERS = {
            {"tlh", "x"}, {"ch", "c"}, {"gh", "g"}, {"ngh", "ng"}, {"ng", "f"}, {"Q", "k"}, {"'", "z"}, {"\u2019", "z"}};
    /**
     * Codas, in the replaced spelling, that may close a syllable after its vowel; "targh" spells
     * "targ" and keeps "rg".
     */
    private static final String[] CODAS = {"rg", "wz", "yz"};
    private static final String VOWELS = "aeiou";

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    @Override
    protected int onIsLanguageAvailable(String lang, String country, String variant) {
        return KLINGON.equals(lang) ? TextToSpeech.LANG_AVAILABLE : TextToSpeech.LANG_NOT_SUPPORTED;
    }

    @Override
    protected String[] onGetLanguage() {
        return new String[] {KLINGON, "", ""};
    }

    @Override
    protected int onLoadLanguage(String lang, String country, String variant) {
        return onIsLanguageAvailable(lang, country, variant);
    }

    @Override
    protected void onStop() {
        stopped = true;
    }

    @Override
    protected void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
        // Cleared here so that a stop from an earlier request doesn't cut off this one.
        stopped = false;
        callback.start(SAMPLE_RATE, AudioFormat.ENCODING_PCM_16BIT, 1);
        // Sized by the callback's limit, so no piece handed to audioAvailable exceeds it.
        byte[] buffer = new byte[callback.getMaxBufferSize()];
        for (int id : recordings(request.getCharSequenceText().toString())) {
            // Checked only between recordings, so a stop lets the current recording finish.
            if (stopped) {
                break;
            }
            try (DataInputStream in = new DataInputStream(getResources().openRawResource(id))) {
                // Skips the 44-byte header; a resource shorter than that throws EOFException and
                // ends in error.
                in.readFully(new byte[WAV_HEADER_SIZE]);
                for (int count; (count = in.read(buffer)) > 0; ) {
                    callback.audioAvailable(buffer, 0, count);
                }
            } catch (IOException e) {
                callback.error();
                return;
            }
        }
        callback.done();
    }

    List<Integer> recordings(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String word : spell(text).split("[^a-z]+")) {
            if (word.isEmpty()) {
                continue;
            }
            // Silence goes between words, never before the first.
            if (!ids.isEmpty()) {
                ids.add(recording("silence"));
            }
            for (int i = 0; i < word.length(); ) {
                int end = syllableEnd(word, i);
                if (end == i) {
                    ids.add(recording(word.substring(i, i + 1)));
                    i++;
                } else {
                    addSyllable(word.substring(i, end), ids);
                    i = end;
                }
            }
        }
        return ids;
    }

    private static String spell(String text) {
        StringBuilder spelled = new StringBuilder();
        next:
        for (int i = 0; i < text.length(); ) {
            for (String[] letter : LETTERS) {
                if (text.startsWith(letter[0], i)) {
                    spelled.append(letter[1]);
                    i += letter[0].length();
                    continue next;
                }
            }
            spelled.append(Character.toLowerCase(text.charAt(i++)));
        }
        return spelled.toString();
    }

    private static boolean isVowel(String word, int i) {
        return i < word.length() && VOWELS.indexOf(word.charAt(i)) >= 0;
    }

    /**
     * Returns where a consonant-vowel syllable starting at start ends, or start itself if there is
     * none. After the pair it takes a coda not followed by a vowel, else one consonant when no
     * vowel follows that consonant; "nengep" gives nen then gep, and "targa" gives tar then ga.
     */
    private static int syllableEnd(String word, int start) {
        if (isVowel(word, start) || !isVowel(word, start + 1)) {
            return start;
        }
        int end = start + 2;
        for (String coda : CODAS) {
            if (word.startsWith(coda, end) && !isVowel(word, end + coda.length())) {
                return end + coda.length();
            }
        }
        if (end < word.length() && !isVowel(word, end) && !isVowel(word, end + 1)) {
            return end + 1;
        }
        return end;
    }

    private void addSyllable(String syllable, List<Integer> ids) {
        // Two-letter syllables add a "0" to the name, so "da" looks up audio_da0; getIdentifier
        // returns 0 when nothing matches.
        int id = recording(syllable.length() == 2 ? syllable + "0" : syllable);
        if (id != 0) {
            ids.add(id);
            return;
        }
        mainThread.post(() -> Toast.makeText(this, getString(R.string.missing_syllable, syllable),
                Toast.LENGTH_SHORT).show());
        // Fallback: the recording of the first two letters if it exists, then each remaining
        // letter alone; "baw" gives ba then w, and "bib" with no "bi" gives b, i, b.
        int consonantAndVowel = recording(syllable.substring(0, 2));
        String letters = syllable;
        if (consonantAndVowel != 0) {
            ids.add(consonantAndVowel);
            letters = syllable.substring(2);
        }
        for (char letter : letters.toCharArray()) {
            ids.add(recording(String.valueOf(letter)));
        }
    }

    private int recording(String name) {
        return getResources().getIdentifier("audio_" + name, "raw", getPackageName());
    }
}
