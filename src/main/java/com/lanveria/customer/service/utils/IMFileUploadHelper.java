/*
 * Connects a chat screen's Activity to the customer-service HTTP backend and to its message list.
 * Uploads may first compress an image into a sibling copy, then post the file with the client id
 * and session id. An inner callback writes the progress and the returned remote URL into the
 * list's MqttMessage and builds its publish payload. Downloads save into a picture or voice
 * folder, add the message to the list and acknowledge its sequence id over MQTT. The other methods
 * build JSON bodies or query strings from the ConversationManager's client config for ratings,
 * appeals, reports, advice, history paging, statistics and token retrieval, and several fall back
 * to a logging callback when given null. The Activity, the manager and, for BaseActivity screens,
 * the MessageAdapter are held per instance, while the retry counter and Constant.token are shared
 * across instances.
 */
package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.customer.service.activity.BaseActivity;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.domain.BoyimProto;
import com.lanveria.customer.service.feedback.AdviseDetail;
import com.lanveria.customer.service.feedback.EmptyMarker;
import com.lanveria.customer.service.feedback.Message2;
import com.lanveria.customer.service.feedback.LostUserRecord;
import com.lanveria.customer.service.feedback.Report;
import com.lanveria.customer.service.inform.InformType;
import com.lanveria.customer.service.main.ConversationManager;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.main.MessageAdapter;
import com.lanveria.customer.service.okhttp.OkHttpUtils;
import com.lanveria.customer.service.okhttp.callback.FileCallBack;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMFileUploadHelper {

	/**
	 * Host screen, used for toasts, storage folders, runOnUiThread and the casts to BaseActivity
	 * and VipChatActivity.
	 */
	private Activity activity;
	/**
	 * Set only when the activity is a BaseActivity; otherwise it stays null, and the methods and
	 * callbacks that touch the list throw NullPointerException.
	 */
	private MessageAdapter chatAdapter;
	protected ConversationManager chatManager;

	public IMFileUploadHelper(Activity activity) {
		this.activity = activity;
		// The manager supplies the client id, session id, token and site identifiers for the
		// requests built here.
		this.chatManager = ConversationManager.getInstanceWithContext(activity);
		if (activity instanceof BaseActivity) {
			this.chatAdapter = ((BaseActivity) activity).getMessageAdapter();
		}
	}

	/**
	 * Used when the list already holds a message for this file, so progress and the remote URL go
	 * into that message instead of a new one.
	 */
	public synchronized void uploadFile(final MqttMessage message, final File file, MqttMessage.Type type) {
		uploadFileInternal(message, file, type);
	}

	/**
	 * Passes a null message, so FileUploadCallback.onBefore creates and adds a list entry in
	 * INPROGRESS state; the voice retry in onError re-enters here.
	 */
	public synchronized void uploadFile(final File file, MqttMessage.Type type) {
		uploadFileInternal(null, file, type);
	}

	/**
	 * Synchronized on this helper, so concurrent calls build and dispatch their requests one at a
	 * time.
	 */
	public synchronized void uploadFileInternal(MqttMessage message, final File file,
			MqttMessage.Type type) {
		// A missing file shows a short toast and returns before any request or list entry is
		// created.
		if (!file.exists()) {
			Toast.makeText(activity, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
			return;
		}

		// Form fields sent beside the multipart file: fid is the client id and session_id is the
		// current session.
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", chatManager.getClientId());
		params.put("session_id", chatManager.getClientConfig().getSessionId());

		// This JSON object only feeds the debug log; the request sends params as form fields.
		JSONObject jobj = new JSONObject(params);
		Log.d("IMFileUploadHelper", "uploadFile jobj=" + jobj.toString()
				+ ";file=" + file + ";service fid=" + chatManager.getCurrentFid());

		File fileCompressed = null;
		if (type.equals(MqttMessage.Type.IMAGE)) {
			Log.d("IMFileUploadHelper", "uploadFile file:" + file.getName());
			// The name is split on dots and only the first and last pieces are kept: photo.jpg
			// becomes photo_compressd.jpg, a.b.jpg becomes a_compressd.jpg, and a dotless name
			// such as photo becomes photo_compressd.photo, all in the original folder.
			String[] nameParts = file.getName().split("\\.");
			fileCompressed = new File(file.getParent() + "/" + nameParts[0] + "_compressd" + "." + nameParts[nameParts.length - 1]);

			// If compression fails, the original file is uploaded instead, and onAfter keeps it,
			// since the compressed path then points to it.
			if (!BitmapUtils.compressImage(file.getAbsolutePath(), fileCompressed.getAbsolutePath())) {
				fileCompressed = file;
			}
		} else if (type.equals(MqttMessage.Type.VOICE)) {
			// Voice files are sent as recorded, with no copy, so onAfter has nothing to delete for
			// them.
			fileCompressed = file;
		}

		String url = Constant.FILE_UPLOAD_URI;
		// The part is named file and carries the name of the file actually sent; the callback gets
		// both paths so that onAfter can tell whether a temporary copy exists.
		OkHttpUtils.post().addFile("file", fileCompressed.getName(), fileCompressed).url(url).params(params).headers(null).build()
				.execute(new FileUploadCallback(message, file.getAbsolutePath(), fileCompressed.getAbsolutePath(), type));
	}
	
	/**
	 * Posts an avatar with fid, session_id and a sign field equal to the client id, and reports to
	 * the caller's callback as given.
	 */
	public void uploadAvatarImage(final File file, StringCallback callback) {
		Log.d("IMFileUploadHelper", "uploadAvatarImage FileUploadCallback file:" + file.getName());

		if (!file.exists()) {
			Toast.makeText(activity, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", chatManager.getClientId());
		params.put("session_id", chatManager.getClientConfig().getSessionId());
		params.put("sign", chatManager.getClientId());

		JSONObject jobj = new JSONObject(params);
		Log.d("IMFileUploadHelper", "uploadAvatarImage jobj=" + jobj.toString());

		String url = Constant.FILE_UPLOAD_URI;

		// Only when Constant.isAbroad is set is the image compressed first, using the same naming
		// as uploadFileInternal; otherwise the file is sent unchanged.
		if (Constant.isAbroad) {
			Log.d("IMFileUploadHelper", "uploadFile file:" + file.getName());
			String[] nameParts = file.getName().split("\\.");
			File fileCompressed = new File(file.getParent() + "/" + nameParts[0] + "_compressd" + "." + nameParts[nameParts.length - 1]);

			if (!BitmapUtils.compressImage(file.getAbsolutePath(), fileCompressed.getAbsolutePath())) {
				fileCompressed = file;
			}

			// The form part keeps the original file name even when the compressed copy supplies
			// the bytes.
			OkHttpUtils.post().addFile("file", file.getName(), fileCompressed).url(url)
					.params(params)
					.headers(null).build()
					.execute(callback);
		} else {
			OkHttpUtils.post().addFile("file", file.getName(), file).url(url)
					.params(params)
					.headers(null).build()
					.execute(callback);
		}
	}

	/**
	 * Fetches a remote image or voice file into the app's matching folder; seq_id is acknowledged
	 * only after the file arrives.
	 */
	public void downloadFile(long seq_id, String uri, MqttMessage message) {
		Log.d("IMFileUploadHelper", "downloadFile ------uri=" + uri + ";type=" + message);
		// An empty or null uri shows a toast and returns, so no request starts and no ack is sent.
		if (TextUtils.isEmpty(uri)) {
			Toast.makeText(activity, "uri is empty", Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", chatManager.getClientId());
		params.put("session_id", chatManager.getClientConfig().getSessionId());
		
		// The request carries fid and session_id as query parameters and is tagged downloadFile.
		RequestCall call = OkHttpUtils.get().tag("downloadFile").url(uri).params(params).build();
		
		// Only IMAGE and VOICE messages execute the call; for any other type the call is built but
		// never run, so nothing downloads and no ack goes out.
		switch (message.getType()) {
		case IMAGE:
			// The local file name is derived from the uri by IMFileHelper.getFileNameByUri, and
			// the folder comes from the message type.
			call.execute(new FileDownloadCallback(seq_id,
					IMFileHelper.getPictureDir(activity).getAbsolutePath(), IMFileHelper.getFileNameByUri(uri),
					message));
			break;
		case VOICE:
			call.execute(new FileDownloadCallback(seq_id,
					IMFileHelper.getVoiceDir(activity).getAbsolutePath(), IMFileHelper.getFileNameByUri(uri),
					message));
			break;
		default:
			break;
		}
	}

	/**
	 * ChatMessageAck
	 */
	private void sendMessageAck(long seq_id) {
		// Builds an ack holding the chat header, the session id and exactly one sequence id, then
		// sends its bytes as the payload of a new MqttMessage on the chat ack topic through the
		// singleton manager.
		BoyimProto.ChatMessageAck ack = BoyimProto.ChatMessageAck.newBuilder().setHeader(chatManager.getHeader())
				.setSessionId(chatManager.getClientConfig().getSessionId())
				.addSeqIds(seq_id).build();
		MqttMessage message = new MqttMessage();
		message.setPayload(ack.toByteArray());

		ConversationManager.getInstance().sendMessage(activity, chatManager.getClientHandle(),
				chatManager.getChatAckTopic(), message, null);
	}

	/**
	 * Creates the local list entry for an outgoing message and appends it to the adapter; for
	 * IMAGE and VOICE the text is a file path turned into a file Uri, and for TXT it is the body.
	 */
	public MqttMessage createPublishMessage(String message, MqttMessage.Status status, MqttMessage.Type type) {
		Log.d("IMFileUploadHelper", "createPublishMessage publish message: " + message);
		MqttMessage mqttMessage = new MqttMessage();

		switch (type) {
		case IMAGE:
			mqttMessage.setSourceUri(Uri.fromFile(new File(message)));
			break;
		// VOICE requires the activity to be a VipChatActivity, because the recorded length is read
		// through a cast; any other activity throws ClassCastException.
		case VOICE:
			File tmpFile = new File(message);
			mqttMessage.setSourceUri(Uri.fromFile(tmpFile));

			// The voice length is whatever getRecordedVoiceLength returns.
			mqttMessage.setVoiceLength(((VipChatActivity) activity).getRecordedVoiceLength());
			break;
		case TXT:
			mqttMessage.setTextMessageBody(message);
			break;
		default:
			mqttMessage.setType(MqttMessage.Type.TXT);
			mqttMessage.setTextMessageBody(message);
			break;
		}
		// Type, status, send time and SEND direction are set after the switch, so every branch
		// gets them.
		mqttMessage.setType(type);
		mqttMessage.setStatus(status);
		mqttMessage.setMsgTime(System.currentTimeMillis());
		mqttMessage.direct = MqttMessage.Direct.SEND;

		// This needs chatAdapter, so the helper must have been built with a BaseActivity.
		chatAdapter.addMessage(mqttMessage);
		chatAdapter.notifyDataSetChanged();
		return mqttMessage;
	}

	/**
	 * Turns an uploaded message into a protobuf ChatMessage and stores its bytes as the payload;
	 * the message argument is the JSON text built in FileUploadCallback.onResponse.
	 */
	public MqttMessage publishMessage(MqttMessage mqttMessage, String message) {
		Log.d("IMFileUploadHelper", "publish message: " + message + ";adapter=" + chatAdapter);

		BoyimProto.Header header = chatManager.getHeader();
		// One timestamp is used as both the seq id and the message time, so the two are equal; two
		// calls in the same millisecond get the same seq id.
		long timestamp = System.currentTimeMillis();

		// The type is sent as the decimal text of the type's numeric value, together with the
		// current header and session id.
		BoyimProto.ChatMessage msg = BoyimProto.ChatMessage.newBuilder()
				.setHeader(header)
				.setSeqId(timestamp)
				.setType(mqttMessage.getType().getValue() + "")
				.setMsg(message)
				.setSessionId(chatManager.getClientConfig().getSessionId())
				.build();

		// Status returns to CREATE after upload progress set it to INPROGRESS, and the adapter is
		// refreshed to show it.
		mqttMessage.setStatus(MqttMessage.Status.CREATE);
		mqttMessage.setPayload(msg.toByteArray());
		mqttMessage.setMsgTime(timestamp);
		mqttMessage.direct = MqttMessage.Direct.SEND;
		mqttMessage.setFrom(chatManager.getClientKey());
		chatAdapter.notifyDataSetChanged();
		return mqttMessage;
	}
	
	/**
	 * Queries the offline message count for a fid joined with slashes; for example gid 7, sid 3
	 * and cid u42 give 7/3/u42.
	 */
	public static void getOfflineMsgNum(String gid, String sid, String cid,
			final StringCallback callback) {
		StringBuilder sb = new StringBuilder();
		sb.append(gid).append("/").append(sid).append("/").append(cid);
		// With no caller callback, a default one logs num when code is 0; a missing code reads as
		// -1 and is treated as failure.
		StringCallback callback2 = callback == null ? new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.d("IMFileUploadHelper", "getOfflineMsgNum onError:" + e);
			}

			@Override
			public void onResponse(String response) {
				Log.d("IMFileUploadHelper", "getOfflineMsgNum onResponse:" + response);
				try {
					JSONObject jobj = new JSONObject(response);
					int code = jobj.optInt("code", -1);
					String desc = jobj.optString("desc");
					Log.d("IMFileUploadHelper",
							"getOfflineMsgNum onResponse desc:" + desc);
					if (code == 0) {
						int offlineMsgNum = jobj.optInt("num", 0);
						Log.d("IMFileUploadHelper",
								"getOfflineMsgNum onResponse offlineMsgNum:" + offlineMsgNum);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} : callback;
		
		OkHttpUtils.get().url(Constant.HTTP_OBTAIN_OFFLINE_MESSAGES).addParams("fid", sb.toString()).build().execute(callback2);
	}

	/**
	 * Posts the three ratings as a JSON body, together with the game, site, station and session
	 * ids and the current service fid.
	 */
	public void submitUserRating(final com.lanveria.customer.service.feedback.Rating domain,
			final StringCallback callback) {
		Log.d("IMFileUploadHelper",
				"submitUserRating ready config:" + chatManager.getClientConfig());

		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			jobj.put("gid", chatManager.getClientConfig().getGameId());
			jobj.put("site_id", chatManager.getClientConfig().getSiteId());
			jobj.put("client_id", chatManager.getClientConfig().getStationId());
			jobj.put("session_id", chatManager.getClientConfig().getSessionId());
			jobj.put("service_fid", chatManager.getCurrentFid());
			jobj.put("respond_rating", domain.getRespondRating());
			jobj.put("attitude_rating", domain.getAttitudeRating());
			jobj.put("experience_rating", domain.getExperienceRating());

			// A null callback is replaced by one that only logs desc and success; a JSONException
			// while building the body skips the request.
			StringCallback callback2 = callback == null ? new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Log.d("IMFileUploadHelper", "submitUserRating onError:" + e);
				}

				@Override
				public void onResponse(String response) {
					Log.d("IMFileUploadHelper", "submitUserRating onResponse:" + response);
					try {
						JSONObject jobj = new JSONObject(response);
						int code = jobj.optInt("code", -1);
						String desc = jobj.optString("desc");
						Log.d("IMFileUploadHelper",
								"submitUserRating onResponse desc:" + desc);
						if (code == 0) {
							Log.d("IMFileUploadHelper", "submitUserRating success");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} : callback;
			OkHttpUtils.postString().url(Constant.HTTP_SUBMIT_RATING_URI)
					.mediaType(MediaType.parse("application/json; charset=utf-8"))
					.content(jobj.toString()).build().execute(callback2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rates a reply to an advice entry; reply_id and advise_id come from the bundle, and
	 * Bundle.getInt yields 0 for a missing key.
	 */
	public void submitUserCommentRating(final int rate, final Bundle bundle,
			final StringCallback callback) {
		Log.d("IMFileUploadHelper",
				"submitUserCommentRating ready infos:" + bundle.toString() + ",rate: " + rate);

		int replyId = bundle.getInt("reply_id");
		int adviseId = bundle.getInt("advise_id");

		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			// is_resolved is always sent as 1, alongside the given rate.
			jobj.put("is_resolved", 1);
			jobj.put("rating", rate);

			StringCallback callback2 = callback == null ? new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Log.d("IMFileUploadHelper", "submitUserRating onError:" + e);
				}

				@Override
				public void onResponse(String response) {
					Log.d("IMFileUploadHelper", "submitUserRating onResponse:" + response);
					try {
						JSONObject jobj = new JSONObject(response);
						int code = jobj.optInt("code", -1);
						String desc = jobj.optString("desc");
						Log.d("IMFileUploadHelper",
								"submitUserRating onResponse desc:" + desc);
						if (code == 0) {
							Log.d("IMFileUploadHelper", "submitUserRating success");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} : callback;
			// The ids go in the path and the token in the query: advise 5 and reply 9 give
			// base/5/9?token=..., sent as a PUT with a JSON body.
			String url = Constant.HTTP_SUBMIT_COMMENT_RATING_URI + "/" + adviseId + "/" + replyId
					+ "?token=" + chatManager.getClientConfig().getToken();
			OkHttpUtils.put()
					.url(url)
					.mediaType(MediaType.parse("application/json; charset=utf-8"))
					.requestBody(jobj.toString()).build().execute(callback2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts follow-up text for a reply; the reply id goes in the path, while advise_id and
	 * from_client 1 go in the body.
	 */
	public void submitAdditionalComment(final com.lanveria.customer.service.feedback.Reply domain,
			final String feedback, final StringCallback callback) {
		Log.d("IMFileUploadHelper", "submitUserCommentRating ready IMUserCommentAdditionDomain:"
				+ domain.toString() + ",feedback: " + feedback);

		int replyId = domain.getReplyId();
		int adviseId = domain.getAdviseId();

		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			jobj.put("reply", feedback);
			jobj.put("advise_id", adviseId);
			jobj.put("from_client", 1);

			StringCallback callback2 = callback == null ? new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Log.d("IMFileUploadHelper", "submitAdditionalComment onError:" + e);
				}

				@Override
				public void onResponse(String response) {
					Log.d("IMFileUploadHelper", "submitAdditionalComment onResponse:" + response);
					try {
						JSONObject jobj = new JSONObject(response);
						int code = jobj.optInt("code", -1);
						String desc = jobj.optString("desc");
						Log.d("IMFileUploadHelper",
								"submitAdditionalComment onResponse desc:" + desc);
						if (code == 0) {
							Log.d("IMFileUploadHelper", "submitAdditionalComment success");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} : callback;
			String url = Constant.HTTP_SUBMIT_ADDITION_COMMENT_URI + "/" + replyId + "?token="
					+ chatManager.getClientConfig().getToken();
			OkHttpUtils.postString()
					.url(url)
					.mediaType(MediaType.parse("application/json; charset=utf-8"))
					.content(jobj.toString()).build().execute(callback2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the lost-account appeal fields with the device type and generated client info; the
	 * caller's callback is used as given.
	 */
	public void submitUserAppeal(com.lanveria.customer.service.feedback.LostUserRecord domain,
			boolean isReAppeal, final StringCallback callback, Context mContext) {
		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			jobj.put("gid", chatManager.getClientConfig().getGameId());
			jobj.put("site_id", chatManager.getClientConfig().getSiteId());
			jobj.put("client_id", chatManager.getClientConfig().getStationId());
			jobj.put("device_type", Constant.M_DEVICE_TYPE);
			jobj.put("lost_mid", domain.getLostMid());
			jobj.put("lost_time", domain.getLostTime());
			jobj.put("lost_chip", domain.getLostChip());
			jobj.put("first_login_time", domain.getFirstLoginTime());
			jobj.put("last_login_time", domain.getLastLoginTime());
			jobj.put("ip", domain.getIp());
			jobj.put("last_chip", domain.getLastChip());
			jobj.put("bank", domain.getBank());
			jobj.put("client_info", chatManager.generateClientInfo("", mContext));
			// A first appeal posts to the base URI; a re-appeal appends the record's id, as
			// base/id?token=...
			if (!isReAppeal) {
				OkHttpUtils
						.postString()
						.url(Constant.HTTP_SUBMIT_APPEAL_URI + "?token="
								+ chatManager.getClientConfig().getToken())
						.mediaType(MediaType.parse("application/json; charset=utf-8"))
						.content(jobj.toString()).build().execute(callback);
			} else {
				OkHttpUtils
						.postString()
						.url(Constant.HTTP_SUBMIT_APPEAL_URI + "/" + domain.getId() + "?token="
								+ chatManager.getClientConfig().getToken())
						.mediaType(MediaType.parse("application/json; charset=utf-8"))
						.content(jobj.toString()).build().execute(callback);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a report built from the payload fields plus client info; the caller's callback is used
	 * as given, with no default.
	 */
	public void submitUserReport(com.lanveria.customer.service.feedback.ReportPayload domain,
			final StringCallback callback, Context mContext) {
		JSONObject jobj;
		try {
			jobj = new JSONObject();
			jobj.put("gid", chatManager.getClientConfig().getGameId());
			jobj.put("site_id", chatManager.getClientConfig().getSiteId());
			jobj.put("client_id", chatManager.getClientConfig().getStationId());
			jobj.put("report_mid", domain.getReportMid());
			jobj.put("report_data", domain.getReportData());
			jobj.put("report_type", domain.getReportType());
			jobj.put("report_content", domain.getReportContent());
			jobj.put("report_pics", domain.getReportPics());
			jobj.put("client_info", chatManager.generateClientInfo("", mContext));
			OkHttpUtils.postString().url(Constant.HTTP_SUBMIT_REPORT_URI)
					.mediaType(MediaType.parse("application/json; charset=utf-8"))
					.content(jobj.toString()).build().execute(callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Follows the same pattern as submitUserReport for advice with contact fields and pictures,
	 * and logs the whole body before sending.
	 */
	public void submitUserAdvise(com.lanveria.customer.service.feedback.Advise domain,
			final StringCallback callback, Context mContext) {
		JSONObject jobj;
		try {
			jobj = new JSONObject();
			jobj.put("gid", chatManager.getClientConfig().getGameId());
			jobj.put("site_id", chatManager.getClientConfig().getSiteId());
			jobj.put("client_id", chatManager.getClientConfig().getStationId());
			jobj.put("content", domain.getContent());
			jobj.put("phone", domain.getPhone());
			jobj.put("advise_type", domain.getAdviseType());
			jobj.put("mail", domain.getMail());
			jobj.put("pic", domain.getAdvisePics());
			jobj.put("client_info", chatManager.generateClientInfo("", mContext));
			Log.d("IMFileUploadHelper", "submitUserAdvise content:" + jobj.toString());
			OkHttpUtils.postString().url(Constant.HTTP_SUBMIT_ADVISE_URI)
					.mediaType(MediaType.parse("application/json; charset=utf-8"))
					.content(jobj.toString()).build().execute(callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pages appeal history by start and limit, which are sent as text query parameters along with
	 * the ids and the token.
	 */
	public void obtainUserAppealHistory(int start, int limit, final StringCallback callback) {
		Log.d("IMFileUploadHelper",
				"obtainUserAppealHistroy ready config:" + chatManager.getClientConfig());

		// The default callback parses data only when code is 0 and logs each record; nothing is
		// handed back to the caller.
		StringCallback callback2 = callback == null ? new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.d("IMFileUploadHelper", "obtainUserAppealHistroy onError:" + e);
			}

			@Override
			public void onResponse(String response) {
				Log.d("IMFileUploadHelper", "obtainUserAppealHistroy onResponse:" + response);
				try {
					JSONObject jobj = new JSONObject(response);
					int code = jobj.optInt("code", -1);
					String desc = jobj.optString("desc");
					Log.d("IMFileUploadHelper",
							"obtainUserAppealHistroy onResponse desc:" + desc);
					if (code == 0) {
						JSONArray data = jobj.optJSONArray("data");
						Log.d("IMFileUploadHelper",
								"obtainUserAppealHistroy success data=" + data);
						parseAppeals(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void parseAppeals(JSONArray data) {
				if (data == null) {
					return;
				}
				// Each row has its own try, so a failing row is logged and the loop continues;
				// this includes a non-object row, for which optJSONObject yields null.
				int len = data.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						try {
							JSONObject jobj = data.optJSONObject(i);
							String gid = jobj.optString("gid");
							String site_id = jobj.optString("client_id");
							String station_id = jobj.optString("gid");
							int id = jobj.optInt("id");
							int device_type = jobj.optInt("device_type");
							int lost_mid = jobj.optInt("lost_mid");
							String lost_time = jobj.optString("lost_time");
							int lost_chip = jobj.optInt("lost_chip");
							String first_login_time = jobj.optString("first_login_time");
							String last_login_time = jobj.optString("last_login_time");
							String ip = jobj.optString("ip");
							int last_chip = jobj.optInt("last_chip");
							int bank = jobj.optInt("bank");
							String reply = jobj.optString("reply");
							LostUserRecord item = new LostUserRecord();
							item.setGid(gid);
							item.setSiteId(site_id);
							item.setStationId(station_id);
							item.setId(id);
							item.setDeviceType(device_type);
							item.setLostMid(lost_mid);
							item.setLostTime(lost_time);
							item.setLostChip(lost_chip);
							item.setFirstLoginTime(first_login_time);
							item.setLastLoginTime(last_login_time);
							item.setIp(ip);
							item.setLastChip(last_chip);
							item.setBank(bank);
							item.setReply(reply);
							Log.d("IMFileUploadHelper",
									"obtainUserAppealHistroy setReply=" + item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} : callback;
		OkHttpUtils.get().url(Constant.HTTP_SUBMIT_APPEAL_HISTORY_URI)
				.addParams("gid", chatManager.getClientConfig().getGameId())
				.addParams("site_id", chatManager.getClientConfig().getSiteId())
				.addParams("client_id", chatManager.getClientConfig().getStationId())
				.addParams("start", "" + start).addParams("limit", "" + limit)
				.addParams("token", chatManager.getClientConfig().getToken()).build().execute(callback2);
	}

	/**
	 * Pages report history with the same query shape as obtainUserAppealHistory.
	 */
	public void obtainUserInformHistory(int start, int limit, final StringCallback callback) {
		Log.d("IMFileUploadHelper",
				"obtainUserInformHistroy ready config:" + chatManager.getClientConfig());

		StringCallback callback2 = callback == null ? new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.d("IMFileUploadHelper", "obtainUserInformHistroy onError:" + e);
			}

			@Override
			public void onResponse(String response) {
				Log.d("IMFileUploadHelper", "obtainUserInformHistroy onResponse:" + response);
				try {
					JSONObject jobj = new JSONObject(response);
					int code = jobj.optInt("code", -1);
					String desc = jobj.optString("desc");
					Log.d("IMFileUploadHelper",
							"obtainUserInformHistroy onResponse desc:" + desc);
					if (code == 0) {
						JSONArray data = jobj.optJSONArray("data");
						Log.d("IMFileUploadHelper",
								"obtainUserInformHistroy success data=" + data);
						parseReports(data);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void parseReports(JSONArray data) {
				if (data == null) {
					return;
				}
				int len = data.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						try {
							JSONObject jobj = data.optJSONObject(i);
							String gid = jobj.optString("gid");
							String site_id = jobj.optString("client_id");
							String station_id = jobj.optString("gid");
							int id = jobj.optInt("id");
							String report_mid = jobj.optString("report_mid");
							int report_type = jobj.optInt("report_type");
							String report_content = jobj.optString("report_content");
							String report_pics = jobj.optString("report_pics");
							long clock = jobj.optLong("clock");
							String reply = jobj.optString("reply");
							// The numeric report_type is mapped through InformType.fromType and
							// stored as the enum's text.
							Report domain = new Report.ReportBuilder(gid, site_id,
									station_id).setId(
									id).setReportMid(report_mid)
									.setReportType(InformType.fromType(report_type).toString()).setReportContent(
											report_content).setReportPics(report_pics).setClock(clock).setReply(reply).build();
							Log.d("IMFileUploadHelper",
									"obtainUserInformHistroy domain=" + domain);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} : callback;
		OkHttpUtils.get().url(Constant.HTTP_SUBMIT_REPORT_HISTORY_URI)
				.addParams("gid", chatManager.getClientConfig().getGameId())
				.addParams("site_id", chatManager.getClientConfig().getSiteId())
				.addParams("client_id", chatManager.getClientConfig().getStationId())
				.addParams("start", "" + start).addParams("limit", "" + limit)
				.addParams("token", chatManager.getClientConfig().getToken()).build().execute(callback2);
	}

	/**
	 * Pages advice history with the same query shape; the default parser also reads reply_clock.
	 */
	public void obtainUserAdviceHistory(int start, int limit, final StringCallback callback) {
		Log.d("IMFileUploadHelper",
				"obtainUserAdviceHistroy ready config:" + chatManager.getClientConfig());

		StringCallback callback2 = callback == null ? new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.d("IMFileUploadHelper", "obtainUserAdviceHistroy onError:" + e);
			}

			@Override
			public void onResponse(String response) {
				Log.d("IMFileUploadHelper", "obtainUserAdviceHistroy onResponse:" + response);
				try {
					JSONObject jobj = new JSONObject(response);
					int code = jobj.optInt("code", -1);
					String desc = jobj.optString("desc");
					Log.d("IMFileUploadHelper",
							"obtainUserAdviceHistroy onResponse desc:" + desc);
					if (code == 0) {
						JSONArray data = jobj.optJSONArray("data");
						Log.d("IMFileUploadHelper",
								"obtainUserAdviceHistroy success data=" + data);
						parseAdvises(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void parseAdvises(JSONArray data) {
				if (data == null) {
					return;
				}
				int len = data.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						try {
							JSONObject jobj = data.optJSONObject(i);
							String gid = jobj.optString("gid");
							String site_id = jobj.optString("client_id");
							String station_id = jobj.optString("gid");
							int id = jobj.optInt("id");
							String content = jobj.optString("content");
							String phone = jobj.optString("phone");
							String mail = jobj.optString("mail");
							long clock = jobj.optLong("clock");
							String reply = jobj.optString("reply");
							long reply_clock = jobj.optLong("reply_clock");
							AdviseDetail domain = new AdviseDetail.AdviseDetailBuilder(gid,
									site_id, station_id).setId(
									id).setContent(content).setPhone(phone).setMail(mail).setClock(clock).setReplyClock(reply_clock)
									.setReply(reply).build();
							Log.d("IMFileUploadHelper", "obtainUserAdviceHistroy domain="
									+ domain);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} : callback;
		OkHttpUtils.get().url(Constant.HTTP_SUBMIT_ADVISE_HISTORY_URI)
				.addParams("gid", chatManager.getClientConfig().getGameId())
				.addParams("site_id", chatManager.getClientConfig().getSiteId())
				.addParams("client_id", chatManager.getClientConfig().getStationId())
				.addParams("start", "" + start).addParams("limit", "" + limit)
				.addParams("token", chatManager.getClientConfig().getToken()).build().execute(callback2);
	}

	/**
	 * Static, so a single counter is shared by every helper and every upload; it allows one
	 * automatic retry of a failed voice upload.
	 */
	private static int retryCount = 0;

	/**
	 * Loads chat history from the server; start is sent as seq_id and addedSize is forwarded to
	 * showMessages. The default callback requires the activity to be a BaseActivity.
	 */
	public void obtainNetworkHistory(String start, int limit, final StringCallback callback, final int addedSize) {
		Log.d("IMFileUploadHelper",
				"obtainNetworkHistroy ready start:" + start + ";time=" + System.currentTimeMillis());

		StringCallback callback2 = callback == null ? new StringCallback() {
			// Every failure path (HTTP error, nonzero code, null data or a parse exception) calls
			// refreshAdapter, so the screen redraws even when no messages arrive.
			@Override
			public void onError(Call call, Exception e) {
				((BaseActivity) activity).refreshAdapter();
				Log.d("IMFileUploadHelper", "obtainNetworkHistroy onError:" + e);
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jobj = new JSONObject(response);
					int code = jobj.optInt("code", -1);
					String desc = jobj.optString("desc");
					Log.d("IMFileUploadHelper",
							"obtainNetworkHistroy onResponse desc:" + desc);
					if (code == 0) {
						JSONArray data = jobj.optJSONArray("data");
						parseNetworkHistory(data, addedSize);
					} else {
						((BaseActivity) activity).refreshAdapter();
					}

				} catch (Exception e) {
					e.printStackTrace();
					((BaseActivity) activity).refreshAdapter();
				}
			}

			// Converts each row into a Message2 and then into an MqttMessage through
			// MessageConverter, skipping null rows.
			private void parseNetworkHistory(JSONArray data, int addedSize) {
				if (data == null) {
					((BaseActivity) activity).refreshAdapter();
					return;
				}

				// When data is empty, msgs stays null and showMessages receives null.
				List<MqttMessage> msgs = null;
				int len = data.length();
				if (len > 0) {
					msgs = new ArrayList<MqttMessage>();

					for (int i = 0; i < len; i++) {
						try {
							JSONObject jobj = data.optJSONObject(i);
							if (jobj == null) {
								continue;
							}
							int id = jobj.optInt("id");
							String session_id = jobj.optString("session_id");
							String service_id = jobj.optString("service_id");
							int from_client = jobj.optInt("from_client");
							long seq_id = jobj.optLong("seq_id");
							int msg_type = jobj.optInt("msg_type");
							String msg = jobj.optString("msg");
							long clock = jobj.optLong("clock");
							Message2 domain = new Message2.MessageBuilder().setId(
									id).setSessionId(session_id).setServiceId(service_id).setFromClient(from_client)
									.setSeqId(seq_id).setMsgType(msg_type).setMsg(msg).setClock(clock).build();

							Log.d("IMFileUploadHelper", "obtainNetworkHistroy i=" +i+"; domain="
									+ domain);

							msgs.add(MessageConverter.toMqttMessage(activity, domain));
							// A msg_type of 2 triggers a request for external storage read
							// permission with request code 101, unless
							// Constant.isPermissionControl is set.
							if (msg_type == 2) {
								if (!Constant.isPermissionControl) {
									PermissionUtils.checkOrRequestPermission(activity,
									"android.permission.READ_EXTERNAL_STORAGE",
									101, true);
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The start time comes from the last row in server order, before sorting: for
					// rows timed 300, 100 and 200 the adapter gets "200", and the list then sorts
					// to 100, 200, 300. If every row failed, msgs is empty, get throws, and the
					// catch in onResponse refreshes the adapter.
					MqttMessage lastMsg = msgs.get(msgs.size() - 1);
					chatAdapter.setStartTime(lastMsg.getMsgTime() + "");
					Collections.sort(msgs, new Comparator<MqttMessage>() {
						@Override
						public int compare(MqttMessage lhs, MqttMessage rhs) {
							//根据消息时间升序
							return Long.valueOf(lhs.getMsgTime()).compareTo(
									rhs.getMsgTime());
						}
					});
				}

				((BaseActivity) activity).showMessages(msgs, addedSize);
			}
		} : callback;
		// Sends the ids, the paging seq_id, the limit and the token as query parameters.
		OkHttpUtils.get().url(Constant.HTTP_NETWORK_HISTORY_MESSAGE_URI)
				.addParams("gid", chatManager.getClientConfig().getGameId())
				.addParams("site_id", chatManager.getClientConfig().getSiteId())
				.addParams("client_id", chatManager.getClientConfig().getStationId())
				.addParams("seq_id", start).addParams("limit", "" + limit)
				.addParams("token", chatManager.getClientConfig().getToken()).build().execute(callback2);
	}

	/**
	 * Sends a connection statistics log: one entry for the current moment, appended to any entries
	 * saved earlier that the server has not yet accepted.
	 */
	public void submitStatisticsInfo(EmptyMarker domain, final StringCallback callback) {

		JSONObject mConnEntity = null;
		try {
			mConnEntity = new JSONObject();
			// The clock is in seconds, for example 5000 ms gives 5.
			mConnEntity.put("clock", System.currentTimeMillis() / 1000L);
			mConnEntity.put("gid", chatManager.getClientConfig().getGameId());
			mConnEntity.put("sid", chatManager.getClientConfig().getSiteId());
			mConnEntity.put("mid", chatManager.getClientConfig().getStationId());
			mConnEntity.put("connectivity", NetworkUtils.getConnectivity(activity));
			mConnEntity.put("ip", NetworkUtils.getIp());
			mConnEntity.put("deviceType", "Android");
			mConnEntity.put("deviceDetail", AppInfoUtils.getManufacturer() + " " + AppInfoUtils.getDeviceModel());
			mConnEntity.put("osVersion", AppInfoUtils.getOsVersion());
			mConnEntity.put("sdkVersion", chatManager.getSdkVersion());
			// success is 1 when MQTT is connected and 0 otherwise; the retries and exceptionInfo
			// fields come from the manager.
			mConnEntity.put("success", chatManager.isMqttConnected() == true ? 1 : 0);
			mConnEntity.put("retries", chatManager.getRetryCount());
			mConnEntity.put("exceptionInfo", chatManager.getClientInfoError());

		} catch (Exception e1) {
			Log.d("IMFileUploadHelper", "------submitStatisticsInfo create current Conn Entiry error:"
					+ e1.getMessage());
			// A failure here drops only the current entry, so stored history can still be sent.
			mConnEntity = null;
		}

		String statisticHistory = ConnectionReadiness.getStatisticHistory(activity);
		Log.d("IMFileUploadHelper", "------submitStatisticsInfo statisticHistory:" + statisticHistory);
		JSONArray mConnArray = null;
		JSONObject jobj = null;

		boolean isHasRecordHistory = false;
		try {
			// Stored history is parsed as an object holding a conn_log array; getJSONArray throws
			// when the key is missing or is not an array, and the catch then starts a fresh object
			// and array.
			if (!TextUtils.isEmpty(statisticHistory)) {
				jobj = new JSONObject(statisticHistory);
				mConnArray = jobj.getJSONArray("conn_log");
				if (mConnArray == null) {
					mConnArray = new JSONArray();
					isHasRecordHistory = false;
				} else {
					isHasRecordHistory = true;
				}

			} else {
				isHasRecordHistory = false;
				jobj = new JSONObject();
				mConnArray = new JSONArray();
			}
		} catch (Exception e) {
			Log.d("IMFileUploadHelper", "------submitStatisticsInfo obtain history record error:" + e.getMessage());
			isHasRecordHistory = false;
			jobj = new JSONObject();
			mConnArray = new JSONArray();
		}

		// Returns without a request when there is neither a current entry nor stored history.
		if (mConnEntity == null && isHasRecordHistory == false) {
			Log.d("IMFileUploadHelper", "------submitStatisticsInfo excetpion sence,no history and current ocure excetption");
			return;
		}

		if (mConnEntity != null) {
			mConnArray.put(mConnEntity);
		}

		try {
			jobj.put("conn_log", mConnArray);

			final String content = jobj.toString();

			StringCallback callback2 = callback == null ? new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Log.d("IMFileUploadHelper", "submitStatisticsInfo onError:" + e);
				}

				@Override
				public void onResponse(String response) {
					Log.d("IMFileUploadHelper",
							"submitStatisticsInfo onResponse:" + response);
					try {
						JSONObject jobj = new JSONObject(response);
						int code = jobj.optInt("code", -1);
						String desc = jobj.optString("desc");
						Log.d("IMFileUploadHelper",
								"submitStatisticsInfo onResponse desc:" + desc);
						if (code == 0) {
							Log.d("IMFileUploadHelper", "submitStatisticsInfo success");
							ConnectionReadiness.clearStatisticHistory(activity);
						} else {
							Log.d("IMFileUploadHelper", "submitStatisticsInfo failed");
						}
					} catch (Exception e) {
						Log.d("IMFileUploadHelper",
								"submitStatisticsInfo onResponse exception:" + e.getMessage());
					}
				}

			} : callback;

			Log.d("IMFileUploadHelper", "submitStatisticsInfo ready json:" + content);
			// The combined log is saved before the request, so after a failure the entries stay
			// stored and the next call appends to them. Only the default callback clears the
			// store, on code 0, so a caller-supplied callback leaves it in place.
			ConnectionReadiness.saveStatisticHistory(activity, content);
			OkHttpUtils.postString()
					.url(Constant.HTTP_SUBMIT_STATISTICAL_MESSAGE_URI)
					.mediaType(MediaType.parse("application/json; charset=utf-8"))
					.content(content).build().execute(callback2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests an auth token using the ids from the current client config.
	 */
	public void requestAuthToken(final StringCallback callback) {
		String gid = chatManager.getClientConfig().getGameId();
		String site_id = chatManager.getClientConfig().getSiteId();
		String station_id = chatManager.getClientConfig().getStationId();

		Log.d("IMFileUploadHelper", "gid: " + gid + ";site_id: " + site_id + ";station_id: "
				+ station_id);

		OkHttpUtils.post().url(Constant.HTTPS_AUTH_URL)
				.addParams("gid", gid)
				.addParams("site_id", site_id).addParams("station_id", station_id)
				.build().execute(callback);
	}

	/**
	 * Static variant for callers without a helper, taking the ids directly.
	 */
	public static void requestAuthToken(String gid, String site_id, String station_id, final StringCallback callback) {
		Log.d("IMFileUploadHelper", "gid: " + gid + ";siteId: " + site_id + ";stationId: " + station_id);
		OkHttpUtils.post().url(Constant.HTTPS_AUTH_URL)
				.addParams("gid", gid)
				.addParams("site_id", site_id)
				.addParams("station_id", station_id).build().execute(callback);
	}

	/**
	 * True once a non-empty token is held in Constant.token, which handleSecretTokenResponse sets.
	 */
	public static boolean hasToken() {
		return !TextUtils.isEmpty(Constant.token);
	}

	/**
	 * Fetches dynamic info for fid gid/site_id/station_id. Over HTTPS a stored token is sent; if
	 * none is stored, a token is requested first and the GET happens in handleSecretTokenResponse.
	 * Without HTTPS no token is sent.
	 */
	public static void getDynamicInfo(final String gid, final String site_id, final String station_id, final StringCallback callback) {
		Log.d("IMFileUploadHelper", "getDynamicInfo, gid: " + gid + ";site_id: " + site_id + ";station_id: "
				+ station_id);
		final StringBuilder sb = new StringBuilder();
		sb.append(gid).append("/").append(site_id).append("/").append(station_id);

		if (Constant.isHttps) {
			if (hasToken()) {
				OkHttpUtils.get().url(Constant.HTTP_GET_DYNAMIC_INFO_URI).addParams("fid", sb.toString())
						.addParams("token", Constant.token).build().execute(callback);
			} else {
				OkHttpUtils.post().url(Constant.HTTPS_AUTH_URL).addParams("gid", gid).addParams("site_id", site_id)
						.addParams("station_id", station_id)
						.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.e("IMFileUploadHelper", "getDynamicInfo, getToken onError");
						// A failed token request reaches the caller as that request's error, and
						// no info request follows.
						if (callback != null) {
							callback.onError(call, e);
						}
					}

					@Override
					public void onResponse(String response) {
						handleSecretTokenResponse(response, sb, callback);
					}
				});
			}
		} else {
			OkHttpUtils.get().url(Constant.HTTP_GET_DYNAMIC_INFO_URI).addParams("fid", sb.toString()).build()
					.execute(callback);
		}
	}

	/**
	 * Sends the given token as is and does not store it in Constant.
	 */
	public static void getDynamicInfo(String gid, String site_id, String station_id, String token, final StringCallback callback) {
		Log.d("IMFileUploadHelper", "gid: " + gid + ";site_id: " + site_id + ";station_id: "
				+ station_id);

		OkHttpUtils.get().url(Constant.HTTP_GET_DYNAMIC_INFO_URI).addParams("fid", gid + "/" + site_id + "/" + station_id)
				.addParams("token", token).build().execute(callback);
	}

	/**
	 * Parses the auth response. On a token it stores it in Constant.token and as the security
	 * access token, then issues the dynamic info GET with it. Errors reach the caller's onError
	 * with a null Call.
	 */
	private static void handleSecretTokenResponse(String response, final StringBuilder sb, final StringCallback callback) {
		Log.d("IMFileUploadHelper", "getSecretToken onResponse");
		try {
			JSONObject jobj = new JSONObject(response);
			String token = jobj.optString("token", "");
			// An empty or missing token ends the chain; the caller's callback gets onError.
			if (!"".equals(token)) {
				Log.d("IMFileUploadHelper", "getSecretToken success");
				Constant.token = token;
				Constant.setSecurityAccessToken(token);
				OkHttpUtils.get().url(Constant.HTTP_GET_DYNAMIC_INFO_URI).addParams("fid", sb.toString())
						.addParams("token", Constant.token).build().execute(callback);
			} else {
				Log.d("IMFileUploadHelper", "getSecretToken failed");
				if (callback != null) {
					callback.onError(null, new Exception("getSecretToken failed"));
				}
			}
		} catch (Exception e) {
			Log.d("IMFileUploadHelper",
					"getSecretToken onResponse exception:" + e.getMessage());
			if (callback != null) {
				callback.onError(null, e);
			}
		}
	}

	/**
	 * The token parameter is added only when the client config says a token is required.
	 */
	public void obtainServiceComplainReply(final StringCallback stringCallback) {
		if (chatManager.getClientConfig().isTokenRequired()) {
			OkHttpUtils.get().url(Constant.HTTP_GET_SERVICE_COMPLAIN_REPLY)
					.addParams("gid", chatManager.getClientConfig().getGameId())
					.addParams("site_id", chatManager.getClientConfig().getSiteId())
					.addParams("token", chatManager.getClientConfig().getToken())
					.build().execute(stringCallback);
		} else {
			OkHttpUtils.get().url(Constant.HTTP_GET_SERVICE_COMPLAIN_REPLY)
					.addParams("gid", chatManager.getClientConfig().getGameId())
					.addParams("site_id", chatManager.getClientConfig().getSiteId())
					.build().execute(stringCallback);
		}
	}

	/**
	 * Parameters are joined with &, so the base URL constant must already contain a query string;
	 * the wrapper forwards results only when a callback is given.
	 */
	public static void checkUnreadMessageNum(String gid, String sid, String cid, final StringCallback callback) {
		String url = Constant.HTTP_URL_TEST_CHECK_UNREAD_MESSAGE_NUM + "&gid=" + gid  + "&sid=" + sid  + "&cid=" + cid;

		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				if (callback != null) {
					callback.onError(call, e);
				}
			}

			@Override
			public void onResponse(String s) {
				if (callback != null) {
					callback.onResponse(s);
				}
			}
		});
	}

	/**
	 * Posts a read-back for an advice entry with the ids in the URL query; the response is parsed
	 * only for logging.
	 */
	public void sendCommentsMsgReadBack(String advice_id, final StringCallback callback) {
		String gid = chatManager.getClientConfig().getGameId();
		String sid = chatManager.getClientConfig().getSiteId();
		String cid = chatManager.getClientConfig().getStationId();
		String url = Constant.HTTP_URL_TEST_SEND_COMMENT_MESSAGE_BACK + "&gid=" + gid
				+ "&sid=" + sid + "&cid=" + cid + "&advice_id=" + advice_id;
		OkHttpUtils.post().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.d("GodSDK", "sendCommentsMsgReadBack ,onError: " + e.getMessage());
			}

			@Override
			public void onResponse(String s) {
				Log.d("GodSDK", "sendCommentsMsgReadBack ,onResponse: " + s);
				try {
					JSONObject result = new JSONObject(s);
					// The casts throw ClassCastException, which the catch below handles, if ret,
					// data or msg has another JSON type.
					int ret = (Integer) result.get("ret");
					boolean data = (Boolean) result.get("data");
					String msg = (String) result.get("msg");
					Log.d("GodSDK", "sendCommentsMsgReadBack onResponse,ret: "
							+ ret + " ;data: " + data + " ; msg " + msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void loginH5(String gid, String sid, String cid, String role
			, boolean isAbroad, String nickName, String avatarUri){

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("gid",Integer.valueOf(gid));
			jsonObject.put("sid", Integer.valueOf(sid));
			jsonObject.put("cid", cid);
			jsonObject.put("role", Integer.valueOf(role));
			// isAbroad selects serverNode HK; otherwise serverNode is empty.
			if(isAbroad){
				jsonObject.put("serverNode", "HK");
			} else {
				jsonObject.put("serverNode", "");
			}
			jsonObject.put("showBack", true);
			jsonObject.put("lang", "zh-cn");
			JSONObject clientInfo = new JSONObject();
			clientInfo.put("nickName", nickName);
			clientInfo.put("avatarUri", avatarUri);
			jsonObject.put("clientInfo", clientInfo);
			Log.d("GodSDK", "jsonObject: " + jsonObject.toString());
		} catch (Exception e) {

		}

		String sign = "YOUR_SIGN";
		String params = "{\"gid\":1,\"sid\":13,\"cid\":\"11211\",\"role\":2,\"clientInfo\":{\"nickname\":\"TestUser\"}}";
		String time = "1608607386";

		String url = Constant.HTTP_URL_TEST_H5_LOGIN + "&params=" + URLEncoder.encode(params) +
				"&sign=" + sign + "&t=" + time;
		Log.d("GodSDK", "url: " + url );
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {

			}

			@Override
			public void onResponse(String s) {

			}
		});
	}

	/**
	 * Tracks one upload. It fills in or creates the list message, reports progress, retries a
	 * failed voice upload once, and on success builds the publish payload.
	 */
	private class FileUploadCallback extends StringCallback {
		/**
		 * File name returned by the server, cleared when the response cannot be parsed.
		 */
		private String remoteFileName = "";
		private MqttMessage message;
		private MqttMessage.Type type;
		/**
		 * Path of the original file; the retry re-uploads from it and onAfter compares it with the
		 * compressed path.
		 */
		private String filePath;
		private String compressedFilePath;

		public FileUploadCallback(MqttMessage message, String filePath, String fileCompPath, MqttMessage.Type type) {
			this.message = message;
			this.type = type;
			this.filePath = filePath;
			this.compressedFilePath = fileCompPath;
		}

		@Override
		public void onBefore(Request request) {
			// Only the uploadFile(File, type) path arrives with no message; the entry is created
			// on the UI thread because it changes the adapter.
			if (message == null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						message = createPublishMessage(filePath, MqttMessage.Status.INPROGRESS, type);
					}
				});
			}
		}

		@Override
		public void onAfter() {
			Log.d("IMFileUploadHelper", "FileUploadCallback onAfter, fileCompPath = " + compressedFilePath);
			//图片文件，上传完成后，删除本地的压缩文件
			if (type.equals(MqttMessage.Type.IMAGE)) {
				// The compressed copy is removed only when it differs from the original, so a
				// failed compression never deletes the user's file.
				File file = new File(compressedFilePath);
				if (file.exists() && !compressedFilePath.equals(filePath)) {
					file.delete();
					Log.d("IMFileUploadHelper", "delete compressed image.");
				}
			}
		}

		@Override
		public void inProgress(float progress) {
			// progress is a fraction, for example 0.437 gives 43 after truncation.
			int notify = (int) (progress * 100);
			message.setStatus(MqttMessage.Status.INPROGRESS);
			message.setCurUploadLenght(notify);
			IMFileUploadHelper.this.chatAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(Call call, Exception e) {
			Log.e("IMFileUploadHelper", "FileUploadCallback onError:" + e);
			if (e != null) {
				// A first real error on a voice upload bumps the shared counter, removes the entry
				// and re-uploads from filePath with a null message, so a new entry appears. A
				// second failure resets the counter and marks FAIL.
				if (type == MqttMessage.Type.VOICE && retryCount == 0) {
					retryCount++;
					chatAdapter.removeMessage(message);
					chatAdapter.notifyDataSetChanged();

					uploadFile(new File(filePath), type);
					return;
				} else {
					retryCount = 0;
					message.setStatus(MqttMessage.Status.FAIL);
					chatAdapter.notifyDataSetChanged();
					return;
				}
			}

			// A null exception, which onResponse passes for a bad code or an empty file name,
			// skips the retry and marks FAIL at once.
			retryCount = 0;
			message.setStatus(MqttMessage.Status.FAIL);
			chatAdapter.notifyDataSetChanged();
		}

		@Override
		public void onResponse(String response) {
			Log.e("IMFileUploadHelper", "FileUploadCallback onResponse:" + response);
			try {
				JSONObject jobj = new JSONObject(response);
				int code = jobj.optInt("code", -1);
				// Success needs code 0 and a non-empty file name; a missing code reads as -1.
				if (code == 0) {
					remoteFileName = jobj.optString("file");
					String desc = jobj.optString("desc");
					Log.d("IMFileUploadHelper",
							"FileUploadCallback onResponse desc:" + desc);
					if (!TextUtils.isEmpty(remoteFileName)) {
						message.setUploadUrl(Constant.FILE_UPLOAD_HOST + remoteFileName);

						// The payload JSON carries the local Uri, the full remote URL and the
						// voice length, and publishMessage wraps it in a ChatMessage.
						JSONObject json = new JSONObject();
						json.put("localUri", message.getSourceUri().toString());
						json.put("remoteUrl", Constant.FILE_UPLOAD_HOST + remoteFileName);
						json.put("voiceLength", message.getVoiceLength());
						publishMessage(message, json.toString());
					} else {
						Log.e("IMFileUploadHelper", "FileUploadCallback filename is empty:");
						onError(null, null);
					}
				} else {
					Log.e("IMFileUploadHelper", "FileUploadCallback return code :" + code);
					onError(null, null);
				}
			} catch (JSONException e2) {
				// A response that is not JSON only clears remoteFileName; the message status stays
				// as it was.
				remoteFileName = "";
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Saves a downloaded file under the given folder and name, points the message at it, adds it
	 * to the list and acknowledges seqId.
	 */
	protected class FileDownloadCallback extends FileCallBack {
		private long seqId;
		private MqttMessage message;

		public FileDownloadCallback(long seq_id, String destFileDir, String destFileName, MqttMessage message) {
			super(destFileDir, destFileName);
			seqId = seq_id;
			this.message = message;
		}

		@Override
		public void onBefore(Request request) {
			super.onBefore(request);
		}

		@Override
		public void inProgress(float progress, long total) {
		}

		@Override
		public void onError(Call call, Exception e) {
			// A failed download is only logged: the message is not added and no ack is sent.
			Log.e("IMFileUploadHelper", "onError :" + e.getMessage());
		}

		@Override
		public void onResponse(File file) {
			Log.e("IMFileUploadHelper", "onResponse :" + file.getAbsolutePath());
			switch (message.getType()) {
			case IMAGE:
				message.setSourceUri(Uri.fromFile(file));
				break;
			case VOICE:
				message.setSourceUri(Uri.fromFile(file));

				// The voice length is measured from the downloaded file with
				// VoiceUtils.getDuration.
				message.setVoiceLength(VoiceUtils.getDuration(file));
				break;
			default:
				break;
			}

			IMFileUploadHelper.this.chatAdapter.addMessage(message);
			IMFileUploadHelper.this.chatAdapter.notifyDataSetChanged();
			// The ack comes after the list update, so it is sent only once the file has been saved
			// and shown.
			IMFileUploadHelper.this.sendMessageAck(seqId);
		}
	}
}
