/*
 * Stand-in for the maker's modified Volley (com.android.volley): a failed request.
 */
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }
}
