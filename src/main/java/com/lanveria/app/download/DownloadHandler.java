/*
 * Turns a URL into a target file under the public Download directory and posts a start toast. It
 * then fetches the body on a named worker thread and streams it into that file. Toasts go through
 * mUiHandler, so they always run on the main looper whatever thread asks for them. A file that was
 * opened and then failed is deleted, and the closing toast reports success or failure by the
 * file's name.
 */
package com.lanveria.app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanveria.app.debug.Log;
import com.lanveria.widget.LanveriaToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file that a web page offers into the public Download folder, on its own thread,
 * telling the user when it starts and how it ends.
 */
public class DownloadHandler {

	private static final String TAG = "DownloadHandler";

	private final Context mContext;
	/**
	 * Bound to the main looper so toast() can be called from the download thread.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	public DownloadHandler(Context context) {
		mContext = context;
	}

	public void startDownload(final String url) {
		String name = Uri.parse(url).getLastPathSegment();
		// getName keeps only the last path component, so a segment that carries separators can't
		// point outside the Download folder. A null, empty, "." or ".." name falls back to
		// "download".
		name = name == null ? null : new File(name).getName();
		final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				name == null || name.isEmpty() || name.equals(".") || name.equals("..") ? "download" : name);
		toast("开始下载 " + file.getName());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				// Set once both streams are open, so the file is deleted on failure only when this
				// run created or truncated it.
				boolean opened = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						// Any status other than 200, such as 404, writes nothing and ends with the
						// failure toast.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							file.getParentFile().mkdirs();
							try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
								opened = true;
								byte[] buf = new byte[8192];
								for (int n; (n = in.read(buf)) > 0; ) {
									out.write(buf, 0, n);
								}
							}
							ok = true;
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					Log.e(TAG, "download " + url + ": " + e);
				}
				if (!ok && opened) {
					file.delete();
				}
				toast((ok ? "下载完成 " : "下载失败 ") + file.getName());
			}
		}, TAG).start();
	}

	private void toast(final String text) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				LanveriaToast.getInstance().show(mContext, text, Toast.LENGTH_SHORT);
			}
		});
	}
}
