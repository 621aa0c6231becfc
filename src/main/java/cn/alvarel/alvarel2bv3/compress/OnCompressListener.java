package cn.alvarel.alvarel2bv3.compress;

import java.io.File;

/**
 * Progress of an image compression; called on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable throwable);
}
