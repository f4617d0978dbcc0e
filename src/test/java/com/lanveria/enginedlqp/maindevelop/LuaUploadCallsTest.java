/*
 * Tests the native side of Lua file transfer and error reporting against a MockWebServer. A log
 * upload must arrive zipped as multipart form data and be answered to Lua, and a download must
 * land at the given path. A 500 from the dump upload must be answered as a failure, and an error
 * report must start crash reporting with the app id and user taken from its nested JSON. Each test
 * queues the server's reply before making the call, because MockWebServer hands out replies in
 * queue order.
 */
package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Downloads, log and dump uploads with a server on this machine, and crash reports. */
public class LuaUploadCallsTest extends LuaCallTestBase {
	/**
	 * JUnit 4 builds a new test instance for each test method, so each test gets its own server
	 * and queued replies never carry over.
	 */
	private final MockWebServer server = new MockWebServer();

	@After
	public void stopServer() throws Exception {
		// Runs after every test, including failed ones, so the server's port is released.
		server.shutdown();
	}

	/** Lua's upload parameter for the file, to the local server. */
	private String upload(File file) throws Exception {
		// filePath joins two paths with a comma, and the first of them is never created by these
		// tests; the log test still expects success, with the zip named after the real file.
		return new JSONObject().put("url", server.url("/upload").toString()).put("timeout", 1000).put("fileKey", "logfile")
				.put("mimeType", "application/zip").put("app", "dfqp").put("action", "upload").put("mid", "7788")
				.put("date", "20261214").put("module", "hall").put("type", "1").put("file_seq", "1")
				.put("filePath", "/old.log," + file.getPath()).toString();
	}

	private File logFile(String name) throws Exception {
		// Written under the game's files directory; the log test later checks that no game.zip is
		// left in this same directory.
		File log = new File(game.getFilesDir(), name);
		try (FileWriter w = new FileWriter(log)) {
			w.write("lua: attempt to index a nil value\n");
		}
		return log;
	}

	@Test
	public void logIsZippedAndPostedThenLuaIsTold() throws Exception {
		server.enqueue(new MockResponse().setBody("ok"));
		File log = logFile("game.log");
		call("uploadLogFile", upload(log));
		JSONObject answer = result("uploadLogFileCallBack");
		assertEquals(1, answer.getInt("result"));
		assertEquals("hall", answer.getString("module"));
		// takeRequest waits up to five seconds and gives null on timeout, so a request that never
		// arrived fails on the next line with a NullPointerException.
		RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
		String body = sent.getBody().readUtf8();
		// In multipart form data a field is its name, a blank line (CRLF CRLF), then its value, so
		// mid from the parameter must be sent as its own form field.
		assertTrue(body.contains("name=\"mid\"\r\n\r\n7788"));
		// The file part takes its field name from fileKey, and its filename from the log's name
		// with .zip in place of .log.
		assertTrue(body.contains("name=\"logfile\";filename=\"game.zip\""));
		assertFalse(new File(game.getFilesDir(), "game.zip").exists());
	}

	@Test
	public void downloadSavesTheFileAndTellsLua() throws Exception {
		server.enqueue(new MockResponse().setBody("-- hall 1.2"));
		// The test never creates the update directory, so the download has to make missing parent
		// directories itself.
		File saved = new File(game.getFilesDir(), "update/hall.lua");
		call("downloadFile", new JSONObject().put("url", server.url("/hall.lua").toString()).put("savePath", saved.getPath()).toString());
		// The download callback reports success as flag 1, while the upload callbacks use a result
		// field.
		assertEquals(1, result("downloadFile").getInt("flag"));
		assertEquals("-- hall 1.2", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void dumpUploadAnswersServerErrorsAsFailed() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(500));
		call("uploadDumpFile", upload(logFile("crash.dmp")));
		// Dump uploads answer through the same uploadLogFileCallBack as log uploads; here the
		// server's 500 has to turn into result 0.
		assertEquals(0, result("uploadLogFileCallBack").getInt("result"));
		assertEquals("/upload", server.takeRequest(5, TimeUnit.SECONDS).getPath());
	}

	@Test
	public void errorReportStartsCrashReportingForTheGivenAppAndUser() throws Exception {
		// param is a JSON string nested inside the outer object, so its quotes are escaped twice.
		// bugly_tag is a number, while every other field is a string.
		call("reportError", "{\"msg\":\"attempt to call a nil value\",\"param\":"
				+ "\"{\\\"bugly_appid\\\":\\\"a1b2c3\\\",\\\"bugly_tag\\\":12,\\\"uid\\\":\\\"7788\\\",\\\"lua_stack\\\":\\\"hall.lua:42\\\"}\"}");
		assertEquals("a1b2c3", CrashReport.getAppID());
		assertEquals("7788", CrashReport.getUserId());
	}
}
