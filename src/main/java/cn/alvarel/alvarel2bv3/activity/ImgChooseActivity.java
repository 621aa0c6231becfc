/*
 * Image picker screen that shows device image folders in a three-column grid and returns the
 * chosen file paths to its caller. init reads earlier choices from the "photoLists" extra, checks
 * read-storage permission and builds the grid, the album popup and the camera helper. Folders
 * loaded from the media store are written into one albums list that both the grid adapter and the
 * album list adapter read. A camera capture is compressed on a background thread and then added to
 * the first folder on the UI thread. The selection listener enforces maxCount, and the top bar
 * button sends the chosen paths back as "SELECTED_PHOTOS".
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.photopick.AlbumAdapter;
import cn.alvarel.alvarel2bv3.photopick.CameraCaptureHelper;
import cn.alvarel.alvarel2bv3.photopick.HuoDongPhotoGridAdapter;
import cn.alvarel.alvarel2bv3.photopick.MediaStoreHelper;
import cn.alvarel.alvarel2bv3.photopick.Photo;
import cn.alvarel.alvarel2bv3.photopick.PhotoFolder;
import cn.alvarel.alvarel2bv3.photopick.PhotoItem;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoSelectListener;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;
import cn.alvarel.alvarel2bv3.utils.FileUtils;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 照片选择Activity
 */
@EActivity(R.layout.activity_img_choose)
public class ImgChooseActivity extends BaseActivity {

    @ViewById(R.id.img_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.tv_album_ar)
    TextView albumTextView;
    @ViewById(R.id.topbar_right_icon)
    IconTextView topbarRightIcon;

    private HuoDongPhotoGridAdapter adapter;
    private AlbumAdapter albumAdapter;
    /**
     * The same list instance is handed to both adapters, so refilling it in place updates the grid
     * and the album list without creating new adapters.
     */
    private List<PhotoFolder> albums;
    private View popupView;
    private PopupWindow popupWindow;
    private ListView albumListView;
    private CameraCaptureHelper cameraHelper;

    /**
     * Upper limit for chosen images; a value of 1 or less switches the listener below into
     * single-choice mode.
     */
    private int maxCount = 15;
    private List<JiaXiaoPublishModel.ImgEntity> selectedPhotos;


    @AfterViews
    void init() {
        setCenterTitle("选择图片");
        albums = new ArrayList<>();
        selectedPhotos = new ArrayList<>();
        // This replaces the empty list made on the line above, so the field is null whenever the
        // caller sends no "photoLists" extra.
        selectedPhotos = (List<JiaXiaoPublishModel.ImgEntity>) getIntent().getSerializableExtra("photoLists");


        // Created here so that onSaveInstanceState, onRestoreInstanceState and the camera result
        // handler can all use it.
        cameraHelper = new CameraCaptureHelper(this);
        checkStoragePermission();
        initPhotoGrid();
    }

