package com.calbedor.net.error;

/**
 * A failure as the servant's listener receives it.
 */
public class AHError {
    public int errorcode;
    public EErrorFrom errorFrom;
    public EErrorType errorType;
    public String errorMsg;
}
