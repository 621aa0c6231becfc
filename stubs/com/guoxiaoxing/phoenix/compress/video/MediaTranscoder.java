/* Stand-in for the com.guoxiaoxing phoenix video compressor (not served by any registry): small replacement with
   the members this app calls, not the real library. It does not re-encode: the video is copied unchanged to the
   output path, which is returned as the result of a successful "compression". */
package com.guoxiaoxing.phoenix.compress.video;

import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategy;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaTranscoder {

    private static volatile MediaTranscoder instance;

    private MediaTranscoder() {
    }

    public static MediaTranscoder getInstance() {
        if (instance == null) {
            synchronized (MediaTranscoder.class) {
                if (instance == null) {
                    instance = new MediaTranscoder();
                }
            }
        }
        return instance;
    }

    /**
     * @return the output path
     */
    public String transcodeVideo(String inPath, String outPath, MediaFormatStrategy outFormatStrategy) throws IOException {
        InputStream in = new FileInputStream(inPath);
        try {
            OutputStream out = new FileOutputStream(outPath);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return outPath;
    }
}
