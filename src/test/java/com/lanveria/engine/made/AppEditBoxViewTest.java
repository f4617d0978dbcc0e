/*
 * Robolectric test of AppEditBoxView driven through its static open, update and close calls. After
 * opening with "ab", the test finds the EditText by walking the decor view. It checks that each
 * edit is reported through recorded native callbacks, that an update keeps the typed text while
 * taking returnType from Dict, and that closing removes the box.
 */
package com.lanveria.engine.made;

import static com.lanveria.engine.NativeCallbacks.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The text box as the engine drives it: open over the game, type, update, done, close. */
@RunWith(RobolectricTestRunner.class)
public class AppEditBoxViewTest {

	/**
	 * Searches the tree depth first and returns the first EditText found, or null if there is
	 * none.
	 */
	private static EditText find(View root) {
		if (root instanceof EditText)
			return (EditText) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				EditText found = find(((ViewGroup) root).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void typesKeepsTextOnUpdateAndReportsDone() {
		Sys.calls.clear();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		AppEditBoxView.openIMEEdit("ab".getBytes(), 10, "".getBytes(), 24, 0, 0, 0, 10, 300, 400, 60);
		// The box appears in the view tree only after the main looper runs its queued tasks.
		shadowOf(Looper.getMainLooper()).idle();
		EditText box = find(screen);
		assertEquals("ab", box.getText().toString());

		box.getText().append("c");
		// Appending one character is reported as a backward delete of 0 followed by an insert of
		// "c".
		assertEquals("AppEditBoxView.onDeleteBackward 0", last("AppEditBoxView.onDelete"));
		assertEquals("AppEditBoxView.onInsertText c", last("AppEditBoxView.onInsert"));
		// Removing the character at index 2 is reported as a backward delete of 1.
		box.getText().delete(2, 3);
		assertEquals("AppEditBoxView.onDeleteBackward 1", last("AppEditBoxView.onDelete"));

		box.getText().append("x");
		// returnType 1 in inputEditExTable becomes IME_ACTION_DONE on the next update. The update
		// keeps the typed "abx" instead of going back to "ab".
		Dict.setInt("inputEditExTable", "returnType", 1);
		AppEditBoxView.updateIMEEdit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("abx", box.getText().toString());
		assertEquals(EditorInfo.IME_ACTION_DONE, box.getImeOptions() & EditorInfo.IME_MASK_ACTION);

		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("AppEditBoxView.onImeClosed abx 1", last("AppEditBoxView.onImeClosed"));
		AppEditBoxView.closeIMEEdit();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(screen));
		// Resets returnType to 0 so the value does not carry over into later tests through Dict.
		Dict.setInt("inputEditExTable", "returnType", 0);
	}
}
