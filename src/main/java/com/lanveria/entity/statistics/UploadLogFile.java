/*
 * Zips a log file and posts it as a multipart form upload on a background thread, then reports the
 * outcome to Lua. execute parses a JSON parameter string into the fields and starts a thread that
 * runs run. run takes the last comma-separated path, zips it beside the original with a .zip
 * suffix, uploads it with uploadFile, deletes the zip and calls callLua. callLua sends mResult,
 * mModule and mFilePath to the Lua thread as the event "uploadLogFileCallBack". The fields must be
 * filled by execute before run reads them.
 */
package com.lanveria.entity.statistics;

import com.lanveria.app.common.RequestResult;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.app.file.FileUtil;
import com.lanveria.app.file.ZipUtil;
import com.lanveria.enginedlqp.maindevelop.GameActivity;
import com.lanveria.util.JsonUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

// 上传日志文件接口
public class UploadLogFile implements Runnable {

	private static final String TAG = "UploadLogFile";

	private static final String kFileSuffix = ".zip";

	private String mUrl;
	private int mTimeout;
	private String mFileKey;
	private String mMimeType;
	private String mApp;
	private String mAction;
	private String mMid;
	private String mDate;
	private String mModule;
	private String mType;
	private String mFile_seq;
	private String mFilePath;

	/**
	 * Stays 0 unless uploadFile returns code 1, so parameter errors, zip failures and upload
	 * failures all reach Lua as 0.
	 */
	private int mResult = 0;

	/**
	 * Builds one text part: the boundary line, a Content-Disposition naming the key, a blank line,
	 * then the value. For example, key "app" and value "x" give "--*****\r\nContent-Disposition:
	 * form-data; name=\"app\"\r\n\r\nx\r\n".
	 */
	private String addParam(String key, String value, String prefix,
			String boundary, String lineEnd) {
		return prefix + boundary + lineEnd
				+ "Content-Disposition: form-data; name=\"" + key + "\""
				+ lineEnd + lineEnd + value + lineEnd;
	}

