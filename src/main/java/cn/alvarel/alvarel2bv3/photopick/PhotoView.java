package cn.alvarel.alvarel2bv3.photopick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 可双指缩放、双击放大的图片视图，按地址加载网络图片（http/https）或本地图片（file:// 或路径）
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String loadingUri;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUri(final String uri) {
        loadingUri = uri;
        if (uri == null || uri.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && uri.equals(loadingUri)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String uri) {
        byte[] data = null;
        String path = null;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                connection.disconnect();
                data = out.toByteArray();
            } catch (Exception e) {
                return null;
            }
        } else {
            path = uri.startsWith("file://") ? uri.substring(7) : uri;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (data != null) {
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            BitmapFactory.decodeFile(path, options);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
                : BitmapFactory.decodeFile(path, options);
    }
}
