/*
 * Stand-in for the maker's modified Volley (com.android.volley.toolbox): makes the queue
 * AHRequestQueue sends through.
 */
package com.android.volley.toolbox;

import com.android.volley.RequestQueue;

public class Volley {

    /** A queue of four workers on OkHttpStack, not started yet. */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue(new OkHttpStack(), 4);
    }
}
