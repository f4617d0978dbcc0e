/*
 * Immutable message record, built only through MessageBuilder. It carries ids for the message,
 * session and service, a fromClient value, a sequence number, a type code, the text and a clock.
 * Builder setters can be chained in any order, and any field left unset keeps its Java default: 0
 * for numbers and null for strings. toString serialises every field to JSON under snake_case keys.
 */
package com.lanveria.customer.service.feedback;

import org.json.JSONException;
import org.json.JSONObject;

public class Message2 {
	private final int id;
	private final String sessionId;
	private final String serviceId;
	private final int fromClient;
	private final long seqId;
	private final int msgType;
	private final String msg;
	private final long clock;

	private Message2(MessageBuilder builder) {
		// Copies the builder's values once, so later changes to the builder do not affect a
		// Message2 already built.
		this.id = builder.id;
		this.sessionId = builder.sessionId;
		this.serviceId = builder.serviceId;
		this.fromClient = builder.fromClient;
		this.seqId = builder.seqId;
		this.msgType = builder.msgType;
		this.msg = builder.msg;
		this.clock = builder.clock;
	}

	public int getId() {
		return id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public int getFromClient() {
		return fromClient;
	}

	public long getSeqId() {
		return seqId;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getMsg() {
		return msg;
	}

	public long getClock() {
		return clock;
	}

	@Override
	public String toString() {
		JSONObject jobj = null;
		try {
			// Null session_id, service_id or msg values are omitted from the JSON rather than
			// written as null.
			jobj = new JSONObject();
			jobj.put("id", this.getId());
			jobj.put("session_id", this.getSessionId());
			jobj.put("service_id", this.getServiceId());
			jobj.put("from_client", this.getFromClient());

			jobj.put("seq_id", this.getSeqId());
			jobj.put("msg_type", this.getMsgType());
			jobj.put("msg", this.getMsg());
			jobj.put("clock", this.getClock());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	public static class MessageBuilder {
		private int id;
		private String sessionId;
		private String serviceId;
		private int fromClient;
		private String msg;
		private int msgType;
		private long seqId;
		private long clock;

		public MessageBuilder setId(int id) {
			this.id = id;
			return this;
		}

		public MessageBuilder setSessionId(String sessionId) {
			this.sessionId = sessionId;
			return this;
		}

		public MessageBuilder setServiceId(String serviceId) {
			this.serviceId = serviceId;
			return this;
		}

		public MessageBuilder setMsg(String msg) {
			this.msg = msg;
			return this;
		}

		public MessageBuilder setFromClient(int fromClient) {
			this.fromClient = fromClient;
			return this;
		}

		public MessageBuilder setMsgType(int msgType) {
			this.msgType = msgType;
			return this;
		}

		public MessageBuilder setSeqId(long seqId) {
			this.seqId = seqId;
			return this;
		}

		public MessageBuilder setClock(long clock) {
			this.clock = clock;
			return this;
		}

		public Message2 build() {
			// Each call creates a fresh instance, so one builder can be reused, with adjusted
			// fields, for several messages.
			return new Message2(this);
		}
	}
}
