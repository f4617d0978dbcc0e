/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): the API client type (only a field's type in the app). */
package com.huawei.hms.api;

public class HuaweiApiClient {
}
