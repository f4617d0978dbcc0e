package com.lanveria.customer.service.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.lanveria.customer.service.feedback.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which answered complaints, reports and comments the user has not opened yet. For each record
 * the state last seen is kept: the number of replies when it has some, else the reply text. A
 * record with a reply whose state differs from the one seen is unread.
 */
public class UnreadMessageManager {

	public enum MessageType {
		COMMENT, COMPLAIN, INFORM
	}

	private final Context context;
	private final SharedPreferences prefs;

	public UnreadMessageManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("lanveria_kefu_unread", Context.MODE_PRIVATE);
	}

	private static String key(MessageType type, String id) {
		return type + "_" + id;
	}

	private static String state(String reply, int repliesCount) {
		return repliesCount > 0 ? "#" + repliesCount : (reply == null ? "" : reply);
	}

	/** The user opened the record: its present state is seen. */
	public void markAsRead(MessageType type, String id, String reply, int repliesCount) {
		prefs.edit().putString(key(type, id), state(reply, repliesCount))
				.putBoolean("reply_" + type + "_" + reply, true).apply();
	}

	/** The user added a reply of their own to the record, which doesn't make it unread. */
	public void updateMessage(MessageType type, String id) {
		String seen = prefs.getString(key(type, id), "");
		int count = seen.startsWith("#") ? Integer.parseInt(seen.substring(1)) : 0;
		prefs.edit().putString(key(type, id), state(null, count + 1)).apply();
	}

	public boolean isUnread(MessageType type, String id, String reply, int repliesCount) {
		if (TextUtils.isEmpty(reply) && repliesCount == 0) {
			return false;
		}
		return !state(reply, repliesCount).equals(prefs.getString(key(type, id), null));
	}

	/** Whether a reply text was never seen in an opened record of this type. */
	public boolean hasUnread(MessageType type, String reply) {
		return !TextUtils.isEmpty(reply) && !prefs.getBoolean("reply_" + type + "_" + reply, false);
	}

	/** Unread records among (id, reply) pairs of records without replies. */
	public int getUnreadCount(MessageType type, List<Pair<Integer, String>> records) {
		int count = 0;
		for (Pair<Integer, String> record : records) {
			if (isUnread(type, String.valueOf(record.first), record.second, 0)) {
				count++;
			}
		}
		return count;
	}

	/** Unread records, each given as its map of (id, reply) and its number of replies by id. */
	public int countUnread(MessageType type, List<Map<Pair<Integer, String>, Boolean>> records, Map<Integer, Integer> repliesCounts) {
		int count = 0;
		for (Map<Pair<Integer, String>, Boolean> record : records) {
			for (Pair<Integer, String> entry : record.keySet()) {
				Integer replies = repliesCounts.get(entry.first);
				if (isUnread(type, String.valueOf(entry.first), entry.second, replies == null ? 0 : replies)) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	/** The replies of an advice, oldest first; with serviceOnly, those of the service side alone. */
	public List<Reply> parseReplies(int count, JSONArray replies, boolean serviceOnly) {
		List<Reply> list = new ArrayList<Reply>();
		for (int i = 0; i < count && i < replies.length(); i++) {
			JSONObject json = replies.optJSONObject(i);
			if (json == null || (serviceOnly && json.optInt("from_client") == 1)) {
				continue;
			}
			list.add(new Reply.ReplyBuilder().setReplyId(json.optInt("reply_id")).setAdviseId(json.optInt("advise_id"))
					.setFromClient(json.optInt("from_client")).setReply(json.optString("reply"))
					.setReplyClock(json.optLong("reply_clock")).setResolved(json.optInt("is_resolved"))
					.setRating(json.optInt("rating")).build());
		}
		return list;
	}

	/** (advice id, reply) of each reply, mapped to whether the user wrote it. */
	public Map<Pair<Integer, String>, Boolean> buildRepliesMap(int count, List<Reply> replies) {
		Map<Pair<Integer, String>, Boolean> map = new HashMap<Pair<Integer, String>, Boolean>();
		for (int i = 0; i < count && i < replies.size(); i++) {
			Reply reply = replies.get(i);
			map.put(new Pair<Integer, String>(reply.getAdviseId(), reply.getReply()), reply.getFromClient() == 1);
		}
		return map;
	}

	/** Whether the user already rated the advice this reply belongs to. */
	public boolean isScored(Reply reply) {
		return Arrays.asList(ConnectionReadiness.getCommentedAdviseIds(context).split(","))
				.contains(String.valueOf(reply.getAdviseId()));
	}
}
