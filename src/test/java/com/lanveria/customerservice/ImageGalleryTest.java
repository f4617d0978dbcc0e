package com.lanveria.customerservice;

import static com.lanveria.engine.NativeCallbacks.last;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.engine.made.Sys;
import com.lanveria.enginedlqp.maindevelop.Game;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The engine asks for an image for a Lua function; the image comes back to that function, shrunk. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a blank w by h ARGB bitmap to the file as a JPEG at quality 90.
	 */
	private static void photo(File file, int w, int h) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * With inJustDecodeBounds set, only the header is read, so the width is known without decoding
	 * the pixels.
	 */
	private static int width(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o.outWidth;
	}

	@Test
	public void pickedAndCapturedImagesGoBackToTheLuaFunction() throws Exception {
		// Clearing the log means last() sees only calls made by this test.
		Sys.calls.clear();
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery.app";
		gallery.activityInfo.name = "gallery.app.Pick";
		// Gives the package manager an activity that resolves the pick intent for images.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);

		String avatar = tmp.getRoot() + "/avatar.jpg";
		LuaCallManager.RequestGallery(42, avatar);
		// The Lua id is retained as the request starts and released only after callLuaIdWithArgs
		// has delivered the path.
		assertEquals("retainLuaId 42", last("retainLuaId"));
		File picked = tmp.newFile("picked.jpg");
		photo(picked, 3000, 1000);
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals("callLuaIdWithArgs 42 " + avatar, last("callLuaIdWithArgs"));
		assertEquals("releaseLuaId 42", last("releaseLuaId"));
		// The 3000-pixel-wide pick is shrunk to 1280 wide.
		assertEquals(1280, width(avatar));

		String shot = tmp.getRoot() + "/shot.jpg";
		LuaCallManager.RequestCapture(43, shot);
		Intent capture = shadowOf(game).getNextStartedActivityForResult().intent;
		// The camera is given a content URI as EXTRA_OUTPUT. The test then writes the photo
		// straight to the shot path, which is the file that URI leads to.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		photo(new File(shot), 640, 480);
		// The capture result has no data intent, so the image is read from the path given in the
		// request.
		shadowOf(game).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals("callLuaIdWithArgs 43 " + shot, last("callLuaIdWithArgs"));
		// At 640 pixels the capture is already under 1280, so its width is unchanged.
		assertEquals(640, width(shot));
	}
}
