package com.lanveria.customer.service.utils;

/**
 * The page sets that CommentsBridge builds: complaint, report, advise.
 */
public class ServiceUtils {

    public static final int COMPLAIN_PAGES = 0;
    public static final int informPages = 1;
    public static final int COMMENTS_PAGES = 2;
}
