package com.lanveria.customer.service.client.mqttv3;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanveria.customer.service.domain.LanveriaContact;
import com.lanveria.customer.service.main.Constant;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息类
 * 
 */
public class MqttMessage {
	private long id;
	private boolean isOffline;
	private byte[] payload;
	/**
	 * Only setPayload, clearPayload, setRetained and setQos check this flag. The other setters
	 * still work after the message is made read-only.
	 */
	private boolean mutable = true;
	/**
	 * 消息发送类型
	 */
	private int qos = 1;
	private boolean retained = false;
	private boolean dup = false;
	private ChatType chatType = ChatType.Chat;
	public Status status = Status.CREATE;
	public boolean isAcked = false;
	/**
	 * Hashtable rejects null keys and values, so every setAttribute overload throws
	 * NullPointerException for a null key or a null value.
	 */
	Hashtable<String, Object> attributes = new Hashtable<String, Object>();
	/**
	 * Filled only by setViewIndexs, which appends. getViewIndexs hands out this same list, so
	 * changes through it show here.
	 */
	private List<Integer> indexs = new LinkedList<Integer>();

	/**
	 * Constructs a new MqttMessage with an empty payload and otherwise
	 * defaulted message properties.
	 */
	public MqttMessage() {
		// No data in this message.
		setPayload(new byte[0]);
	}

