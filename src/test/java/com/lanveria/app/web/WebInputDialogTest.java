package com.lanveria.app.web;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebInputDialogTest {

	@Test
	public void confirmedTextGoesToTheCallback() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] result = new String[1];
		new WebInputDialog(activity, text -> result[0] = text).showDialog("old name");

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText edit = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
		assertEquals("old name", edit.getText().toString());
		edit.setText("new name");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("new name", result[0]);
	}
}
