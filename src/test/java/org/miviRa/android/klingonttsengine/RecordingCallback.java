/*
 * SynthesisCallback test double that records the format passed to start, concatenates every audio
 * piece, notes the largest piece and flags done. Its max buffer size is set per test, which bounds
 * the service's buffer and so the size of each piece.
 */
package org.miviRa.android.klingonttsengine;

import android.speech.tts.SynthesisCallback;
import android.speech.tts.TextToSpeech;

import java.io.ByteArrayOutputStream;

class RecordingCallback implements SynthesisCallback {
    final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    final int maxBufferSize;
    int sampleRate;
    int audioFormat;
    int channelCount;
    int largestPiece;
    boolean started;
    boolean finished;

    RecordingCallback(int maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
    }

    @Override
    public int getMaxBufferSize() {
        return maxBufferSize;
    }

    @Override
    public int start(int sampleRateInHz, int audioFormat, int channelCount) {
        this.sampleRate = sampleRateInHz;
        this.audioFormat = audioFormat;
        this.channelCount = channelCount;
        started = true;
        return TextToSpeech.SUCCESS;
    }

    @Override
    public int audioAvailable(byte[] buffer, int offset, int length) {
        audio.write(buffer, offset, length);
        // Lets tests check that no piece went over maxBufferSize.
        largestPiece = Math.max(largestPiece, length);
        return TextToSpeech.SUCCESS;
    }

    @Override
    public int done() {
        finished = true;
        return TextToSpeech.SUCCESS;
    }

    @Override
    public void error() {
        error(TextToSpeech.ERROR);
    }

    @Override
    public void error(int errorCode) {
        // Any error the service reports fails the test at once with an AssertionError.
        throw new AssertionError("synthesis failed: " + errorCode);
    }

    @Override
    public boolean hasStarted() {
        return started;
    }

    @Override
    public boolean hasFinished() {
        return finished;
    }
}
