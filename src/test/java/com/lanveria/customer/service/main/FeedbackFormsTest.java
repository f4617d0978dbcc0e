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
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.complain.LanveriaKefuComlainActivity;
import com.lanveria.customer.service.inform.LanveriaKefuInformActivity;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

		ExpandableListView history = history(inform, 1);
		assertTrue(history.getExpandableListAdapter().getGroup(0).toString().contains("he uses a cheat"));
		assertTrue(history.getExpandableListAdapter().getChild(0, 0).toString().contains("10086"));
	}

	private static ExpandableListView history(Activity screen, int records) throws InterruptedException {
		MainThread.await("the history tab", () -> {
			ExpandableListView list = screen.findViewById(R.id.lanveria_kefu_id_inform_listview);
			return list != null && list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == records;
		});
		return screen.findViewById(R.id.lanveria_kefu_id_inform_listview);
	}

	@Test
	public void aCommentIsSubmittedAndListedInItsHistoryTab() throws Exception {
		LanveriaKefuCommentsActivity comments = open(R.id.appkefu_menubar_menubtn_3, LanveriaKefuCommentsActivity.class);
		((LanveriaValiditedItemLayout) comments.findViewById(R.id.bvitem_control_id)).setEditText("kim@mail.example");
		((LanveriaValiditedItemLayout) comments.findViewById(R.id.bvitem_type_id)).setEditText(chat.getCommentType1());
		((EditText) comments.findViewById(R.id.lanveria_kefu_id_content_value)).setText("the shop should open earlier");
		comments.findViewById(R.id.lanveria_kefu_id_comment_submit).performClick();

		ExpandableListView history = history(comments, 1);
		assertTrue(history.getExpandableListAdapter().getChild(0, 0).toString().contains("the shop should open earlier"));
	}

	private static void set(Activity screen, int item, String text) {
		((LanveriaValiditedItemLayout) screen.findViewById(item)).setEditText(text);
	}

	private static void appeal(LanveriaKefuComlainActivity complain) {
		set(complain, R.id.bvitem_stolen_id, "10086");
		set(complain, R.id.bvitem_stolen_date, "2024-05-01 10:30");
		set(complain, R.id.bvitem_stolen_amount, "5000");
		complain.findViewById(R.id.btn_next).performClick();
		set(complain, R.id.bvitem_common_ip, "10.0.0.8");
		set(complain, R.id.bvitem_last_amount, "200");
		set(complain, R.id.bvitem_first_login_date, "2023-01-01 08:00");
		set(complain, R.id.bvitem_last_login_date, "2024-04-30 22:00");
		complain.findViewById(R.id.btn_next).performClick();
		complain.findViewById(R.id.btn_next).performClick();
	}

	@Test
	public void aComplaintIsSubmittedAndListedAndARefusedOneShowsTheFailure() throws Exception {
		LanveriaKefuComlainActivity complain = open(R.id.appkefu_menubar_menubtn_1, LanveriaKefuComlainActivity.class);
		appeal(complain);
		MainThread.await("the history tab", () -> {
			ExpandableListView list = complain.findViewById(R.id.exList_complain_history);
			return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1;
		});
		ExpandableListView list = complain.findViewById(R.id.exList_complain_history);
		assertTrue(list.getExpandableListAdapter().getGroup(0).toString().contains("10086"));

		complain.setCurrentPage(0);
		ShadowToast.reset();
		appeal(complain);
		String failed = complain.getString(R.string.lanveria_kefu_submit_complain_fail);
		MainThread.await("the failure message", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
	}
}
