package com.lanveria.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {

	private static final byte[] APK = "PK\u0003\u0004 a small game".getBytes();
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/games/hall.apk");
			ex.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
			try (OutputStream out = ex.getResponseBody()) {
				if (found) out.write(APK);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String download(String url) throws InterruptedException {
		ShadowToast.reset();
		new DownloadHandler(RuntimeEnvironment.getApplication()).startDownload(url);
		for (int i = 0; i < 300 && ShadowToast.shownToastCount() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void savesThePageOfferedFileInDownloads() throws Exception {
		assertEquals("下载完成 hall.apk", download(base + "/games/hall.apk"));
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hall.apk");
		assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void serverErrorLeavesNoFile() throws Exception {
		assertEquals("下载失败 gone.apk", download(base + "/games/gone.apk"));
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "gone.apk").exists());
	}
}