	private void callLua() {
		// The map is built inside the posted runnable, so it holds the field values as they are
		// when the Lua thread runs it.
		GameActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("result", mResult);
				map.put("module", mModule);
				map.put("filePath", mFilePath);
				JsonUtil obj = new JsonUtil(map);
				HandlerManager.getHandlerManager().luaCallEvent(
						"uploadLogFileCallBack", obj.toString());
			}
		});
	}

	/**
	 * Only the last entry is used: "a.log,b.log" gives "b.log", and a string without a comma is
	 * returned whole.
	 */
	private String getEndFilePath(String filePath) {
		String[] names = filePath.split(",");
		return names[names.length - 1];
	}

	// 文件路径,不加后缀"" 工具函数
	private String getFilePathPrefix(String filePath) {
		String result = "";
		// The cut is made at the last dot anywhere in the path; with no dot the result is empty,
		// so getZipFilePath then returns just ".zip".
		int dotIndex = filePath.lastIndexOf(".");
		if (dotIndex != -1) {
			result = filePath.substring(0, dotIndex);
		} else {
			Log.i(TAG, "文件名异常" + " filePath:" + filePath);
		}
		return result;
	}

	// zip文件名（不含路径）
	private String getZipFileName(String filePath) {
		String result = "";
		String tmp = getFilePathPrefix(filePath);
		// Takes the text after the last "/" of the suffix-less path: "/sdcard/log/a.txt" gives
		// "a.zip", and a path without a slash gives an empty name.
		int slashIndex = tmp.lastIndexOf("/");
		if (slashIndex != -1) {
			result = tmp.substring(slashIndex + 1) + kFileSuffix;
		} else {
			Log.i(TAG, "文件名异常" + " filePath:" + filePath);
		}
		return result;
	}

	// zip文件全路径
	private String getZipFilePath(String filePath) {
		return getFilePathPrefix(filePath) + kFileSuffix;
	}

	// 上传文件
	private RequestResult uploadFile(String filePath, String fileName) {
		RequestResult result = new RequestResult();
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		HttpURLConnection conn = null;
		// Sets a floor of 5000 ms, so 3000 becomes 5000 and 8000 stays 8000; it is applied only as
		// the connect timeout.
		int timeout = mTimeout < 5000 ? 5000 : mTimeout;
		try {
			FileInputStream fis;
			File file = new File(filePath);
			Log.i(TAG, "上传文件：" + file.getAbsolutePath());
			try {
				// A missing file returns code -1 before any connection is opened.
				fis = new FileInputStream(file);
				Log.i(TAG, "获得文件输入流成功，文件大小：" + fis.available());
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.toString());
				result.code = -1;
				return result;
			}

			Log.i(TAG, "请求url:" + mUrl);

			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(
					conn.getOutputStream());

			// The seven text fields are written first, in this order, before the file part.
			String params = "";
			params += addParam("app", mApp, twoHyphens, boundary, end);
			params += addParam("action", mAction, twoHyphens, boundary, end);
			params += addParam("mid", mMid, twoHyphens, boundary, end);
			params += addParam("date", mDate, twoHyphens, boundary, end);
			params += addParam("module", mModule, twoHyphens, boundary, end);
			params += addParam("type", mType, twoHyphens, boundary, end);
			params += addParam("file_seq", mFile_seq, twoHyphens, boundary,
					end);
			ds.writeBytes(params);

			// The file part header sends the zip name as the filename under the form field
			// mFileKey.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"" + mFileKey + "\";" + "filename=\""
					+ fileName + "\"" + end + "Content-Type: " + mMimeType
					+ end + "Content-Transfer-Encoding: binary" + end + end);
			// 每次最多写入1MB

			int bufferSize = fis.available();
			Log.i(TAG, "文件大小：" + bufferSize);
			// available() gives the bytes left in the file, capped here at 1 MB per read. For
			// example, a 2.5 MB file is read as 1 MB, 1 MB and 0.5 MB. The loop ends when a read
			// returns 0 or -1.
			int maxBufferSize = 1024 * 1024;

			bufferSize = Math.min(bufferSize, maxBufferSize);

			byte[] buffer = new byte[bufferSize];
			int length = fis.read(buffer, 0, bufferSize);

			while (length > 0) {
				ds.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fis.available(), maxBufferSize);
				length = fis.read(buffer, 0, bufferSize);
			}
			ds.writeBytes(end);
			// The closing boundary "--*****--" ends the multipart body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			fis.close();
			ds.flush();
			ds.close();
			Log.i(TAG, "向服务器写数据完成");
		} catch (MalformedURLException e) {
			result.code = -1;
			Log.e(TAG, e.toString());
			return result;
		} catch (ProtocolException e) {
			result.code = -1;
			result.retStr = e.toString();
			Log.e(TAG, e.toString());
			return result;
		} catch (ConnectTimeoutException e) {
			result.code = 0;
			result.retStr = e.toString();
			Log.e(TAG, e.toString());
			return result;
		} catch (IOException e) {
			result.code = 0;
			result.retStr = e.toString();
			Log.e(TAG, e.toString());
			return result;
		}

		// 读取服务器返回响应数据
		try {
			// Only a 200 response has its body read; its lines are joined without line breaks into
			// retStr, and code is set to 1.
			int responseCode = conn.getResponseCode();
			StringBuilder response = new StringBuilder();

			Log.i(TAG, "上传文件服务器返回 responseCode：" + responseCode);

			if (responseCode == 200) {
				InputStream inputStream = conn.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						inputStream));
				String line = "";
				while ((line = rd.readLine()) != null) {
					response.append(line);
				}
				rd.close();
				conn.disconnect();
				Log.i(TAG, "读数据完成 结果：" + response.toString());
				result.code = 1;
				result.retStr = response.toString();
			} else {
				result.code = -1;
			}
		} catch (IOException e) {
			result.code = -1;
			Log.e(TAG, e.toString());
		}
		return result;
	}

	// 外部调用
	public void execute(String params) {

		try {
			JSONObject json = new JSONObject(params);
			// Every key is required: a missing one makes getString or getInt throw, so no thread
			// starts and callLua reports mResult 0.
			mUrl = json.getString("url");
			mTimeout = json.getInt("timeout");
			mFileKey = json.getString("fileKey");
			mMimeType = json.getString("mimeType");
			mApp = json.getString("app");
			mAction = json.getString("action");
			mMid = json.getString("mid");
			mDate = json.getString("date");
			mModule = json.getString("module");
			mType = json.getString("type");
			mFile_seq = json.getString("file_seq");
			mFilePath = json.getString("filePath");
			// The zip and upload run off the caller's thread, so execute returns at once.
			new Thread(this).start();
		} catch (JSONException ex) {
			Log.e(TAG, "参数有误:" + ex.toString());
			callLua();
		}
	}

	@Override
	public void run() {
		RequestResult result = new RequestResult();
		// 上传文件
		String filePath = getEndFilePath(mFilePath);
		String fileZipPath = getZipFilePath(filePath);
		String fileZipName = getZipFileName(filePath);
		ZipUtil zip = new ZipUtil();
		// A null from zipFile means no zip was made, so Lua is told without any upload.
		if (zip.zipFile(filePath, fileZipPath) == null) {
			result.code = -1;
			callLua();
			return;
		}

		RequestResult uploadFileResult = uploadFile(fileZipPath, fileZipName);
		if (uploadFileResult.code == 1) {
			mResult = 1;
		}

		// 删除zip文件
		new FileUtil();
		// The zip is deleted whatever the upload outcome; the original log file is left in place.
		FileUtil.deleteFile(fileZipPath);
		callLua();
	}
}
