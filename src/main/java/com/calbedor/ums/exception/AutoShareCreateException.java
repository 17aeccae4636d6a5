package com.calbedor.ums.exception;

/**
 * The AutoShare file on external storage could not be created or written.
 */
public class AutoShareCreateException extends Exception {

    public AutoShareCreateException(String message) {
        super(message);
    }
}
