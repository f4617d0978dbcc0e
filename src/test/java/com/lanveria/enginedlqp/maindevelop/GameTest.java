/*
 * Robolectric tests of the Game activity's start-up, install tracking, background timer and
 * message boxes. Each test clears Dict and Sys.calls first. start builds Game and waits with
 * LuaCallTestBase.settle before returning the controller. The tests then read what Game wrote into
 * Dict tables, SharedPreferences and Sys.calls, post to its handlers, and drive pause and resume
 * through the controller.
 */
package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.lanveria.app.AppStartDialog;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.util.AppUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Before
	public void freshEngine() {
		Dict.clear();
		Sys.calls.clear();
	}

	private static ActivityController<Game> start() throws InterruptedException {
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		LuaCallTestBase.settle(controller.get());
		return controller;
	}

	/**
	 * Returns the first shown AppStartDialog, or null if none has been shown.
	 */
	private static AppStartDialog splash() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AppStartDialog) return (AppStartDialog) d;
		}
		return null;
	}

	@Test
	public void startingPublishesTheEnvironmentInitsTheSdkAndShowsTheSplashUntilLuaClosesIt() throws Exception {
		Game game = start().get();
		assertSame(game, Game.getInstance());
		assertEquals("1.0", Dict.getString("android_app_info", "version_name"));
		assertEquals(1, Dict.getInt("android_app_info", "version_code", 0));
		assertEquals(game.getPackageName(), Dict.getString("android_app_info", "packages"));
		assertEquals("[\"huawei_hms_cn\"]", Dict.getString("lanveria_godsdk", "login_tags"));
		assertEquals("[\"892\"]", Dict.getString("lanveria_godsdk", "pmodes"));
		assertEquals("huawei_hms_cn", Dict.getString("lanveria_godsdk", "default_login_tag"));
		assertTrue(AppUtil.getInstance().getTempData().contains("onSuccess"));
		assertTrue(Sys.calls.contains("start"));
		assertTrue(splash().isShowing());

		// Posting message 3, idling the main looper and settling Lua is what closes the splash and
		// marks Lua as initialised, which sends splashScreenFinish to Lua.
		Game.getGameHandler().sendEmptyMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
		LuaCallTestBase.settle(game);
		assertFalse(splash().isShowing());
		assertTrue(AppUtil.getInstance().isLUaHasInit());
		assertTrue(Sys.calls.contains("callLua event_call splashScreenFinish={CallResult=0, splashScreenFinish_result=}"));
	}

	@Test
	public void replaceInstallComesFromTheStoredApkSizeAndVersion() throws Exception {
		Game game = start().get();
		long size = new File(game.getPackageResourcePath()).length();
		// Stores the installed APK's current size together with version code 9.
		game.getSharedPreferences("apkChanged", 0).edit().putLong("apkSize", size).putInt("apkVersionCode", 9).commit();
		game.getSharedPreferences("apkInstallInfo", 0).edit().clear().commit();
		// With the size unchanged, replaceInstall is 0 and no install time is written, even though
		// the stored version 9 differs from the app's version 1.
		game.OnSetEnv();
		assertEquals(0, Dict.getInt("android_app_info", "replaceInstall", -1));
		assertFalse(game.getSharedPreferences("apkInstallInfo", 0).contains("apkInstallTime"));

		// A stored size one byte off gives replaceInstall 3. It also updates the stored version
		// code to the current 1 and records an install time.
		game.getSharedPreferences("apkChanged", 0).edit().putLong("apkSize", size + 1).commit();
		game.OnSetEnv();
		assertEquals(3, Dict.getInt("android_app_info", "replaceInstall", -1));
		assertEquals(1, game.getSharedPreferences("apkChanged", 0).getInt("apkVersionCode", 0));
		assertTrue(game.getSharedPreferences("apkInstallInfo", 0).contains("apkInstallTime"));
	}

	@Test
	public void theBackgroundTimerRunsOnlyWhilePaused() throws Exception {
		ActivityController<Game> controller = start();
		// Pausing posts HANDLER_BACKGROUND_REMAIN, and resuming removes it.
		controller.pause();
		assertTrue(GameActivity.getHandler().hasMessages(GameActivity.HANDLER_BACKGROUND_REMAIN));
		controller.resume();
		assertFalse(GameActivity.getHandler().hasMessages(GameActivity.HANDLER_BACKGROUND_REMAIN));
	}

	@Test
	public void onlyFatalMessagesAreShown() throws Exception {
		start();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// An "ERROR" message shows nothing, so the latest alert is still the same object as
		// before.
		GameActivity.showMessageBox("ERROR", "not shown");
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// A "FATAL" message shows an alert whose message is the given text.
		GameActivity.showMessageBox("FATAL", "engine stopped");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals("engine stopped", shadowOf(shown).getMessage().toString());
	}
}
