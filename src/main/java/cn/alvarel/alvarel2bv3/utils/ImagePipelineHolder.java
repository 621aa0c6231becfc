package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;

import com.facebook.cache.disk.c;
import com.facebook.common.internal.i;
import com.facebook.imagepipeline.b.q;
import com.facebook.imagepipeline.c.d;

public class ImagePipelineHolder {
    private static final int maxMemoryBytes = (int) Runtime.getRuntime().maxMemory();
    public static final int memoryCacheSize = maxMemoryBytes / 4;

    private static d imagePipeline;

    public static d getImagePipeline(Context context) {
        if (imagePipeline == null) {
            d.a_2 builder = d.a(context);

            configurePipeline(builder, context);
            enableDownsampling(builder);

            imagePipeline = builder.a();
        }

        return imagePipeline;
    }

    private static void configurePipeline(d.a_2 builder, final Context context) {
        final q cacheParams = new q(memoryCacheSize,
                Integer.MAX_VALUE, memoryCacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);

        builder.a(new i<q>() {
            @Override
            public q b() {
                return cacheParams;
            }
        }).a(c.a(context).a(context.getApplicationContext().getCacheDir())
                .a("imagepipeline_cache")
                .a(41943040L)
                .a());
    }

    private static void enableDownsampling(d.a_2 builder) {
        builder.a(true);
    }
}
