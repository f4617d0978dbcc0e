/*
 * Robolectric tests that drive the VIP chat activity, inherited as chat from Screens, through its
 * input bar, emoji pager and back action. The helpers send text with the plus button and then poll
 * with MainThread.await, and they lay the message list out at a fixed size so its rows exist to be
 * searched. The two leaving tests differ in one thing, whether the user has sent a message. If so,
 * back opens the rating screen and the chat finishes only after that screen returns; if not, back
 * closes the chat directly.
 */
package com.lanveria.customer.service.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.Screens;
import com.lanveria.customer.service.MainThread;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.main.ConversationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import csbackend.ChatService;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest extends Screens {

    /**
     * Sets the input text and clicks the plus button to send it, then waits until the message
     * adapter holds at least one row.
     */
    private static void typeAndSend(VipChatActivity chat, String text) throws InterruptedException {
        EditText input = chat.findViewById(R.id.appkefu_inputbar_edittext);
        input.setText(text);
        chat.findViewById(R.id.appkefu_inputbar_plus).performClick();
        MainThread.await("the typed row", () -> chat.getMessageAdapter().getCount() > 0);
    }

    private static boolean showsRow(ListView list, String text) {
        // A ListView creates its child rows only during layout, so it is measured and laid out at
        // 1080x1920 before the scan. Only rows that fit in that area are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_chatcontent);
            // Rows whose layout has no tv_chatcontent view are skipped, and a partial match is
            // enough.
            if (content != null && content.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void leavingAReadySessionOffersTheRatingAndThenReleasesTheChat() throws Exception {
        MainThread.await("the agent's greeting", () -> showsRow(chat.getListView(), ChatService.GREETING));
        // The greeting alone does not make the session ready; readiness follows the user's own
        // message.
        assertFalse(ConversationManager.getInstance().isReady());
        typeAndSend(chat, "谢谢");
        MainThread.await("a ready session", () -> ConversationManager.getInstance().isReady());
        // With a ready session, back starts IMRateActivity carrying end_type 1 and leaves the chat
        // running.
        chat.back(null);
        Intent rate = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMRateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(1, rate.getIntExtra("end_type", 0));
        assertFalse(chat.isFinishing());
        // The chat finishes only after this result, request code 4097 with end_type 1, is
        // delivered back to it.
        shadowOf(chat).receiveResult(rate, 4097, new Intent().putExtra("end_type", 1));
        MainThread.await("the screen to close", chat::isFinishing);
    }

    @Test
    public void aFaceIsTypedAsItsKeyShownAsItsPictureAndThePagesDeleteKeyRemovesIt() throws Exception {
        chat.findViewById(R.id.appkefu_inputbar_emotionbtn).performClick();
        ViewPager pager = chat.findViewById(R.id.appkefu_emotion_viewpager);
        // 90 faces at 20 a page fill 4 pages and leave 10 for a fifth, so the count is 5; each
        // page also holds a delete key.
        assertEquals("90 faces, 20 and a delete key a page", 5, pager.getAdapter().getCount());
        // The pager creates its pages only when measured, and exact sizes make page 0 available as
        // child 0.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        GridView page = (GridView) pager.getChildAt(0);
        EditText input = chat.findViewById(R.id.appkefu_inputbar_edittext);
        // Position 1 on the first page inserts the key text appkefu_f002, and a single ImageSpan
        // over its 12 characters shows it as a picture.
        page.performItemClick(null, 1, 1);
        assertEquals("appkefu_f002", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, 12, ImageSpan.class).length);
        // Position 20 comes after the page's 20 faces and is the delete key. It removes the whole
        // key as one unit, which leaves the box empty.
        page.performItemClick(null, 20, 20);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void leavingBeforeTheUserSpokeReleasesTheChatWithoutRating() throws Exception {
        MainThread.await("the agent's greeting", () -> showsRow(chat.getListView(), ChatService.GREETING));
        // No message was sent, so back finishes the chat without starting any activity.
        chat.back(null);
        MainThread.await("the screen to close", chat::isFinishing);
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
    }
}
