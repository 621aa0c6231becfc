/*
 * Picks an ImageView scale type from an image's size. The size comes from a drawable cached under
 * the MD5 of the path, or else from downloading and decoding the image on an AsyncTask while the
 * caller waits for the result. A downloaded image is stored in the shared cache for later calls.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class ImageScaleHelper {
    private static Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();

    /**
     * A 0×0 size, which is what a failed download yields, gives FIT_CENTER; otherwise only the
     * height is compared. An 800×600 image in a 400 px tall view gives CENTER_CROP, and in a 700
     * px view FIT_CENTER. Before layout getHeight() is 0, so any image of positive height gets
     * CENTER_CROP.
     */
    public static ImageView.ScaleType getScaleType(ImageView imageView, String imagePath) {
        String imgKey = Utils.md5Hex(imagePath);
        Drawable drawable = drawableCache.get(imgKey);

        Integer[] widthAndHeigth = null;
        if (drawable == null) {
            widthAndHeigth = fetchImageSize(imagePath, imgKey);
        } else {
            Integer[] tmpArr = { drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() };
            widthAndHeigth = tmpArr;
        }

        if (widthAndHeigth[0] == 0 && widthAndHeigth[1] == 0) {
            return ImageView.ScaleType.FIT_CENTER;
        } else {
            if (widthAndHeigth[1] > imageView.getHeight()) {
                return ImageView.ScaleType.CENTER_CROP;
            } else {
                return ImageView.ScaleType.FIT_CENTER;
            }
        }
    }

    private static Integer[] fetchImageSize(String path, String imgKey) {
        Integer[] widthAndHeigth = new Integer[2];
        try {
            // execute() starts the measurement on a background thread, and get() blocks this
            // thread until it returns. If get() is interrupted or the task throws, the exception
            // is printed and the array created above, holding two nulls, is returned.
            widthAndHeigth = new AsyncTask<Object, Void, Integer[]>() {
                @Override
                protected Integer[] doInBackground(Object[] params) {
                    return measure(params);
                }

                protected Integer[] measure(Object... params) {
                    String imagePath = (String) params[0];
                    String imgKey = (String) params[1];
                    return measureRemoteImage(imagePath, imgKey);
                }
            }.execute(path, imgKey).get();
        } catch (InterruptedException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (ExecutionException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return widthAndHeigth;
    }

    private static Integer[] measureRemoteImage(String path, String imgKey) {
        try {
            URL url = new URL(path);
            InputStream is = url.openStream();
            Bitmap bm = BitmapFactory.decodeStream(is);
            Drawable drawable = new BitmapDrawable(bm);
            // Once more than 100 entries are held, one key is dropped before each insert, chosen
            // by HashMap iteration order rather than age, so the map holds at most 101 drawables.
            if (drawableCache.size() > 100) {
                Iterator<String> it = drawableCache.keySet().iterator();
                it.next();
                it.remove();
            }
            drawableCache.put(imgKey, drawable);

            Integer[] widthAndHeight = { drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() };

            return widthAndHeight;
        } catch (Exception e) {
            Integer[] tmpArr = { 0, 0 };
            return tmpArr;
        }
    }
}
