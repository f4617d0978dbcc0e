package com.lanveria.customer.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void emotionKeysBecomePicturesAndOtherTextStays() {
		Spannable text = ConversationUtils.toSpannable(context, "hi appkefu_f001 and appkefu_f090, not appkefu_f091");
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(15, text.getSpanEnd(spans[0]));
		assertEquals("hi appkefu_f001 and appkefu_f090, not appkefu_f091", text.toString());
		assertEquals("sent text is trimmed", "hello appkefu_f002", ConversationUtils.formatMessage(context, "  hello appkefu_f002\n"));
	}

	@Test
	public void emotionGridHasTwentyFacesAndADeleteKeyPerPage() {
		ConversationUtils.reset();
		ConversationUtils utils = ConversationUtils.getInstance(context);
		assertEquals(5, utils.getEmotionPages().size());
		int delete = context.getResources().getIdentifier("appkefu_del_btn_nor", "drawable", context.getPackageName());
		assertEquals(delete, utils.faceResIds[20]);
		assertEquals(delete, utils.faceResIds[utils.getDeleteIndex() - 1]);
		assertEquals("cell 21 is face 21", context.getResources().getIdentifier("appkefu_f021", "drawable", context.getPackageName()), utils.faceResIds[21]);
		assertEquals(context.getResources().getIdentifier("appkefu_f090", "drawable", context.getPackageName()), utils.faceResIds[utils.getDeleteIndex() - 2]);
		assertNotEquals(0, utils.faceResIds[0]);
	}
}
