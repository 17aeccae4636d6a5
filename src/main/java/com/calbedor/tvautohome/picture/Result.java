package com.calbedor.tvautohome.picture;

import com.calbedor.tvautohome.video.CommonResultEntity;

/**
 * A reply's returncode and message with its parsed result.
 */
public class Result<T> extends CommonResultEntity {
    private T result;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
