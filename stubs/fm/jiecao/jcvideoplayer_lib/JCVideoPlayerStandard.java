/* Stand-in for the fm.jiecao JieCaoVideoPlayer library (the fork with a close listener; not served by any
   registry): small replacement with the members this app calls, not the real library. A FrameLayout that plays
   through android.widget.VideoView, with a thumb image, start / back / close buttons and a title. */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

public class JCVideoPlayerStandard extends FrameLayout {

    public static final int SCREEN_LAYOUT_LIST = 1;

    private static JCVideoPlayerStandard currentPlayer;

    public ImageView thumbImageView;
    public ImageView startButton;
    public ImageView backButton;
    private TextView titleTextView;
    private TextView closeButton;

    private VideoView videoView;
    private String url;
    private onCloseListener closeListener;

    public JCVideoPlayerStandard(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds its child views in code rather than from a layout, so this stub has no fullscreen
     * button, progress bar or loading indicator, unlike the library's standard player.
     */
    private void init(Context context) {
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));

        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backButton, new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.LEFT);
        titleParams.leftMargin = size;
        addView(titleTextView, titleParams);

        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setTextSize(24);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setGravity(Gravity.CENTER);
        addView(closeButton, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pause();
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.closed();
                } else {
                    release();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showIdle();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showIdle();
                return true;
            }
        });
    }

    /**
     * The screen argument is ignored and the result is always true, whereas the library uses
     * screen to choose the player's layout mode, such as list or fullscreen; each call here also
     * stops any earlier playback and drops the previous URL's tag, so the next start reloads the
     * video.
     */
    public boolean setUp(String url, int screen, Object... objects) {
        release();
        this.url = url;
        titleTextView.setText(objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
        return true;
    }

    public void setCloseListener(onCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    private void start() {
        if (url == null || url.length() == 0) {
            return;
        }
        if (currentPlayer != null && currentPlayer != this) {
            currentPlayer.release();
        }
        currentPlayer = this;
        if (videoView.getCurrentPosition() == 0 || !url.equals(videoView.getTag())) {
            Uri uri = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
            videoView.setTag(url);
            videoView.setVideoURI(uri);
        }
        videoView.start();
        thumbImageView.setVisibility(GONE);
        startButton.setImageResource(android.R.drawable.ic_media_pause);
        startButton.setVisibility(GONE);
    }

    private void pause() {
        videoView.pause();
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
    }

    private void showIdle() {
        thumbImageView.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
    }

    /** Stops playback and frees the media player. */
    public void release() {
        videoView.stopPlayback();
        videoView.setTag(null);
        showIdle();
        if (currentPlayer == this) {
            currentPlayer = null;
        }
    }

    public static void releaseAllVideos() {
        if (currentPlayer != null) {
            currentPlayer.release();
        }
    }

    public interface onCloseListener {
        void closed();
    }
}
