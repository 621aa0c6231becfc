/* Stand-in for the com.czt AndroidMP3Recorder library (a fork with pause / resume; not served by any registry):
   small replacement with the members this app calls, not the real library. Records the microphone through
   android.media.MediaRecorder (AAC audio) into the given file. */
package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {

    private final File recordFile;
    private MediaRecorder mediaRecorder;
    private boolean recording;
    private boolean paused;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        File parent = recordFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        mediaRecorder.prepare();
        mediaRecorder.start();
        recording = true;
        paused = false;
    }

    public void resume() {
        if (recording && paused) {
            mediaRecorder.resume();
            paused = false;
        }
    }

    public void pause() {
        if (recording && !paused) {
            mediaRecorder.pause();
            paused = true;
        }
    }

    public void stop() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio was recorded: the file stays empty
        }
        mediaRecorder.release();
        mediaRecorder = null;
        recording = false;
        paused = false;
    }

    public boolean isRecording() {
        return recording;
    }
}
