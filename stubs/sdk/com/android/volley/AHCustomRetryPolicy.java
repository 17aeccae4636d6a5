/*
 * Stand-in for the maker's modified Volley (com.android.volley): the retry policy AHRequest
 * installs. One retry by default; the anti-hijack engine raises it to 10 for checked GETs.
 */
package com.android.volley;

public class AHCustomRetryPolicy implements RetryPolicy {
    private int mMaxNumRetries = 1;
    private int mCurrentRetryCount;
    private boolean mRetryEnable = true;

    public boolean isRetryEnable() {
        return mRetryEnable;
    }

    public void setRetryEnable(boolean retryEnable) {
        mRetryEnable = retryEnable;
    }

    public void setMaxNumRetries(int maxNumRetries) {
        mMaxNumRetries = maxNumRetries;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        if (!mRetryEnable || mCurrentRetryCount >= mMaxNumRetries) {
            throw error;
        }
        mCurrentRetryCount++;
    }
}
