package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.SystemInfo;

import java.io.File;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Device and network information, files and folders, and the text encodings Lua asks Java for. */
public class LuaInfoCallsTest extends LuaCallTestBase {

	@Test
	public void deviceAndNetworkInfoAreWrittenForLua() throws Exception {
		call("initLocalInfoForLua", null);
		assertEquals(android.os.Build.MODEL, Dict.getString("TerminalInfoTable", "phone_model"));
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
	public void aNetworkChangeReachesLuasNetworkTable() throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		java.lang.reflect.Field name = NetworkInfo.class.getDeclaredField("mTypeName");
		name.setAccessible(true);
		name.set(wifi, "WIFI");
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
		settle();
		assertEquals("WIFI", Dict.getString("network_info", "type_name"));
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

		File copy = new File(game.getFilesDir(), "share/game.apk");
		call("resetApkComments", new JSONObject().put("destApkPath", copy.getPath()).toString());
		try (ZipFile zip = new ZipFile(copy)) {
			assertTrue(zip.getEntry("AndroidManifest.xml") != null);
			assertEquals(null, zip.getComment());
		}
		File update = new File(SystemInfo.getOuterStoragePath(), "." + game.getPackageName() + "/update/hall");
		assertTrue(update.mkdirs());
		call("deleteUpdate", null);
		for (int i = 0; i < 50 && update.getParentFile().exists(); i++) Thread.sleep(20);
		assertFalse(update.getParentFile().exists());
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
