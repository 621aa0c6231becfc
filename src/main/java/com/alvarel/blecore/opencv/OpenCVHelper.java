/*
 * Java front end to a native image library. The constructor loads K12OpenCVHelper and initialises
 * native state, the public methods forward bitmaps and corner coordinates to native calls, and
 * release tears the native state down. If the library is missing, the error is only logged, and
 * any later native call then throws UnsatisfiedLinkError.
 */
package com.alvarel.blecore.opencv;

import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.util.Log;

public class OpenCVHelper {

    public OpenCVHelper() {
        try {
            System.loadLibrary("K12OpenCVHelper");
            jniInitImageHelper();
            Log.d("OpenCVHelper", "jniNativeClassInit success");
        } catch (UnsatisfiedLinkError e) {
            Log.e("OpenCVHelper", "library not found");
        }
    }

    /**
     * Corners arrive as x/y pairs in the order top-left, top-right, bottom-left, bottom-right,
     * which is not clockwise, so callers must keep this order.
     */
    public Bitmap scanBitmap(
            Bitmap inputBitmap,
            float topLeftX, float topLeftY,
            float topRightX, float topRightY,
            float bottomLeftX, float bottomLeftY,
            float bottomRightX, float bottomRightY) {

        return jniGetScannedBitmap(inputBitmap, topLeftX, topLeftY, topRightX, topRightY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY);
    }

    public Bitmap binarize(Bitmap inputBitmap) {
        return jniGetBWBitmap(inputBitmap);
    }

    public float[] findContourPoints(Bitmap inputBitmap) {
        return jniGetMaxContourPoints(inputBitmap);
    }

    /**
     * release can run twice, once when called explicitly and once here at collection, and each run
     * reaches jniDestructor.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public void release() {
        jniDestructor();
    }

    /**
     * Both lifecycle natives are synchronized on this instance, so init and destroy cannot overlap
     * on one helper.
     */
    @Keep
    private native synchronized int jniInitImageHelper();

    @Keep
    private native synchronized int jniDestructor();

    @Keep
    public native Bitmap jniGetScannedBitmap(Bitmap inputBitmap,
                                             float topLeftX, float topLeftY,
                                             float topRightX, float topRightY,
                                             float bottomLeftX, float bottomLeftY,
                                             float bottomRightX, float bottomRightY);

    @Keep
    public native Bitmap jniGetBWBitmap(Bitmap inputBitmap);

    @Keep
    public native float[] jniGetMaxContourPoints(Bitmap inputBitmap);
}
