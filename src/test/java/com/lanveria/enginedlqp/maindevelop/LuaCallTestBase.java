package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the game, then calls Java by name as the engine does and reads what comes back to Lua. */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaCallTestBase {
	protected Game game;

	@Before
	public void startGame() throws Exception {
		// Dict is static and outlives a test, so values from the previous test are cleared first.
		Dict.clear();
		game = Robolectric.buildActivity(gameClass()).setup().get();
		settle();
		// Drops the Lua calls made during startup, so result() only matches calls the test makes.
		Sys.calls.clear();
	}

	protected Class<? extends Game> gameClass() {
		return Game.class;
	}

	/** The name and its parameter into Dict, then startLuaCall() on the Lua thread. */
	protected void call(String name, String param) throws Exception {
		// The method name and its parameter are written before startLuaCall runs, because it reads
		// them from Dict.
		Dict.setString("LuaCallEvent", "LuaCallEvent", name);
		// The parameter goes under table name, key name + "_parm". A null parameter writes
		// nothing.
		if (param != null) Dict.setString(name, name + "_parm", param);
		game.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				LuaCallManager.getInstance().startLuaCall();
			}
		});
		settle();
	}

	/** Hands the app's broadcasts to the receivers its manifest declares, as the system does. */
	protected void deliverBroadcasts() throws Exception {
		for (Intent sent : shadowOf(game.getApplication()).getBroadcastIntents()) {
			// Each receiver class needs a public no-argument constructor for newInstance.
			for (ResolveInfo r : game.getPackageManager().queryBroadcastReceivers(sent, 0)) {
				((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(game, sent);
			}
		}
		// Cleared so that a second delivery does not hand the same broadcasts over again.
		shadowOf(game.getApplication()).clearBroadcastIntents();
	}

	/** Lets the Lua thread and then the main thread run what is queued on them. */
	protected void settle() throws Exception {
		settle(game);
	}

	static void settle(Game game) throws InterruptedException {
		// Lua work may post to the main thread, and that work may post back to Lua. Two rounds
		// cover one such exchange each way. The latch counts down only after what was queued ahead
		// of it on the Lua thread has run.
		for (int round = 0; round < 2; round++) {
			final CountDownLatch done = new CountDownLatch(1);
			game.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					done.countDown();
				}
			});
			// Fails the test when the Lua thread stays busy for 10 s.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The result Lua got for the event, waiting up to 10 s for a worker thread's answer; null when none came. */
	protected JSONObject result(String event) throws Exception {
		// 100 polls of 100 ms each, about 10 s, plus the time the settles take.
		for (int i = 0; i < 100; i++) {
			settle();
			String r = Dict.getString(event, event + "_result");
			// Both the stored result and a recorded callLua for the event are needed. A repeated
			// call for the same event must clear Sys.calls first, or the earlier call's record
			// ends the wait at once with the old result.
			if (r != null && Sys.calls.toString().contains("callLua event_call " + event + "=")) return new JSONObject(r);
			Thread.sleep(100);
		}
		return null;
	}
}
