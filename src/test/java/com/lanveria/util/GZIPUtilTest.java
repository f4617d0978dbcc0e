package com.lanveria.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GZIPUtilTest {

	@Test
	public void base64GzipRoundTripAsLuaSendsIt() throws Exception {
		String json = "{\"name\":\"斗地主\",\"scores\":[1,2,3]}";
		// syncZipBase64CheckJsonFormatForLua: utf-8 text -> gzip -> base64 text in ISO-8859-1
		String sent = new String(Base64.encode(GZIPUtil.zipString(json, "utf-8", "ISO-8859-1"), Base64.DEFAULT), "ISO-8859-1");
		// syncUnBase64UngzipCheckJsonFormatForLua: base64 -> ISO-8859-1 string -> gunzip as utf-8
		String packed = new String(Base64.decode(sent, Base64.DEFAULT), "ISO-8859-1");
		assertEquals(json, GZIPUtil.unzipString(packed, "ISO-8859-1", "utf-8"));
	}

	@Test(expected = java.io.IOException.class)
	public void refusesWhatIsNotGzip() throws Exception {
		GZIPUtil.unzipString("plain text", "ISO-8859-1", "utf-8");
	}
}
