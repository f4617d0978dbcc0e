/*
 * Robolectric tests of the launcher's consent and permission flow, which depends on the
 * checked_switch boolean in the PrivacyConfig preferences. With nothing stored, a PrivacyDialog
 * opens with two tabs that load the agreement and privacy URLs into its WebView. The first confirm
 * switches it to the permission page. The second stores consent, dismisses the dialog and requests
 * permissions with code 1307, and Game starts once the result arrives. Cancel stores false and
 * exits. With consent and permissions already in place the launcher starts Game at once; with
 * ALWAYS_FINISH_ACTIVITIES set it shows a warning first.
 */
package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanveria.app.PrivacyDialog;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private static SharedPreferences privacy() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PrivacyConfig", Context.MODE_PRIVATE);
	}

	private static String url(PrivacyDialog dialog) {
		// Reads the last URL loaded into the dialog's webView.
		return shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Pops every started intent and returns true if any of them targets Game. This uses up the
	 * queue, so a later call sees only starts made after it.
	 */
	private static boolean startedGame(LauncherActivity launcher) {
		for (Intent i; (i = shadowOf(launcher).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && Game.class.getName().equals(i.getComponent().getClassName())) return true;
		}
		return false;
	}

	@Test
	public void firstRunShowsTheConsentDialogItsTwoTabsAndThePermissionPage() {
		Robolectric.buildActivity(LauncherActivity.class).setup();
		PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.lanveria_agreement), url(dialog));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tabLeftSelect).getVisibility());

		dialog.findViewById(R.id.privacy_tab_privacy).performClick();
		assertEquals(string(R.string.lanveria_privacy), url(dialog));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tabRightSelect).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tabLeftSelect).getVisibility());

		dialog.findViewById(R.id.confirmBtn).performClick();
		assertEquals(string(R.string.lanveria_permission_title),
				((TextView) dialog.findViewById(R.id.textView)).getText().toString());
		assertEquals(string(R.string.lanveria_permission_url), url(dialog));
		// On the permission page the cancel button is hidden and only confirm remains.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.privacy_cancel).getVisibility());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void cancelStoresTheRefusalAndExits() {
		Robolectric.buildActivity(LauncherActivity.class).setup();
		PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
		// A SecurityManager whose checkExit throws turns System.exit inside the click into a
		// SecurityException, so the test JVM does not stop. Its checkPermission allows everything
		// else.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.findViewById(R.id.privacy_cancel).performClick();
			// Reached only if the click returns without trying to exit.
			fail("the launcher did not exit");
		} catch (SecurityException expected) {
		} finally {
			// Restoring the previous manager in finally keeps later tests off the throwing one.
			System.setSecurityManager(previous);
		}
		assertTrue(privacy().contains("checked_switch"));
		assertFalse(privacy().getBoolean("checked_switch", true));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmStoresConsentAsksForPermissionsAndStartsTheGame() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirmBtn).performClick();
		// The first confirm opens the permission page, and the second accepts.
		dialog.findViewById(R.id.confirmBtn).performClick();

		assertTrue(privacy().getBoolean("checked_switch", false));
		assertFalse(dialog.isShowing());
		ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
		assertEquals(1307, request.requestCode);
		assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		// The game does not start until the permission result comes back.
		assertFalse(startedGame(launcher));

		// A new int array is filled with zeros, which equals PERMISSION_GRANTED, so every
		// requested permission is reported as granted.
		launcher.onRequestPermissionsResult(1307, request.requestedPermissions,
				new int[request.requestedPermissions.length]);
		assertTrue(startedGame(launcher));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void withConsentStoredTheLauncherGoesStraightOn() {
		privacy().edit().putBoolean("checked_switch", true).commit();
		Application app = RuntimeEnvironment.getApplication();
		// Granting these three up front together with stored consent means the launcher shows no
		// dialog and goes on to start Game.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(startedGame(launcher));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void warnsWhenActivitiesAreNotKept() {
		privacy().edit().putBoolean("checked_switch", true).commit();
		// ALWAYS_FINISH_ACTIVITIES set to 1 makes the launcher show the warning dialog before it
		// requests any permission.
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().contains("不保留活动"));
		assertNull(shadowOf(launcher).getLastRequestedPermission());

		// The negative button lets the launcher continue to the 1307 request. No result is
		// delivered, so the permission stays denied.
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1307, shadowOf(launcher).getLastRequestedPermission().requestCode);
		assertEquals(PackageManager.PERMISSION_DENIED,
				launcher.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
	}
}
