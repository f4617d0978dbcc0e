package com.lanveria.app.common;

/**
 * The outcome of an HTTP request: a code and the response text.
 */
public class RequestResult {
	/**
	 * Both fields start as 0 and null until a request fills them.
	 */
	public int code;
	public String retStr;
}
