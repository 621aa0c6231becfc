/*
 * Shows a swipeable full-screen gallery of photos and lets the user download the current remote
 * photo to device storage. The photo list and the start position come either from a "k12tob"
 * deep-link query or from the "files" and "position" intent extras. initView then builds the
 * pager, the "n of m" counter and the save button state. The currentUrl field is updated on each
 * page selection, and menuClick reads it to name and download the file. Each non-gif page has
 * rotate controls that replace the shown bitmap with a rotated copy.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BasePagerAdapter;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.ViewPager;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_photoview)
public class PhotoPagerActivity extends BaseActivity {
    @ViewById(R.id.photo_view_pager)
    HackyViewPager viewPager;
    @ViewById(R.id.pic_count_tv)
    TextView picCountText;
    private ArrayList<String> photoFiles;
    /**
     * Zero-based index into photoFiles.
     */
    private int currentIndex;
    /**
     * Format string that takes two integers: the 1-based position and the total count.
     */
    private String picCountFormat;
    private IconTextView saveButton;
    /**
     * The entry of the page on screen, which menuClick downloads.
     */
    private String currentUrl;

    @AfterViews
    void initView() {
        setCenterTitle("");
        picCountFormat = getResources().getString(R.string.pic_count);
        saveButton = getRightIcon();
        saveButton.setText("保存");
        String scheme = getIntent().getScheme();
        String data = getIntent().getDataString();
        // The deep link is used only when both the scheme and the data string are non-empty;
        // otherwise the intent extras supply the list.
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(data)) {
            if (scheme.equals("k12tob")) {
                // the query lists the photo urls, followed by the 1-based index to show
                String query = getIntent().getData().getQuery();
                // Example: the query "a.jpg&b.jpg&2" gives items [a.jpg, b.jpg, 2], so photoFiles
                // becomes [a.jpg, b.jpg] and currentIndex becomes 1 after the decrement.
                List<String> items = Arrays.asList(query.split("&"));
                currentIndex = Integer.parseInt(items.get(items.size() - 1));
                currentIndex--;
                photoFiles = new ArrayList<String>();
                for (int i = 0; i < items.size() - 1; i++) {
                    photoFiles.add(items.get(i));
                }
            }
        } else {
            photoFiles = getIntent().getStringArrayListExtra("files");
            // Falls back to the first photo when no position extra is given.
            currentIndex = getIntent().getIntExtra("position", 0);
        }
        // Local files are already on the device, so saving is offered only for other entries.
        if (photoFiles.get(currentIndex).startsWith("/storage/")||photoFiles.get(currentIndex).startsWith("file://")) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
        viewPager.setAdapter(new PhotoPagerAdapter());
        // Called after setAdapter so the pager has pages to jump to.
        viewPager.setCurrentItem(currentIndex);
        picCountText.setText(String.format(picCountFormat, currentIndex + 1, photoFiles.size()));
        // Set here because the listener is attached afterwards, so the starting page is never
        // reported to it.
        currentUrl = photoFiles.get(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Repeats the counter and save-button logic of initView for the newly selected
                // page.
                picCountText.setText(String.format(picCountFormat, position + 1, photoFiles.size()));
                if (photoFiles.get(position).startsWith("/storage/")||photoFiles.get(position).startsWith("file://")) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
                currentUrl = photoFiles.get(position);
                AppLogger.logVerbose("pic url = " + currentUrl);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void menuClick(final View view) {
        // Returns without any message when there is no attachment directory or no current entry.
        final String path = Utils.getAttachmentDir(this);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        final String fileName = currentUrl.substring(currentUrl.lastIndexOf("/") + 1, currentUrl.length());
        AppLogger.logVerbose("filename = " + fileName + " picurl = " + currentUrl);
        // The request uses the stored entry after Utils.getFullUrl, while the file name comes from
        // the raw entry.
        downloadImage(Utils.getFullUrl(this, currentUrl), path, fileName);
    }

    /**
     * Asks OkHttpRequest to write the URL's content to path/fileName and reports the outcome with
     * a toast.
     */
    private void downloadImage(String url, final String path, final String fileName) {
        new OkHttpRequest.Builder().url(url).
                path(path).fileName(fileName).downLoad(new DownLoadCallBack<Object>() {

            @Override
            public void onFail(ws_ret ws_ret) {
                Toast.makeText(PhotoPagerActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                Toast.makeText(PhotoPagerActivity.this, "图片下载成功", Toast.LENGTH_SHORT).show();
                try {
                    // insertImage copies the saved file into the MediaStore, and the scan
                    // broadcast asks the system to index it. A FileNotFoundException, thrown when
                    // the file cannot be opened, is only logged.
                    MediaStore.Images.Media.insertImage(getContentResolver(),
                            path + "/" + fileName, fileName, null);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + path + "/" + fileName)));
                } catch (FileNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // Progress is ignored; the user sees only the final toast.
            @Override
            public void onProgress(long total) {
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();//强制回收垃圾
    }

    /**
     * Supplies one page per entry in photoFiles. Gifs get an auto-playing Fresco view; all other
     * entries get the inflated photo layout with rotate buttons.
     */
    class PhotoPagerAdapter extends BasePagerAdapter {

        @Override
        public int getCount() {
            return photoFiles.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            String photoFile = photoFiles.get(position);

            // Empty entries are replaced so that a non-empty URI is always handed to the loaders.
            if (TextUtils.isEmpty(photoFile)) {
                photoFile = "http://error";
            }
            // The choice rests only on a lowercase ".gif" suffix, so "x.GIF" takes the static
            // branch.
            if (photoFile.endsWith(".gif")) {
                SimpleDraweeView gifView = new SimpleDraweeView(PhotoPagerActivity.this);
                DraweeController gifController = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse(Utils.getImageUrl(container.getContext(), photoFile)))
                        .build();
                gifView.setController(gifController);
                container.addView(gifView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return gifView;
            } else {
                View item = View.inflate(PhotoPagerActivity.this, R.layout.layout_photopager, null);
                bindPhotoPage(item, container.getContext(), photoFile);
                container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return item;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the exact view that instantiateItem returned; isViewFromObject depends on
            // that identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View itemView, Object o) {
            return itemView == o;
        }
    }

    /**
     * Loads the photo into the page's PhotoView and wires the two buttons to rotate it by 90
     * degrees either way.
     */
    public void bindPhotoPage(View item, Context context, String photoFile) {
        final PhotoView photo = (PhotoView) item.findViewById(R.id.photoView);
        IconTextView rotateLeft = (IconTextView) item.findViewById(R.id.rotateLeft);
        IconTextView rotateRight = (IconTextView) item.findViewById(R.id.rotateRight);
        photo.setImageUri(Utils.getImageUrl(context, photoFile));
        rotateLeft.setClickable(true);
        rotateRight.setClickable(true);
        rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rotation starts from the bitmap currently shown, so clicks add up: two right
                // clicks show the photo turned 180 degrees. The cast requires the drawable to be a
                // BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
                photo.setImageBitmap(rotateBitmap(-90, bitmap));
            }
        });
        rotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
                photo.setImageBitmap(rotateBitmap(90, bitmap));
            }
        });
    }

    /**
     * Returns the input unchanged for zero degrees or a null bitmap. Otherwise it returns a new
     * rotated bitmap and leaves the source as it was.
     */
    public Bitmap rotateBitmap(float degrees, Bitmap bitmap) {
        if (degrees == 0 || null == bitmap) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // The pivot is the integer centre, for example (100, 50) for a 200x100 bitmap.
        matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // createBitmap sizes the result to the rotated bounds, so a 200x100 bitmap turned 90
        // degrees becomes 100x200. Passing true turns on filtering so the rotated pixels are
        // smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

}
