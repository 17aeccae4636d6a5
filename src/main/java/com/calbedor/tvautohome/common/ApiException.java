package com.calbedor.tvautohome.common;

/**
 * A request's logic or parse error, with its code (see ExceptionContant).
 */
public class ApiException extends Exception {
    public final int code;

    public ApiException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }
}
