package com.lanveria.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip of strings for Lua's base64 exchange: the compressed bytes travel as a string in
 * srcCharset (ISO-8859-1 keeps each byte), the text itself in its own charset.
 */
public class GZIPUtil {

	/** Compresses content encoded in srcCharset; the caller turns the bytes into outCharset text. */
	public static byte[] zipString(String content, String srcCharset, String outCharset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the gzip stream writes its trailer, so the bytes must be read only after the try
		// block ends.
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(content.getBytes(srcCharset));
		}
		return out.toByteArray();
	}

	/** data holds the gzip bytes as a srcCharset string; the text inside is read as outCharset. */
	public static String unzipString(String data, String srcCharset, String outCharset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// srcCharset must turn each char back into exactly one byte, as ISO-8859-1 does; otherwise
		// the gzip data is corrupted.
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data.getBytes(srcCharset)))) {
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		}
		// Decoded only once all bytes are in, so a multi-byte character split across reads stays
		// whole.
		return out.toString(outCharset);
	}
}
