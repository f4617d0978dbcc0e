package com.lanveria.customer.service.okhttp.callback;

import okhttp3.Response;

/**
 * Hands the response body over as a string.
 */
public abstract class StringCallback extends Callback<String>
{
    @Override
    public String parseNetworkResponse(Response response) throws Exception
    {
        // Reads the whole body into memory on the network thread. It has to happen before
        // RequestCall closes the response.
        return response.body().string();
    }
}
