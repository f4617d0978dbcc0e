/*
 * Runs Lua's display and device calls through call() and inspects what Robolectric recorded. That
 * means shown dialogs and toasts, WebViews in the window, started intents, system services, and
 * files written to the public Pictures and Downloads folders. The WebView tests also act as the
 * web page: they call the df_interface bridge object directly and check what reaches Lua or what
 * the WebView loads next. The download checks run a local HTTP server on a free port and wait for
 * toasts. The QR test decodes the written picture with ZXing.
 */
package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanveria.app.common.LoadingSceneDialog;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.WebHanlder;
import com.lanveria.engine.made.Dict;
import com.lanveria.widget.LoadingDialog;
import com.tallalix.zxing.activity.CaptureActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What Lua's calls show on the screen, open in other apps, or save. */
public class LuaScreenCallsTest extends LuaCallTestBase {

	/** The latest dialog of that type still showing. */
	private <T extends Dialog> T shown(Class<T> type) {
		// Walks every dialog shown so far and keeps the last one of the type that is still
		// showing. Returns null when none is, which is how a hidden dialog is detected.
		T last = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) last = type.cast(d);
		}
		return last;
	}

	/**
	 * Collects every WebView in the tree depth-first, including one nested inside another, since a
	 * WebView is itself a ViewGroup.
	 */
	private static void webViews(View v, List<WebView> found) {
		if (v instanceof WebView) found.add((WebView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), found);
		}
	}

	private WebView visibleWebView() {
		List<WebView> found = new ArrayList<>();
		webViews(game.getWindow().getDecorView(), found);
		// Only the WebView's own visibility flag is checked. Returns null when all are hidden or
		// gone.
		for (WebView w : found) if (w.getVisibility() == View.VISIBLE) return w;
		return null;
	}

	private Intent nextStarted() {
		// Returns intents started from the activity. The browser and network-settings intents are
		// read from the application's shadow instead.
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void loadingSceneLoadingDialogAndToastShowAndHide() throws Exception {
		call("ShowLoadingScene", "{}");
		assertTrue(shown(LoadingSceneDialog.class) != null);
		call("HideLoadingScene", "{}");
		assertNull(shown(LoadingSceneDialog.class));
		call("ShowLoadingDialog", "{\"msg\":\"正在进入房间\"}");
		LoadingDialog loading = shown(LoadingDialog.class);
		// The loading dialog shows its message in the view with id androidx.loader.R.id.text.
		assertEquals("正在进入房间", ((TextView) loading.findViewById(androidx.loader.R.id.text)).getText().toString());
		call("HideLoadingDialog", "{}");
		assertFalse(loading.isShowing());
		// This dialog reads its tips from Dict, not from a call parameter.
		Dict.setString("showDownloadFileDialog", "tips", "正在下载资源");
		call("showDownloadFileDialog", null);
		loading = shown(LoadingDialog.class);
		assertEquals("正在下载资源", ((TextView) loading.findViewById(androidx.loader.R.id.text)).getText().toString());
		call("closeDownloadFileDialog", null);
		assertFalse(loading.isShowing());
		call("ShowToast", "{\"msg\":\"金币不足\",\"long\":1}");
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void embeddedWebViewLoadsThePageAndItsBridgeTalksToLua() throws Exception {
		// x, y, w, h place the WebView and bx, by, bw, bh its back button. mid is handed to the
		// page through the bridge below.
		call("NewWebView", "{\"x\":10,\"y\":20,\"w\":300,\"h\":200,\"bx\":0,\"by\":0,\"bw\":93,\"bh\":93,"
				+ "\"url\":\"http://127.0.0.1:9/act.html\",\"tip\":\"\",\"mid\":7788,\"money\":120,\"isNeedLoading\":0}");
		WebView web = visibleWebView();
		assertEquals("http://127.0.0.1:9/act.html", shadowOf(web).getLastLoadedUrl());
		// The back button is the second child of the WebView's parent, drawn with web_back.
		View back = ((ViewGroup) web.getParent()).getChildAt(1);
		assertEquals(R.drawable.web_back, shadowOf(back.getBackground()).getCreatedFromResId());
		// The test acts as the page, calling the object registered under df_interface directly.
		WebHanlder.JavaScriptInterface bridge = (WebHanlder.JavaScriptInterface) shadowOf(web).getJavascriptInterface("df_interface");
		// getData with cmd 1001 answers with JSON that carries the mid passed to NewWebView.
		assertEquals(7788, new JSONObject(bridge.getData("{\"cmd\":1001}")).getInt("mid"));
		// sendData with cmd 3005 is passed on to Lua as OnWebViewCall with the page's fields, gift
		// among them.
		bridge.sendData("{\"cmd\":3005,\"gift\":\"rose\"}");
		assertEquals("rose", result("OnWebViewCall").getString("gift"));
		call("SetWebViewUrl", "{\"url\":\"http://127.0.0.1:9/next.html\"}");
		assertEquals("http://127.0.0.1:9/next.html", shadowOf(web).getLastLoadedUrl());
		call("HideEmbedWebView", "{}");
		// Hiding sets GONE rather than removing the view.
		assertEquals(View.GONE, web.getVisibility());
		// DelView takes its parameter from DelWebView/DelWebView_parm, not from the DelView entry
		// call() would write, so the parameter is set here.
		Dict.setString("DelWebView", "DelWebView_parm", "{}");
		call("DelView", null);
		assertNull(visibleWebView());
	}

	/** The page asks the bridge for a download; the answer is the second toast (started, then done or failed). */
	private static String download(WebHanlder.JavaScriptInterface bridge, String url) throws Exception {
		// Clears earlier toasts so the count below starts at 0.
		ShadowToast.reset();
		bridge.sendData(new JSONObject().put("cmd", WebHanlder.CMD_SEND_DOWNLOAD).put("url", url).toString());
		// Waits up to 300 × 10 ms = 3 s for the second toast. The main looper is idled each round
		// so toasts posted from another thread get shown.
		for (int i = 0; i < 300 && ShadowToast.shownToastCount() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theWebPagesBridgeDownloadsFilesAndAsksTheUserForText() throws Exception {
		final byte[] apk = "PK a small game".getBytes("UTF-8");
		// Port 0 lets the system pick a free port, which is read back from getAddress() below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/games/hall.apk");
			// Only /games/hall.apk gets a 200 with the bytes. Any other path gets a 404, and the
			// -1 length sends no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
			try (OutputStream out = ex.getResponseBody()) {
				if (found) out.write(apk);
			}
		});
		server.start();
		call("NewWebView", "{\"x\":0,\"y\":0,\"w\":300,\"h\":200,\"bx\":0,\"by\":0,\"bw\":93,\"bh\":93,"
				+ "\"url\":\"http://127.0.0.1:9/shop.html\",\"tip\":\"\",\"mid\":1,\"money\":0,\"isNeedLoading\":0}");
		WebView web = visibleWebView();
		WebHanlder.JavaScriptInterface bridge = (WebHanlder.JavaScriptInterface) shadowOf(web).getJavascriptInterface("df_interface");
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// The toast ends with the URL's last segment, and the file lands in the public
			// Downloads folder under that name.
			assertEquals("下载完成 hall.apk", download(bridge, base + "/games/hall.apk"));
			assertArrayEquals(apk, Files.readAllBytes(new File(downloads, "hall.apk").toPath()));
			// A 404 gives the failure toast and leaves no file behind.
			assertEquals("下载失败 gone.apk", download(bridge, base + "/games/gone.apk"));
			assertFalse(new File(downloads, "gone.apk").exists());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop(0);
		}

		// Asks for text input: value prefills the dialog, and cb_func names the page function that
		// receives the answer.
		bridge.sendData("{\"cmd\":" + WebHanlder.CMD_SEND_WEB_INPUT + ",\"cb_func\":\"onName\",\"value\":\"old name\"}");
		settle();
		AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText text = (EditText) shadowOf(input).getView();
		assertEquals("old name", text.getText().toString());
		text.setText("new name");
		// Confirming with the positive button makes the WebView load javascript:onName, with the
		// new text as a quoted string argument.
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("javascript:onName(\"new name\")", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void secrecyAndHelpPagesShowTheBundledPage() throws Exception {
		call("openSecrecy", "{\"x\":0,\"y\":0,\"w\":480,\"h\":320,\"forwhat\":\"aboutus\",\"htmlfileName\":\"privacy\"}");
		// forwhat aboutus with htmlfileName privacy maps to html/about/privacy.html in the assets,
		// and gamehelp with rules maps to html/help/rules.html below.
		assertEquals("file:///android_asset/html/about/privacy.html", shadowOf(visibleWebView()).getLastLoadedUrl());
		call("closeSecrecy", "{}");
		assertNull(visibleWebView());
		call("openHelp", "{\"x\":0,\"y\":0,\"w\":480,\"h\":320,\"forwhat\":\"gamehelp\",\"htmlfileName\":\"rules\"}");
		assertEquals("file:///android_asset/html/help/rules.html", shadowOf(visibleWebView()).getLastLoadedUrl());
	}

	@Test
	public void browserDialerSmsSettingsVibratorAndClipboardDoWhatLuaAsks() throws Exception {
		call("openBrowser", "{\"url\":\"http://127.0.0.1:9/news\"}");
		Intent browser = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:9/news", browser.getDataString());
		call("autoDial", "{\"tel\":\"400-123-4567\"}");
		// Dashes are stripped, so 400-123-4567 becomes tel:4001234567.
		assertEquals("tel:4001234567", nextStarted().getDataString());
		Dict.setString("lanveria_sms", "text", "邀请码 8812");
		call("openSms", null);
		// openSms takes its body from the lanveria_sms Dict entry and puts it in the sms_body
		// extra.
		assertEquals("邀请码 8812", nextStarted().getStringExtra("sms_body"));
		call("openSmsEdit", "{\"content\":\"hi\",\"number\":\"10086\"}");
		// The number becomes an sms: URI.
		assertEquals("sms:10086", nextStarted().getDataString());
		call("openNetSettings", "{}");
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(game.getApplication()).getNextStartedActivity().getAction());
		call("DeviceShake", null);
		// The vibrator records a single 500 ms shake.
		assertEquals(500, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Dict.setString("lanveria_clipboard", "text", "房间号 2046");
		call("clipboardSetText", null);
		assertEquals("房间号 2046", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// Clearing the Dict text first means the value found below was read back from the
		// clipboard.
		Dict.setString("lanveria_clipboard", "text", null);
		call("clipboardGetText", null);
		assertEquals("房间号 2046", Dict.getString("lanveria_clipboard", "text"));
	}

	@Test
	public void screenshotAndPictureAreSavedToTheAlbum() throws Exception {
		call("takeScreenShotAndSaveToLocal", "{\"title\":\"shot.png\",\"width\":8,\"height\":6}");
		// The screenshot answers on its own event and on the album callback, both with flag 1.
		assertEquals(1, result("takeScreenShotAndSaveToLocal").getInt("flag"));
		assertEquals(1, result(HandlerManager.kSaveImageToPhotoAlbumCallBack).getInt("flag"));
		File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The saved picture keeps the requested width of 8.
		assertEquals(8, BitmapFactory.decodeFile(new File(album, "shot.png").getPath()).getWidth());

		File head = new File(game.getFilesDir(), "head_42.jpg");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(head)) {
			// Writes a 5 × 3 JPEG into the files folder as the picture to save.
			Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The screenshot above already answered on this event. Clearing its result makes result()
		// wait for the new answer instead of returning the old one.
		Dict.setString(HandlerManager.kSaveImageToPhotoAlbumCallBack, HandlerManager.kSaveImageToPhotoAlbumCallBack + "_result", null);
		call("saveImageToPhotoAlbum", new JSONObject().put("imagePath", head.getPath()).toString());
		assertEquals(1, result(HandlerManager.kSaveImageToPhotoAlbumCallBack).getInt("flag"));
		// The album copy keeps the name but ends in .png: head_42.jpg becomes head_42.png, still 5
		// pixels wide.
		assertEquals(5, BitmapFactory.decodeFile(new File(album, "head_42.png").getPath()).getWidth());
	}

	@Test
	public void qrCodeIsMadeAndTheScannersAnswerGoesBackToLua() throws Exception {
		File image = new File(game.getFilesDir(), "invite.jpg");
		// extParams is the text the code must encode, and needIcon asks for the picture placed in
		// its centre.
		call("createQR", new JSONObject().put("imagePath", image.getPath()).put("extParams", "lanveria://room/8812")
				.put("sideLength", 300).put("needIcon", true).toString());
		assertEquals(1, result(HandlerManager.CALLBACK_CREATE_QR).getInt("isSuccess"));
		Bitmap code = BitmapFactory.decodeFile(image.getPath());
		// ZXing's RGBLuminanceSource takes packed ARGB ints, so the pixels are copied out row by
		// row.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// the orange icon sits in the middle, and the code still reads
		int centre = code.getPixel(code.getWidth() / 2, code.getHeight() / 2);
		assertTrue(Color.red(centre) > 200 && Color.green(centre) > 90 && Color.green(centre) < 160 && Color.blue(centre) < 80);
		assertEquals("lanveria://room/8812", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

		call("scanQR", null);
		// The scanner is started for a result. The test answers as CaptureActivity would, with the
		// scanned text in EXTRA_RESULT.
		ShadowActivity.IntentForResult scan = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(game).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "lanveria://room/8812"));
		JSONObject scanned = result(HandlerManager.CALLBACK_SCAN_QR);
		assertEquals(1, scanned.getInt("isSuccess"));
		// Lua gets the scanned text back as data, with isSuccess 1.
		assertEquals("lanveria://room/8812", scanned.getString("data"));
	}
}
