/*
 * One reply, linked by adviseId to the item it answers, built via ReplyBuilder and exposing only
 * getters afterwards. AdviseDetail holds a list of these. fromClient, isResolved and rating are
 * plain ints with no range checks here, and toString writes all seven fields as JSON.
 */
package com.lanveria.customer.service.feedback;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply {
	private int replyId;
	private int adviseId;
	private int fromClient;
	private String reply;
	private long replyClock;
	private int isResolved;
	private int rating;
	
	private Reply(ReplyBuilder builder) {
		// The fields are not final, but no setter exists, so the values fixed here stay for the
		// object's life.
		this.replyId = builder.replyId;
		this.adviseId = builder.adviseId;
		this.fromClient = builder.fromClient;
		this.reply = builder.reply;
		this.replyClock = builder.replyClock;
		this.isResolved = builder.isResolved;
		this.rating = builder.rating;
	}
	
	public int getReplyId() {
		return replyId;
	}
	public int getAdviseId() {
		return adviseId;
	}
	public int getFromClient() {
		return fromClient;
	}

	public String getReply() {
		return reply;
	}
	public long getReplyClock() {
		return replyClock;
	}
	public int getIsResolved() {
		return isResolved;
	}
	public int getRating() {
		return rating;
	}

	@Override
	public String toString() {
		JSONObject jobj = null;
		try {
			// A null reply text is left out of the JSON, while every int and long key is always
			// present.
			jobj = new JSONObject();
			jobj.put("reply_id", this.getReplyId());
			jobj.put("advise_id", this.getAdviseId());
			jobj.put("from_client", this.getFromClient());

			jobj.put("reply", this.getReply());
			jobj.put("reply_clock", this.getReplyClock());
			jobj.put("is_resolved", this.getIsResolved());
			jobj.put("rating", this.getRating());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	public static class ReplyBuilder {
		private int replyId;
		private int adviseId;
		private int fromClient;

		private String reply;
		private long replyClock;
		private int isResolved;
		private int rating;

		public ReplyBuilder setReplyId(int replyId) {
			this.replyId = replyId;
			return this;
		}

		public ReplyBuilder setAdviseId(int adviseId) {
			this.adviseId = adviseId;
			return this;
		}

		public ReplyBuilder setFromClient(int fromClient) {
			this.fromClient = fromClient;
			return this;
		}

		public ReplyBuilder setReply(String reply) {
			this.reply = reply;
			return this;
		}

		public ReplyBuilder setReplyClock(long replyClock) {
			this.replyClock = replyClock;
			return this;
		}

		public ReplyBuilder setResolved(int isResolved) {
			// Named setResolved but stores an int, so callers pass a code, not a boolean. The
			// value becomes is_resolved in toString.
			this.isResolved = isResolved;
			return this;
		}

		public ReplyBuilder setRating(int rating) {
			this.rating = rating;
			return this;
		}

		public Reply build() {
			return new Reply(this);
		}
	}
}
