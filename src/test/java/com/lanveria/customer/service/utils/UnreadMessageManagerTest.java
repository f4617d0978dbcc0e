package com.lanveria.customer.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.lanveria.customer.service.feedback.Reply;
import com.lanveria.customer.service.utils.UnreadMessageManager.MessageType;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnreadMessageManagerTest {

	private final UnreadMessageManager manager = new UnreadMessageManager(RuntimeEnvironment.getApplication());

	@Test
	public void aReplyIsUnreadUntilOpenedAndAgainWhenItChanges() {
		assertFalse("no reply yet", manager.isUnread(MessageType.COMPLAIN, "7", "", 0));
		assertTrue(manager.isUnread(MessageType.COMPLAIN, "7", "approved", 0));
		manager.markAsRead(MessageType.COMPLAIN, "7", "approved", 0);
		assertFalse(manager.isUnread(MessageType.COMPLAIN, "7", "approved", 0));
		assertTrue("other types are kept apart", manager.isUnread(MessageType.INFORM, "7", "approved", 0));
		assertTrue("a new reply text", manager.isUnread(MessageType.COMPLAIN, "7", "rejected", 0));
		assertEquals(1, manager.getUnreadCount(MessageType.COMPLAIN,
				Arrays.asList(new Pair<>(7, "approved"), new Pair<>(8, "done"), new Pair<>(9, ""))));
	}

	@Test
	public void commentThreadsCountTheirRepliesAndTheUsersOwnReplyKeepsThemRead() throws Exception {
		JSONArray json = new JSONArray("[{\"reply_id\":1,\"advise_id\":5,\"from_client\":0,\"reply\":\"we look into it\"},"
				+ "{\"reply_id\":2,\"advise_id\":5,\"from_client\":1,\"reply\":\"thanks\"}]");
		List<Reply> replies = manager.parseReplies(2, json, false);
		assertEquals(1, manager.parseReplies(2, json, true).size());
		Map<Pair<Integer, String>, Boolean> thread = manager.buildRepliesMap(2, replies);
		Map<Integer, Integer> counts = new HashMap<>();
		counts.put(5, 2);
		assertEquals(1, manager.countUnread(MessageType.COMMENT, Arrays.asList(thread), counts));

		manager.markAsRead(MessageType.COMMENT, "5", "we look into it", 2);
		assertEquals(0, manager.countUnread(MessageType.COMMENT, Arrays.asList(thread), counts));
		assertFalse(manager.hasUnread(MessageType.COMMENT, "we look into it"));
		assertTrue("a third reply", manager.isUnread(MessageType.COMMENT, "5", "we look into it", 3));

		manager.updateMessage(MessageType.COMMENT, "5");
		assertFalse("the user's follow-up", manager.isUnread(MessageType.COMMENT, "5", "we look into it", 3));
	}

	@Test
	public void aReplyIsScoredOnceItsAdviceIsRated() {
		Reply reply = new Reply.ReplyBuilder().setAdviseId(12).build();
		ConnectionReadiness.setCommentedAdviseIds(RuntimeEnvironment.getApplication(), "3,120");
		assertFalse(manager.isScored(reply));
		ConnectionReadiness.setCommentedAdviseIds(RuntimeEnvironment.getApplication(), "3,120,12");
		assertTrue(manager.isScored(reply));
	}
}
