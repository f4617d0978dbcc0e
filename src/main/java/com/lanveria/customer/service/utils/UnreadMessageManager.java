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
import java.util.List;
import java.util.Map;

/**
 * Remembers which replies of the complaint, report and advise histories the user has read: an
 * item is unread while it has a reply (with a number of follow-ups) other than the one last read.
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
        return repliesCount + ":" + reply;
    }

    /** Records the reply of item {@code id}, with its number of follow-ups, as read. */
    public void recordMessage(MessageType type, String id, String reply, int repliesCount) {
        prefs.edit().putString(key(type, id), state(reply, repliesCount)).apply();
    }

    /** True when item {@code id} has a reply that has not been read. */
    public boolean isMsgValid(MessageType type, String id, String reply, int repliesCount) {
        return !TextUtils.isEmpty(reply) && !state(reply, repliesCount).equals(prefs.getString(key(type, id), null));
    }

    public int getUnreadCount(MessageType type, List<Pair<Integer, String>> items) {
        int count = 0;
        for (Pair<Integer, String> item : items) {
            if (isMsgValid(type, String.valueOf(item.first), item.second, 0)) {
                count++;
            }
        }
        return count;
    }

    /** True while no item of this type has been read with this reply. */
    public boolean hasUnread(MessageType type, String reply) {
        if (TextUtils.isEmpty(reply)) {
            return false;
        }
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(type + "_") && String.valueOf(entry.getValue()).endsWith(":" + reply)) {
                return false;
            }
        }
        return true;
    }

    /** Item {@code id} has changed: its next reply counts as new. */
    public void updateMessage(MessageType type, String id) {
        prefs.edit().remove(key(type, id)).apply();
    }

    /** True when the advise that this reply belongs to has been rated. */
    public boolean isScored(Reply reply) {
        return Arrays.asList(ConnectionReadiness.getCommentedAdviseIds(context).split(","))
                .contains(String.valueOf(reply.getAdviseId()));
    }

    /** The first {@code count} replies of an advise, in the order the server sent them. */
    public List<Reply> parseReplies(int count, JSONArray replies, boolean fromClientOnly) {
        List<Reply> result = new ArrayList<>();
        for (int i = 0; i < count && i < replies.length(); i++) {
            JSONObject item = replies.optJSONObject(i);
            if (item == null || (fromClientOnly && item.optInt("from_client") != 1)) {
                continue;
            }
            result.add(new Reply.ReplyBuilder().setReplyId(item.optInt("reply_id"))
                    .setAdviseId(item.optInt("advise_id")).setFromClient(item.optInt("from_client"))
                    .setReply(item.optString("reply")).setReplyClock(item.optLong("reply_clock"))
                    .setResolved(item.optInt("is_resolved")).setRating(item.optInt("rating")).build());
        }
        return result;
    }
}
