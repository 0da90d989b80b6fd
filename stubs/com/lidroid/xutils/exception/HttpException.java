/*
 * Stands in for xUtils 2's HttpException (com.lidroid.xutils, not served by any registry): a failed
 * request, with the HTTP status as exception code (0 when no answer came).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
