/*
 * Checks that NotchUtils picks its notch strategy by API level: NotchAndroidP at P, NotchAndroidO
 * at O_MR1 and NotchDefault at N. Both SDK_INT and the cached instance are faked through
 * reflection and restored after each test.
 */
package com.lanveria.notch;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.lanveria.notch.type.NotchAndroidO;
import com.lanveria.notch.type.NotchAndroidP;
import com.lanveria.notch.type.NotchDefault;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {

	/**
	 * Saved when the test instance is built, so restore can put the real SDK_INT back for later
	 * tests.
	 */
	private final int sdk = Build.VERSION.SDK_INT;

	@After
	public void restore() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		// The singleton is cleared too, so a later test never gets an instance built for a faked
		// level.
		ReflectionHelpers.setStaticField(NotchUtils.class, "instance", null);
	}

	private Class<?> notchAt(int level) {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
		// Clearing the cached instance makes getInstance build a new one that reads the faked
		// level.
		ReflectionHelpers.setStaticField(NotchUtils.class, "instance", null);
		// Reads the private notch field by reflection and returns its runtime class.
		return ReflectionHelpers.getField(NotchUtils.getInstance(), "notch").getClass();
	}

	@Test
	public void choosesTheNotchTypeByApiLevel() {
		assertEquals(NotchAndroidP.class, notchAt(Build.VERSION_CODES.P));
		assertEquals(NotchAndroidO.class, notchAt(Build.VERSION_CODES.O_MR1));
		assertEquals(NotchDefault.class, notchAt(Build.VERSION_CODES.N));
	}
}
