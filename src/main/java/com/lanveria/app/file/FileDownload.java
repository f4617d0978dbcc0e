/*
 * Handles a download request given as JSON text: it reads the url and save path, fetches the url
 * on a new thread and reports the outcome to the Lua event handler on the Lua thread. The body
 * streams into a ".tmp" sibling file, and the target is touched only by the final rename after a
 * full read. If the JSON has no url or path, flag 0 is reported at once with empty strings, and no
 * thread is started.
 */
package com.lanveria.app.file;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.util.JsonUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Lua's downloadFile: {"url","savePath"}; preURL is put before the url. Downloads on its own
 * thread, then tells Lua (event downloadFile, {"flag":1|0,"url","savePath"}).
 */
public class FileDownload {

	public void doDownload(String param, final String preURL) {
		final String url, savePath;
		try {
			JSONObject json = new JSONObject(param);
			url = (preURL == null ? "" : preURL) + json.getString("url");
			savePath = json.getString("savePath");
		} catch (Exception e) {
			callLua(0, "", "");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				callLua(download(url, new File(savePath)) ? 1 : 0, url, savePath);
			}
		}).start();
	}

	private boolean download(String url, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 fails before any folder or file is made.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			}
			// Success now rests only on the rename onto the target.
			return tmp.renameTo(file);
		} catch (Exception e) {
			tmp.delete();
			return false;
		} finally {
			// Runs on every path, including the early non-200 return.
			if (conn != null) conn.disconnect();
		}
	}

	private void callLua(int flag, String url, String savePath) {
		final Map<String, Object> result = new HashMap<String, Object>();
		result.put("flag", flag);
		result.put("url", url);
		result.put("savePath", savePath);
		// callLua is called on the download thread, so posting moves the event onto the Lua
		// thread.
		Game.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent("downloadFile", new JsonUtil(result).toString());
			}
		});
	}
}
