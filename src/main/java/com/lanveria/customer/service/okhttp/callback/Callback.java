package com.lanveria.customer.service.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Result of a request: the response parsed into T, or the error.
 */
public abstract class Callback<T>
{
    /**
     * Runs on the thread that calls execute, after the request is built and before it is enqueued.
     */
    public void onBefore(Request request)
    {
    }

    /**
     * Runs on the main thread right after onResponse or onError, once per request.
     */
    public void onAfter()
    {
    }

    /** Upload progress, 0..1. */
    public void inProgress(float progress)
    {
    }

    /** Download progress, 0..1, of total bytes. */
    public void inProgress(float progress, long total)
    {
    }

    /** Runs on the network thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /**
     * Runs on the main thread. It receives the IOException for a transport failure or a non-2xx
     * status, or whatever parseNetworkResponse threw.
     */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
