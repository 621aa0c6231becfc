/*
 * Records MP3 audio into a file in the voice directory, named from a user id and the current time.
 * While recording, a background thread posts a message to the supplied handler every 100 ms. The
 * shared recording flag ties the thread to the stop methods: clearing it ends the loop. Call
 * startRecording first, then either stopRecording, which deletes the file, or stopAndGetDuration,
 * which keeps it and returns whole seconds.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VoiceRecorder {
    private boolean recording = false;
    private Handler handler;
    private String outputPath = null;
    private String fileName = null;
    private File outputFile;
    com.czt.mp3recorder.MP3Recorder recorder;

    public long startTime;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns the file's absolute path, or null when creating or starting the recorder throws
     * IOException; in that case no polling thread is started.
     */
    public String startRecording(String groupName, String userId, Context context) {
        outputFile = null;
        try {
            if (recorder != null) {
                recorder = null;
            }

            // Must run before buildOutputPath, which reads the fileName field it sets.
            fileName = buildFileName(userId);
            outputPath = buildOutputPath();
            outputFile = new File(outputPath);
            recorder =new com.czt.mp3recorder.MP3Recorder(outputFile);
            recorder.start();
            // Set before the thread starts, so its loop runs at least once.
            recording = true;
            recorder.resume();

        } catch (IOException e) {
            recording = false;
            recorder = null;
            outputFile = null;
            return null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        Message msg = new Message();
                        // The value comes from wall-clock seconds in integer arithmetic, not from
                        // the audio being captured.
                        msg.what = (int) (System.currentTimeMillis() / (1000)) * 13 / Short.MAX_VALUE;
                        handler.sendMessage(msg);
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {
                }
            }
        }).start();

        // Taken after the thread is launched; stopAndGetDuration subtracts it.
        startTime = new Date().getTime();

        return outputFile != null ? outputFile.getAbsolutePath() : null;
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
                recorder = null;
                // Deleting the file makes this a cancel, not a save.
                if (outputFile != null && outputFile.exists()
                        && !outputFile.isDirectory()) {
                    outputFile.delete();
                }
            } catch (RuntimeException e) {

            }
            recording = false;
        }
    }

    public int stopAndGetDuration() {
        if (recorder != null) {
            recording = false;
            long endTime = new Date().getTime();
            int duration;

            // A zero-length file is deleted and reported as -1011 instead of a duration.
            if (outputFile != null && outputFile.exists() && outputFile.isFile()
                    && outputFile.length() == 0) {
                outputFile.delete();
                duration = -1011;
            } else {
                // Truncates to whole seconds, e.g. 4500 ms gives 4.
                duration = (int) (endTime - startTime) / 1000;
            }
            // A failing stop still returns the computed duration, and the recorder is cleared on
            // every path.
            try {
                recorder.stop();
            } catch (Exception e) {
                recorder = null;
                return duration;
            } catch (Throwable e) {
                recorder = null;
                return duration;
            }
            recorder = null;

            return duration;
        }

        // Reached when no recorder exists, e.g. after a failed start or a second stop.
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (recorder != null) {
            recorder.stop();
        }
    }

    public String buildFileName(String userId) {
        Time time = new Time();
        time.setToNow();
        // Keeps the first 15 characters of Time.toString(), its compact date-and-time part.
        String fileTime = time.toString().substring(0, 15);
        String fileName = userId + fileTime + ".mp3";

        return fileName;
    }

    public String buildOutputPath() {
        // Uses the fileName field, so it depends on buildFileName having run.
        String outputPath = DirectoryManager.getInstance().getVoiceDir()
                + "/" + fileName;

        return outputPath;
    }
}
