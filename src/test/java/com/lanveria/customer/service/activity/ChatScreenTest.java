package com.lanveria.customer.service.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.customer.service.Screens;
import com.lanveria.customer.service.MainThread;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.main.ConversationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import csbackend.ChatService;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private VipChatActivity chat;

    @After
    public void leaveTheChat() throws InterruptedException {
        Screens.leave(chat);
    }

    private static void typeAndSend(VipChatActivity chat, String text) throws InterruptedException {
        EditText input = chat.findViewById(R.id.appkefu_inputbar_edittext);
        input.setText(text);
        chat.findViewById(R.id.appkefu_inputbar_plus).performClick();
        MainThread.await("the typed row", () -> chat.getMessageAdapter().getCount() > 0);
    }

    private static boolean showsRow(ListView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_chatcontent);
            if (content != null && content.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void vipChatShowsTheTypedTextAndTheAgentsAnswer() throws Exception {
        chat = Screens.enterChat("3");
        MainThread.await("the agent's greeting", () -> showsRow(chat.getListView(), ChatService.GREETING));
        typeAndSend(chat, "你好");
        assertTrue(showsRow(chat.getListView(), "你好"));
        assertEquals("", ((EditText) chat.findViewById(R.id.appkefu_inputbar_edittext)).getText().toString());
        MainThread.await("the agent's answer", () -> showsRow(chat.getListView(), "You said: 你好"));
    }

    @Test
    public void leavingAReadySessionOffersTheRatingAndThenReleasesTheChat() throws Exception {
        chat = Screens.enterChat("3");
        MainThread.await("the agent's greeting", () -> showsRow(chat.getListView(), ChatService.GREETING));
        assertFalse(ConversationManager.getInstance().isReady());
        typeAndSend(chat, "谢谢");
        MainThread.await("a ready session", () -> ConversationManager.getInstance().isReady());
        chat.back(null);
        Intent rate = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMRateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(1, rate.getIntExtra("end_type", 0));
        assertFalse(chat.isFinishing());
        shadowOf(chat).receiveResult(rate, 4097, new Intent().putExtra("end_type", 1));
        MainThread.await("the screen to close", chat::isFinishing);
    }

    @Test
    public void leavingBeforeTheUserSpokeReleasesTheChatWithoutRating() throws Exception {
        chat = Screens.enterChat("3");
        MainThread.await("the agent's greeting", () -> showsRow(chat.getListView(), ChatService.GREETING));
        chat.back(null);
        MainThread.await("the screen to close", chat::isFinishing);
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void normalChatOpensForAnyOtherRole() throws Exception {
        chat = Screens.enterChat("2");
        assertTrue(chat instanceof NormalChatActivity);
        typeAndSend(chat, "在吗");
        assertTrue(showsRow(chat.getListView(), "在吗"));
    }
}
