/*
 * Calls each Lua-facing helper through call() and checks its answer. The answer is read either
 * from result() or straight from the Dict table the helper writes, with -1 as the default so a
 * missing entry fails the assertion. Some calls take their input from Dict entries the test sets
 * first, such as jsonValid, patchUpdate and SystemTimer. Where one event is called twice,
 * Sys.calls is cleared in between. result() also needs a matching callLua record, and an old
 * record would let it accept the earlier answer.
 */
package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.engine.made.SystemInfo;

import io.sigpipe.jbsdiff.Diff;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Device and network information, files and folders, patch updates, the text encodings and the timer Lua asks Java for. */
public class LuaInfoCallsTest extends LuaCallTestBase {

	@Test
	public void deviceAndNetworkInfoAreWrittenForLua() throws Exception {
		call("initLocalInfoForLua", null);
		// initLocalInfoForLua fills TerminalInfoTable, and phone_model is checked against
		// Build.MODEL.
		assertEquals(android.os.Build.MODEL, Dict.getString("TerminalInfoTable", "phone_model"));
		call("getPhoneInfo", null);
		// getPhoneInfo stores one JSON string rather than separate fields.
		assertEquals(android.os.Build.MODEL, new JSONObject(Dict.getString("systemInfo", "phoneInfo")).getString("phoneModel"));
		call("getNetWorkAvalible", null);
		assertEquals(1, Dict.getInt("networkType", "avalible", -1));
		call("getSignalStrength", null);
		assertTrue(result("getSignalStrength").has("signalStrength"));
		call("getScreenOrientation", null);
		assertEquals(1, Dict.getInt("orientationConfig", "orientation", -1));
		call("substringToLua", "{\"lua_str\":\"abcdef\",\"lua_str_len\":4}");
		// lua_str_len 4 keeps the first 4 characters, so abcdef gives abcd.
		assertEquals("abcd", Dict.getString("substringToLua", "substringToLua_result"));
	}

