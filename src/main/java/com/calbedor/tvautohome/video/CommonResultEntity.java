package com.calbedor.tvautohome.video;

/**
 * The returncode and message every reply carries.
 */
public class CommonResultEntity {
    public int returncode;
    public String message;

    public void setReturnCode(int returncode) {
        this.returncode = returncode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
