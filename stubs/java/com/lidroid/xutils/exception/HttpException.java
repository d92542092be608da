// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// HttpException: a failed HTTP request; getExceptionCode() is the response status code,
// or 0 when no response was received (e.g. an IOException).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private int exceptionCode;

    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
