package com.lanveria.customer.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lanveria.customer.service.MainThread;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.inform.LanveriaKefuInformActivity;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import csbackend.Backend;
import csbackend.ChatService;

/** The feedback forms, opened from a live chat, against the backend stand-in (stubs/csbackend). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormsTest {

	private VipChatActivity chat;

	@Before
	public void enterChat() throws Exception {
		Backend.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		LanveriaCustomerServiceManager.getInstance().setEnvParams(game,
				"{\"ssl\":false,\"abroad\":false,\"model\":\"debug\",\"gameId\":\"7\",\"siteId\":\"8\",\"stationId\":\"forms" + System.nanoTime() + "\"}");
		LanveriaCustomerServiceManager.getInstance().enterChat(game, "{\"role\":\"3\",\"nickname\":\"Kim\"}");
		chat = Robolectric.buildActivity(VipChatActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		MainThread.await("the chat", () -> ConversationManager.getInstance().getStatus() == ConversationManager.ConversationStatus.SESSION);
	}

	private <T extends Activity> T open(int menuButton, Class<T> screen) {
		chat.findViewById(menuButton).performClick();
		Intent intent = shadowOf(chat).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void aReportIsSubmittedAndListedInItsHistoryTab() throws Exception {
		LanveriaKefuInformActivity inform = open(R.id.appkefu_menubar_menubtn_2, LanveriaKefuInformActivity.class);
		((LanveriaValiditedItemLayout) inform.findViewById(R.id.lanveria_kefu_id_inform_id_value)).setEditText("10086");
		((LanveriaValiditedItemLayout) inform.findViewById(R.id.lanveria_kefu_id_inform_type_select_layout)).setEditText(chat.getInformType2());
		((EditText) inform.findViewById(R.id.lanveria_kefu_id_inform_content)).setText("he uses a cheat");
		inform.findViewById(R.id.lanveria_kefu_id_inform_submit).performClick();

		MainThread.await("the history tab", () -> {
			ExpandableListView history = inform.findViewById(R.id.lanveria_kefu_id_inform_listview);
			return history != null && history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() == 1;
		});
		ExpandableListView history = inform.findViewById(R.id.lanveria_kefu_id_inform_listview);
		assertTrue(history.getExpandableListAdapter().getGroup(0).toString().contains("he uses a cheat"));
		assertTrue(history.getExpandableListAdapter().getChild(0, 0).toString().contains("10086"));
	}
}
