/* Stand-in for the com.guoxiaoxing phoenix video compressor (not served by any registry): small replacement with
   the members this app calls, not the real library. The output formats a transcode aims at. */
package com.guoxiaoxing.phoenix.compress.video.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {

    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
