// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// RequestCallBack: receives the outcome of an HttpUtils request on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /**
     * Called before the request is sent.
     */
    public void onStart() {
    }

    /**
     * Transfer progress in bytes; total is -1 when the length is unknown.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /**
     * Called instead of onSuccess/onFailure when the request is cancelled or paused first.
     */
    public void onCancelled() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
