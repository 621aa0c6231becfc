/*
 * Plays a video from the "url" intent extra in the injected player view. setupPlayer sets the
 * source, taps start to play, hides the player's back button and releases the player when it is
 * closed. The started flag lets onPause release all videos only after setup has run.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.actitivy_weike_play_local)
public class WeiKePlayLocalActivity extends BaseActivity {
    @ViewById(R.id.iv_video_bg)
    JCVideoPlayerStandard videoPlayer;

    private String videoUrl;
    private boolean started = false;

    @AfterViews
    public void initPlayer() {
        setCenterTitle("微课播放");
        videoUrl = getIntent().getStringExtra("url");
        setupPlayer();
    }

    private void setupPlayer() {
        // Source is set with an empty title.
        videoPlayer.setUp(videoUrl, 0, "");
        // A programmatic click starts playback as a user tap would.
        videoPlayer.startButton.performClick();
        videoPlayer.backButton.setVisibility(View.GONE);
        videoPlayer.setCloseListener(new JCVideoPlayerStandard.onCloseListener() {
            @Override
            public void closed() {
                videoPlayer.release();
            }
        });
        started = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from releasing is printed and swallowed, so pausing the activity goes on.
        try {
            if (started) JCVideoPlayerStandard.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
