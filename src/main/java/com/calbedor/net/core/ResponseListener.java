/*
 * Callback base for a request: subclasses must implement the basic onReceiveData, while start,
 * cancel, progress, failure, retry, cache-load and the header-carrying onReceiveData do nothing by
 * default. It also holds one AHBaseServant reference that callers can set and read back.
 */
package com.calbedor.net.core;

import com.calbedor.net.error.AHError;

import java.util.Map;

public abstract class ResponseListener<T> {
	public void onStart(Object userData) {

	}

	public abstract void onReceiveData(T data, EDataFrom dataFrom, Object userData);

    public void onReceiveData(T data, EDataFrom dataFrom, Map<String, String> responseHeaders, Object userData){

    };

	public void onCancel(Object userData) {

	}

	public void onProgress(double readenBytes, double totalBytes, Object userData) {

	}

	@Deprecated
	public void onFailure(int errorcode, Object userData) {

	}

	public void onFailure(AHError error, Object userData) {

	}

	public void onRetry(Object userData) {

	}

	public void onloadCache(Object userData) {

	}
	
	private AHBaseServant mCurrentServant;
    public void setCurrentServant(AHBaseServant servant){
    	mCurrentServant = servant;
    }
    public AHBaseServant getCurrentServant(){
    	return mCurrentServant;
    }
}
