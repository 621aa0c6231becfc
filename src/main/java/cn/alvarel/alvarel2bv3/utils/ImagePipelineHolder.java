/*
 * Builds one Fresco pipeline config on the first request and returns that same config afterward,
 * so later calls ignore their Context. The config caps the bitmap memory cache at a quarter of the
 * heap limit, puts a disk cache in the app's cache directory and turns downsampling on.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class ImagePipelineHolder {
    private static final int maxMemoryBytes = (int) Runtime.getRuntime().maxMemory();
    /**
     * With a 256 MB heap limit this gives 64 MB.
     */
    public static final int memoryCacheSize = maxMemoryBytes / 4;

    private static ImagePipelineConfig imagePipeline;

    public static ImagePipelineConfig getImagePipeline(Context context) {
        if (imagePipeline == null) {
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);

            configurePipeline(builder, context);
            enableDownsampling(builder);

            imagePipeline = builder.build();
        }

        return imagePipeline;
    }

    private static void configurePipeline(ImagePipelineConfig.Builder builder, final Context context) {
        // The same byte cap serves as both the cache size and the eviction-queue size, while the
        // entry counts and the single-entry size are left unbounded.
        final MemoryCacheParams cacheParams = new MemoryCacheParams(memoryCacheSize,
                Integer.MAX_VALUE, memoryCacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);

        // The supplier returns the one shared params object every time it is asked. The disk cache
        // holds up to 41943040 bytes (40 MiB) in imagepipeline_cache under the application
        // context's cache directory.
        builder.setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return cacheParams;
            }
        }).setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName("imagepipeline_cache")
                .setMaxCacheSize(41943040L)
                .build());
    }

    private static void enableDownsampling(ImagePipelineConfig.Builder builder) {
        builder.setDownsampleEnabled(true);
    }
}
