/*
 * Builder for a request whose method is fixed at construction (OkHttpUtils.put passes "PUT") and
 * that carries a string body with its media type. Setters fill content here and the inherited url,
 * tag, headers and mediaType, each returning this for chaining. build hands these fields to
 * OtherRequest with a null prebuilt body.
 */
package com.lanveria.customer.service.okhttp.builder;

import com.lanveria.customer.service.okhttp.request.OtherRequest;
import com.lanveria.customer.service.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * A request of another method (PUT here) with a string body.
 */
public class OtherRequestBuilder extends OkHttpRequestBuilder
{
    private final String method;
    /**
     * Stays null until requestBody is called; build passes it on as it is.
     */
    private String content;

    public OtherRequestBuilder(String method)
    {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(String content)
    {
        this.content = content;
        return this;
    }

    public OtherRequestBuilder mediaType(MediaType mediaType)
    {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build()
    {
        // The string content goes in the second slot, and the prebuilt body slot is null, the
        // reverse of PostFormBuilder.
        return new OtherRequest(null, content, method, url, tag, params, headers, mediaType).build();
    }

    @Override
    public OtherRequestBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    @Override
    public OtherRequestBuilder tag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    @Override
    public OtherRequestBuilder headers(Map<String, String> headers)
    {
        // Keeps the caller's map itself, so later addHeader calls write into it.
        this.headers = headers;
        return this;
    }

    @Override
    public OtherRequestBuilder addHeader(String key, String val)
    {
        if (this.headers == null)
        {
            // Created lazily on the first addHeader and kept in insertion order; a repeated key
            // keeps only the latest value.
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }
}
