/*
 * Runs a take-photo flow through system activities and reports the outcome to native code as a
 * state code plus a file name. open() picks a random .jpg file under path and launches the image
 * capture intent with that file as output. The host passes results to onActivityResult, which
 * routes them by request code. With edit set, the captured file goes to a crop activity that
 * writes a second random file in path; otherwise Utils.saveBitmap scales it. Every result ends in
 * onResultSuccess or onResultFailed, which delete the capture file and post nativeEvent to the
 * render thread.
 */
package com.lanveria.engine.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class CameraImpl {

	private static final int DEFAULT_CAMERA = 0;
	private static final int FRONT_CAMERA = 1;

	/**
	 * State codes passed to nativeEvent: cancel is 0, success is 1 and failures are negative.
	 */
	private static final int CAMERA_OPEN_ERROR = -1;
	private static final int CAMERA_OPEN_NO_PERMISSION = -2;
	private static final int CAMERA_OPEN_CANCEL = 0;
	private static final int CAMERA_OPEN_SUCCESS = 1;

	/**
	 * Any format value other than IMAGE_PNG is treated as JPEG by crop and onResultCamera.
	 */
	private static final int IMAGE_PNG = 0;
	private static final int IMAGE_JPG = 1;

	/**
	 * Not set here, so both start at 0; onActivityResult checks REQ_ID_CAMERA first, so equal
	 * values would send crop results to onResultCamera.
	 */
	public static int REQ_ID_CAMERA;
	public static int REQ_ID_CROP;

	native static void nativeEvent(int state, String data);

	/**
	 * path, width, height, quality, format and edit must be set before open(), since open and the
	 * result handlers read them.
	 */
	public int id, width, height, quality, format;
	public boolean edit;
	public String path;
	private String cameraImageName, cropImageName;

	/**
	 * Temporary capture output; set in open() and deleted and nulled by whichever result handler
	 * runs.
	 */
	private File cameraImageFile = null;

	public CameraImpl() {
	}

	/**
	 * Hands the captured file to the system crop activity, which writes to a separate file so the
	 * capture file can still be deleted afterwards.
	 */
	private void crop() {
		try {
			Uri srcUri = Utils.shareUri(Device.getActivity(), cameraImageFile);
			String suffix = format == IMAGE_PNG ? ".png" : ".jpg";
			cropImageName = Utils.randomFileName(suffix);
			// Appends a separator if missing, e.g. "/a/b" becomes "/a/b/", so path + cropImageName
			// is a valid path.
			if (path.lastIndexOf(File.separator) != path.length() - 1) {
				path += File.separator;
			}
			// The computed size serves both as the aspect ratio and as the output size of the
			// crop.
			Point p = Utils.calcScaleSize(cameraImageFile.getAbsolutePath(), width, height);
			Uri dstUri = Utils.shareUri(Device.getActivity(), new File(path + cropImageName));
			//启动图片截取Activity
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(srcUri, "image/*");
			intent.putExtra("aspectX", p.x);
			intent.putExtra("aspectY", p.y);
			intent.putExtra("outputX", p.x);
			intent.putExtra("outputY", p.y);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
			Utils.grantCrop(intent, dstUri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", (format == IMAGE_PNG ? CompressFormat.PNG : CompressFormat.JPEG).toString());
			Device.getActivity().startActivityForResult(intent, REQ_ID_CROP);
		} catch (Exception e) {
			e.printStackTrace();
			onResultFailed(CAMERA_OPEN_ERROR);
		}
	}

	private void onResultCamera(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (edit) {
				crop();
			} else {
				// RESULT_OK alone is not enough; a missing capture file is reported as an error.
				if (cameraImageFile.exists()) {
					// saveBitmap returns the saved file name, or null on failure.
					String fileName = Utils.saveBitmap(cameraImageFile, width, height, path, format == IMAGE_PNG ? CompressFormat.PNG : CompressFormat.JPEG, quality);
					if (fileName != null) {
						onResultSuccess(fileName);
					} else {
						onResultFailed(CAMERA_OPEN_ERROR);
					}
				} else {
					onResultFailed(CAMERA_OPEN_ERROR);
				}
			}
		} else {
			onResultFailed(CAMERA_OPEN_CANCEL);
		}
	}

	/**
	 * Success needs a non-null result intent; it reports cropImageName, which is relative to path.
	 */
	private void onResultCrop(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data == null) {
				onResultFailed(CAMERA_OPEN_ERROR);
			} else {
				onResultSuccess(cropImageName);
			}
		} else {
			onResultFailed(CAMERA_OPEN_CANCEL);
		}
	}

	/**
	 * The handler deletes only the capture file, not the crop output.
	 */
	private void onResultFailed(final int code) {
		if (cameraImageFile != null) {
			cameraImageFile.delete();
			cameraImageFile = null;
		}
		Device.getInstance().runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeEvent(code, "");
			}
		});
	}

	private void onResultSuccess(final String name) {
		if (cameraImageFile != null) {
			cameraImageFile.delete();
			cameraImageFile = null;
		}
		Device.getInstance().runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeEvent(CAMERA_OPEN_SUCCESS, name);
			}
		});
	}

	/**
	 * Returns false for request codes it does not own, so the caller can pass them elsewhere.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_ID_CAMERA) {
			onResultCamera(resultCode, data);
		} else if (requestCode == REQ_ID_CROP) {
			onResultCrop(resultCode, data);
		} else {
			return false;
		}
		return true;
	}

	public void open() {
		cameraImageName = Utils.randomFileName(".jpg");
		if (path.lastIndexOf(File.separator) != path.length() - 1) {
			path += File.separator;
		}
		cameraImageFile = new File(path, cameraImageName);
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.shareUri(Device.getActivity(), cameraImageFile));
		// On API 21 and later, a missing camera app is detected up front and reported as
		// CAMERA_OPEN_NO_PERMISSION. Below 21, ActivityNotFoundException signals it and is
		// reported as CAMERA_OPEN_ERROR.
		if (Build.VERSION.SDK_INT >= 21) {
			if (intent.resolveActivity(Device.getActivity().getPackageManager()) != null) {
				try {
					Device.getActivity().startActivityForResult(intent, REQ_ID_CAMERA);
				} catch (SecurityException e) {
					e.printStackTrace();
					onResultFailed(CAMERA_OPEN_NO_PERMISSION);
				}
			} else {
				onResultFailed(CAMERA_OPEN_NO_PERMISSION);
			}
		} else {
			try {
				Device.getActivity().startActivityForResult(intent, REQ_ID_CAMERA);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				onResultFailed(CAMERA_OPEN_ERROR);
			} catch (SecurityException e) {
				e.printStackTrace();
				onResultFailed(CAMERA_OPEN_NO_PERMISSION);
			}
		}
	}

}
