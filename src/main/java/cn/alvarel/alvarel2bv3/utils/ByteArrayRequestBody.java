package cn.alvarel.alvarel2bv3.utils;

import java.io.IOException;

import okhttp3.z;

public class ByteArrayRequestBody extends z {
    byte[] content;

    public ByteArrayRequestBody(byte[] content) {
        this.content = content;
    }

    @Override
    public okhttp3.u contentType() {
        return okhttp3.u.a("application/octet-stream");
    }

    @Override
    public void writeTo(okio.d sink) throws IOException {
        sink.c(this.content);
    }
}
