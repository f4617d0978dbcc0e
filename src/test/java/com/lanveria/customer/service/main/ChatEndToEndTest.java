package com.lanveria.customer.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanveria.customer.service.MainThread;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.domain.DaoMaster;
import com.lanveria.customer.service.domain.MessageDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import csbackend.Backend;
import csbackend.ChatService;

/** The chat through the library's own classes against the backend stand-in (stubs/csbackend). */
@RunWith(RobolectricTestRunner.class)
public class ChatEndToEndTest {

	private static int stations;
	private Activity game;
	private String station;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		station = "e2e" + (++stations) + "-" + System.nanoTime();
		LanveriaCustomerServiceManager.getInstance().setEnvParams(game,
				"{\"ssl\":false,\"abroad\":false,\"model\":\"debug\",\"gameId\":\"7\",\"siteId\":\"8\",\"stationId\":\"" + station + "\"}");
	}

	private String clientId() {
		return "7/8/" + station;
	}

	/** Enters the chat as the game does, and lays the list out as the screen would. */
	private VipChatActivity enter() {
		LanveriaCustomerServiceManager.getInstance().enterChat(game, "{\"role\":\"3\",\"nickname\":\"Kim\"}");
		Intent started = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(VipChatActivity.class, started).setup().get();
	}

	private static void layout(VipChatActivity chat) {
		ListView list = chat.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
	}

	private static MqttMessage row(VipChatActivity chat, String text) {
		layout(chat);
		for (MqttMessage m : chat.getMessageAdapter().getMessages()) {
			if (m.getTextMessageBody() != null && m.getTextMessageBody().contains(text)) {
				return m;
			}
		}
		return null;
	}

	private static void awaitRow(VipChatActivity chat, String text) throws InterruptedException {
		MainThread.await("a row with " + text, () -> row(chat, text) != null);
	}

	@Test
	public void enteringTheChatLogsInAndShowsTheAgentsGreeting() throws Exception {
		VipChatActivity chat = enter();
		awaitRow(chat, ChatService.GREETING);
		assertEquals(ConversationManager.ConversationStatus.SESSION, ConversationManager.getInstance().getStatus());
		awaitRow(chat, chat.getString(R.string.lanveria_kefu_hint_tips_str, ChatService.NICKNAME));
	}

	@Test
	public void aTypedMessageIsSentMarkedSentAndTheReplyIsShownAndStored() throws Exception {
		VipChatActivity chat = enter();
		awaitRow(chat, ChatService.GREETING);
		((EditText) chat.findViewById(R.id.appkefu_inputbar_edittext)).setText("where is my gift");
		chat.findViewById(R.id.appkefu_inputbar_plus).performClick();

		awaitRow(chat, "You said: where is my gift");
		MqttMessage sent = row(chat, "where is my gift");
		MainThread.await("the sent mark", () -> sent.getStatus() == MqttMessage.Status.SUCCESS);
		MessageDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(chat, "lanveria_kefu.db", null).getWritableDatabase()).newSession().getMessageDao();
		MainThread.await("the stored reply", () -> dao.queryBuilder().where(MessageDao.Properties.From.eq("78" + station)).list().stream()
				.anyMatch(m -> "You said: where is my gift".equals(m.getTextMessageBody())));
	}

	@Test
	public void messagesHeldWhileAwayArriveAsABatchAfterLogin() throws Exception {
		ChatService.say(clientId(), 1, "your order has shipped");
		ChatService.say(clientId(), 1, "it arrives tomorrow");
		VipChatActivity chat = enter();
		awaitRow(chat, ChatService.GREETING);
		assertTrue(row(chat, "your order has shipped") != null);
		assertTrue(row(chat, "it arrives tomorrow") != null);
		assertTrue(row(chat, chat.getString(R.string.lanveria_kefu_hint_tips_after_offmsg)) != null);
	}
}
