/*
 * Runs the customer-service chat through the library's real activities and MQTT handling against
 * the csbackend classes, which each test can steer. Each test starts the backend and gives the
 * manager a fresh station id through setEnvParams. It then enters the chat as the host game does
 * and builds the VipChatActivity from the intent the game activity fired. Helpers lay the message
 * list out and search the adapter's messages, and most checks poll through MainThread.await
 * because replies arrive asynchronously. The tests cover login, sending, queueing, offline
 * batches, uploads and downloads, ending with a rating, history paging, the manager callback and a
 * broker outage.
 */
package com.lanveria.customer.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.lanveria.customer.service.MainThread;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.IMRateActivity;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.domain.BoyimProto;
import com.lanveria.customer.service.domain.DaoMaster;
import com.lanveria.customer.service.domain.MessageDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import csbackend.Backend;
import csbackend.Broker;
import csbackend.ChatService;
import csbackend.HttpApi;

/** The chat through the library's own classes against the backend stand-in (stubs/csbackend). */
@RunWith(RobolectricTestRunner.class)
public class ChatEndToEndTest {

	/**
	 * Counts setUp calls across tests. Together with System.nanoTime it makes every station id
	 * new, so server-side state kept per client is not carried from one test into the next.
	 */
	private static int stations;
	private Activity game;
	private String station;

	@Before
	public void setUp() throws Exception {
		// Runs before every test. The broker-outage test also calls it in its finally block, so
		// the backend is up again afterwards.
		Backend.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		station = "e2e" + (++stations) + "-" + System.nanoTime();
		LanveriaCustomerServiceManager.getInstance().setEnvParams(game,
				"{\"ssl\":false,\"abroad\":false,\"model\":\"debug\",\"gameId\":\"7\",\"siteId\":\"8\",\"stationId\":\"" + station + "\"}");
	}

	/**
	 * Joins the gameId, siteId and station given to setEnvParams with slashes, for example
	 * 7/8/e2e1-<nanos>. ChatService addresses a client by this string.
	 */
	private String clientId() {
		return "7/8/" + station;
	}

	/** Enters the chat as the game does, and lays the list out as the screen would. */
	private VipChatActivity enter() {
		LanveriaCustomerServiceManager.getInstance().enterChat(game, "{\"role\":\"3\",\"nickname\":\"Kim\"}");
		// enterChat does not open the screen by itself here. It starts an intent on the game
		// activity, which the shadow records and the test then builds into the real chat screen.
		Intent started = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(VipChatActivity.class, started).setup().get();
	}

	private static void layout(VipChatActivity chat) {
		ListView list = chat.getListView();
		// measure(0, 0) passes UNSPECIFIED specs, and layout gives a 1080 by 1920 box, so the list
		// creates its child views as it would on screen. The queue test reads those children.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
	}

	private static MqttMessage row(VipChatActivity chat, String text) {
		layout(chat);
		// Scans the adapter's messages, not the visible children, and returns the first whose text
		// body contains text. Messages without a text body, such as pictures, are skipped, and
		// null means no match yet.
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
		// Status SESSION means the login put the client straight into a session with an agent,
		// after which the welcome hint naming the agent is expected.
		assertEquals(ConversationManager.ConversationStatus.SESSION, ConversationManager.getInstance().getStatus());
		awaitRow(chat, chat.getString(R.string.lanveria_kefu_hint_tips_str, ChatService.NICKNAME));
	}

