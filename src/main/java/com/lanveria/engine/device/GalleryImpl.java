package com.lanveria.engine.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks an image from the system gallery, optionally crops it, and reports the outcome to native
 * code through nativeEvent on the render thread, once per flow, the way CameraImpl does: state 1
 * with the file name saved under path, 0 cancelled, -1 error.
 */
public class GalleryImpl {

	private static final int GALLERY_OPEN_ERROR = -1;
	private static final int GALLERY_OPEN_CANCEL = 0;
	private static final int GALLERY_OPEN_SUCCESS = 1;

	private static final int IMAGE_PNG = 0;

	public static int REQ_ID_GALLERY;
	public static int REQ_ID_CROP;

	native static void nativeEvent(int state, String data);

	public int width, height, quality, format;
	public boolean edit;
	public String path, title;
	private String cropImageName;

	/** The picked image, copied under path so that it can be read as a file. */
	private File pickedImageFile = null;

	public GalleryImpl() {
	}

	private void crop() {
		try {
			cropImageName = Utils.randomFileName(format == IMAGE_PNG ? ".png" : ".jpg");
			Point p = Utils.calcScaleSize(pickedImageFile.getAbsolutePath(), width, height);
			Uri dstUri = Utils.shareUri(Device.getActivity(), new File(path + cropImageName));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Utils.shareUri(Device.getActivity(), pickedImageFile), "image/*");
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
			onResult(GALLERY_OPEN_ERROR, "");
		}
	}

	private void onResultGallery(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			onResult(GALLERY_OPEN_CANCEL, "");
		} else if (data == null || data.getData() == null || !copyPicked(data.getData())) {
			onResult(GALLERY_OPEN_ERROR, "");
		} else if (edit) {
			crop();
		} else {
			String fileName = Utils.saveBitmap(pickedImageFile, width, height, path, format == IMAGE_PNG ? CompressFormat.PNG : CompressFormat.JPEG, quality);
			onResult(fileName != null ? GALLERY_OPEN_SUCCESS : GALLERY_OPEN_ERROR, fileName != null ? fileName : "");
		}
	}

	private boolean copyPicked(Uri uri) {
		pickedImageFile = new File(path, Utils.randomFileName(".tmp"));
		try (InputStream in = Device.getActivity().getContentResolver().openInputStream(uri);
				FileOutputStream out = new FileOutputStream(pickedImageFile)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void onResultCrop(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			onResult(GALLERY_OPEN_CANCEL, "");
		else if (data == null)
			onResult(GALLERY_OPEN_ERROR, "");
		else
			onResult(GALLERY_OPEN_SUCCESS, cropImageName);
	}

	/**
	 * Deletes the copied image first, so a later flow never reuses it.
	 */
	private void onResult(final int state, final String name) {
		if (pickedImageFile != null) {
			pickedImageFile.delete();
			pickedImageFile = null;
		}
		Device.getInstance().runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeEvent(state, name);
			}
		});
	}

	/**
	 * Returns false for request codes this class does not own, letting the caller pass them on.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_ID_GALLERY) {
			onResultGallery(resultCode, data);
		} else if (requestCode == REQ_ID_CROP) {
			onResultCrop(resultCode, data);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * title, when given, heads the chooser of gallery apps.
	 */
	public void open() {
		if (path.lastIndexOf(File.separator) != path.length() - 1) {
			path += File.separator;
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		if (title != null && title.length() > 0)
			intent = Intent.createChooser(intent, title);
		try {
			Device.getActivity().startActivityForResult(intent, REQ_ID_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
			onResult(GALLERY_OPEN_ERROR, "");
		}
	}
}
