/*
 * Shows a vertical list of videos taken from a comma-separated "uri" intent extra, with the "name"
 * extra as the screen title. onCreate reads both extras before any view exists. initViews runs
 * once views are bound and builds one KetangFenxiVideoModel per entry, plus an adapter whose
 * bindItem shows a player only for a checked model. Tapping an item checks only that model and
 * refreshes the list, so the rebind starts its playback. Once any item has been tapped, onPause
 * releases all players.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.KetangFenxiVideoModel;
import cn.alvarel.alvarel2bv3.utils.StringUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ketang_video_list)
public class KetangFenxiVideoListActivity extends BaseActivity {


    @ViewById(R.id.ketang_video_recycle)
    RecyclerView recyclerView;
    /**
     * Stays empty when the extra is null or empty, which gives a list with no rows; otherwise it
     * is replaced by a fixed-size list over the split array.
     */
    List<String> uris = new ArrayList<>();
    String uri;
    String name;
    List<KetangFenxiVideoModel> videoModels = new ArrayList<>();
    /**
     * Both fields hold whatever row was bound last, because bindItem overwrites them on every
     * bind.
     */
    LinearLayout imgLayout;
    JCVideoPlayerStandard videoPlayer;
    /**
     * Set by the first tap, so onPause skips releasing players when nothing was ever started.
     */
    private boolean hasPlayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getIntent().getStringExtra("uri");
        name = getIntent().getStringExtra("name");
    }

    @AfterViews
    void initViews() {
        setCenterTitle(name);
        if (!StringUtils.isEmpty(uri)) {
            // Example: "a.mp4,b.mp4" gives two entries. split drops trailing empty strings but
            // keeps inner ones, so "a,,b" yields an empty middle entry.
            uris = Arrays.asList(uri.split(","));
        }
        for (int i = 0; i < uris.size(); i++) {
            // The index becomes the model's id and every model starts unchecked, so no row plays
            // until it is tapped.
            videoModels.add(new KetangFenxiVideoModel(i, uris.get(i), false));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        final NormalAdapter adapter = new NormalAdapter<KetangFenxiVideoModel>(videoModels, R.layout.activity_video_play) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                imgLayout = (LinearLayout) holder.getView(R.id.jc_ketnagfenxi_img);
                videoPlayer = (JCVideoPlayerStandard) holder.getView(R.id.jc_daoxue_timu_video);
                if (videoModels.get(position).isCheck()) {
                    imgLayout.setVisibility(View.GONE);
                    videoPlayer.setVisibility(View.VISIBLE);
                    // The playable address is the download base URL plus the stored path. Row
                    // titles count from 1, so position 0 shows as video 1.
                    videoPlayer.setUp(Utils.getDownloadBaseUrl(KetangFenxiVideoListActivity.this) + videoModels.get(position).getUrl(), JCVideoPlayerStandard.SCREEN_LAYOUT_LIST, "视频" + (position + 1));
                    // Simulates pressing start so the checked row begins playing as soon as it is
                    // bound.
                    videoPlayer.startButton.performClick();
                    // Captured in a local because the videoPlayer field is reassigned by later
                    // binds; the close listener must release this row's player, not the last bound
                    // one.
                    final JCVideoPlayerStandard boundPlayer = videoPlayer;
                    videoPlayer.setCloseListener(() -> boundPlayer.release());


                }else {
                    imgLayout.setVisibility(View.VISIBLE);
                    videoPlayer.setVisibility(View.GONE);
                }

            }
        };
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // only the tapped item is marked for playback
                for (int i = 0;i<videoModels.size();i++){
                    if (i == position){
                        videoModels.get(i).setCheck(true);
                    }else {
                        videoModels.get(i).setCheck(false);
                    }
                }
                // The refresh rebinds rows, so bindItem shows and starts the player for the newly
                // checked row and hides the player in every other row.
                adapter.refreshAndGetCount();
                hasPlayed = true;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();        //加以防错处理
        // Any exception from releasing players is printed and swallowed, so onPause always
        // completes.
        try {
            if (hasPlayed) {
                JCVideoPlayerStandard.releaseAllVideos();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
