package com.lanveria.customer.service.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.customer.service.LocalApi;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.main.ConversationManager;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private LocalApi api;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        LanveriaCustomerServiceManager.getInstance().setEnvParams(game,
                "{\"ssl\":false,\"abroad\":false,\"model\":\"debug\",\"gameId\":\"7\",\"siteId\":\"8\",\"stationId\":\"9\"}");
    }

    @After
    public void tearDown() {
        api.close();
    }

    /** Enters the chat as the game does and returns the screen that it starts. */
    public static VipChatActivity enter(Activity game, String role) {
        LanveriaCustomerServiceManager.getInstance().enterChat(game, "{\"role\":\"" + role + "\",\"nickname\":\"玩家\"}");
        Intent started = shadowOf(game).getNextStartedActivity();
        Class<? extends VipChatActivity> screen = "3".equals(role) ? VipChatActivity.class : NormalChatActivity.class;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<? extends VipChatActivity> controller = Robolectric.buildActivity(screen, started).setup();
        return controller.get();
    }

    /** Opens a screen from the chat's menu bar as the user does. */
    public static <T extends Activity> T openFromMenu(VipChatActivity chat, int buttonId, Class<T> screen) {
        chat.findViewById(buttonId).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void typeAndSend(VipChatActivity chat, String text) {
        EditText input = chat.findViewById(R.id.appkefu_inputbar_edittext);
        input.setText(text);
        chat.findViewById(R.id.appkefu_inputbar_plus).performClick();
        LocalApi.await(() -> chat.getMessageAdapter().getCount() > 0);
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
    public void vipChatShowsTheTypedTextAsARow() {
        VipChatActivity chat = enter(game, "3");
        typeAndSend(chat, "你好");
        assertTrue(showsRow(chat.getListView(), "你好"));
        assertEquals("", ((EditText) chat.findViewById(R.id.appkefu_inputbar_edittext)).getText().toString());
    }

    @Test
    public void leavingAReadySessionOffersTheRatingAndThenReleasesTheChat() {
        VipChatActivity chat = enter(game, "3");
        ConversationManager session = ConversationManager.getInstance();
        session.getClientConfig().setServiceSid("0");
        session.markReady(true);
        session.markReady(false);
        chat.back(null);
        Intent rate = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMRateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(1, rate.getIntExtra("end_type", 0));
        assertFalse(chat.isFinishing());
        shadowOf(chat).receiveResult(rate, 4097, new Intent().putExtra("end_type", 1));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void leavingASessionThatNeverStartedReleasesTheChatAtOnce() {
        VipChatActivity chat = enter(game, "3");
        chat.back(null);
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void normalChatOpensForAnyOtherRole() {
        VipChatActivity chat = enter(game, "2");
        assertTrue(chat instanceof NormalChatActivity);
        typeAndSend(chat, "在吗");
        assertTrue(showsRow(chat.getListView(), "在吗"));
    }
}
