/*
 * Android bitmap helpers that decode an image file at reduced size, scale it, rotate it, read its
 * EXIF rotation and compress it to JPEG. loadScaledBitmap decodes twice: a bounds-only pass reads
 * the size, calculateInSampleSize and computeSampleSize pick a sample factor, then a second pass
 * decodes the pixels. scaleBitmap and rotateBitmapByDegrees recycle their input when they return a
 * new bitmap, so callers must switch to the returned one. Failures are caught and turned into null
 * or the unchanged input.
 */
package com.alvarel.blecore.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageUtils {
    public static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Rounds the raw factor up to a power of two when it is 8 or less, otherwise up to a multiple
     * of 8; raw 5 steps 1, 2, 4, 8 and gives 8, raw 10 gives (10+7)/8*8 = 16.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize,
                                            int maxPixel) {

        int initialSize = computeSampleSize(options, maxSize, maxPixel);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * The third parameter is a pixel-count cap and maxSize a per-side cap; -1 disables either. For
     * 4000x3000 with a cap of 1000000 pixels, lowerBound is ceil(sqrt(12)) = 4.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int maxSize,
                                         int minSize) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (minSize == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / minSize));
        int upperBound = (maxSize == -1) ? 128 : (int) Math.min(
                Math.floor(w / maxSize), Math.floor(h / maxSize));

        // The pixel cap wins over the side cap whenever the two conflict.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((minSize == -1) && (maxSize == -1)) {
            return 1;
        } else if (maxSize == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }


    /*
    * 根据文件路径获取指定大小的缓存图片
    */


    public static Bitmap loadScaledBitmap(Context context, String path, int dstWidth, int dstHeight) {
        Bitmap result = null;

        Uri uri = toFileUri(path);
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize;
            // With no positive target dimension, the bounds pass is skipped and the image decodes
            // at full size.
            if (dstWidth <= 0 && dstHeight <= 0) {
                sampleSize = 1;
            } else {

                // The bounds pass only fills outWidth and outHeight without allocating pixels; it
                // consumes the stream, so a fresh one is opened for the real decode.
                options.inJustDecodeBounds = true;

                BufferedInputStream in = new BufferedInputStream(
                        resolver.openInputStream(uri), 16384);
                BitmapFactory.decodeStream(in, null, options);
                in.close();

                // A dimension of -1 means the header could not be read, so there is nothing to
                // decode.
                if (options.mCancel
                        || options.outWidth == -1
                        || options.outHeight == -1) {
                    return null;
                }

                // Only the target area counts, not its shape: a 1000x1000 target for a 4000x3000
                // file gives factor 4, decoding about 1000x750.
                sampleSize = calculateInSampleSize(options, -1, dstWidth
                        * dstHeight);
            }

            options.inScaled = true;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BufferedInputStream in = new BufferedInputStream(
                    resolver.openInputStream(uri), 16384);
            result = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return result;

        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    //缩放图片
    public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            if (w == dstWidth && h == dstHeight) {
                return src;
            }
            Matrix matrix = new Matrix();
            // Only the width ratio is used on both axes, so the aspect ratio is kept and dstHeight
            // only matters for the early return; 800x600 scaled to 400x400 becomes 400x300.
            float sw = (float) dstWidth / (float) w;
            matrix.postScale(sw, sw);
            Bitmap resizeBmp = Bitmap.createBitmap(src, 0, 0, w, h, matrix,
                    true);
            // createBitmap can hand back the source itself, which must not be recycled.
            if (resizeBmp == null || resizeBmp == src) {
                return src;
            }
            src.recycle();
            return resizeBmp;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (OutOfMemoryError e) {
        }
        return src;
    }


    /**
     * 旋转图片
     */

    public static Bitmap rotateBitmapByRightAngle(Bitmap src, int angle) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        float tx = 0, ty = 0;
        // Rotating about the origin moves the image into negative coordinates; the translation
        // shifts it back, by the source width for -90, by its height for 90, and by both for other
        // angles as a half turn.
        if (angle == -90) {
            ty = src.getWidth();
        } else if (angle == 90) {
            tx = src.getHeight();
        } else {
            tx = src.getWidth();
            ty = src.getHeight();
        }
        matrix.postTranslate(tx, ty);
        // Quarter turns swap the canvas width and height; the source is left unrecycled here.
        boolean quarter = angle == -90 || angle == 90;
        Bitmap temp = Bitmap.createBitmap(quarter ? src.getHeight() : src.getWidth(),
                quarter ? src.getWidth() : src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(temp);
        canvas.drawBitmap(src, matrix, paint);
        return temp;
    }


    /**
     * 压缩为JPEG数据
     */

    public static byte[] compressToJpeg(Bitmap bm, int qualit) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Log.i("sssss", "qualit =  " + qualit + " bm = " + bm);
        bm.compress(Bitmap.CompressFormat.JPEG, qualit, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Only the three plain rotation tags map to degrees; mirrored orientations, a missing tag or a
     * read failure all give 0.
     */
    public static float getExifRotation(String filePath) {
        int result = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    public static Bitmap rotateBitmapByDegrees(Bitmap bitmap, float rotateDegrees) {
        if (rotateDegrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotating about the centre lets createBitmap size the output to the rotated bounds,
            // so a 90 degree turn swaps width and height.
            m.setRotate(rotateDegrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (bitmap != null) {
                bitmap.recycle();
            }
            return bm;
        }
        return bitmap;

    }
}