	@Test
	public void aNetworkChangeReachesLuasNetworkTable() throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		java.lang.reflect.Field name = NetworkInfo.class.getDeclaredField("mTypeName");
		name.setAccessible(true);
		// The private type-name field is set by reflection so the receiver sees WIFI as the type
		// name.
		name.set(wifi, "WIFI");
		// networkInfo is the extra name of the platform's legacy connectivity broadcast. settle()
		// then lets the receiver write network_info.
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
		settle();
		assertEquals("WIFI", Dict.getString("network_info", "type_name"));
	}

	@Test
	public void foldersAreMadeAndDeletedAndFilesChecked() throws Exception {
		File dir = new File(game.getFilesDir(), "cache/a/b");
		// Neither a nor b exists yet, so flag 1 shows that missing parent folders are made too.
		call("createDirectory", new JSONObject().put("path", dir.getPath()).toString());
		assertEquals(1, result("createDirectory").getInt("flag"));
		assertTrue(dir.isDirectory());
		call("isCanWriteFile", dir.getPath());
		assertEquals(1, Dict.getInt("LuaEventCall", "isCanWriteFile", -1));
		// Deleting the parent a removes b along with it.
		call("deleteDirectory", new JSONObject().put("path", dir.getParent()).toString());
		assertEquals(1, result("deleteDirectory").getInt("flag"));
		assertFalse(dir.exists());

		File copy = new File(game.getFilesDir(), "share/game.apk");
		// The share folder is not made by the test. The archive written there must contain
		// AndroidManifest.xml and carry no ZIP comment.
		call("resetApkComments", new JSONObject().put("destApkPath", copy.getPath()).toString());
		try (ZipFile zip = new ZipFile(copy)) {
			assertTrue(zip.getEntry("AndroidManifest.xml") != null);
			assertEquals(null, zip.getComment());
		}
		File update = new File(SystemInfo.getOuterStoragePath(), "." + game.getPackageName() + "/update/hall");
		assertTrue(update.mkdirs());
		call("deleteUpdate", null);
		// Polls up to 50 × 20 ms = 1 s, since the update folder may be removed after call()
		// returns.
		for (int i = 0; i < 50 && update.getParentFile().exists(); i++) Thread.sleep(20);
		// The whole update folder is gone, not only hall inside it.
		assertFalse(update.getParentFile().exists());
	}

	@Test
	public void gzipAndBase64RoundTripAndJsonIsChecked() throws Exception {
		// The content is the JSON text {"gold":120}, escaped once for Java and once for JSON.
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
		// Trailing text after a complete object makes the data invalid.
		Dict.setString("jsonValid", "json_data", "{\"a\":1} trailing");
		call("checkJsonValid", null);
		assertEquals(0, Dict.getInt("jsonValid", "valid", -1));

		Sys.calls.clear();
		// This is valid Base64 of text that is not gzip. The answer must be flag 0, with the
		// parameter echoed.
		String notGzip = new JSONObject().put("content", Base64.encodeToString("plain text".getBytes("UTF-8"), Base64.DEFAULT)).toString();
		call("syncUnBase64UngzipCheckJsonFormatForLua", notGzip);
		JSONObject refused = result("syncUnBase64UngzipCheckJsonFormatForLua");
		assertEquals(0, refused.getInt("flag"));
		assertEquals(notGzip, refused.getString("result"));
	}

	@Test
	public void aPatchMakesTheNewApkWhoseMd5IsThenChecked() throws Exception {
		byte[] installed = Files.readAllBytes(new File(game.getApplicationInfo().sourceDir).toPath());
		byte[] next = installed.clone();
		// Overwrites 14 bytes at the middle with the 14-byte text. For an APK of N bytes, bytes
		// N/2 to N/2 + 13 change.
		System.arraycopy("new scripts v2".getBytes("UTF-8"), 0, next, next.length / 2, 14);
		File patch = new File(game.getCacheDir(), "v1-v2.patch");
		try (FileOutputStream out = new FileOutputStream(patch)) {
			// Writes a binary diff that turns the installed APK into next.
			Diff.diff(installed, next, out);
		}
		File apk = new File(game.getCacheDir(), "new.apk");
		Dict.setString("patchUpdate", "patchPath", patch.getPath());
		Dict.setString("patchUpdate", "newApkPath", apk.getPath());
		call("MergeNewApk", null);
		assertEquals(1, result("MergeNewApk").getInt("flag"));
		// MergeNewApk applies the patch to the installed APK and must write exactly next at
		// newApkPath.
		assertArrayEquals(next, Files.readAllBytes(apk.toPath()));
		// BigInteger with signum 1 keeps the digest positive. %032X pads it to 32 upper-case hex
		// digits, so leading zero bytes are kept.
		Dict.setString("patchUpdate", "newApkMd5", String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(next))));
		call("VerifyMD5", null);
		assertEquals(1, result("VerifyMD5").getInt("flag"));

		Sys.calls.clear();
		// An expected digest that differs from the file's own must give flag 0.
		Dict.setString("patchUpdate", "newApkMd5", "00000000000000000000000000000000");
		call("VerifyMD5", null);
		assertEquals(0, result("VerifyMD5").getInt("flag"));
		Sys.calls.clear();
		// newApkPath stays set; only the patch file is missing.
		Dict.setString("patchUpdate", "patchPath", new File(game.getCacheDir(), "missing.patch").getPath());
		call("MergeNewApk", null);
		assertEquals(0, result("MergeNewApk").getInt("flag"));
	}

	@Test
	public void aSystemTimerTicksToLuaUntilStopped() throws Exception {
		Dict.setInt("SystemTimer", "Id", 7);
		Dict.setInt("SystemTimer", "Time", 2);
		call("StartSystemTimer", null);
		// With Time 2, four seconds of main-looper time give 4 / 2 = 2 ticks.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		settle();
		// The exact record callLua leaves in Sys.calls for each tick, with the Id echoed as the
		// result.
		String tick = "callLua event_call SystemTimer={CallResult=0, Id=7, SystemTimer_result=7, Time=2}";
		assertEquals(2, Collections.frequency(Sys.calls, tick));

		call("StopSystemTimer", null);
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		settle();
		// No tick is added after StopSystemTimer, so the count stays at 2.
		assertEquals(2, Collections.frequency(Sys.calls, tick));
	}
}
