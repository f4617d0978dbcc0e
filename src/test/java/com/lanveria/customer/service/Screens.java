package com.lanveria.customer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.customer.service.activity.IMRateActivity;
import com.lanveria.customer.service.activity.NormalChatActivity;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.main.ConversationManager;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import csbackend.Backend;

/**
 * The screens as the game reaches them, against the backend stand-in (stubs/csbackend): game 7,
 * site 8 and a station of the test's own, so the stand-in's records of one test don't show in
 * another's histories.
 */
public abstract class Screens {

    /**
     * GAME goes into both the env params and the history query, so the two always name the same
     * game.
     */
    public static final String GAME = "7";
    /**
     * Set anew on every enterChat, and history() reads the latest value, so it names the station
     * of the chat entered last.
     */
    public static String station;
    /** The chat each test of a screen starts in (role "3"); it is left after the test. */
    protected VipChatActivity chat;

    @Before
    public void enterTheChat() throws Exception {
        // Every test of a subclass starts from a chat that has already reached SESSION.
        chat = enterChat("3");
    }

    @After
    public void leaveTheChat() throws InterruptedException {
        leave(chat);
    }

    /** Enters the chat with {@code role} as the game does and returns the screen that it starts. */
    public static VipChatActivity enterChat(String role) throws Exception {
        // Up to 601 tries, 200 ms apart: about 600 × 200 ms = 120 s of waiting before the
        // BindException is rethrown.
        for (int tries = 0; ; tries++) {
            try {
                Backend.start();
                break;
            } catch (BindException busy) {
                // another run on this machine holds the stand-in's ports for a while
                if (tries == 600) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
        // nanoTime keeps the station unique across the tests of one JVM and across runs against
        // the same backend.
        station = "s" + System.nanoTime();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LanveriaCustomerServiceManager manager = LanveriaCustomerServiceManager.getInstance();
        manager.setEnvParams(game, "{\"ssl\":false,\"abroad\":false,\"model\":\"debug\",\"gameId\":\"" + GAME
                + "\",\"siteId\":\"8\",\"stationId\":\"" + station + "\"}");
        manager.enterChat(game, "{\"role\":\"" + role + "\",\"nickname\":\"玩家\"}");
        Intent started = shadowOf(game).getNextStartedActivity();
        // Only role "3" opens VipChatActivity; any other role must open NormalChatActivity, which
        // the wildcard type shows is a VipChatActivity.
        Class<? extends VipChatActivity> screen = "3".equals(role) ? VipChatActivity.class : NormalChatActivity.class;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the screen receives exactly what enterChat put into
        // it.
        VipChatActivity chat = Robolectric.buildActivity(screen, started).setup().get();
        // the agent has taken the session (chatreadyresp) before the user does anything
        MainThread.await("the agent taking the session", () -> ConversationManager.getInstance().getStatus() == ConversationManager.ConversationStatus.SESSION);
        return chat;
    }

    /**
     * Leaves the chat as the user does (declining the rating when it is offered), so that its
     * connection is closed before the next test's chat starts.
     */
    public static void leave(VipChatActivity chat) throws InterruptedException {
        // A chat the test has already finished is left alone, so @After can always call this.
        if (chat == null || chat.isFinishing()) {
            return;
        }
        chat.back(null);
        // Only a back press in a session the user spoke in starts IMRateActivity (see
        // ChatScreenTest); otherwise the chat closes on its own.
        Intent rate = shadowOf(chat).peekNextStartedActivity();
        if (rate != null && IMRateActivity.class.getName().equals(rate.getComponent().getClassName())) {
            // Answers the rating with 4098 and an empty intent; ChatScreenTest's submitting path
            // uses 4097 with end_type instead.
            shadowOf(chat).receiveResult(rate, 4098, new Intent());
        }
        MainThread.await("the chat to close", chat::isFinishing);
    }

    /** Opens a screen from the chat's menu bar as the user does. */
    public static <T extends Activity> T openFromMenu(VipChatActivity chat, int buttonId, Class<T> screen) {
        chat.findViewById(buttonId).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** This station's records of one of the stand-in's histories ("appeal", "report", "advise"). */
    public static JSONObject history(String form) throws Exception {
        // client_id takes the bare station here, not the "game/site/station" form used for the
        // chat connection.
        URL url = new URL("http://cs-test.service.example:1323/" + form + "/history?gid=" + GAME + "&client_id=" + station);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
