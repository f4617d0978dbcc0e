package com.lanveria.customer.service.domain;

/**
 * The receiver of a chat message.
 */
public class LanveriaContact {
}
