/*
 * Singleton that plays one audio source at a time with MediaPlayer and reports start, end and
 * error to one listener. prepare stores the source, speaker choice and application context and
 * clears the listener; play builds a fresh player, routes its output, prepares it asynchronously
 * and starts it once ready. A new play or prepare first stops the current sound. The callbacks
 * compare their player with mediaPlayer, so events from a replaced player are ignored. active
 * marks a player in use, and releasePlayer clears it and resets the audio mode.
 */
package cn.alvarel.alvarel2bv3.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one voice message or audio file at a time (a local path or an http url) through
 * android.media.MediaPlayer, on the loudspeaker or, when the phone is held to the ear, the earpiece.
 * Usage: getInstance().prepare(context, source, speakerOn).setListener(listener).play().
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    private Context context;
    private String source;
    private boolean speakerOn = true;
    private AudioPlayListener listener;
    private MediaPlayer mediaPlayer;
    private boolean active;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Sets what to play next; stops what is playing now. */
    public AudioPlayer prepare(Context context, String source, boolean speakerOn) {
        stop();
        // Only the application context is kept, so the singleton holds on to no screen.
        this.context = context.getApplicationContext();
        this.source = source;
        this.speakerOn = speakerOn;
        // The listener is cleared after stop(), so the old listener still hears onPlayComplete,
        // and the new one must be set after prepare.
        this.listener = null;
        return this;
    }

    public AudioPlayer load(Context context, String source, boolean speakerOn) {
        return prepare(context, source, speakerOn);
    }

    public AudioPlayer setSource(Context context, String source, boolean speakerOn) {
        return prepare(context, source, speakerOn);
    }

    public AudioPlayer setListener(AudioPlayListener listener) {
        this.listener = listener;
        return this;
    }

    public AudioPlayer setPlayListener(AudioPlayListener listener) {
        return setListener(listener);
    }

    /** Starts playing the source; the listener hears onStart when the sound begins. */
    public void play() {
        // Stopping first ends any earlier sound and tells its listener that it completed.
        stop();
        if (context == null || source == null || source.length() == 0) {
            notifyError("no audio to play");
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        // active is set before routeAudio so that setSpeakerOn also switches the AudioManager for
        // this play.
        active = true;
        routeAudio(player);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player replaced by a later play has already been released, so its late
                // callbacks are dropped.
                if (mp != mediaPlayer) {
                    return;
                }
                mp.start();
                if (listener != null) {
                    listener.onPlayStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    stop();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    releasePlayer();
                    notifyError("play error " + what + "/" + extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(source);
            // Preparing is asynchronous, so a url source does not block the caller; onPrepared
            // starts playback.
            player.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            notifyError(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    public void start() {
        play();
    }

    public boolean isPlaying() {
        return active;
    }

    /** Stops playing; the listener hears onComplete. */
    public void stop() {
        // Without an active player nothing happens, so repeated stops report completion at most
        // once.
        if (!active) {
            return;
        }
        releasePlayer();
        if (listener != null) {
            listener.onPlayComplete();
        }
    }

    /** Stops and forgets the source and listener (for a screen that goes away). */
    public void release() {
        releasePlayer();
        listener = null;
        source = null;
    }

    /** true: loudspeaker; false: earpiece (phone held to the ear). Applies from the next play. */
    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
        // While a sound is playing the AudioManager is switched at once; otherwise only the stored
        // flag changes.
        if (context != null && active) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(speakerOn);
                // The earpiece route uses communication mode; the loudspeaker route uses normal
                // mode.
                audioManager.setMode(speakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
            }
        }
    }

    public void setSpeakerMode(boolean speakerOn) {
        setSpeakerOn(speakerOn);
    }

    private void routeAudio(MediaPlayer player) {
        setSpeakerOn(speakerOn);
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(speakerOn ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
    }

    private void releasePlayer() {
        // active is cleared and mediaPlayer nulled before releasing, so callbacks from this player
        // no longer match.
        active = false;
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
            if (context != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // The audio mode goes back to normal after every release of a player.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        }
    }

    private void notifyError(String error) {
        if (listener != null) {
            listener.onPlayError(error);
        }
    }

    /**
     * What happens to the playing sound. Implement either onStart/onComplete/onError or
     * onPlayStart/onPlayComplete/onPlayError; the player calls the onPlay* ones.
     */
    public interface AudioPlayListener {

        default void onStart() {
        }

        default void onComplete() {
        }

        default void onError(String error) {
        }

        /**
         * Each onPlay* default forwards to the matching short-named method, so overriding either
         * set works.
         */
        default void onPlayStart() {
            onStart();
        }

        default void onPlayComplete() {
            onComplete();
        }

        default void onPlayError(String error) {
            onError(error);
        }
    }
}
