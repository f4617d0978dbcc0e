/*
 * Builds a HEAD request via OtherRequest from the settings collected by the inherited GET builder,
 * passing null for its first two arguments.
 */
package com.lanveria.customer.service.okhttp.builder;

import com.lanveria.customer.service.okhttp.request.OtherRequest;
import com.lanveria.customer.service.okhttp.request.RequestCall;

/**
 * 文件名：HeadBuilder.java
 *
 */
public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers,mediaType).build();
    }
}
