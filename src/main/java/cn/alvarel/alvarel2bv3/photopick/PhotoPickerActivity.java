package cn.alvarel.alvarel2bv3.photopick;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择图片：网格列出媒体库中的图片（第一格拍照），最多选 MAX_COUNT 张，
 * 点“完成”以 SELECTED_PHOTOS（路径列表）返回 RESULT_OK
 */
@EActivity(R.layout.activity_photo_picker)
public class PhotoPickerActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_STORAGE = 101;

    @ViewById(R.id.img_recycler)
    RecyclerView recyclerView;

    private PhotoGridAdapter adapter;
    private List<PhotoFolder> folders = new ArrayList<>();
    private CameraCaptureHelper cameraHelper;
    private int maxCount;

    @AfterViews
    void initViews() {
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        setCenterTitle("选择图片");
        setRightIcon(getString(R.string.done_with_count, 0, maxCount));
        cameraHelper = new CameraCaptureHelper(this);
        adapter = new PhotoGridAdapter(this, folders);
        adapter.setCheckListener(new PhotoSelectListener() {
            @Override
            public boolean onPhotoSelect(int position, Photo photo, boolean isCheck, int selectedTotal) {
                int count = selectedTotal + (isCheck ? -1 : 1);
                if (maxCount == 1 && !isCheck) {
                    adapter.getSelectedPhotos().clear();
                    adapter.notifyDataSetChanged();
                    count = 1;
                } else if (count > maxCount) {
                    ToastUtils.show(recyclerView, getString(R.string.over_max_count_tips, maxCount));
                    return false;
                }
                getRightIcon().setText(getString(R.string.done_with_count, count, maxCount));
                return true;
            }

            @Override
            public boolean onItemSelect(int position, PhotoItem item, boolean isCheck, int selectedTotal) {
                return false;
            }
        });
        adapter.setCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(cameraHelper.createCaptureIntent(), REQUEST_CAMERA);
                } catch (Exception e) {
                    ToastUtils.show(recyclerView, "无法打开相机");
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        Bundle args = new Bundle();
        args.putInt(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        MediaStoreHelper.loadPhotoFolders(this, args, new MediaStoreHelper.PhotoLoadCallback() {
            @Override
            public void onFoldersLoaded(List<PhotoFolder> photoFolders) {
                folders.clear();
                folders.addAll(photoFolders);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPhotosLoaded(List<Photo> photoList) {
            }
        });
    }

    @Override
    public void menuClick(View view) {
        ArrayList<String> paths = adapter.getSelectedPaths();
        if (paths.isEmpty()) {
            ToastUtils.show(recyclerView, "请选择图片");
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("SELECTED_PHOTOS", paths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && !folders.isEmpty()) {
            String path = cameraHelper.getCurrentPhotoPath();
            cameraHelper.addToGallery(path);
            folders.get(0).addPhoto(path);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos();
            } else {
                ToastUtils.show(recyclerView, "没有读取存储的权限");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        cameraHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraHelper.restoreState(savedInstanceState);
    }
}