    /**
     * 检查存储权限
     */
    private void checkStoragePermission() {
        int readPermissionCheck = ContextCompat.checkSelfPermission(this,
               android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request code 101 is matched in onRequestPermissionsResult, which loads the albums
            // once the permission is granted.
            ActivityCompat
                    .requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},101);
        } else {
            loadAlbums();
        }
    }

    private void loadAlbums() {
        Bundle bundle = new Bundle();
        //只选择图片
        bundle.putInt(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // The callback notifies both adapter and albumAdapter, so it relies on initPhotoGrid
        // having created them.
        MediaStoreHelper.loadPhotoFolders(this, bundle, new MediaStoreHelper.PhotoLoadCallback() {
            @Override
            public void onFoldersLoaded(List<PhotoFolder> photoFolders) {
                //更新适配器数据
                if (photoFolders.size() > 1 && !TextUtils.isEmpty(photoFolders.get(0).getPath())) {
                    albums.clear();
                    albums.addAll(photoFolders);
                    adapter.notifyDataSetChanged();
                    albumAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPhotosLoaded(List<Photo> photoList) {
            }
        });
    }

    @Override
    public void backClick(View view) {
        onBackPressed();
    }

    private void initPhotoGrid() {
        topbarRightIcon.setVisibility(View.VISIBLE);
        topbarRightIcon.setClickable(true);
        adapter = new HuoDongPhotoGridAdapter(this, albums, selectedPhotos);

        albumAdapter = new AlbumAdapter(this, albums);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // createCaptureIntent can throw IOException, and then no camera is started;
                    // request code 1 is matched in onActivityResult.
                    Intent cameraIntent = cameraHelper.createCaptureIntent();
                    startActivityForResult(cameraIntent, 1);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });

        adapter.setOnPhotoSelectListener(new PhotoSelectListener() {
            @Override
            public boolean onPhotoSelect(int pos, Photo photo, boolean isCheck, int selectedTotal) {
                boolean selectable = true;

                if (TextUtils.isEmpty(photo.getPath())) {
                    ToastUtils.show(recyclerView, getResources().getString(R.string.select_image_path_not_valid));
                    return false;
                }
                // A size of zero means the file is missing or empty, so the photo is rejected
                // before any count changes.
                double file_size = FileUtils.getFileSize(photo.getPath(), 2);
                AppLogger.logVerbose("file_size =" + file_size);
                if (file_size == 0) {
                    ToastUtils.show(recyclerView, "图片错误，请选择其他图片。");
                    return false;
                }
                // When isCheck is true the total drops by one, otherwise it rises by one: with
                // selectedTotal 3, isCheck false gives 4 and isCheck true gives 2.
                int realCount = selectedTotal + (isCheck ? -1 : 1);
                topbarRightIcon.setEnabled(realCount >= 0);
                // With maxCount 15 and 15 already chosen, checking one more gives 16, which shows
                // the limit toast and returns false.
                if (realCount > maxCount) {
                    showToast(getString(R.string.over_max_count_tips, maxCount), 1);
                    return false;
                }
                // In single-choice mode, choosing a photo that is not in the selected list clears
                // that list and redraws the grid, so the new photo takes the old one's place.
                if (maxCount <= 1) {
                    List<Photo> photos = adapter.getSelectedPhotos();
                    if (!photos.contains(photo)) {
                        photos.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // The count shown is capped at 1 in this mode, so the label never reads more
                    // than one chosen image.
                    topbarRightIcon.setText(getString(R.string.done_with_count,
                            realCount > 1 ? 1 : realCount, maxCount));
                    return true;
                }
                topbarRightIcon.setText(getString(R.string.done_with_count, realCount, maxCount));
                return selectable;
            }

            @Override
            public boolean onItemSelect(int pos, PhotoItem bucket, boolean isCheck, int selectedTotal) {

                // Whole-item selection is always refused.
                return false;
            }
        });

        initAlbumPopup();
    }

    private void initAlbumPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.album_listview, null);
        // The popup height is the screen height minus the bottom and top bar heights; for example,
        // 1920 − 144 − 150 = 1626 pixels.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                Utils.getScreenHeight(this) - getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height)
                        - getResources().getDimensionPixelOffset(R.dimen.top_bar_height));

        albumListView = (ListView) popupView.findViewById(R.id.lv_ablum_ar);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissAlbumPopup();
                // position indexes albums directly because albumAdapter lists that same list.
                PhotoFolder currentFolder = albums.get(position);
                albumTextView.setText(currentFolder.getName());
                // The grid switches to showing the chosen folder, and the album list then
                // highlights the same position.
                adapter.setCurrentFolderIndex(position);
                adapter.notifyDataSetChanged();
                albumAdapter.setSelectedIndex(position);
            }
        });
    }

    private void dismissAlbumPopup() {
        popupWindow.dismiss();
    }

    /**
     * 拍完照片处理return
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 comes from the camera tile click, and any result other than RESULT_OK is
        // ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The saved file is named "JPEG_", then the time in yyyyMMdd_HHmmss form, then ".jpg",
            // inside the user directory.
            final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            final String imageFileName = "JPEG_" + timeStamp + ".jpg";
            final String saveDir = DirectoryManager.getInstance().getUserDir().toString();

            // The result is added to albums.get(0), so a capture is ignored when no folders have
            // been loaded.
            if (albums.size() > 0) {

                // The path is read on the UI thread before the worker starts, so the worker uses a
                // fixed value.
                final String path = cameraHelper.getCurrentPhotoPath();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 等待拍摄的照片写入完成
                            while ((BitmapFactory.decodeFile(path)) == null) {
                                Thread.sleep(1000);
                            }

                            // A compressed copy is written to the user directory, and then the raw
                            // capture at the original path is deleted.
                            final String savePath = Utils.compressImageToFile(path, saveDir, imageFileName);
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            // The folder and the adapter are changed only on the UI thread,
                            // because the grid reads the same albums list.
                            ImgChooseActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PhotoFolder photoFolder = albums.get(0);
                                    cameraHelper.addToGallery(savePath);
                                    photoFolder.addPhoto(savePath);
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        } catch (Exception e) {
                            // Any failure here, including an interrupted sleep, is only logged,
                            // and no photo is added.
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves the helper's state into the bundle; onRestoreInstanceState reads it back after the
        // activity is recreated.
        cameraHelper.saveState(outState);

        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        cameraHelper.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Each call asks the adapter again, and onViewClick calls this several times for a single
     * click.
     */
    public ArrayList<String> getSelectedPaths() {

        return adapter.getSelectedPhotoPaths();

    }

    /**
     * 弹出相册列表
     */
    private void showAlbumPopup() {


        // A focusable popup takes touches and the back key, and the transparent background
        // drawable keeps the popup's own layout visible.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor( android.R.color.transparent)));
        // The popup drops down directly below the album name label.
        popupWindow.showAsDropDown(albumTextView, 0, 0);

    }

    @Click({R.id.topbar_right_icon, R.id.tv_album_ar, R.id.tv_preview})
    void onViewClick(View v) {

        // One handler serves the album label, the preview button and the top bar done button.
        switch (v.getId()) {
            case R.id.tv_album_ar:
                if (popupWindow.isShowing()) {
                    dismissAlbumPopup();
                } else {
                    showAlbumPopup();
                }
                break;

            case R.id.tv_preview:
                if (getSelectedPaths() != null && getSelectedPaths().size() != 0) {
                    ArrayList<String> images = new ArrayList();
                    for (int i =0; i<getSelectedPaths().size();i++) {
                        images.add("file://"+getSelectedPaths().get(i));
                    }
                    PhotoPagerActivity_.intent(this).extra("files", images).extra("position", 0).start();
                } else {
                    showToast("请选择图片", 1);
                }
                break;
            case R.id.topbar_right_icon:
                // With nothing chosen the screen stays open and shows a toast; otherwise the paths
                // go back under "SELECTED_PHOTOS" with RESULT_OK and the screen closes.
                if (getSelectedPaths() != null && getSelectedPaths().size() != 0) {

                    Intent intent = new Intent();

                    intent.putStringArrayListExtra("SELECTED_PHOTOS", getSelectedPaths());
                    setResult(RESULT_OK, intent);
                    finish();



                } else {
                    showToast("请选择图片", 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 101) {

            // 请求结果为接受
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                loadAlbums();
            } else {
                showToast("权限被禁止", 0);
            }
        } else {
            // Other request codes are passed to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * time is passed as the Toast duration, where 0 is Toast.LENGTH_SHORT and 1 is
     * Toast.LENGTH_LONG.
     */
    private void showToast(String text, int time){
        Toast.makeText(getApplicationContext(), text, time).show();
    }

}
