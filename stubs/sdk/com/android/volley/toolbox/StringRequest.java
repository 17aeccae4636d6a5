/*
 * Stand-in for the maker's modified Volley (com.android.volley.toolbox): a request whose reply is
 * a String, with the callbacks AHRequest listens to while it runs.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;
import com.calbedor.net.error.EErrorType;

import java.util.Map;

public class StringRequest extends Request<String> {
    private final Response.Listener<String> mListener;
    private final MyResponseInVolley mResponseInVolley;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener, MyResponseInVolley responseInVolley) {
        super(method, url, errorListener);
        mListener = listener;
        mResponseInVolley = responseInVolley;
    }

    @Override
    protected MyResponseInVolley getResponseInVolley() {
        return mResponseInVolley;
    }

    @Override
    protected String parseNetworkResponse(String body) {
        return body;
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * Called on the queue's worker thread, in the order RequestQueue gives.
     */
    public static abstract class MyResponseInVolley {
        public abstract void onStart();

        public abstract void onProcessStart();

        public abstract void onProgress(long max, long progress);

        public abstract void onRetry();

        /** The body of a successful reply, before it is delivered to the Response.Listener. */
        public abstract void onAsyncResponse(String response, Map<String, String> headers);

        public abstract void onFailure(EErrorType errorType, int errorcode, String errorMsg);

        public abstract void onCancel();

        public abstract void onFinish();

        public abstract void onProcessEnd();
    }
}