	/**
	 * Constructs a new MqttMessage with the specified payload and otherwise
	 * default message properties.
	 * 
	 * @param payload
	 *            the byte array to use as the payload
	 */
	public MqttMessage(byte[] payload) {
		setPayload(payload);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isOffline() {
		return isOffline;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Clears the payload of this MqttMessage, setting it to a byte array of
	 * length 0.
	 * 
	 * @throws IllegalStateException
	 *             if the message is read-only
	 */
	public void clearPayload() {
		checkMutable();
		payload = new byte[0];
	}

	/**
	 * Sets the payload byte array.
	 * 
	 * @throws NullPointerException
	 *             if the value is <code>null</code>
	 * @throws IllegalStateException
	 *             if the message is read-only
	 */
	public void setPayload(byte[] payload) {
		checkMutable();
		if (payload == null) {
			throw new NullPointerException();
		}

		// The caller's array is kept as it is, so later writes to that array show up in this
		// message's payload.
		this.payload = payload;
	}

	/**
	 * Returns whether or not this message should be "retained" by the server
	 * as the "last good" message on a topic.
	 */
	public boolean isRetained() {
		return retained;
	}

	public void setRetained(boolean retained) {
		checkMutable();
		this.retained = retained;
	}

	public int getQos() {
		return qos;
	}

	/**
	 * Sets the quality of service to use for the message.
	 * 
	 * @param qos
	 *            the "quality of service" to use when sending the message. This
	 *            can be 0, 1 or 2 where:
	 *            <ul>
	 *            <li>0 - the server/client will deliver the message once or not
	 *            at all.</li>
	 *            <li>1 = the server/client will deliver the message one or more
	 *            times.</li>
	 *            <li>2 = the server/client will deliver the message exactly
	 *            once.</li>
	 *            </ul>
	 * @throws IllegalArgumentException
	 *             if the supplied QoS value is not in the range 0 to 2
	 * @throws IllegalStateException
	 *             if the message is read-only
	 */
	public void setQos(int qos) {
		checkMutable();
		validateQos(qos);
		this.qos = qos;
	}

	public static void validateQos(int qos) {
		// Only 0, 1 and 2 pass. For example, 3 or -1 throws.
		if ((qos < 0) || (qos > 2)) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public String toString() {
		JSONObject jobj = null;
		try {
			// Android's JSONObject.put removes the key when given null, so an unset type or body
			// is left out of the output.
			jobj = new JSONObject();
			jobj.put("id", getId());
			jobj.put("time", getMsgTime());
			jobj.put("pullmsgTime", getPullmsgTime());
			jobj.put("type", getType());
			jobj.put("content", getTextMessageBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	protected void setMutable(boolean mutable) {
		this.mutable = mutable;
	}

	protected void checkMutable() {
		if (mutable == false) {
			throw new IllegalStateException();
		}
	}

	protected void setDuplicate(boolean dup) {
		this.dup = dup;
	}

	public boolean isDuplicate() {
		return dup;
	}

	/**
	 * Reads the same flag as isDuplicate.
	 */
	public boolean isDup() {
		return dup;
	}

	/**
	 * Unlike the protected setDuplicate, this is public. Both write the same flag, and neither
	 * checks mutability.
	 */
	public void setDup(boolean dup) {
		this.dup = dup;
	}

	public enum Type {
		TXT {
			@Override
			public int getValue() {
				return 1;
			}
		},
		IMAGE {
			@Override
			public int getValue() {
				return 2;
			}
		},
		VOICE {
			@Override
			public int getValue() {
				return 3;
			}
		},
		ROBOT {
			@Override
			public int getValue() {
				return 4;
			}
		},
		SHIFT {
			@Override
			public int getValue() {
				return 5;
			}
		},
		/**
		 * VIDEO, LOCATION, FILE and CMD all report 0, and getType maps 0 to TXT. These four
		 * therefore come back as TXT after a round trip through getValue and getType.
		 */
		VIDEO {
			@Override
			public int getValue() {
				return 0;
			}
		},
		LOCATION {
			@Override
			public int getValue() {
				return 0;
			}
		},
		FILE {
			@Override
			public int getValue() {
				return 0;
			}
		},
		CMD {
			@Override
			public int getValue() {
				return 0;
			}
		},
		HINT {
			@Override
			public int getValue() {
				return 9;
			}
		},
		SPLIT {
			@Override
			public int getValue() {
				return 10;
			}
		},
		;
		public abstract int getValue();

		/**
		 * Codes 0 and 6 to 8, and any other unlisted value, fall back to TXT.
		 */
		public static Type getType(int type) {
			switch (type) {
			case 1:
				return TXT;
			case 2:
				return IMAGE;
			case 3:
				return VOICE;
			case 4:
				return ROBOT;
			case 5:
				return SHIFT;
			case 9:
				return HINT;
			case 10:
				return SPLIT;
			default:
				return TXT;
			}
		}
	}

	public Type getType() {
		return this.type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public long getPullmsgTime() {
		return pullmsgTime;
	}

	public void setPullmsgTime(long pullmsgTime) {
		this.pullmsgTime = pullmsgTime;
	}

	public Direct direct;

	public Direct getDirect() {
		return direct;
	}

	public void setDirect(Direct direct) {
		this.direct = direct;
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE, RESEND;
		/**
		 * Codes follow declaration order, from 0 for SUCCESS to 4 for RESEND. Any other code reads
		 * as SUCCESS.
		 */
		public static Status getStatus(int status) {
			switch (status) {
			case 0:
				return SUCCESS;
			case 1:
				return FAIL;
			case 2:
				return INPROGRESS;
			case 3:
				return CREATE;
			case 4:
				return RESEND;
			default:
				return SUCCESS;
			}
		}
	}

	public enum Direct {
		RECEIVE, SEND;
		/**
		 * Only 0 means RECEIVE. Every other code, negatives included, is SEND.
		 */
		public static Direct getDirect(int direct) {
			switch (direct) {
			case 0:
				return RECEIVE;
			case 1:
				return SEND;
			default:
				return SEND;
			}
		}
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	Type type;
	long msgTime;
	private long pullmsgTime;
	private boolean isRobotMenuMessage;

	public boolean isMutable() {
		return mutable;
	}

	public boolean isRobotMenuMessage() {
		return isRobotMenuMessage;
	}

	public void setRobotMenuMessage(boolean isRobotMenuMessage) {
		this.isRobotMenuMessage = isRobotMenuMessage;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public boolean isAcked() {
		return isAcked;
	}

	public void setAcked(boolean isAcked) {
		this.isAcked = isAcked;
	}

	/**
	 * 获取视图下标列表
	 */
	public List<Integer> getViewIndexs() {
		return indexs;
	}

	/**
	 * Adds to the existing indexes rather than replacing them. A null array is ignored, but null
	 * elements inside it are added.
	 */
	public void setViewIndexs(Integer... viewIndexs) {
		if (viewIndexs == null) {
			return;
		}
		this.indexs.addAll(Arrays.asList(viewIndexs));
	}

	String from;
	LanveriaContact to;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public LanveriaContact getTo() {
		return to;
	}

	public void setTo(LanveriaContact to) {
		this.to = to;
	}

	public void setAttribute(String key, boolean value) {
		if (attributes == null)
			attributes = new Hashtable<String, Object>();
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		if (attributes == null)
			attributes = new Hashtable<String, Object>();
		attributes.put(key, value);
	}

	public void setAttribute(String key, JSONObject value) {
		if (attributes == null)
			attributes = new Hashtable<String, Object>();
		attributes.put(key, value);
	}

	public void setAttribute(String key, JSONArray value) {
		if (attributes == null)
			attributes = new Hashtable<String, Object>();
		attributes.put(key, value);
	}

	/**
	 * set String attribute of this message
	 */
	public void setAttribute(String key, String value) {
		if (attributes == null)
			attributes = new Hashtable<String, Object>();
		attributes.put(key, value);
	}

	/**
	 * get boolean attribute with the specified key
	 * 
	 * @param key
	 * @return boolean value you have set otherwise exception
	 * @throws IllegalArgumentException
	 *             if attribute not be set before call this method
	 */
	public boolean getBooleanAttribute(String key) {
		// A Boolean is returned as is. An Integer counts as true only when it is above 0, so 0 and
		// -1 give false. Any other type, or a missing key, throws.
		Boolean ret = null;
		if (attributes != null) {
			Object val = attributes.get(key);
			if (val instanceof Boolean)
				ret = (Boolean) val;
			else if (val instanceof Integer) {
				int i = (Integer) val;
				ret = (i > 0) ? true : false;
			}
		}

		if (ret == null) {
			throw new IllegalArgumentException("attribute " + key + " not found");
		}
		return ret;
	}

	/**
	 * get boolean attribute with the specified key
	 * 
	 * @param key
	 * @param default_value
	 * @return boolean value you have set otherwise default value
	 */
	public boolean getBooleanAttribute(String key, boolean default_value) {
		if (attributes == null)
			return default_value;
		Boolean ret = null;
		// Delegating turns both a missing key and a non-boolean value into the default.
		try {
			ret = getBooleanAttribute(key);
		} catch (IllegalArgumentException e) {
		}
		if (ret == null) {
			return default_value;
		} else {
			return ret.booleanValue();
		}
	}

	/**
	 * get integer attribute with the specified key
	 * 
	 * @param key
	 * @param default_value
	 * @return int value you have set otherwise default value
	 */
	public int getIntAttribute(String key, int default_value) {
		Integer ret = null;
		if (attributes != null) {
			// A value stored under another type, such as a String or Boolean, makes this cast
			// throw ClassCastException instead of returning the default.
			ret = (Integer) attributes.get(key);
		}
		if (ret == null) {
			return default_value;
		} else {
			return ret.intValue();
		}
	}

	public int getIntAttribute(String key) {
		Integer ret = null;
		if (attributes != null) {
			// A non-Integer value throws ClassCastException here, not IllegalArgumentException.
			ret = (Integer) attributes.get(key);
		}
		if (ret == null) {
			throw new IllegalArgumentException("attribute " + key + " not found");
		} else {
			return ret.intValue();
		}
	}

	/**
	 * get String attribute with the specified key
	 * 
	 * @param key
	 * @return String value you have set otherwise exception
	 */
	public String getStringAttribute(String key) {
		Object ret = null;
		if (attributes != null && attributes.containsKey(key)) {
			ret = attributes.get(key);
			// JSON values come back serialized. Boolean and Integer values are rejected.
			if (ret instanceof String) {
				return (String) ret;
			} else if (ret instanceof JSONObject) {
				return ((JSONObject) ret).toString();
			} else if (ret instanceof JSONArray) {
				return ((JSONArray) ret).toString();
			} else {
				throw new IllegalArgumentException("attribute " + key + " not String type");
			}
		} else {
			throw new IllegalArgumentException("attribute " + key + " not found");
		}
	}

	/**
	 * get String attribute with the specified key
	 * 
	 * @param key
	 * @param default_value
	 * @return String value you have set otherwise default value
	 */
	public String getStringAttribute(String key, String default_value) {
		Object ret = null;
		if (attributes != null && attributes.containsKey(key)) {
			ret = attributes.get(key);
			if (ret instanceof String) {
				return (String) ret;
			} else if (ret instanceof JSONObject) {
				return ((JSONObject) ret).toString();
			} else if (ret instanceof JSONArray) {
				return ((JSONArray) ret).toString();
			} else {
				return default_value;
			}
		} else {
			return default_value;
		}
	}

	/**
	 * get JSONObject attribute with the specified key
	 */
	public org.json.JSONObject getJSONObjectAttribute(String key) {
		Object ret = null;
		if (attributes != null && attributes.containsKey(key)) {
			ret = attributes.get(key);
			if (ret instanceof JSONObject) {
				return (JSONObject) ret;
			} else if (ret instanceof String) {
				// A String value is parsed again on each call, giving a new object each time. Text
				// that is not a JSON object falls through to the "not JSONObject type" error.
				try {
					return new JSONObject((String) ret);
				} catch (JSONException e) {
				}
			}
		} else {
			throw new IllegalArgumentException("attribute " + key + " not found");
		}
		throw new IllegalArgumentException("attribute " + key + " not JSONObject type");
	}

	/**
	 * get JSONArray attribute with the specified key
	 */
	public org.json.JSONArray getJSONArrayAttribute(String key) {
		Object ret = null;
		if (attributes != null && attributes.containsKey(key)) {
			ret = attributes.get(key);
			if (ret instanceof JSONArray) {
				return (JSONArray) ret;
			} else if (ret instanceof String) {
				// As with objects, an unparsable String ends in the "not JSONArray type" error.
				try {
					return new JSONArray((String) ret);
				} catch (JSONException e) {
				}
			}
		} else {
			throw new IllegalArgumentException("attribute " + key + " not found");
		}
		
		throw new IllegalArgumentException("attribute " + key + " not JSONArray type");
	}

	public long getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(long mLength) {
		this.voiceLength = mLength;
	}

	public Uri getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(Uri mSourceUri) {
		this.sourceUri = mSourceUri;
	}

	public String getSourceRealPath(Context mCxt) {
		// The resolved path is cached in sourceRealPath. Once it is non-empty, it is returned
		// without looking at sourceUri again, even if sourceUri has changed.
		if (TextUtils.isEmpty(this.sourceRealPath)) {
			if (this.sourceUri != null) {
				String scheme = this.sourceUri.getScheme().toLowerCase();
				// A file URI carries the path directly. A content URI needs a ContentResolver
				// lookup of the _data column. Other schemes leave the path unresolved.
				if (scheme.equals("file")) {
					this.sourceRealPath = this.sourceUri.getPath();
				} else if (scheme.equals("content")) {
					Cursor cursor = mCxt.getContentResolver().query(this.sourceUri, new String[] { "_data", "orientation" }, null, null, null);
					if (cursor != null) {
						// Only the first row is read. A missing _data column leaves the path as it
						// was.
						if (cursor.moveToFirst()) {
							int colidx = cursor.getColumnIndex("_data");
							if (colidx > -1) {
								this.sourceRealPath = cursor.getString(colidx);
							}
						}
						// Closed whether or not a row was found.
						cursor.close();
					}
				}
			}
		}
		return this.sourceRealPath;
	}

	public void setSourceRealPath(String sourceRealPath) {
		this.sourceRealPath = sourceRealPath;
	}

	public String getTextMessageBody() {
		return textMessageBody;
	}

	public void setTextMessageBody(String mStr) {
		this.textMessageBody = mStr;
	}

	/**
	 * 当前分段
	 */
	private int curUploadLenght;

	public int getCurUploadLenght() {
		return curUploadLenght;
	}

	public void setCurUploadLenght(int curUploadLenght) {
		this.curUploadLenght = curUploadLenght;
	}

	/**
	 * 上次上传的url
	 */
	private String uploadUrl;

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
	/**
	 * 发送语音的时候需要用到
	 */
	private long voiceLength;// voice message
	/**
	 * 发送图片的时候需要用到
	 */
	private Uri sourceUri;
	private String sourceRealPath;
	/**
	 * 发送消息的时候需要的Body
	 */
	private String textMessageBody;
	
	private String copyContent;

	public String getCopyContent() {
		try {
			// Only TXT and ROBOT recompute the copy text. Other types return whatever copyContent
			// last held, from setCopyContent or an earlier call.
			if (getType() == Type.TXT) {
				copyContent = getTextMessageBody();
			} else if (getType() == Type.ROBOT) {
				JSONObject jsonObject = new JSONObject(getTextMessageBody());
				// The foot text is preferred. The head is used only when the foot is absent or
				// empty.
				copyContent = jsonObject.optString(Constant.ROBOT_MESSAGE_FOOT);
				if (TextUtils.isEmpty(copyContent)) {
					copyContent = jsonObject.optString(Constant.ROBOT_MESSAGE_HEAD);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A ROBOT body that is not valid JSON gives an empty string rather than the previous
			// copyContent.
			return "";
		}
		return copyContent;
	}

	public void setCopyContent(String copyContent) {
		this.copyContent = copyContent;
	}

}
