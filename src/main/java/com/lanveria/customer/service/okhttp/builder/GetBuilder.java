/*
 * Fluent builder for a GET request. Each setter stores into an inherited field (url, tag, params
 * or headers) and returns this, so calls can chain. build passes those fields to an OtherRequest
 * with both body arguments null and method "GET". Setters must come before build, which reads the
 * fields at that moment.
 */
package com.lanveria.customer.service.okhttp.builder;

import com.lanveria.customer.service.okhttp.request.OtherRequest;
import com.lanveria.customer.service.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET request; the params go into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder implements HasParamsable
{
    @Override
    public RequestCall build()
    {
        // Both body slots are null; the params map is passed on as it stands at this call.
        return new OtherRequest(null, null, "GET", url, tag, params, headers, mediaType).build();
    }

    @Override
    public GetBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder tag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    @Override
    public GetBuilder params(Map<String, String> params)
    {
        // Replaces the whole map, dropping pairs from earlier addParams calls. The caller's map
        // itself is kept, so later addParams calls write into it.
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val)
    {
        if (this.params == null)
        {
            // Created lazily on the first addParams. A LinkedHashMap keeps insertion order, and a
            // repeated key replaces its value: adding a=1 and then a=2 leaves a=2.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public GetBuilder headers(Map<String, String> headers)
    {
        // Keeps the caller's map itself, so later addHeader calls write into it and drop any
        // earlier headers.
        this.headers = headers;
        return this;
    }

    @Override
    public GetBuilder addHeader(String key, String val)
    {
        if (this.headers == null)
        {
            // Created lazily and kept in insertion order; a repeated key keeps only the latest
            // value.
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }
}
