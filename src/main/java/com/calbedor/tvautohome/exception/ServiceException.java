package com.calbedor.tvautohome.exception;

/**
 * Thrown when a service is used before what it needs is set.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
