package com.lanveria.customer.service.utils;

/**
 * Kinds of the two-tab feedback screens, as CommentsBridge picks their pages.
 */
public class ServiceUtils {
	public static final int COMPLAIN_PAGES = 0;
	public static final int INFORM_PAGES = 1;
	public static final int COMMENTS_PAGES = 2;
}
