/*
 * Wraps a byte array as an OkHttp request body typed application/octet-stream. writeTo sends the
 * whole array on each call, and the length stays at RequestBody's default of unknown.
 */
package cn.alvarel.alvarel2bv3.utils;

import java.io.IOException;

import okhttp3.RequestBody;

public class ByteArrayRequestBody extends RequestBody {
    byte[] content;

    public ByteArrayRequestBody(byte[] content) {
        this.content = content;
    }

    @Override
    public okhttp3.MediaType contentType() {
        return okhttp3.MediaType.parse("application/octet-stream");
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws IOException {
        sink.write(this.content);
    }
}
