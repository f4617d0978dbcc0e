/*
 * Calls the device bridge's static entry points as the native engine would, with an AppActivity
 * created and resumed in Robolectric before each test. Each test triggers a service, then plays
 * the system's part through shadows. It answers activity results, sends broadcasts and sensor
 * events, drives dialogs and touches, and idles the main looper wherever work is posted. What goes
 * back to the engine is read as recorded lines through last(prefix). Helpers build images, a
 * SQLite-backed contacts provider and view searches used across the tests.
 */
package com.lanveria.engine.device;

import static com.lanveria.engine.NativeCallbacks.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Sys;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

/** The device services called as the native engine calls them: static calls on a running activity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
	/**
	 * Photo folders and picked images for each test live here and are deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<AppActivity> game;
	private Activity activity;

	@Before
	public void start() {
		// Sys.calls is emptied before every test, so records left by earlier tests are gone.
		Sys.calls.clear();
		// setup() runs create, start and resume, so the device services find a running activity.
		game = Robolectric.buildActivity(AppActivity.class).setup();
		activity = game.get();
	}

	/** An image file's width and height, as "WxH". */
	private static String size(String path) {
		// inJustDecodeBounds makes decodeFile read only the header and fill outWidth and outHeight
		// without building a bitmap, so a 100 by 50 image yields 100x50.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o.outWidth + "x" + o.outHeight;
	}

	@Test
	public void toastAndVibrate() {
		// Only the toast's text is checked, not its duration or the third argument.
		Device.showToast("hello", 1, 0);
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		Device.Vibrate(300);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void opensUrlDialerAndSms() {
		Device.openUrl("example.org/a");
		assertEquals(Uri.parse("http://example.org/a"), shadowOf(activity).getNextStartedActivity().getData());
		Device.openDialer("123");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:123", dial.getDataString());
		Device.openSms("456", "hi");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("smsto:456", sms.getDataString());
		assertEquals("hi", sms.getStringExtra("sms_body"));
	}

	private File image(String name, int w, int h) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Writes a blank JPEG of w by h into the temporary folder and returns its file.
		photo(new FileOutputStream(f), w, h);
		return f;
	}

	private static void photo(OutputStream out, int w, int h) throws Exception {
		// try-with-resources closes the stream passed in, even when compress fails.
		try (OutputStream o = out) {
			// A new ARGB_8888 bitmap has no drawn content, and only its size matters to the tests.
			// It is compressed as JPEG at quality 90.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/** What the camera app does: writes its photo to the file the FileProvider Uri it was given names. */
	private void shoot(int w, int h) throws Exception {
		// peek leaves the camera intent pending so that result() can still take it. The output Uri
		// is the one the camera app would be given.
		Uri out = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		// The Uri path is /root followed by the absolute file path, so dropping /root gives the
		// file to write: /root/tmp/x/photos/a.jpg becomes /tmp/x/photos/a.jpg.
		photo(new FileOutputStream(out.getPath().substring("/root".length())), w, h);
	}

	private void resolves(String action) {
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "camera.app";
		info.activityInfo.name = "camera.app.Main";
		// Without an activity that resolves the action, openCamera reports failure, as the first
		// call in the camera test shows.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
	}

	private void result(int resultCode, Intent data) {
		// Takes the pending for-result intent and returns resultCode and data to the activity
		// against it, as the started app would.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
	}

	@Test
	public void cameraSavesScaledPhotoOrCrops() throws Exception {
		String dir = tmp.newFolder("photos").getPath();
		Device.openCamera(1, 100, 100, 1, 80, dir, false);
		// No camera app resolves yet, so the engine gets -2 at once.
		assertEquals("CameraImpl.nativeEvent -2 ", last("CameraImpl"));

		resolves(MediaStore.ACTION_IMAGE_CAPTURE);
		Device.openCamera(1, 100, 100, 1, 80, dir, false);
		shoot(400, 200);
		result(Activity.RESULT_OK, null);
		// The third space-separated field of the record is the saved file's name inside dir.
		String name = last("CameraImpl").split(" ")[2];
		// A 400 by 200 shot fitted within 100 by 100 keeps its 2:1 ratio. Both sides divide by 4,
		// giving 100x50.
		assertEquals("100x50", size(dir + "/" + name));
		// Only the scaled photo remains in dir.
		assertEquals(1, new File(dir).list().length);

		// With the crop flag set, the OK result starts a crop activity instead of saving right
		// away.
		Device.openCamera(1, 100, 100, 0, 80, dir, true);
		shoot(400, 200);
		result(Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(100, crop.getIntExtra("outputX", 0));
		result(Activity.RESULT_OK, new Intent());
		String cropped = last("CameraImpl").split(" ")[2];
		assertTrue(cropped.endsWith(".png"));
		// The crop writes to the shared Uri of the very file reported to the engine, a .png in
		// dir.
		assertEquals(Utils.shareUri(activity, new File(dir, cropped)), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		Device.openCamera(1, 100, 100, 1, 80, dir, false);
		// A cancelled capture reports 0 with an empty name.
		result(Activity.RESULT_CANCELED, null);
		assertEquals("CameraImpl.nativeEvent 0 ", last("CameraImpl"));
	}

	@Test
	public void galleryPicksScaledImageOrCrops() throws Exception {
		String dir = tmp.newFolder("pics").getPath();
		Uri picked = Uri.fromFile(image("pick.jpg", 300, 600));
		Device.openGallery(100, 100, 1, 80, dir, false, "Choose");
		// A non-empty title wraps the pick intent in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
		result(Activity.RESULT_OK, new Intent().setData(picked));
		String name = last("GalleryImpl").split(" ")[2];
		// A 300 by 600 picture fitted within 100 by 100 divides by 6, giving 50x100.
		assertEquals("50x100", size(dir + "/" + name));
		assertEquals(1, new File(dir).list().length);

		Device.openGallery(100, 100, 1, 80, dir, true, "");
		result(Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		result(Activity.RESULT_OK, new Intent());
		// After a picked image is cropped, the reported name ends in .jpg.
		assertTrue(last("GalleryImpl").matches("GalleryImpl.nativeEvent 1 \\w+\\.jpg"));

		Device.openGallery(100, 100, 1, 80, dir, false, "");
		result(Activity.RESULT_CANCELED, null);
		assertEquals("GalleryImpl.nativeEvent 0 ", last("GalleryImpl"));
	}

	/** The address book: an SQLite-backed provider of the two tables ContactsImpl queries. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Created by SQLiteDatabase.create(null), which keeps no file, so every provider instance
		 * starts empty.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table contacts (_id text, display_name text, contact_last_updated_timestamp integer)");
			// Column names follow the contacts contract, because ContactsImpl's projections,
			// selections and orders are passed straight to these tables.
			db.execSQL("create table phones (contact_id text, display_name text, data1 text, data2 integer, last_time_contacted integer)");
			return true;
		}

		private String table(Uri uri) {
			// Phone.CONTENT_URI ends in the segment phones. Any other Uri, including
			// Contacts.CONTENT_URI, goes to contacts.
			return "phones".equals(uri.getLastPathSegment()) ? "phones" : "contacts";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// No grouping or having is applied, and projection, selection and order pass through
			// unchanged.
			return db.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			db.insert(table(uri), null, values);
			// Returns the table Uri unchanged rather than one that names the new row.
			return uri;
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * phones holds pairs of number and type, such as "555-1", Phone.TYPE_MOBILE. Each pair becomes
	 * one phones row for this contact with last_time_contacted 5.
	 */
	private void person(String id, String name, long updated, Object... phones) {
		ContentValues c = new ContentValues();
		c.put("_id", id);
		c.put("display_name", name);
		c.put("contact_last_updated_timestamp", updated);
		activity.getContentResolver().insert(Contacts.CONTENT_URI, c);
		for (int i = 0; i < phones.length; i += 2) {
			ContentValues p = new ContentValues();
			p.put("contact_id", id);
			p.put("display_name", name);
			p.put("data1", (String) phones[i]);
			p.put("data2", (Integer) phones[i + 1]);
			p.put("last_time_contacted", 5);
			activity.getContentResolver().insert(Phone.CONTENT_URI, p);
		}
	}

	@Test
	public void readsAndSearchesContacts() {
		// Registers the provider under the contacts authority so that ContactsImpl's queries reach
		// these tables.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		person("1", "Bob", 111, "555-1", Phone.TYPE_MOBILE, "555-2", Phone.TYPE_HOME);
		person("2", "Alice", 222, "777", Phone.TYPE_WORK);
		assertEquals(2, ContactsImpl.getCount());

		// With these arguments Alice, updated at 222, comes before Bob, updated at 111.
		ArrayList<Contact> all = ContactsImpl.read(0, 10, 0);
		assertEquals(2, all.size());
		assertEquals("Alice", all.get(0).name);
		assertEquals("777", all.get(0).workNumber);
		// Bob's two phones land in the mobile and home fields of one Contact, chosen by their
		// data2 type, and his timestamp is contact_last_updated_timestamp.
		Contact bob = all.get(1);
		assertEquals("555-1", bob.mobileNumber);
		assertEquals("555-2", bob.homeNumber);
		assertEquals(111, bob.timestamp);
		// Passing -1 as the first argument changes the order, putting Bob first.
		assertEquals("Bob", ContactsImpl.read(-1, 10, 0).get(0).name);

		// Both of Bob's numbers contain 555, yet the result holds one merged contact rather than
		// one per phone. Alice's 777 does not match.
		ArrayList<Contact> found = ContactsImpl.search("555");
		assertEquals(1, found.size());
		assertEquals("555-2", found.get(0).homeNumber);
		assertEquals("555-1", found.get(0).mobileNumber);
	}

	@Test
	public void dialogReportsTheButtonPressed() throws Exception {
		DialogImpl.show(7, "Quit?", "Leave the table", "Yes", "No");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the table", shadowOf(dialog).getMessage().toString());
		// Back does not close it: the engine waits for a button.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button's result reaches the engine through the main looper, so it is idled first.
		// The record holds dialog id 7 and 1 for the negative button.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DialogImpl.nativeEvent 7 1", last("DialogImpl"));
	}

	@Test
	public void clipboardKeepsText() {
		ClipboardImpl.setString("room 42");
		assertEquals("room 42", ClipboardImpl.getString());
	}

	@Test
	public void networkTypeAndChangeEvent() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is made active, so both type and subtype report
		// NETWORK_TYPE_WIFI.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertEquals(NetworkInfoImpl.NETWORK_TYPE_WIFI, NetworkInfoImpl.getNetworkType());
		assertEquals(NetworkInfoImpl.NETWORK_TYPE_WIFI, NetworkInfoImpl.getNetworkSubType());

		// Events reach the engine only while this is enabled. It is turned off again at the end of
		// the test.
		NetworkInfoImpl.enableConnectivityNetworkEvent(true);
		// A broadcast carrying the Wi-Fi info reports true and 1, while one flagged
		// EXTRA_NO_CONNECTIVITY reports false and 3.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NetworkInfoImpl.nativeEvent true 1", last("NetworkInfoImpl"));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NetworkInfoImpl.nativeEvent false 3", last("NetworkInfoImpl"));
		NetworkInfoImpl.enableConnectivityNetworkEvent(false);
	}

	@Test
	public void permissionStatusAndRequest() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// With CAMERA granted, code 1 reads as status 1, and a request for it answers true at once
		// without asking.
		assertEquals(1, PermissionsImpl.getStatus(1));
		PermissionsImpl.request(1, 5);
		assertEquals("PermissionsImpl.nativeEvent 5 true", last("PermissionsImpl"));

		// Code 3 maps to READ_CONTACTS, which is not granted, so the status is 0 and the request
		// goes to the activity. The grant is then delivered by hand through
		// onRequestPermissionsResult.
		assertEquals(0, PermissionsImpl.getStatus(3));
		PermissionsImpl.request(3, 6);
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("PermissionsImpl.nativeEvent 6 true", last("PermissionsImpl"));
	}

	private void battery(int level) {
		// A sticky broadcast stays available to later readers. Level 45 on scale 100 reads as
		// 0.45.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryLevelAndPowerEvents() {
		battery(45);
		assertEquals(0.45f, PowerInfoImpl.getBatteryLevel(), 1e-6);
		PowerInfoImpl.enableBatteryChangedEvent(true);
		battery(45);
		// The latest event carries 50 / 100 = 0.5.
		battery(50);
		assertEquals("PowerInfoImpl.nativeBatteryChangedEvent 0.5", last("PowerInfoImpl.nativeBattery"));
		PowerInfoImpl.enablePowerConnectionEvent(true);
		activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		// Power connected reaches the engine as 0 and true.
		assertEquals("PowerInfoImpl.nativePowerEvent 0 true", last("PowerInfoImpl.nativePower"));
		PowerInfoImpl.enableBatteryChangedEvent(false);
		PowerInfoImpl.enablePowerConnectionEvent(false);
	}

	@Test
	public void rawAudioPlaysAndRecordsSupportedParameters() {
		RawAudioParam out = RawAudioPlayer.getSupportParam().get(0);
		assertTrue(out.minBufferSize > 0);
		RawAudioPlayer.AudioPlayerParam track = RawAudioPlayer.create();
		// At 44100 Hz, 2 channels and 16 bits, a buffer size of 4097 is refused and 4096 is
		// accepted.
		assertFalse(RawAudioPlayer.start(track, 44100, 2, 16, 4097));
		assertTrue(RawAudioPlayer.start(track, 44100, 2, 16, 4096));
		RawAudioPlayer.write(track, new short[256]);
		RawAudioPlayer.stop(track, true);
		// Stopping releases the track and clears mTrack.
		assertNull(track.mTrack);

		RawAudioParam in = RawAudioRecorder.getSupportParam().get(0);
		assertTrue(RawAudioRecorder.start(in.sampleRate, in.channels, 16, 2048));
		short[] pcm = RawAudioRecorder.readShort();
		// A 2048-byte buffer of 16-bit samples reads as 1024 shorts.
		assertEquals(1024, pcm.length);
		RawAudioRecorder.stop();
		// After stop there is nothing to read, so readBytes returns null.
		assertNull(RawAudioRecorder.readBytes());
	}

	private SensorEvent tilt(Sensor sensor, long nanos) {
		// Gravity acts along y only, and the engine records show it as 1.0 on y.
		return SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(nanos).setValues(new float[] {0f, 9.81f, 0f}).build();
	}

	private static void waitFor(String prefix) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart, which is about 5 seconds, until a record with prefix
		// exists. On timeout it returns quietly, so the assertion that follows fails instead.
		for (int i = 0; i < 500 && last(prefix) == null; i++)
			Thread.sleep(10);
	}

	@Test
	public void accelerometerCaptureAndShake() throws Exception {
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		// Both a registered accelerometer and the feature flag are set up before shake events are
		// enabled.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);

		Device.enableShakeEvent(true, 50);
		shadowOf(sm).sendSensorEventToListeners(tilt(acc, 1_000_000_000L));
		shadowOf(sm).sendSensorEventToListeners(tilt(acc, 1_020_000_000L));
		// Two events 20 000 000 ns apart give 20.0 in the last field, the gap in milliseconds. The
		// first three fields are the tilt, with y at 1.0.
		assertEquals("Device.nativeAccelerometerEvent 0.0 1.0 0.0 20.0", last("Device.nativeAccelerometerEvent"));
		Device.enableShakeEvent(false, 50);
		// Disabling removes every listener from the sensor manager.
		assertTrue(shadowOf(sm).getListeners().isEmpty());

		// The engine's thread blocks in catchAccelerometer until another thread releases it.
		Thread engine = new Thread(() -> SensorImpl.catchAccelerometer(50));
		engine.start();
		// Waits until catchAccelerometer has registered its listener, so the event sent next is
		// not lost.
		for (int i = 0; i < 500 && shadowOf(sm).getListeners().isEmpty(); i++)
			Thread.sleep(10);
		shadowOf(sm).sendSensorEventToListeners(tilt(acc, 5_000_000_000L));
		waitFor("SensorImpl");
		// Release comes only after the record exists, and join then confirms the thread ended
		// within 5 seconds.
		SensorImpl.releaseAccelerometer();
		engine.join(5000);
		assertFalse(engine.isAlive());
		// A single caught event reports 0.0 in its last field.
		assertEquals("SensorImpl.nativeAccelerometerEvent 0.0 1.0 0.0 0.0", last("SensorImpl"));
	}

	private static <T extends View> T find(View root, Class<T> type, String text) {
		// Searches depth-first and returns the first view of type whose text equals text, or any
		// view of type when text is null. The cast to TextView means a non-null text needs a
		// TextView type such as Button.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text)))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void webViewOverlayLoadsCallsJsAndCloses() {
		// The first argument, 3, is the id that every engine record from this page carries.
		WebViewImpl.WebViewParam page = WebViewImpl.create(3, 10, 20, 300, 200);
		WebViewImpl.enableLoadingDialog(page, "", 32, 32, "Loading", 0);
		WebViewImpl.loadUrl(page, "http://game.example/notice");
		ShadowWebView web = shadowOf(page.webview);
		assertEquals("http://game.example/notice", web.getLastLoadedUrl());
		assertTrue(page.webview.isShown());
		// The loading text stays in the overlay layout until the page finishes.
		assertNotNull(find(page.layout, TextView.class, "Loading"));

		web.getWebViewClient().onPageFinished(page.webview, "http://game.example/notice");
		// Page finished reports code 0 and removes the loading text.
		assertEquals("WebViewImpl.nativeEvent 3 0", last("WebViewImpl.nativeEvent"));
		assertNull(find(page.layout, TextView.class, "Loading"));
		// A call from the page's script is handed to nativeJsCall with the page id and the raw
		// string.
		page.jsObj.call("{\"buy\":7}");
		assertEquals("WebViewImpl.nativeJsCall 3 {\"buy\":7}", last("WebViewImpl.nativeJsCall"));
		WebViewImpl.callJs(page, "onPaid", "it's 7".getBytes());
		// callJs passes the bytes as a double-quoted string argument in a javascript: URL, so the
		// apostrophe stays as it is.
		assertEquals("javascript:onPaid(\"it's 7\")", web.getLastEvaluatedJavascript());
		page.jsObj.close();
		// A close from the page's script reports code 2.
		assertEquals("WebViewImpl.nativeEvent 3 2", last("WebViewImpl.nativeEvent"));

		View shown = page.layout;
		WebViewImpl.close(page);
		// close clears layout and detaches the overlay from its parent.
		assertNull(page.layout);
		assertNull(shown.getParent());
	}

	private static int keyboardListeners(View view) {
		// Reads ViewTreeObserver's private listener list by reflection. The field is null when no
		// global layout listener has ever been added.
		Object listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnGlobalLayoutListeners");
		return listeners == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(listeners, "size");
	}

	@Test
	public void webViewRefusesBadCertificatesAndFilePagesAndDropsOldListeners() {
		View decor = activity.getWindow().getDecorView();
		int before = keyboardListeners(decor);
		WebViewImpl.WebViewParam page = WebViewImpl.create(5, 0, 0, 300, 200);
		WebViewImpl.loadUrl(page, "https://game.example/a");
		WebViewImpl.loadUrl(page, "https://game.example/b");
		// Two loads add one global layout listener, not two, so listeners do not pile up with each
		// page load.
		assertEquals(before + 1, keyboardListeners(decor));
		// File pages cannot reach other file URLs or any other origin.
		assertFalse(page.webview.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(page.webview.getSettings().getAllowUniversalAccessFromFileURLs());

		ArrayList<String> answers = new ArrayList<>();
		// Records which way the page's SSL error was answered.
		SslErrorHandler handler = new SslErrorHandler() {
			public void proceed() { answers.add("proceed"); }
			public void cancel() { answers.add("cancel"); }
		};
		SslCertificate cert = new SslCertificate("game.example", "Nobody", new Date(), new Date());
		shadowOf(page.webview).getWebViewClient().onReceivedSslError(page.webview, handler,
				new SslError(SslError.SSL_UNTRUSTED, cert, "https://game.example/b"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog for an untrusted certificate shows no proceed button, and its negative button
		// cancels the load.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel]", answers.toString());

		WebViewImpl.close(page);
		// Closing removes the listener, returning the count to its starting value.
		assertEquals(before, keyboardListeners(decor));
	}

	@Test
	public void pullToRefreshReachesTheEngine() {
		WebViewImpl.WebViewParam page = WebViewImpl.create(4, 0, 0, 300, 400);
		WebViewImpl.enableRefresh(page, "Release", "Pull down", null, null, 20, 20, "");
		WebViewImpl.loadUrl(page, "http://game.example/news");
		SwipeRefreshLayout swipe = page.swipeLayout;
		// Measured and laid out at exactly 300 by 400 so that the swipe layout can track the drag.
		swipe.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		swipe.layout(0, 0, 300, 400);
		TextView title = find(swipe, TextView.class, "Pull down");
		assertNotNull(title);
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Dragging from y 10 to y 400 pulls far enough to swap the title from the pull text to the
		// release text.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		assertEquals("Release", title.getText().toString());
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Releasing after a full pull reports code 3 for page 4 once the looper runs.
		assertEquals("WebViewImpl.nativeEvent 4 3", last("WebViewImpl.nativeEvent"));
		WebViewImpl.close(page);
	}

	@Test
	public void onScreenLogShowsAndHides() {
		PopupLogger.show(true);
		// The tag and message appear as one line, net timeout, ending in a newline.
		PopupLogger.log(3, "net", "timeout");
		TextView log = find(activity.getWindow().getDecorView(), TextView.class, "net timeout\n");
		assertTrue(log.isShown());
		PopupLogger.show(false);
		// Hiding the log leaves a [o] button on screen.
		assertFalse(log.isShown());
		assertTrue(find(activity.getWindow().getDecorView(), Button.class, "[o]").isShown());
	}
}
