/*
 * Robolectric test of how a refused repeat appeal is reported on the complaint screen. @Before
 * starts Backend and sets the environment on a plain host activity. It then enters chat, builds
 * VipChatActivity from the intent the host started, and waits until ConversationManager reports
 * SESSION. open clicks a chat menu button, checks the started intent's target class and builds
 * that activity. appeal fills every step and submits. The test submits the same lost id twice and
 * expects the failure toast, with the history still holding one record.
 */
package com.lanveria.customer.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.lanveria.customer.service.MainThread;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.complain.LanveriaKefuComlainActivity;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import csbackend.Backend;

/** The API's refusal reaching a feedback form, opened from a live chat, against the backend stand-in (stubs/csbackend). */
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
		// The chat is built from the intent the host started, so it receives the extras that
		// enterChat put there.
		chat = Robolectric.buildActivity(VipChatActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		MainThread.await("the chat", () -> ConversationManager.getInstance().getStatus() == ConversationManager.ConversationStatus.SESSION);
	}

	private <T extends Activity> T open(int menuButton, Class<T> screen) {
		chat.findViewById(menuButton).performClick();
		Intent intent = shadowOf(chat).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs the tasks the new activity posted to the main looper while it was being set up.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void set(Activity screen, int item, String text) {
		((LanveriaValiditedItemLayout) screen.findViewById(item)).setEditText(text);
	}

	/**
	 * Fills step one, clicks next, fills step two including both login dates, then clicks next
	 * twice to pass the agreement step and submit.
	 */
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
	public void aSecondAppealForAnIdUnderReviewIsRefusedWithTheFormsFailureMessage() throws Exception {
		LanveriaKefuComlainActivity complain = open(R.id.appkefu_menubar_menubtn_1, LanveriaKefuComlainActivity.class);
		appeal(complain);
		MainThread.await("the history tab", () -> {
			ExpandableListView list = complain.findViewById(R.id.exList_complain_history);
			return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1;
		});
		ExpandableListView list = complain.findViewById(R.id.exList_complain_history);
		assertTrue(list.getExpandableListAdapter().getGroup(0).toString().contains("10086"));

		// Going back to page 0 lets the same form be submitted again. Resetting the toast record
		// means only a toast raised by the second submit can match.
		complain.setCurrentPage(0);
		ShadowToast.reset();
		appeal(complain);
		String failed = complain.getString(R.string.lanveria_kefu_submit_complain_fail);
		MainThread.await("the failure message", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// The refused appeal adds no record to the history.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
	}
}
