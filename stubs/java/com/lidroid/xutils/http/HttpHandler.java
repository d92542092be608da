// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// HttpHandler: the handle of one asynchronous HttpUtils request. It lets the caller cancel
// the transfer, and hands the request's events to its RequestCallBack on the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.client.methods.HttpUriRequest;

public class HttpHandler<T> {

    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    /** Set on the main thread once onSuccess, onFailure or onCancelled has been delivered. */
    private volatile boolean finished;
    private volatile HttpUriRequest request;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    /**
     * Stops the transfer. Unless the request has already finished, the callback then gets
     * onCancelled instead of onSuccess/onFailure.
     */
    public void cancel() {
        if (cancelled || finished) {
            return;
        }
        cancelled = true;
        HttpUriRequest current = request;
        if (current != null) {
            current.abort();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    finished = true;
                    if (callBack != null) {
                        callBack.onCancelled();
                    }
                }
            }
        });
    }

    /**
     * Same as cancel(). A partly downloaded file is kept, so a later download of the same target
     * with autoResume continues it.
     */
    public void pause() {
        cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // ///////////////// used by HttpUtils ///////////////////

    /**
     * The request now in flight, aborted by cancel(); aborted at once if already cancelled.
     */
    public void setRequest(HttpUriRequest request) {
        this.request = request;
        if (cancelled) {
            request.abort();
        }
    }

    public void notifyStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && !finished && callBack != null) {
                    callBack.onStart();
                }
            }
        });
    }

    public void notifyLoading(final long total, final long current, final boolean isUploading) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && !finished && callBack != null) {
                    callBack.onLoading(total, current, isUploading);
                }
            }
        });
    }

    public void notifySuccess(final ResponseInfo<T> responseInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && !finished) {
                    finished = true;
                    if (callBack != null) {
                        callBack.onSuccess(responseInfo);
                    }
                }
            }
        });
    }

    public void notifyFailure(final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && !finished) {
                    finished = true;
                    if (callBack != null) {
                        callBack.onFailure(error, msg);
                    }
                }
            }
        });
    }
}
