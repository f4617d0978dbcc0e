/*
 * Immutable record of one item with its reply text, reply list, timestamps and site and station
 * identifiers, created only through the nested AdviseDetailBuilder. The builder's constructor
 * resolves the three identifiers first. When an argument is null or empty, it falls back to the
 * value held by ConversationManager's client config, so that config must be reachable before a
 * builder is made. Setters on the builder can then be chained in any order before build copies the
 * fields across. toString serialises the fields to JSON.
 */
package com.lanveria.customer.service.feedback;

import android.text.TextUtils;

import com.lanveria.customer.service.main.ConversationManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviseDetail {
	private final int id;
	private final String reply;
	private final String content;
	private final String phone;
	private final String mail;
	private final String adviseType;
	private final long clock;
	private final long replyClock;
	private final String siteId;
	private final String stationId;
	/**
	 * Holds the builder's list reference as is, without copying it, so changes made through
	 * getReplies or by the caller who built it show in both places.
	 */
	private List<Reply> replies;

	/**
	 * Not final like the other fields, but only the constructor assigns it in this class. It stays
	 * false when setUnread is never called on the builder.
	 */
	private boolean unread;

	/**
	 * gid from the builder is not stored. siteId and stationId already hold the fallback
	 * values applied by the builder.
	 */
	private AdviseDetail(final AdviseDetailBuilder builder) {
		this.id = builder.id;
		this.siteId = builder.siteId;
		this.stationId = builder.stationId;
		this.reply = builder.reply;
		this.content = builder.content;
		this.phone = builder.phone;
		this.adviseType = builder.adviseType;
		this.mail = builder.mail;
		this.clock = builder.clock;
		this.replyClock = builder.replyClock;

		this.unread = builder.unread;
		this.replies = builder.replies;
	}

	public List<Reply> getReplies() {
		return replies;
	}

	public String getAdviseType() {
		return adviseType;
	}

	public long getClock() {
		return clock;
	}

	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	public String getMail() {
		return mail;
	}

	public String getPhone() {
		return phone;
	}

	public String getReply() {
		return reply;
	}

	public long getReplyClock() {
		return replyClock;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getStationId() {
		return stationId;
	}

	public boolean isUnread() {
		return unread;
	}

	@Override
	public String toString() {
		JSONObject jobj = null;
		try {
			// The replies list is left out of this JSON, and the unread flag is written under the
			// key isUnReadable. Null strings, such as a missing reply, are omitted.
			jobj = new JSONObject();
			jobj.put("id", this.getId());
			jobj.put("site_id", this.getSiteId());
			jobj.put("station_id", this.getStationId());
			jobj.put("content", this.getContent());
			jobj.put("phone", this.getPhone());
			jobj.put("mail", this.getMail());
			jobj.put("clock", this.getClock());
			jobj.put("advise_type", this.getAdviseType());
			jobj.put("reply_clock", this.getReplyClock());
			jobj.put("reply", this.getReply());
			jobj.put("isUnReadable", this.isUnread());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	public static class AdviseDetailBuilder {
		private int id;
		private String reply;
		private String content;
		private String phone;
		private String mail;
		private String adviseType;
		private long clock;
		private long replyClock;

		private List<Reply> replies;

		private String gid;
		private String siteId;
		private String stationId;
		private boolean unread;

		/**
		 * TextUtils.isEmpty treats null and "" alike, so passing either for siteId, for example,
		 * stores the config's site id instead. A non-empty value, even one of only spaces, is kept
		 * verbatim.
		 */
		public AdviseDetailBuilder(String gid, String siteId, String stationId) {
			this.gid = TextUtils.isEmpty(gid) ? 
					ConversationManager.getInstance().getClientConfig().getGameId() : gid;
			this.siteId = TextUtils.isEmpty(siteId) ? 
					ConversationManager.getInstance().getClientConfig().getSiteId() : siteId; 
			this.stationId = TextUtils.isEmpty(stationId) ? 
					ConversationManager.getInstance().getClientConfig().getStationId() : stationId; 
		}

		public AdviseDetailBuilder setId(int id) {
			this.id = id;
			return this;
		}

		public AdviseDetailBuilder setContent(String content) {
			this.content = content;
			return this;
		}

		public AdviseDetailBuilder setPhone(String phone) {
			this.phone = phone;
			return this;
		}

		public AdviseDetailBuilder setMail(String mail) {
			this.mail = mail;
			return this;
		}

		public AdviseDetailBuilder setClock(long clock) {
			this.clock = clock;
			return this;
		}

		public AdviseDetailBuilder setReplyClock(long replyClock) {
			this.replyClock = replyClock;
			return this;
		}

		public AdviseDetailBuilder setReply(String reply) {
			this.reply = reply;
			return this;
		}

		public AdviseDetailBuilder setUnread(boolean unread) {
			this.unread = unread;
			return this;
		}

		public AdviseDetailBuilder setAdviseType(String adviseType) {
			this.adviseType = adviseType;
			return this;
		}

		public AdviseDetailBuilder setReplies(List<Reply> replies) {
			this.replies = replies;
			return this;
		}

		/**
		 * Each call makes a new AdviseDetail from the current builder state, so one builder can
		 * produce several instances, all sharing the same replies list reference.
		 */
		public AdviseDetail build() {
			return new AdviseDetail(this);
		}
	}
}
