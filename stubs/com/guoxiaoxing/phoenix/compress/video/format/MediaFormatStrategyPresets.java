/* Stand-in for the com.guoxiaoxing phoenix video compressor (not served by any registry): small replacement with
   the members this app calls, not the real library. */
package com.guoxiaoxing.phoenix.compress.video.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public final class MediaFormatStrategyPresets {

    private MediaFormatStrategyPresets() {
    }

    /** H.264 at 960x540 (540x960 upright), 5.5 Mbit/s, 30 fps; audio kept as it is. */
    public static MediaFormatStrategy createExportPreset960x540Strategy() {
        return new MediaFormatStrategy() {
            @Override
            public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
                boolean portrait = inputFormat != null && inputFormat.containsKey(MediaFormat.KEY_WIDTH)
                        && inputFormat.getInteger(MediaFormat.KEY_WIDTH) < inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", portrait ? 540 : 960, portrait ? 960 : 540);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 5500 * 1000);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                return format;
            }

            @Override
            public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
                return null;
            }
        };
    }
}
