package cn.alvarel.alvarel2bv3.photopick;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.AddWeiKeActivity_;
import cn.alvarel.alvarel2bv3.adapter.VideoGirdAdapter;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.utils.FileUtils;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择视频：网格列出媒体库中的视频，最多选 MAX_COUNT 个，点“完成”把选中的视频作为本地附件
 * 加到 entity（已有附件列表）后以 entity 返回 RESULT_OK；from_weike 为 1 时改为带着其余 extra 打开添加微课（from_type 4）
 */
@EActivity(R.layout.activity_video_picker)
public class VideoPickerActivity extends BaseActivity {

    private static final int REQUEST_STORAGE = 101;

    @ViewById(R.id.img_recycler)
    RecyclerView recyclerView;

    private VideoGirdAdapter adapter;
    private List<PhotoFolder2> folders = new ArrayList<>();
    private int maxCount;

    @AfterViews
    void initViews() {
        maxCount = getIntent().getIntExtra("MAX_COUNT", 1);
        setCenterTitle("选择视频");
        setRightIcon(getString(R.string.done_with_count, 0, maxCount));
        adapter = new VideoGirdAdapter(this, folders);
        adapter.setSelectListener(new PhotoSelectListener() {
            @Override
            public boolean onPhotoSelect(int position, Photo photo, boolean isCheck, int selectedTotal) {
                return false;
            }

            @Override
            public boolean onItemSelect(int position, PhotoItem item, boolean isCheck, int selectedTotal) {
                int count = selectedTotal + (isCheck ? -1 : 1);
                if (maxCount == 1 && !isCheck) {
                    adapter.getSelectedItems().clear();
                    adapter.notifyDataSetChanged();
                    count = 1;
                } else if (count > maxCount) {
                    ToastUtils.show(recyclerView, "最多只能选择" + maxCount + "个视频");
                    return false;
                }
                getRightIcon().setText(getString(R.string.done_with_count, count, maxCount));
                return true;
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            loadVideos();
        }
    }

    private void loadVideos() {
        MediaStoreHelper.loadVideoFolders(this, new MediaStoreHelper.VideoLoadCallback() {
            @Override
            public void onFoldersLoaded(List<PhotoFolder2> videoFolders) {
                folders.clear();
                folders.addAll(videoFolders);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void menuClick(View view) {
        List<PhotoItem> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) {
            ToastUtils.show(recyclerView, "请选择视频");
            return;
        }
        List<JiaXiaoPublishModel.AttachmentEntity> chosen = new ArrayList<>();
        List<JiaXiaoPublishModel.AttachmentEntity> old =
                (List<JiaXiaoPublishModel.AttachmentEntity>) getIntent().getSerializableExtra("entity");
        if (old != null) {
            chosen.addAll(old);
        }
        for (PhotoItem item : selected) {
            if (containsPath(chosen, item.getPath())) {
                continue;
            }
            JiaXiaoPublishModel.AttachmentEntity entity = new JiaXiaoPublishModel.AttachmentEntity();
            entity.setName(new File(item.getPath()).getName());
            entity.setPath(item.getPath());
            entity.setSize(String.valueOf(FileUtils.getFileSize(item.getPath(), 2)));
            entity.setFtype("mp4");
            entity.setType(0);
            chosen.add(entity);
        }
        if (getIntent().getIntExtra("from_weike", 0) == 1) {
            AddWeiKeActivity_.intentBuilder(this)
                    .extras(getIntent())
                    .extra("from_type", 4)
                    .extra("entity", (Serializable) chosen)
                    .start();
        } else {
            Intent data = new Intent();
            data.putExtra("entity", (Serializable) chosen);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private boolean containsPath(List<JiaXiaoPublishModel.AttachmentEntity> list, String path) {
        for (JiaXiaoPublishModel.AttachmentEntity entity : list) {
            if (path.equals(entity.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else {
                ToastUtils.show(recyclerView, "没有读取存储的权限");
            }
        }
    }
}
