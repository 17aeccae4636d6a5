/*
 * Wraps a server reply: a return code, a message and a typed result. returncode starts at -1, so a
 * model whose code is never set reports failure from isSuccess.
 */
package com.calbedor.tvautohome.live;


public class NetModel<T> extends BaseModel{
	public static final int SUCCESS = 0;
    
    public int getReturnCode() {
        return returncode;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public int returncode = -1;
    public T result;
    public String message;


    public boolean isSuccess(){
        // Only a return code of exactly 0 counts as success.
        if (returncode == SUCCESS){
            return true;
        }
        return false;
    }
}
