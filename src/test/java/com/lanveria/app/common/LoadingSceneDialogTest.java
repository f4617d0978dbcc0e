/*
 * Checks with Robolectric that a LoadingSceneDialog shown over a plain activity puts a ProgressBar
 * as the first child of its content's first child, stretches its window to full width, and stays
 * showing after the back key.
 */
package com.lanveria.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingSceneDialogTest {

	@Test
	public void showsTheSceneFullScreenAndKeepsItOnBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingSceneDialog dialog = new LoadingSceneDialog(activity);
		dialog.show();

		ViewGroup scene = (ViewGroup) dialog.findViewById(android.R.id.content);
		assertTrue(((ViewGroup) scene.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
		// Back is sent straight to onKeyDown, so the dialog's own key handling is tested without
		// going through event dispatch.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
	}
}
