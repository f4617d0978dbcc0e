/*
 * Marks an object that exposes a CookieStore to callers.
 */
package com.lanveria.customer.service.okhttp.cookie.store;

/**
 * 文件名：HasCookieStore.java
 *
 */
public interface HasCookieStore
{
    CookieStore getCookieStore();
}
