/*
 * Holds the outcome of a data check: whether it passed, a return code and a message, all fixed by
 * the constructor and only read afterwards.
 */
package com.calbedor.net.datachecker;

public class CheckerResult {
    private boolean checkSuccess;
    private int returncode;
    private String message;

    public CheckerResult(boolean checkSuccess, int returncode, String message) {
        this.checkSuccess = checkSuccess;
        this.returncode = returncode;
        this.message = message;
    }

    public boolean isCheckSuccess() {
        return checkSuccess;
    }

    public int getReturncode() {
        return returncode;
    }

    public String getMessage() {
        return message;
    }
}
