/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): a signed-in account. */
package com.huawei.hms.support.account.result;

public class AuthAccount {
}
