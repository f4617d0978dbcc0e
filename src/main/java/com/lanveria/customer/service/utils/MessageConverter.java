/*
 * Maps chat messages between three shapes. toDbMessage and toMqttMessage(Message) copy the same
 * fields in both directions: they turn enums into values or ordinals and back, and the source URI
 * into a string and back. The history conversion builds a new list message from a server record.
 * Its direction comes from the fromClient flag, its status is set to success, and both of its
 * times come from the sequence id. Its content is either formatted text or, for pictures and
 * voices, a download URL plus a local path in the matching folder.
 */
package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.domain.Message;
import com.lanveria.customer.service.feedback.Message2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts chat messages between the list (MqttMessage), the local store (Message) and the
 * server's history (Message2).
 */
public class MessageConverter {

	public static Message toDbMessage(MqttMessage message) {
		Uri uri = message.getSourceUri();
		// only a file URI (or none) gives the real path without a Context
		String realPath = uri == null || "file".equals(uri.getScheme()) ? message.getSourceRealPath(null) : null;
		// An id of 0 becomes null in the stored record, and toMqttMessage maps null back to 0. A
		// null direction is stored as 0.
		return new Message(message.getId() == 0 ? null : message.getId(), message.getFrom(),
				message.getType().getValue(), message.getDirect() == null ? 0 : message.getDirect().ordinal(), message.getStatus().ordinal(),
				message.getMsgTime(), message.getPullmsgTime(), message.getTextMessageBody(),
				uri == null ? null : uri.toString(), realPath,
				message.getUploadUrl(), message.getVoiceLength());
	}

	public static MqttMessage toMqttMessage(Message m) {
		MqttMessage message = new MqttMessage();
		message.setId(m.getId() == null ? 0 : m.getId());
		message.setFrom(m.getFrom());
		message.setType(MqttMessage.Type.getType(m.getType()));
		message.setDirect(MqttMessage.Direct.getDirect(m.getDirect()));
		message.setStatus(MqttMessage.Status.getStatus(m.getStatus()));
		message.setMsgTime(m.getMsgTime());
		message.setPullmsgTime(m.getPullmsgTime());
		message.setTextMessageBody(m.getTextMessageBody());
		if (m.getSourceUri() != null) {
			// A null stored URI leaves the list message's URI unset instead of parsing it.
			message.setSourceUri(Uri.parse(m.getSourceUri()));
		}
		message.setSourceRealPath(m.getSourceRealPath());
		message.setUploadUrl(m.getUploadUrl());
		message.setVoiceLength(m.getVoiceLength());
		return message;
	}

	public static List<MqttMessage> toMqttMessages(List<Message> messages, Context context) {
		List<MqttMessage> result = new ArrayList<MqttMessage>();
		for (Message m : messages) {
			result.add(toMqttMessage(m));
		}
		return result;
	}

	/**
	 * A message of the server's history. Pictures and voices carry {localUri, remoteUrl,
	 * voiceLength} when the user sent them, and a plain URL otherwise; they are fetched into the
	 * picture or voice folder when shown.
	 */
	public static MqttMessage toMqttMessage(Activity activity, Message2 domain) {
		MqttMessage message = new MqttMessage();
		MqttMessage.Type type = MqttMessage.Type.getType(domain.getMsgType());
		message.setType(type);
		// A fromClient of 1 means the user sent the message, so it shows as SEND; any other value
		// means RECEIVE.
		message.setDirect(domain.getFromClient() == 1 ? MqttMessage.Direct.SEND : MqttMessage.Direct.RECEIVE);
		message.setStatus(MqttMessage.Status.SUCCESS);
		// Both the message time and the pull time take the sequence id.
		message.setMsgTime(domain.getSeqId());
		message.setPullmsgTime(domain.getSeqId());
		if (type == MqttMessage.Type.IMAGE || type == MqttMessage.Type.VOICE) {
			String url = domain.getMsg();
			JSONObject json = null;
			try {
				// A plain URL is not JSON and throws here, which leaves json null and url as the
				// raw message.
				json = new JSONObject(domain.getMsg());
			} catch (Exception ignored) {
			}
			if (json != null) {
				// For example, {"remoteUrl":"a/b.amr","voiceLength":3} gives the URL a/b.amr and a
				// length of 3. A missing remoteUrl yields "", so no path is set below.
				url = json.optString("remoteUrl");
				message.setVoiceLength(json.optLong("voiceLength"));
			}
			message.setUploadUrl(url);
			if (!TextUtils.isEmpty(url)) {
				String name = IMFileHelper.getFileNameByUri(url);
				// The path only names where the file is expected, using the URL's file name in the
				// picture or voice folder; nothing is downloaded here.
				message.setSourceRealPath(new java.io.File(type == MqttMessage.Type.IMAGE
						? IMFileHelper.getPictureDir(activity) : IMFileHelper.getVoiceDir(activity), name).getAbsolutePath());
			}
		} else {
			// Text and every other type go through ConversationUtils.formatMessage with the
			// activity.
			message.setTextMessageBody(ConversationUtils.formatMessage(activity, domain.getMsg()));
		}
		return message;
	}
}
