/*
 * Plays one video in a landscape, full-screen player. The intent supplies a relative path and a
 * display name. The path is appended to the download base URL, and playback starts by clicking the
 * player's start button. Closing the player releases it and finishes the activity. The playerReady
 * flag is set only at the end of setup and gates the global release in onPause.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_video_play)
public class VideoPlayActivity extends BaseActivity {
    @ViewById(R.id.jc_daoxue_timu_video)
    JCVideoPlayerStandard videoPlayer;

    String videoUri;
    String videoName;

    private boolean playerReady = false;

    @AfterViews
    void initViews() {
        videoUri = getIntent().getStringExtra("uri");
        videoName = getIntent().getStringExtra("name");
        setupPlayer();
        setFullScreenFlags();
    }

    protected void setFullScreenFlags() {
        // API levels 12 through 18 get a single visibility value. Level 19 and above hide the
        // status and navigation bars with sticky immersion, so bars swiped into view hide again on
        // their own. Level 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > 11
                && Build.VERSION.SDK_INT < 19) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void setupPlayer() {
        videoPlayer.setUp(Utils.getDownloadBaseUrl(this) + videoUri
                , 1, videoName);
        // Simulating a start-button click begins playback at once, with no user tap needed.
        videoPlayer.startButton.performClick();
        videoPlayer.setCloseListener(new JCVideoPlayerStandard.onCloseListener() {
            @Override
            public void closed() {
                videoPlayer.release();
                VideoPlayActivity.this.finish();
            }
        });
        // Set last, so onPause releases players only after setUp and the close listener are in
        // place.
        playerReady = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (playerReady) {
                JCVideoPlayerStandard.releaseAllVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Landscape is requested before super.onResume, and only when it is not already set, which
        // avoids a redundant orientation request on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }
}
