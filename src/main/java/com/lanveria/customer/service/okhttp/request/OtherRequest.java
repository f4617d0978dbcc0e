/*
 * Holds every part of one HTTP request in final fields, and build wraps it in a RequestCall, which
 * calls generateRequest with its callback when executed. generateRequest copies the headers. For
 * GET and HEAD it appends the params to the URL as query parameters and sends no body. For other
 * methods it picks the body in this order: the given RequestBody, then content with its media
 * type, then the params as a form. That body is wrapped in ProgressBody, so the bytes written are
 * reported to the callback's upload progress on the main thread.
 */
package com.lanveria.customer.service.okhttp.request;

import com.lanveria.customer.service.okhttp.OkHttpUtils;
import com.lanveria.customer.service.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One request of any method: GET and HEAD carry the params in the query string; the others send
 * the given body, the content as a body of the media type, or the params as a form.
 */
public class OtherRequest
{
    private final RequestBody requestBody;
    private final String content;
    private final String method;
    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final MediaType mediaType;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, MediaType mediaType)
    {
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.mediaType = mediaType;
    }

    public RequestCall build()
    {
        return new RequestCall(this);
    }

    Request generateRequest(Callback callback)
    {
        Request.Builder builder = new Request.Builder().tag(tag);
        if (headers != null)
        {
            for (Map.Entry<String, String> e : headers.entrySet())
            {
                // header() replaces any value already set under that name, so each map entry
                // yields one header.
                builder.header(e.getKey(), e.getValue());
            }
        }
        if ("GET".equals(method) || "HEAD".equals(method))
        {
            // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse; since execute
            // calls this first, that happens before onBefore runs.
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            if (params != null)
            {
                for (Map.Entry<String, String> e : params.entrySet())
                {
                    // addQueryParameter percent-encodes the key and value, so raw text can be
                    // passed in params.
                    httpUrl.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            // OkHttp rejects a body for GET and HEAD, hence the null.
            return builder.url(httpUrl.build()).method(method, null).build();
        }
        RequestBody body = requestBody;
        if (body == null && content != null)
        {
            // Content without a media type is sent as UTF-8 plain text; for example, JSON set
            // through PostStringBuilder without mediaType goes out as text/plain.
            body = RequestBody.create(mediaType != null ? mediaType : MediaType.parse("text/plain;charset=utf-8"), content);
        } else if (body == null)
        {
            // With neither a body nor content, the params become a form-urlencoded body. Null
            // params give an empty form, so methods that require a body still get one.
            FormBody.Builder form = new FormBody.Builder();
            if (params != null)
            {
                for (Map.Entry<String, String> e : params.entrySet())
                {
                    form.add(e.getKey(), e.getValue());
                }
            }
            body = form.build();
        }
        return builder.url(url).method(method, new ProgressBody(body, callback)).build();
    }

    /** Reports the share of the body written so far to the callback's inProgress(float). */
    private static class ProgressBody extends RequestBody
    {
        private final RequestBody body;
        private final Callback callback;

        ProgressBody(RequestBody body, Callback callback)
        {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType()
        {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException
        {
            // This is the wrapped body's length; -1 means unknown.
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException
        {
            // The length is read once before writing, so every progress value shares the same
            // denominator; a length of 0 or -1 makes each write report 1.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink)
            {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException
                {
                    // Bytes are counted only after the real sink has accepted them, so a write
                    // that throws adds nothing to the count.
                    super.write(source, byteCount);
                    written += byteCount;
                    final float progress = total > 0 ? written * 1.0f / total : 1f;
                    OkHttpUtils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.inProgress(progress);
                        }
                    });
                }
            });
            body.writeTo(counting);
            // Without this flush, the last bytes would stay in the Okio buffer and reach neither
            // sink nor the progress count.
            counting.flush();
        }
    }
}
