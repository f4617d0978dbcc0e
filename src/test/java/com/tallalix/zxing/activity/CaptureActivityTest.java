/*
 * Checks that CaptureActivity decodes a QR code from a camera preview frame and returns the text
 * as its result. The test grants the camera permission, builds the activity and fires the surface
 * callbacks by hand so the camera opens. It then renders a QR code with the app's own QRCodeUtil
 * and copies it into an NV21 frame. The frame goes through the camera shadow's preview callback,
 * and the main looper is polled until the activity finishes.
 */
package com.tallalix.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tallalix.zxing.R;
import com.tallalix.zxing.createQR.QRCodeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void decodesACameraFrameAndReturnsTheText() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity activity = controller.get();
		SurfaceView preview = activity.findViewById(R.id.capture_preview);
		// Robolectric's fake holder never creates a surface on its own, so each registered
		// callback is told here that the surface exists.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idle();

		// The camera's frame: a QR code made by the app's own creator, as NV21 luminance.
		String path = new File(tmp.getRoot(), "qr.jpg").getPath();
		assertTrue(QRCodeUtil.createQRImage("lanveria://invite?id=7", 240, 240, null, path));
		Bitmap qr = BitmapFactory.decodeFile(path);
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Parameters params = camera.getParameters();
		// This must match the frame built below, or the decoder would read the buffer with the
		// wrong width.
		params.setPreviewSize(320, 240);
		camera.setParameters(params);
		// NV21 holds 320*240 luminance bytes followed by half as many chroma bytes: 76800 + 38400
		// = 115200.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		// Filling with 0xff makes every pixel outside the code white.
		java.util.Arrays.fill(frame, (byte) 0xff);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// The low byte of each ARGB pixel stands as its luminance, and the offset of 40
				// centres the 240-wide code in the 320-wide frame.
				frame[y * 320 + 40 + x] = (byte) (qr.getPixel(x, y) & 0xff);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// This polls for up to 200 rounds of 10 ms, about two seconds, and idles the main looper
		// each round so posted work runs. It stops as soon as the activity is finishing.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("lanveria://invite?id=7", shadow.getResultIntent().getStringExtra(CaptureActivity.EXTRA_RESULT));
	}
}
