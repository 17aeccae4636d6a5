/*
 * Records each callback a servant makes into public lists for tests to read. It also notes whether
 * any data or AHError delivery ran off the main looper. The int-code onFailure only stores its
 * code, and calls() does not count it.
 */
package com.calbedor.net.core;

import android.os.Looper;

import com.calbedor.net.error.AHError;

import java.util.ArrayList;
import java.util.List;

/** Keeps what a servant delivers, noting whether each call came on the main thread. */
public class RecordingListener<T> extends ResponseListener<T> {
    public final List<T> data = new ArrayList<>();
    public final List<EDataFrom> from = new ArrayList<>();
    public final List<AHError> errors = new ArrayList<>();
    public final List<Integer> codes = new ArrayList<>();
    public boolean offMainThread;

    @Override
    public void onReceiveData(T value, EDataFrom dataFrom, Object userData) {
        // The |= keeps the flag set once any delivery has run off the main thread, so a later
        // main-thread call cannot clear it.
        offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        data.add(value);
        from.add(dataFrom);
    }

    @Override
    public void onFailure(int errorcode, Object userData) {
        codes.add(errorcode);
    }

    @Override
    public void onFailure(AHError error, Object userData) {
        offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        errors.add(error);
    }

    /**
     * Counts data and AHError deliveries, so a single failure adds one even though it may also
     * reach the int-code overload.
     */
    public int calls() {
        return data.size() + errors.size();
    }
}
