/*
 * Stand-in for the maker's modified Volley (com.android.volley): decides whether a request is
 * sent again.
 */
package com.android.volley;

public interface RetryPolicy {
    /**
     * Counts one more attempt, or throws the error when no attempt is left.
     */
    void retry(VolleyError error) throws VolleyError;
}
