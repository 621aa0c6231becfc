/*
 * Shrinks a picture file and writes it as a JPEG into a subfolder of the app cache. A caller
 * builds one instance per job with get, load and setCompressListener, then calls launch. launch
 * posts onStart to the main thread and queues the work on one background thread shared by all
 * instances, so jobs run one after another. compress reads the size first and decodes at a
 * power-of-two sample size. It then scales and rotates by the EXIF orientation and encodes the
 * result; the file or the exception comes back to the main thread as onSuccess or onError.
 */
package cn.alvarel.alvarel2bv3.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scales a picture down (longest side at most 1280 px, turned upright) and writes it as a JPEG file
 * in the app's cache, off the main thread: get(context).load(file).setCompressListener(l).launch().
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 75;
    private static final String CACHE_DIR = "compressed_images";
    /**
     * Static single-thread executor shared by every instance, so compressions never run in
     * parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File source;
    private OnCompressListener listener;

    private ImageCompressor(Context context) {
        // Only the cache folder is derived from the context, and from the application context, so
        // no Activity is kept by the instance.
        cacheDir = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR);
    }

    public static ImageCompressor get(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(File file) {
        this.source = file;
        return this;
    }

    public ImageCompressor setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        // onStart is posted rather than called directly, so it runs on the main thread wherever
        // launch is called; because the same handler posts the result later, onStart is queued
        // ahead of onSuccess or onError.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Any Exception from compress, checked or not, is delivered through onError
                // instead of escaping on the worker thread.
                try {
                    final File result = compress();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    private File compress() throws IOException {
        // A null or missing source fails here, so onError gets an IOException naming it.
        if (source == null || !source.isFile()) {
            throw new IOException("no image file: " + source);
        }
        String path = source.getAbsolutePath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels, so the sample size
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // decodeFile returns null for data it cannot decode, and that case is turned into an
        // IOException.
        if (bitmap == null) {
            throw new IOException("not a readable image: " + path);
        }

        // Sampling only brings the image near MAX_SIDE; scaleAndRotate makes the exact fit and
        // applies the orientation.
        bitmap = scaleAndRotate(bitmap, readRotation(path));

        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        // Millisecond time plus the path hash keeps the names of different runs apart; Math.abs
        // keeps a minus sign out of the name.
        File target = new File(cacheDir, System.currentTimeMillis() + "_" + Math.abs(path.hashCode()) + ".jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                throw new IOException("cannot encode " + path);
            }
        } finally {
            // The stream is closed and the bitmap recycled whether or not encoding succeeded.
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    /** Power of two that brings the longest side near MAX_SIDE without going under it. */
    private static int sampleSize(int width, int height) {
        int longest = Math.max(width, height);
        int sample = 1;
        // Example: a 4000x3000 image has longest side 4000; 4000/2 = 2000 >= 1280 gives sample 2,
        // then 4000/4 = 1000 < 1280 stops, so it decodes at 2000x1500. Zero sizes from an
        // unreadable header leave the sample at 1.
        while (longest / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scaleAndRotate(Bitmap bitmap, int degrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The scale is capped at 1, so small images are never enlarged; a 2000x1500 bitmap gets
        // 1280/2000 = 0.64, about 1280x960.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
        // With nothing to change, the decoded bitmap is returned as is and no copy is made.
        if (scale >= 1f && degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation is applied after scaling; for 90 or 270 degrees the output's width and height
        // swap.
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // createBitmap may hand back the same object, so the input is recycled only when a new
        // bitmap was made.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static int readRotation(String path) {
        try {
            // Only the three pure rotations are mapped; mirrored orientations, a missing tag and
            // an unreadable EXIF block all give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
