/*
 * Base for the fluent request builders: subclasses fill the shared protected fields (url, tag,
 * params, headers, media type) through the chained setters, and build turns them into a
 * RequestCall, as HeadBuilder does by handing these fields to OtherRequest.
 */
package com.lanveria.customer.service.okhttp.builder;

import com.lanveria.customer.service.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.MediaType;

/**
 * 
 * build 请求
 *
 */
public abstract class OkHttpRequestBuilder
{
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected MediaType mediaType;

    public abstract OkHttpRequestBuilder url(String url);
    public abstract OkHttpRequestBuilder tag(Object tag);
    public abstract OkHttpRequestBuilder headers(Map<String, String> headers);
    public abstract OkHttpRequestBuilder addHeader(String key, String val);
    public abstract RequestCall build();

}
