package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.AudioProgressView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 录制家校公告的音频：点击开始/结束录音，可试听、删除，完成后把音频列表交回发布页。
 */
@EActivity(R.layout.activity_record_audios)
public class RecordAudiosActivity extends BaseActivity {
    private static final int MAX_SECONDS = 60;

    @ViewById(R.id.record_audios_list)
    RecyclerView listView;
    @ViewById(R.id.record_audios_state)
    TextView stateView;
    @ViewById(R.id.record_audios_button)
    TextView recordButton;

    private List<JiaXiaoPublishModel.AudioEntity> audios = new ArrayList<>();
    private BaseAdapter adapter;
    private MP3Recorder recorder;
    private File audioFile;
    private long recordStartTime;
    private int playingIndex = -1;
    private Handler handler = new Handler();

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            int seconds = getRecordSeconds();
            if (seconds >= MAX_SECONDS) {
                stopRecord();
                return;
            }
            stateView.setText("正在录音 " + Utils.formatDuration(seconds));
            handler.postDelayed(this, 1000);
        }
    };

    @AfterViews
    void init() {
        setCenterTitle("录音");
        setRightIcon("完成");
        List<JiaXiaoPublishModel.AudioEntity> list = (List<JiaXiaoPublishModel.AudioEntity>) getIntent().getSerializableExtra("entity");
        if (list != null) {
            audios.addAll(list);
        }
        adapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                return audios.size();
            }

            @Override
            protected void bindItem(BaseViewHolder holder, final int position) {
                TextView titleView = (TextView) holder.getView(R.id.item_jiaxiao_publish_audio_icon);
                AudioProgressView progressView = (AudioProgressView) holder.getView(R.id.item_jiaxiao_publish_audio_title);
                IconTextView deleteView = (IconTextView) holder.getView(R.id.item_jiaxiao_publish_audio_delete);
                titleView.setText("音频" + (position + 1));
                progressView.setAudioLength(audios.get(position).getLength());
                progressView.setStartAnim(audios.get(position).isPlaying());
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(position);
                    }
                });
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audios.get(position).isPlaying()) {
                            AudioPlayer.getInstance().stop();
                        }
                        audios.remove(position);
                        playingIndex = -1;
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_jiaxiao_publish_audio;
            }
        };
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
    }

    @Click(R.id.record_audios_button)
    void onRecordClick() {
        if (recorder != null) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    private void startRecord() {
        if (!Utils.isMicrophoneAvailable()) {
            showMessage(recordButton, "无法使用麦克风，请检查录音权限");
            return;
        }
        AudioPlayer.getInstance().stop();
        File dir = DirectoryManager.getInstance().getVoiceDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        audioFile = new File(dir, "k12_2b_" + System.currentTimeMillis() + ".mp3");
        recorder = new MP3Recorder(audioFile);
        try {
            recorder.start();
        } catch (Exception e) {
            recorder = null;
            showMessage(recordButton, "录音失败，请重试");
            return;
        }
        recordStartTime = System.currentTimeMillis();
        recordButton.setText("点击结束录音");
        handler.post(timerRunnable);
    }

    private void stopRecord() {
        handler.removeCallbacks(timerRunnable);
        int seconds = getRecordSeconds();
        recorder.stop();
        recorder = null;
        recordButton.setText("点击开始录音");
        if (seconds < 1 || !audioFile.exists()) {
            stateView.setText("录音时间太短");
            audioFile.delete();
            return;
        }
        stateView.setText("");
        JiaXiaoPublishModel.AudioEntity entity = new JiaXiaoPublishModel.AudioEntity();
        entity.setPath(audioFile.getAbsolutePath());
        entity.setLength(seconds);
        entity.setSize(String.valueOf(audioFile.length()));
        entity.setType(0);
        audios.add(entity);
        adapter.notifyDataSetChanged();
    }

    private int getRecordSeconds() {
        return (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
    }

    private void play(final int position) {
        if (playingIndex >= 0 && playingIndex < audios.size()) {
            audios.get(playingIndex).setPlaying(false);
        }
        playingIndex = position;
        JiaXiaoPublishModel.AudioEntity entity = audios.get(position);
        String source = entity.getType() == 0 ? entity.getPath() : Utils.getFileUrl(this, entity.getUrl());
        AudioPlayer.getInstance().load(this, source, true).setPlayListener(new AudioPlayer.AudioPlayListener() {
            @Override
            public void onComplete() {
                setPlaying(position, false);
            }

            @Override
            public void onStart() {
                setPlaying(position, true);
            }

            @Override
            public void onError(String errString) {
                setPlaying(position, false);
            }
        }).play();
    }

    private void setPlaying(int position, boolean playing) {
        if (position < audios.size()) {
            audios.get(position).setPlaying(playing);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void menuClick(View view) {
        if (recorder != null) {
            stopRecord();
        }
        for (JiaXiaoPublishModel.AudioEntity entity : audios) {
            entity.setPlaying(false);
        }
        Intent intent = new Intent();
        intent.putExtra("entity", (Serializable) audios);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timerRunnable);
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }
}
