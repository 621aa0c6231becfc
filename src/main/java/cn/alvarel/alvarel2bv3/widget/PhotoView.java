/*
 * Zoomable image view that fetches a decoded image for a url through Fresco's image pipeline and
 * shows a copy of the resulting bitmap. Each call to setImageUri closes the previous request and
 * clears the current image before it starts a new one, so only the most recent url can fill the
 * view.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Zoomable image view (photoview library) that loads its picture from a url through Fresco's image pipeline.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    /**
     * The pipeline request that is in flight or was last made; it is kept so the next call can
     * close it.
     */
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUri(Context context, String url) {
        if (dataSource != null) {
            // Closing the old source stops a slower earlier request from delivering its image
            // after a newer url has been set.
            dataSource.close();
        }
        setImageDrawable(null);
        // An empty or null url leaves the view blank after the clear above.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
        dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context);
        // The subscriber runs on the UI thread through UiThreadImmediateExecutorService, so
        // setImageBitmap is called on the main thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline releases its bitmap after this callback returns, so the view gets
                // its own immutable copy instead of holding the pipeline's bitmap. A bitmap with
                // no reported config is copied as ARGB_8888.
                if (bitmap != null && !bitmap.isRecycled()) {
                    Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
                    setImageBitmap(bitmap.copy(config, false));
                }
            }

            // A failed load leaves the view empty.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
