/*
 * Runs one OtherRequest asynchronously on the shared OkHttp client. It builds the Request, logs
 * its method and URL, calls onBefore, then enqueues it and routes the outcome to the callback. A
 * non-2xx code, a network failure or an exception thrown while parsing each end in onError. On
 * success the response is parsed on the network thread and onResponse is posted afterwards. On
 * either path, onAfter follows on the main thread.
 */
package com.lanveria.customer.service.okhttp.request;

import com.lanveria.customer.service.okhttp.OkHttpUtils;
import com.lanveria.customer.service.okhttp.callback.Callback;
import com.lanveria.customer.service.okhttp.utils.L;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a built request; onBefore runs on the calling thread, the result and onAfter on the main thread.
 */
public class RequestCall
{
    private final OtherRequest request;

    public RequestCall(OtherRequest request)
    {
        this.request = request;
    }

    public void execute(final Callback callback)
    {
        // The callback is passed in so that its upload progress is wired into the request body
        // before sending.
        Request req = request.generateRequest(callback);
        L.e("OkHttpUtils", req.method() + " " + req.url());
        // onBefore is called before enqueue and on the caller's thread, so it comes ahead of every
        // other callback method.
        callback.onBefore(req);
        OkHttpUtils.getClient().newCall(req).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                sendFailure(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    if (!response.isSuccessful())
                    {
                        // For example, a 404 becomes an IOException whose message ends in 404, and
                        // the body is never parsed.
                        sendFailure(call, new IOException("request failed, response's code is : " + response.code()), callback);
                        return;
                    }
                    // Parsing happens here, before the finally block closes the response, so the
                    // parser can still read the body; only the parsed result crosses to the main
                    // thread.
                    final Object result = callback.parseNetworkResponse(response);
                    OkHttpUtils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResponse(result);
                            callback.onAfter();
                        }
                    });
                } catch (Exception e)
                {
                    sendFailure(call, e, callback);
                } finally
                {
                    // Closing releases the response on every path, including after the early
                    // return for a failed code.
                    response.close();
                }
            }
        });
    }

    private static void sendFailure(final Call call, final Exception e, final Callback callback)
    {
        OkHttpUtils.runOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }
}
