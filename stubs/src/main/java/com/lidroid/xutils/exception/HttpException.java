// Small stand-in for the xUtils 2 class HttpException, written for this app (called members only):
// handed to RequestCallBack.onFailure when a download fails (bad HTTP status or I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
