// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// ResponseStream: the response of HttpUtils.sendSync; the body has already been read in full
// (so the connection is released) and readString() decodes it as UTF-8.
package com.lidroid.xutils.http;

import java.nio.charset.Charset;

public class ResponseStream {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] body;

    public ResponseStream(byte[] body) {
        this.body = body != null ? body : new byte[0];
    }

    public String readString() {
        return new String(body, UTF_8);
    }
}
