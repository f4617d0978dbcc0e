/*
 * Each test sends its input through call() and reads the answer with result(), or from Dict for
 * isCanReadFile. A call that gave no answer would make result() return null, and the getInt after
 * it would then throw.
 */
package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engine.made.Dict;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

/** Lua gets a failure, not silence, for a parameter that is not JSON or a file that is not there or can't be written. */
public class LuaErrorPathsTest extends LuaCallTestBase {

	@Test
	public void aParameterThatIsNotJsonIsAnsweredAsFailed() throws Exception {
		// path=/x is not JSON, so createDirectory answers flag 0.
		call("createDirectory", "path=/x");
		assertEquals(0, result("createDirectory").getInt("flag"));
		call("syncUnBase64UngzipCheckJsonFormatForLua", "{\"content\":\"bm90IGd6aXA=\"}");
		JSONObject unzipped = result("syncUnBase64UngzipCheckJsonFormatForLua");
		assertEquals(0, unzipped.getInt("flag"));
		// On failure the answer echoes the whole parameter, unchanged, as result.
		assertEquals("{\"content\":\"bm90IGd6aXA=\"}", unzipped.getString("result"));
		call("createQR", "not json");
		assertEquals(0, result(HandlerManager.CALLBACK_CREATE_QR).getInt("isSuccess"));
		call("uploadLogFile", "{\"url\":\"http://127.0.0.1:9/\"}");
		assertEquals(0, result("uploadLogFileCallBack").getInt("result"));
	}

	@Test
	public void aMissingOrUnwritableFileIsAnsweredAsFailed() throws Exception {
		File missing = new File(game.getFilesDir(), "nothing/here.log");
		call("isCanReadFile", missing.getPath());
		// This call answers in Dict rather than through result(). The -1 default tells "no answer"
		// apart from 0.
		assertEquals(0, Dict.getInt("LuaEventCall", "isCanReadFile", -1));
		// Every upload field is given; only the file at filePath is absent.
		call("uploadLogFile", new JSONObject().put("url", "http://127.0.0.1:9/").put("timeout", 1000).put("fileKey", "f")
				.put("mimeType", "application/zip").put("app", "a").put("action", "b").put("mid", "1").put("date", "d")
				.put("module", "hall").put("type", "1").put("file_seq", "1").put("filePath", missing.getPath()).toString());
		assertEquals(0, result("uploadLogFileCallBack").getInt("result"));
		call("clearDirectory", new JSONObject().put("path", missing.getParent()).toString());
		// The folder nothing under the files folder was never created, so clearing it answers flag
		// 0.
		assertEquals(0, result("clearDirectory").getInt("flag"));
		// a folder stands where the album picture would go
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png").mkdirs();
		// The save cannot write its file there, so the album callback answers flag 0.
		call("takeScreenShotAndSaveToLocal", "{\"title\":\"shot.png\",\"width\":4,\"height\":4}");
		assertEquals(0, result(HandlerManager.kSaveImageToPhotoAlbumCallBack).getInt("flag"));
	}
}
