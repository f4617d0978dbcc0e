/*
 * Collects a URL, tag, headers, string content and media type through chained setters, each
 * returning this same builder. build then hands them to OtherRequest with the POST method and a
 * null body, and the body is made from them only when the request is generated. The url, tag,
 * headers, params and mediaType fields are inherited from OkHttpRequestBuilder.
 */
package com.lanveria.customer.service.okhttp.builder;

import com.lanveria.customer.service.okhttp.request.OtherRequest;
import com.lanveria.customer.service.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * POST of a string body (JSON here) of the given media type.
 */
public class PostStringBuilder extends OkHttpRequestBuilder
{
    private String content;

    public PostStringBuilder content(String content)
    {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType)
    {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build()
    {
        // The body passed is null, so OtherRequest builds it from content; if content was never
        // set, the inherited params are sent as a form instead.
        return new OtherRequest(null, content, "POST", url, tag, params, headers, mediaType).build();
    }

    @Override
    public PostStringBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    @Override
    public PostStringBuilder tag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    @Override
    public PostStringBuilder headers(Map<String, String> headers)
    {
        this.headers = headers;
        return this;
    }

    @Override
    public PostStringBuilder addHeader(String key, String val)
    {
        // A later addHeader puts into the map given through headers(); a null map is first
        // replaced by a LinkedHashMap, which keeps the order in which headers were added.
        if (this.headers == null)
        {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }
}
