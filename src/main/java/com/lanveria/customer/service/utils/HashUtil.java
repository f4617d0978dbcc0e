package com.lanveria.customer.service.utils;

import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongBinaryOperator;

/**
 * Ids and digests.
 */
public class HashUtil {

	private static final AtomicLong lastId = new AtomicLong();

	/** A random station id for a client that brings none; needs no Context. */
	public static String createStationId() {
		// The result is 32 hex characters, because the UUID's dashes are removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Lower-case hex MD5 of the UTF-8 bytes; "" for null. */
	public static String md5(String text) {
		if (text == null) {
			return "";
		}
		try {
			// MD5 and UTF-8 are required on every Java platform. The catch only turns checked
			// exceptions into an unchecked one.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two digits per byte, so 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new id for a file name: the current time in ms, kept increasing within the process. */
	public static long nextId() {
		long now = System.currentTimeMillis();
		// Two calls in the same millisecond, say 1000, get 1000 and 1001. A clock that goes back
		// still yields prev + 1. The update is atomic, so concurrent calls never share an id.
		return lastId.accumulateAndGet(now, new LongBinaryOperator() {
			@Override
			public long applyAsLong(long prev, long time) {
				return Math.max(prev + 1, time);
			}
		});
	}
}
