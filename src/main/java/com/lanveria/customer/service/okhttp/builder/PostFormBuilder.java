/*
 * Builds a POST that carries form fields and, optionally, files. build picks the body type: with
 * no files, params become a URL-encoded form; with at least one file, params and files become the
 * parts of a multipart/form-data body. Setters store into the inherited url, tag, params and
 * headers and return this. build then passes the finished body, along with those fields, to
 * OtherRequest.
 */
package com.lanveria.customer.service.okhttp.builder;

import com.lanveria.customer.service.okhttp.request.OtherRequest;
import com.lanveria.customer.service.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST of form fields, as a multipart body when files are added.
 */
public class PostFormBuilder extends OkHttpRequestBuilder implements HasParamsable
{
    /**
     * Each entry is {field name, file name, File} in the order added; build casts the entries back
     * by position, so this layout must stay.
     */
    private final List<Object[]> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file)
    {
        // The file is not read or checked here; OkHttp reads it only when the request body is
        // written.
        files.add(new Object[]{name, filename, file});
        return this;
    }

    @Override
    public RequestCall build()
    {
        RequestBody body;
        // Example: params a=1 alone give a form body "a=1"; one addFile switches the same params
        // to a multipart part.
        if (files.isEmpty())
        {
            FormBody.Builder form = new FormBody.Builder();
            // With neither params nor files, an empty form body is still sent.
            if (params != null)
            {
                for (Map.Entry<String, String> e : params.entrySet())
                {
                    form.add(e.getKey(), e.getValue());
                }
            }
            body = form.build();
        } else
        {
            // The FORM type sets the multipart/form-data content type and its boundary.
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null)
            {
                for (Map.Entry<String, String> e : params.entrySet())
                {
                    // Params become parts first, then the files, each group in the order it was
                    // added.
                    multipart.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            for (Object[] f : files)
            {
                // Every file is labelled application/octet-stream, whatever its real type.
                multipart.addFormDataPart((String) f[0], (String) f[1],
                        RequestBody.create(MediaType.parse("application/octet-stream"), (File) f[2]));
            }
            body = multipart.build();
        }
        // The params go to OtherRequest as well, even though they are already in the body; content
        // is null because the body is prebuilt.
        return new OtherRequest(body, null, "POST", url, tag, params, headers, mediaType).build();
    }

    @Override
    public PostFormBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    @Override
    public PostFormBuilder tag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormBuilder params(Map<String, String> params)
    {
        // Keeps the caller's map itself, so later addParams calls write into it and drop any
        // earlier pairs.
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val)
    {
        if (this.params == null)
        {
            // Created lazily and kept in insertion order, so fields reach the body in the order
            // added; a repeated key keeps only the latest value.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public PostFormBuilder headers(Map<String, String> headers)
    {
        this.headers = headers;
        return this;
    }

    @Override
    public PostFormBuilder addHeader(String key, String val)
    {
        if (this.headers == null)
        {
            // Created lazily on the first addHeader; a repeated key keeps only the latest value.
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }
}
