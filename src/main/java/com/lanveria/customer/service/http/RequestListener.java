package com.lanveria.customer.service.http;

/**
 * Listener of a request made through the chat screen's request manager.
 */
public interface RequestListener {
}
