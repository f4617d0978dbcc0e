package com.lanveria.customer.service.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.lanveria.customer.service.okhttp.builder.GetBuilder;
import com.lanveria.customer.service.okhttp.builder.OtherRequestBuilder;
import com.lanveria.customer.service.okhttp.builder.PostFormBuilder;
import com.lanveria.customer.service.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP wrapper: one builder per kind of request, sent with a shared OkHttpClient.
 * Results reach the callbacks on the main thread.
 */
public class OkHttpUtils
{
    public static boolean SHOW_LOG = false;

    /**
     * One client for all requests, so connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * runOnMain posts and never runs the runnable inline. Callbacks therefore run in the order
     * they were posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GetBuilder get()
    {
        return new GetBuilder();
    }

    public static PostFormBuilder post()
    {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString()
    {
        return new PostStringBuilder();
    }

    public static OtherRequestBuilder put()
    {
        // The only method besides GET and POST offered here. It sends a string body.
        return new OtherRequestBuilder("PUT");
    }

    public static OkHttpClient getClient()
    {
        return client;
    }

    public static void runOnMain(Runnable runnable)
    {
        mainHandler.post(runnable);
    }
}