	@Test
	public void aTypedMessageIsSentMarkedSentAndTheReplyIsShownAndStored() throws Exception {
		VipChatActivity chat = enter();
		awaitRow(chat, ChatService.GREETING);
		((EditText) chat.findViewById(R.id.appkefu_inputbar_edittext)).setText("where is my gift");
		// With text in the input bar, clicking this button sends it.
		chat.findViewById(R.id.appkefu_inputbar_plus).performClick();

		awaitRow(chat, "You said: where is my gift");
		MqttMessage sent = row(chat, "where is my gift");
		// The message object in the adapter is updated in place, so polling its status sees the
		// send acknowledgement arrive.
		MainThread.await("the sent mark", () -> sent.getStatus() == MqttMessage.Status.SUCCESS);
		// Opens the library's own database file through the generated DAO, so the check is on what
		// was stored rather than on what the list shows.
		MessageDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(chat, "lanveria_kefu.db", null).getWritableDatabase()).newSession().getMessageDao();
		MainThread.await("the stored reply", () -> dao.queryBuilder().where(MessageDao.Properties.From.eq("78" + station)).list().stream()
				.anyMatch(m -> "You said: where is my gift".equals(m.getTextMessageBody())));
	}

	@Test
	public void aQueuedLoginShowsThePlaceInLineUntilTheAgentTakesTheChat() throws Exception {
		// The backend is told before login to report three people ahead, so the login answer is a
		// queue position rather than a session.
		ChatService.queue(3);
		VipChatActivity chat = enter();
		awaitRow(chat, ChatService.GREETING);
		layout(chat);
		boolean shown = false;
		// Reads the laid-out child rows, because the queue notice is checked through each row's
		// tvTitle text view.
		for (int i = 0; i < chat.getListView().getChildCount(); i++) {
			TextView title = chat.getListView().getChildAt(i).findViewById(R.id.tvTitle);
			shown |= title != null && "正在排队，您前面还有3人。".equals(title.getText().toString());
		}
		assertTrue(shown);
	}

	@Test
	public void messagesHeldWhileAwayArriveAsABatchAfterLogin() throws Exception {
		// Both messages are sent while no client is logged in. They must come back as the offline
		// batch on login, followed by the hint shown after offline messages.
		ChatService.say(clientId(), 1, "your order has shipped");
		ChatService.say(clientId(), 1, "it arrives tomorrow");
		VipChatActivity chat = enter();
		awaitRow(chat, ChatService.GREETING);
		assertTrue(row(chat, "your order has shipped") != null);
		assertTrue(row(chat, "it arrives tomorrow") != null);
		assertTrue(row(chat, chat.getString(R.string.lanveria_kefu_hint_tips_after_offmsg)) != null);
	}

	@Test
	public void aLoginAfterTheConnectionIsLostBringsItsOwnOfflineBatch() throws Exception {
		VipChatActivity chat = enter();
		awaitRow(chat, ChatService.GREETING);
		// A second handler on the same screen is fed MQTT callbacks directly, standing for a
		// connection drop and a fresh login without going through the broker.
		MqttCallbackHandler handler = new MqttCallbackHandler(chat);
		String topic = clientId() + "/msg/";
		// The login response claims one offline message for session s1, and the chatoff message
		// that follows carries it. The loop does this twice, so a second login after a drop must
		// also deliver its own batch.
		BoyimProto.LoginResponse login = BoyimProto.LoginResponse.newBuilder().setCode(1).setOffmsgNum(1)
				.setServiceGid("7").setServiceSiteId(ChatService.SITE).setServiceStationId(ChatService.STATION).setSessionId("s1").build();
		for (String held : new String[] {"held before", "held during the drop"}) {
			handler.connectionLost(null);
			handler.messageArrived(topic + "loginresp", new MqttMessage(login.toByteArray()));
			// Each held message takes its sequence id from the clock.
			handler.messageArrived(topic + "chatoff", new MqttMessage(BoyimProto.ChatMessage.newBuilder().setSessionId("s1")
					.setSeqId(System.currentTimeMillis()).setType("1").setMsg(held).build().toByteArray()));
			assertTrue(held, row(chat, held) != null);
		}
	}

	private static MqttMessage typed(VipChatActivity chat, String text) throws InterruptedException {
		((EditText) chat.findViewById(R.id.appkefu_inputbar_edittext)).setText(text);
		chat.findViewById(R.id.appkefu_inputbar_plus).performClick();
		// Expects the row to be present right after the click, then waits for its status to become
		// SUCCESS before returning it.
		MqttMessage sent = row(chat, text);
		MainThread.await("the sent mark", () -> sent.getStatus() == MqttMessage.Status.SUCCESS);
		return sent;
	}

	/**
	 * Walks all messages and overwrites found on every match, so the result is the newest message
	 * of that type and direction, or null if there is none.
	 */
	private static MqttMessage last(VipChatActivity chat, MqttMessage.Type type, MqttMessage.Direct direct) {
		layout(chat);
		MqttMessage found = null;
		for (MqttMessage m : chat.getMessageAdapter().getMessages()) {
			if (m.getType() == type && m.getDirect() == direct) {
				found = m;
			}
		}
		return found;
	}

	@Test
	public void aPictureAndAVoiceAreUploadedThenSentWithTheirServerPath() throws Exception {
		VipChatActivity chat = enter();
		awaitRow(chat, ChatService.GREETING);
		File picture = new File(chat.getCacheDir(), "shot.png");
		Files.write(picture.toPath(), Files.readAllBytes(new File("src/main/res/drawable/appkefu_f001.png").toPath()));
		// The file is posted through the API client, and the chat message sent afterwards carries
		// the server path.
		chat.getApiClient().uploadFile(picture, MqttMessage.Type.IMAGE);
		awaitRow(chat, "Thanks for the picture.");
		MqttMessage image = last(chat, MqttMessage.Type.IMAGE, MqttMessage.Direct.SEND);
		assertEquals(MqttMessage.Status.SUCCESS, image.getStatus());
		// The sent payload is a protobuf ChatMessage whose msg field holds JSON. Its remoteUrl
		// must point into the backend's upload area.
		String remote = new JSONObject(com.lanveria.customer.service.domain.BoyimProto.ChatMessage.parseFrom(image.getPayload()).getMsg()).getString("remoteUrl");
		assertTrue(remote, remote.startsWith("http://cs-test.service.example:1323/upload/"));

		File voice = new File(chat.getCacheDir(), "note.amr");
		// The voice file holds only the AMR header line. The test checks just that it is uploaded
		// and then sent.
		Files.write(voice.toPath(), "#!AMR\n".getBytes("UTF-8"));
		chat.getApiClient().uploadFile(voice, MqttMessage.Type.VOICE);
		awaitRow(chat, "Thanks for the voice message.");
		assertEquals(MqttMessage.Status.SUCCESS, last(chat, MqttMessage.Type.VOICE, MqttMessage.Direct.SEND).getStatus());
	}

	@Test
	public void anIncomingPictureIsDownloadedAndShown() throws Exception {
		VipChatActivity chat = enter();
		awaitRow(chat, ChatService.GREETING);
		File picture = new File(chat.getCacheDir(), "mine.png");
		Files.write(picture.toPath(), Files.readAllBytes(new File("src/main/res/drawable/appkefu_f045.png").toPath()));
		chat.getApiClient().uploadFile(picture, MqttMessage.Type.IMAGE);
		awaitRow(chat, "Thanks for the picture.");
		String remote = last(chat, MqttMessage.Type.IMAGE, MqttMessage.Direct.SEND).getUploadUrl();

		assertTrue(remote, remote.startsWith("http://cs-test.service.example:1323/upload/"));
		// The agent sends back, with type 2, the URL the client itself uploaded, so the same
		// backend serves the download.
		ChatService.say(clientId(), 2, remote);
		MainThread.await("the agent's picture", () -> last(chat, MqttMessage.Type.IMAGE, MqttMessage.Direct.RECEIVE) != null);
		// The shown image is a local file named after the URL's last path segment, so
		// .../upload/abc.png becomes abc.png inside a LanveriaKefuImage folder. It must not be
		// empty.
		File shown = new File(last(chat, MqttMessage.Type.IMAGE, MqttMessage.Direct.RECEIVE).getSourceUri().getPath());
		assertEquals(remote.substring(remote.lastIndexOf('/') + 1), shown.getName());
		assertEquals("LanveriaKefuImage", shown.getParentFile().getName());
		assertTrue(shown.length() > 0);
	}

	@Test
	public void theAgentEndingTheSessionLeadsToTheRatingScreenWhoseHeartsArePosted() throws Exception {
		VipChatActivity chat = enter();
		awaitRow(chat, ChatService.GREETING);
		typed(chat, "thanks, bye");
		// ChatService.end closes the session from the agent's side. The closing tip must appear,
		// and the chat must start the rating screen for a result.
		ChatService.end(clientId());
		awaitRow(chat, chat.getString(R.string.lanveria_kefu_hint_end_tips_str, ChatService.NICKNAME));
		Intent rate = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(IMRateActivity.class.getName(), rate.getComponent().getClassName());

		IMRateActivity screen = Robolectric.buildActivity(IMRateActivity.class, rate).setup().get();
		((android.view.ViewGroup) screen.findViewById(R.id.lanveria_kefu_rate_attitude_heart)).findViewById(R.id.lanveria_kefu_rate_heart3).performClick();
		screen.findViewById(R.id.lanveria_kefu_rate_submit).performClick();
		// Ratings are looked up by client_id, which holds the bare station id rather than
		// clientId().
		MainThread.await("the rating", () -> HttpApi.ratings().stream().anyMatch(r -> r.optString("client_id").equals(station)));
		JSONObject rating = HttpApi.ratings().stream().filter(r -> r.optString("client_id").equals(station)).findFirst().get();
		assertEquals(5, rating.getInt("respond_rating"));
		assertEquals(3, rating.getInt("attitude_rating"));
		assertEquals("7/0/1001", rating.getString("service_fid"));
	}

	@Test
	public void pullingDownLoadsOlderHistoryFromTheServer() throws Exception {
		VipChatActivity first = enter();
		awaitRow(first, ChatService.GREETING);
		typed(first, "my first question");
		awaitRow(first, "You said: my first question");
		// Finishing the first screen and building a new game activity with the same station makes
		// the second entry a new visit by the same client, whose earlier messages live on the
		// server.
		first.finish();

		game = Robolectric.buildActivity(Activity.class).setup().get();
		LanveriaCustomerServiceManager.getInstance().setEnvParams(game,
				"{\"ssl\":false,\"abroad\":false,\"model\":\"debug\",\"gameId\":\"7\",\"siteId\":\"8\",\"stationId\":\"" + station + "\"}");
		VipChatActivity again = enter();
		awaitRow(again, ChatService.GREETING);
		// The first page must finish loading before the count is taken, or a late page would break
		// the before + 1 check.
		MainThread.await("the first page", () -> !again.getMessageAdapter().isLoading());
		// a later agent message adds itself and no older history
		int before = again.getMessageAdapter().getCount();
		ChatService.say(clientId(), 1, "still there?");
		awaitRow(again, "still there?");
		MainThread.await("the list to settle", () -> !again.getMessageAdapter().isLoading());
		int shown = again.getMessageAdapter().getCount();
		assertEquals(before + 1, shown);
		// the user pulls the list down from its top
		layout(again);
		again.getListView().setSelection(0);
		layout(again);
		// Drags 3 × 48 dp down from the top of the list. At density 1 that is 144 px, from y 10 to
		// y 154.
		float pull = 3 * 48 * again.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		again.getListView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		again.getListView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + pull, 0));
		again.getListView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + pull, 0));
		// Older rows come only from the pull, so the count must rise past the settled value in
		// shown.
		MainThread.await("older rows", () -> again.getMessageAdapter().getCount() > shown);
		awaitRow(again, "my first question");
	}

	@Test
	public void theOfflineCountAndTheModuleSettingsReachTheCallback() throws Exception {
		ChatService.say(clientId(), 1, "one");
		ChatService.say(clientId(), 1, "two");
		final List<Object> results = new ArrayList<>();
		LanveriaCustomerServiceCallBack callback = new LanveriaCustomerServiceCallBack() {
			@Override
			public void onError(int code, String msg) {
				results.add("error " + msg);
			}

			@Override
			public void onGetUnreadMsgNum(int num) {
				results.add(num);
			}

			@Override
			public void onGetDynamicInfo(String modules) {
				results.add(modules);
			}
		};
		LanveriaCustomerServiceManager.getInstance().setLanveriaCustomerServiceCallBack(callback);
		// Two messages were held for this client, so onGetUnreadMsgNum must report 2.
		LanveriaCustomerServiceManager.getInstance().getOfflineMsgNum();
		MainThread.await("the offline count", () -> results.contains(2));
		LanveriaCustomerServiceManager.getInstance().getDynamicInfo(null);
		// The first String in results is parsed as the modules JSON, and its appeal value must be
		// 1.
		MainThread.await("the settings", () -> results.stream().anyMatch(String.class::isInstance));
		assertEquals(1, new JSONObject((String) results.stream().filter(String.class::isInstance).findFirst().get()).getInt("appeal"));
		assertEquals("appeal, report, advise and chat", "23",
				com.lanveria.customer.service.utils.ConnectionReadiness.getTabsRecord(game));
		// Clearing the callback keeps the manager singleton from calling into this test's list
		// after the test ends.
		LanveriaCustomerServiceManager.getInstance().setLanveriaCustomerServiceCallBack(null);
	}

	@Test
	public void withTheBrokerDownTheChatShowsTheNetworkTip() throws Exception {
		// With the broker stopped, the chat cannot connect and must show its network tip. The
		// finally block restarts the backend for the tests that follow.
		Broker.stop();
		try {
			VipChatActivity chat = enter();
			awaitRow(chat, chat.getString(R.string.lanveria_kefu_network_exception_tip));
		} finally {
			Backend.start();
		}
	}
}
