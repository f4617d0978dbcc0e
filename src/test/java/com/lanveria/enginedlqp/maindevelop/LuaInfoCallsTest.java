package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveria.engine.made.Dict;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

/** Device and network information, files and folders, and the text encodings Lua asks Java for. */
public class LuaInfoCallsTest extends LuaCallTestBase {

	@Test
	public void deviceAndNetworkInfoAreWrittenForLua() throws Exception {
		call("getPhoneInfo", null);
		assertEquals(android.os.Build.MODEL, new JSONObject(Dict.getString("systemInfo", "phoneInfo")).getString("phoneModel"));
		call("getNetWorkAvalible", null);
		assertEquals(1, Dict.getInt("networkType", "avalible", -1));
		call("getSignalStrength", null);
		assertTrue(result("getSignalStrength").has("signalStrength"));
		call("getScreenOrientation", null);
		assertEquals(1, Dict.getInt("orientationConfig", "orientation", -1));
		call("substringToLua", "{\"lua_str\":\"abcdef\",\"lua_str_len\":4}");
		assertEquals("abcd", Dict.getString("substringToLua", "substringToLua_result"));
	}

	@Test
	public void foldersAreMadeAndDeletedAndFilesChecked() throws Exception {
		File dir = new File(game.getFilesDir(), "cache/a/b");
		call("createDirectory", new JSONObject().put("path", dir.getPath()).toString());
		assertEquals(1, result("createDirectory").getInt("flag"));
		assertTrue(dir.isDirectory());
		call("isCanWriteFile", dir.getPath());
		assertEquals(1, Dict.getInt("LuaEventCall", "isCanWriteFile", -1));
		call("deleteDirectory", new JSONObject().put("path", dir.getParent()).toString());
		assertEquals(1, result("deleteDirectory").getInt("flag"));
		assertFalse(dir.exists());
	}

	@Test
	public void gzipAndBase64RoundTripAndJsonIsChecked() throws Exception {
		call("syncZipBase64CheckJsonFormatForLua", "{\"content\":\"{\\\"gold\\\":120}\"}");
		JSONObject zipped = result("syncZipBase64CheckJsonFormatForLua");
		assertEquals(1, zipped.getInt("flag"));
		call("syncUnBase64UngzipCheckJsonFormatForLua", new JSONObject().put("content", zipped.getString("result")).toString());
		JSONObject back = result("syncUnBase64UngzipCheckJsonFormatForLua");
		assertEquals(1, back.getInt("flag"));
		assertEquals("{\"gold\":120}", back.getString("result"));
		Dict.setString("jsonValid", "json_data", "{\"a\":[1,2]}");
		call("checkJsonValid", null);
		assertEquals(1, Dict.getInt("jsonValid", "valid", -1));
	}
}
