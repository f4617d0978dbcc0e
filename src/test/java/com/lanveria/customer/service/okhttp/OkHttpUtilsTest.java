package com.lanveria.customer.service.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanveria.customer.service.MainThread;
import com.lanveria.customer.service.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final MockWebServer server = new MockWebServer();

	/** Records what reaches the callback, and on which thread. */
	static class Result extends StringCallback {
		String body;
		Exception error;
		boolean done, onMain;
		float progress;

		@Override
		public void inProgress(float progress) {
			this.progress = progress;
		}

		@Override
		public void onError(Call call, Exception e) {
			error = e;
			finish();
		}

		@Override
		public void onResponse(String response) {
			body = response;
			finish();
		}

		private void finish() {
			onMain = Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}
	}

	private Result run(com.lanveria.customer.service.okhttp.request.RequestCall call) throws Exception {
		Result result = new Result();
		call.execute(result);
		MainThread.await("the HTTP callback", () -> result.done);
		return result;
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
	}

	@Test
	public void getSendsParamsInTheQueryAndHandsTheBodyOverOnTheMainThread() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"code\":0,\"num\":3}"));
		Result result = run(OkHttpUtils.get().url(server.url("/offmsgnum").toString())
				.addParams("fid", "1/13/abc").addParams("token", null).build());

		assertEquals("{\"code\":0,\"num\":3}", result.body);
		assertTrue(result.onMain);
		RecordedRequest request = server.takeRequest();
		assertEquals("GET", request.getMethod());
		assertEquals("/offmsgnum?fid=1%2F13%2Fabc&token", request.getPath());
	}

	@Test
	public void postStringSendsTheJsonBody() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"code\":0}"));
		run(OkHttpUtils.postString().url(server.url("/chat/rating").toString())
				.mediaType(MediaType.parse("application/json; charset=utf-8")).content("{\"a\":1}").build());

		RecordedRequest request = server.takeRequest();
		assertEquals("POST", request.getMethod());
		assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
		assertEquals("{\"a\":1}", request.getBody().readUtf8());
	}

	@Test
	public void postWithAFileUploadsItAsMultipartAndReportsProgress() throws Exception {
		File file = tmp.newFile("voice.amr");
		Files.write(file.toPath(), "#!AMR-content".getBytes("UTF-8"));
		server.enqueue(new MockResponse().setBody("{\"code\":0,\"file\":\"up/voice.amr\"}"));
		Result result = run(OkHttpUtils.post().addFile("file", "voice.amr", file)
				.url(server.url("/upload").toString()).addParams("fid", "1/13/abc").headers(null).build());

		assertEquals(1f, result.progress, 0f);
		RecordedRequest request = server.takeRequest();
		assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
		String body = request.getBody().readUtf8();
		assertTrue(body.contains("name=\"fid\"\r\nContent-Length: 8\r\n\r\n1/13/abc"));
		assertTrue(body.contains("name=\"file\"; filename=\"voice.amr\""));
		assertTrue(body.contains("#!AMR-content"));
	}

	@Test
	public void putSendsTheRequestBody() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"code\":0}"));
		run(OkHttpUtils.put().url(server.url("/advise/reply/feedback/1/2").toString())
				.mediaType(MediaType.parse("application/json; charset=utf-8")).requestBody("{\"rating\":5}").build());

		RecordedRequest request = server.takeRequest();
		assertEquals("PUT", request.getMethod());
		assertEquals("{\"rating\":5}", request.getBody().readUtf8());
	}

	@Test
	public void failuresReachOnError() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(500));
		Result serverError = run(OkHttpUtils.get().url(server.url("/x").toString()).build());
		assertNull(serverError.body);
		assertTrue(serverError.error.getMessage().contains("500"));

		String url = server.url("/x").toString();
		server.shutdown();
		Result refused = run(OkHttpUtils.get().url(url).build());
		assertTrue(refused.error instanceof java.io.IOException);
		assertTrue(refused.onMain);
	}
}
