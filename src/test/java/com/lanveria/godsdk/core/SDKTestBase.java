/*
 * Gives each test a fresh Robolectric activity and an initialised SDK whose three listeners all
 * record into one Recorder. The listeners are set before initSDK so that its own callbacks are
 * recorded. idle then runs the main looper, so callbacks posted there have arrived before a test
 * begins. Iap is reset to answer cancelled on every run, because that setting is static and would
 * otherwise carry over from one test to the next.
 */
package com.lanveria.godsdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.huawei.hms.iap.Iap;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Brings the SDK up from the app's configuration with recording listeners, as GodSDKHelper.init does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SDKTestBase {
	protected Activity activity;
	protected final Recorder rec = new Recorder();
	protected boolean initResult;

	@Before
	public void initSDK() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Iap.setAnswerPaid(false);
		GodSDK.getInstance().setSDKListener(rec.as(SDKListener.class));
		GodSDKIAP.getInstance().setIAPListener(rec.as(IAPListener.class));
		GodSDKAccount.getInstance().setAccountListener(rec.as(AccountListener.class));
		// The iterator yields 20001 through 20100, 100 values in all: i starts at 20000, next
		// pre-increments it, and hasNext stops once i reaches 20100.
		initResult = GodSDK.getInstance().initSDK(activity, new GodSDK.IGodSDKIterator<Integer>() {
			private int i = 20000;

			public boolean hasNext() {
				return i < 20100;
			}

			public Integer next() {
				return ++i;
			}
		});
		idle();
	}

	protected static void idle() {
		// Runs everything queued on the main looper; tests call this after any SDK call whose
		// callback is posted there.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
