/*
 * Turns MQTT messages from the customer-service server into chat-list rows and session state
 * changes, choosing a branch by the end of the topic name. A login response that announces offline
 * messages is held back. Each "chatoff" message is then counted down, and when the count reaches
 * zero the held login response, and for code 3 the held live chat message, are replayed through
 * messageArrived. Login codes 1 and 5 lead to uploadAvatarAndPrepareChat, which resolves an avatar
 * URL and sends the chat-ready request; its response puts the conversation into SESSION. Acks go
 * out on one lazily created single-thread executor, and connectionLost marks the connection down
 * and starts a reconnect.
 */
package com.lanveria.customer.service.main;

import android.app.Activity;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseActivity;
import com.lanveria.customer.service.client.mqttv3.IMqttDeliveryToken;
import com.lanveria.customer.service.client.mqttv3.MqttCallback;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.client.mqttv3.MqttMessage.Direct;
import com.lanveria.customer.service.client.mqttv3.MqttMessage.Type;
import com.lanveria.customer.service.domain.BoyimProto.ChatMessage;
import com.lanveria.customer.service.domain.BoyimProto.ChatMessageAck;
import com.lanveria.customer.service.domain.BoyimProto.ChatReadyRequest;
import com.lanveria.customer.service.domain.BoyimProto.ChatReadyResponse;
import com.lanveria.customer.service.domain.BoyimProto.EndSession;
import com.lanveria.customer.service.domain.BoyimProto.Header;
import com.lanveria.customer.service.domain.BoyimProto.LoginResponse;
import com.lanveria.customer.service.domain.BoyimProto.LogoutMessage;
import com.lanveria.customer.service.domain.BoyimProto.ShiftSession;
import com.lanveria.customer.service.main.ActionCallback.ActionType;
import com.lanveria.customer.service.main.ConversationManager.ConversationStatus;
import com.lanveria.customer.service.main.ConversationManager.RequestType;
import com.lanveria.customer.service.main.MqttConnection.ConnectionState;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.ConnectionReadiness;
import com.lanveria.customer.service.utils.ConversationUtils;
import com.lanveria.customer.service.utils.HashUtil;
import com.lanveria.customer.service.utils.IMFileUploadHelper;
import com.lanveria.customer.service.utils.NetworkUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MQTT消息回调处理
 */

public class MqttCallbackHandler implements MqttCallback {
	/**
	 * The context must be a BaseActivity: the constructor and most branches cast it, so any other
	 * Activity throws ClassCastException.
	 */
	private Activity activity;
	//列表适配器
	private MessageAdapter chatListAdapter;
	protected ConversationManager sessionManager;
	/**
	 * Seq ids of offline messages, gathered from "chatoff" deliveries and acked together when the
	 * first live "chat" message arrives; null means no batch is waiting.
	 */
	private List<Long> offlineSeqIds = null;
	/**
	 * Set from the login response's offline count and decremented once per "chatoff" message;
	 * while it is non-zero, live chat messages are held back instead of shown.
	 */
	private int pendingOfflineCount = 0;// 离线消息数目
	/**
	 * Becomes false when an offline batch finishes, so replayed or later login responses skip the
	 * offline count; connectionLost sets it back to true.
	 */
	private boolean offlineEnabled = true;// 开始处理离线消息
	/**
	 * The held login response, kept while its offline batch is processed and replayed through
	 * messageArrived once the count reaches zero.
	 */
	private String loginTopic = "";
	private MqttMessage loginMessage = null;
	/**
	 * The login code of the held response; it is read after the replay to decide whether the held
	 * chat message is replayed too.
	 */
	private int loginCode = 0;
	/**
	 * Only the latest "chat" message that arrived during the offline batch is kept; each new one
	 * overwrites the last.
	 */
	private String chatTopic = "";
	private MqttMessage chatMessage = null;
	private ExecutorService ackExecutor;
	private IMFileUploadHelper mediaUploader;
	// 排队中提示语
	private MqttMessage waitingMessage;
	
	/**
	 * Takes the message adapter and the upload/download helper from the activity once, so later
	 * calls use these same instances.
	 */
	public MqttCallbackHandler(Activity context) {
		this.activity = context;
		chatListAdapter = ((BaseActivity)context).getMessageAdapter();
		sessionManager = ConversationManager.getInstanceWithContext(context);
		mediaUploader = ((BaseActivity) context).getApiClient();
	}

	//服务给客户端发送消息
	@Override
	public void messageArrived(String topic, MqttMessage message)
			throws InvalidProtocolBufferException {
		// The status is read once here, before any branch runs, so a branch that changes the
		// status does not change which branch was picked for this message.
		ConversationStatus  conversationStatus = sessionManager.getStatus();
		Log.d("MqttCallbackHandler", "messageArrived,topic is " + topic + ";conversationStatus="+conversationStatus+";BaseActivity.mChatActivity="+BaseActivity.instance);
		// Nothing is handled when there is no activity, so messages arriving then are dropped
		// without an ack.
		if(BaseActivity.instance == null||activity==null)
			return ;
		// This block only parses the login response to log its code; the real handling is below.
		if(topic.endsWith("loginresp")){
			LoginResponse loginResponse = LoginResponse.parseFrom(message.getPayload());
			Log.d("MqttCallbackHandler", "--before  login loginResponse.getCode()="+loginResponse.getCode());
		}

		// While the status is LOGINED, a "loginresp" topic matches none of the later suffixes and
		// is ignored, apart from the log line above.
		if (!(conversationStatus==ConversationStatus.LOGINED) && topic.endsWith("loginresp")) {
			LoginResponse loginResponse = LoginResponse.parseFrom(message.getPayload());
			int loginCode = loginResponse.getCode();
			String loginMsg = loginResponse.getReturnMsg();
			Log.d("MqttCallbackHandler", "login loginResponse.getCode()="+loginCode+";loginMsg=" + loginMsg);
			// handleLoginResponse stores the session and service ids in the client config and
			// returns the server's offline message count.
			pendingOfflineCount = handleLoginResponse(loginResponse);
			// Once the offline batch has been handled, later login responses ignore the server's
			// offline count until the connection is lost, so they go straight to the code switch.
			if (!offlineEnabled)
				pendingOfflineCount = 0;
			// A count of 0 means no offline batch is pending. Example: offmsgNum 2 stores this
			// response, two "chatoff" messages bring the count to 0, and the replay reaches this
			// switch.
			if (pendingOfflineCount == 0) {
				switch (loginCode) {
				case 5:
					// Code 5 sets SESSION directly and runs handleLoginResponse a second time, so
					// a changed service again adds the shift hint before the chat-ready request is
					// sent.
					sessionManager.setStatus(ConversationStatus.SESSION);
					((BaseActivity)activity).cancelConnectTimeout();//取消超时
					((BaseActivity)activity).dismissNetworkExceptionTip();// 隐藏网络异常提示
					Log.d("MqttCallbackHandler", "login 5 nickname="+sessionManager.getClientConfig().getServiceNickName());
					handleLoginResponse(loginResponse);//重新设置用户信息
					uploadAvatarAndPrepareChat();//继续执行后续
					break;
				case 1:
					// 登录成功
					Log.d("MqttCallbackHandler", "login sucess");
					((BaseActivity) activity).cancelHeartbeat();
					// LOGINED blocks this branch for later login responses until the status
					// changes again.
					sessionManager.setStatus(ConversationStatus.LOGINED);
					//后续 发送clientinfo
					uploadAvatarAndPrepareChat();
					break;
				case 3:
					((BaseActivity) activity).scheduleHeartbeat();
					break;
				case 2:
					((BaseActivity) activity).scheduleConnectTimeout(0);
					break;
				case 4:
					//排队中 将排队人数展示给用户
					((BaseActivity) activity).onNetworkRestored();
					// Example: wait counts 3 and then 2 create one row showing 3 and then change
					// that same row to 2. A count of 0 instead adds a new hint row on each such
					// response.
					int waitCount = loginResponse.getWaitCount();
					if (waitCount > 0) {
						if (this.waitingMessage == null) {
							this.waitingMessage = new MqttMessage();
							this.waitingMessage.setType(Type.ROBOT);
							this.waitingMessage.setMsgTime(System.currentTimeMillis());
							this.waitingMessage.direct = Direct.RECEIVE;
							this.chatListAdapter.addMessage(this.waitingMessage);
						}
						this.waitingMessage.setTextMessageBody(activity.getResources()
								.getString(R.string.lanveria_kefu_waiting_in_line, ""+waitCount));
						this.chatListAdapter.notifyDataSetChanged();
					} else if (waitCount == 0) {
						MqttMessage hintMsg = new MqttMessage();
						hintMsg.setTextMessageBody(activity.getResources()
								.getString(R.string.lanveria_kefu_waiting_access));
						hintMsg.setType(Type.HINT);
						hintMsg.setMsgTime(System.currentTimeMillis());
						hintMsg.direct = Direct.SEND;
						this.chatListAdapter.addMessage(hintMsg);
						this.chatListAdapter.notifyDataSetChanged();
					}
					
					break;
				default:
					break;
				}
			} else {
				// 先处理离线消息，之后再重新处理登录响应
				loginTopic = topic;
				loginMessage = message;
				this.loginCode = loginCode;
			}
		}  else if (topic.endsWith("shift")) {
			// This flag and the "from" fid are cleared in uploadAvatarAndPrepareChat once the next
			// login goes through.
			ConversationManager.getInstance().setLastLoginWithShift(true);
			ShiftSession mShiftSession = ShiftSession.parseFrom(message.getPayload());
			Header sHeader = mShiftSession.getHeader();
			final String sSessionId = mShiftSession.getSessionId();
			String sShiftToFid = mShiftSession.getShiftToFid();

			Log.d("MqttCallbackHandler", "shift ready to login: sHeader=" + sHeader + ";sSessionId=" + sSessionId + ";sShiftToFid=" + sShiftToFid);
			sessionManager.setDestServiceFid(sShiftToFid);
			//重新登录service
			SessionRequest reqInfo = new SessionRequest(RequestType.SHIFT, null);
			// The status changes to SHIFTED only after the SHIFT request's publish is reported as
			// successful.
			ActionCallback callback = new ActionCallback(activity, ActionType.PUBLISH,sessionManager.getClientHandle()) {
				@Override
				public void onSuccess() {
					Log.d("MqttCallbackHandler", "shift login message");
					sessionManager.setStatus(ConversationStatus.SHIFTED);
				};
			};
			sessionManager.sendRequest(reqInfo, callback);
			

		} else if (topic.endsWith("end")) {
			// The status becomes FINSHED for every "end" message, even when its session id is not
			// the current one.
			sessionManager.setStatus(ConversationStatus.FINSHED);
			EndSession mEndSession = EndSession.parseFrom(message.getPayload());
			Header eHeader = mEndSession.getHeader();
			final String eSessionId = mEndSession.getSessionId();
			String e_gid = mEndSession.getClientGid();
			String e_sid = mEndSession.getClientSiteId();
			String e_stationId = mEndSession.getClientStationId();
			int e_archiveClass = mEndSession.getArchiveClass();
			int e_archiveCategory = mEndSession.getArchiveCategory();
			int e_sessionUpgrade = mEndSession.getSessionUpgraded();
			int e_sessionInvalid = mEndSession.getSessionInvalid();
			int e_endType = mEndSession.getEndType();

			Log.d("MqttCallbackHandler", "endSession "
					+ "eHeader="+eHeader
					+ ";eSessionId="+eSessionId
					+ ";e_gid="+e_gid
					+ ";e_sid="+e_sid
					+ ";e_stationId="+e_stationId
					+ ";e_archiveClass="+e_archiveClass
					+ ";e_archiveCategory="+e_archiveCategory
					+ ";e_sessionUpgrade="+e_sessionUpgrade
					+ ";e_sessionInvalid="+e_sessionInvalid
					+ ";e_endType="+e_endType);
			// Only an end for the current session shows the end hint, cancels the session timers
			// and logs out with the server's end type.
			if (eSessionId.equals(sessionManager.getClientConfig().getSessionId())) {
				ConversationManager.getInstance().setRelease(false);
				String tips = activity.getResources().getString(
						R.string.lanveria_kefu_hint_end_tips_str,sessionManager.getClientConfig().getServiceNickName());
				MqttMessage hintMsg = new MqttMessage();
				hintMsg.setTextMessageBody(tips);
				hintMsg.setType(Type.HINT);
				hintMsg.setMsgTime(System.currentTimeMillis());
				hintMsg.direct = Direct.SEND;
				this.chatListAdapter.addMessage(hintMsg);
				this.chatListAdapter.notifyDataSetChanged();
				((BaseActivity)activity).cancelSessionTimers();
				((BaseActivity)activity).logout(e_endType);//退登录
			} 

		} else if (topic.endsWith("chatreadyresp")) {
			ChatReadyResponse chatReadyResponse = ChatReadyResponse.parseFrom(message.getPayload());
			int chatReadyCode = chatReadyResponse.getCode();
			Log.d("MqttCallbackHandler", "Enter the chatReadyResponse getcode:"+chatReadyCode);
			// 1：第一次进入会话；3：之前已经在会话中
			if (chatReadyCode != 2) {
				sessionManager.setMqttConnected(true);
			}
			if(chatReadyCode == 1) {
				Log.d("MqttCallbackHandler", "Enter the session");
				chatListAdapter.setTopic(sessionManager.getChatTopic());
				sessionManager.setStatus(ConversationStatus.SESSION);//从登录态到会话中
				String serviceInfo = chatReadyResponse.getServiceInfo();
				// parseServiceInfo updates the service nickname before the hint below reads it.
				parseServiceInfo(serviceInfo);
				// The service sid is parsed only for the log line and must be numeric text, or
				// Integer.parseInt throws NumberFormatException out of messageArrived.
				int s_sid = Integer.parseInt(sessionManager.getClientConfig().getServiceSid());
				Log.d("MqttCallbackHandler", "Enter the session s_sid="+s_sid);

				if(sessionManager.isPrimaryService()) {
					String  tips = activity.getResources().getString(
							R.string.lanveria_kefu_hint_tips_str, sessionManager.getClientConfig().getServiceNickName());
					sendHintMessage(tips);
				}
			}else if(chatReadyCode == 3) {
				//已经在会话中
				Log.d("MqttCallbackHandler", "Enter the session, code is 1,was in session");
				((BaseActivity) activity).onNetworkRestored();
				chatListAdapter.setTopic(sessionManager.getChatTopic());
				sessionManager.setStatus(ConversationStatus.SESSION);//从登录态到会话中
				
				String serviceInfo = chatReadyResponse.getServiceInfo();
				parseServiceInfo(serviceInfo);
				int s_sid = Integer.parseInt(sessionManager.getClientConfig().getServiceSid());
				Log.d("MqttCallbackHandler", "Enter the sessioncode is 1, s_sid="+s_sid);

				if(sessionManager.isPrimaryService()) {
					String  tips = activity.getResources().getString(
							R.string.lanveria_kefu_hint_tips_repeat_str, sessionManager.getClientConfig().getServiceNickName());
					sendHintMessage(tips);
				}
			}

		} else if (topic.endsWith("chatoff")) { // 批量处理离线消息
			((BaseActivity) activity).onNetworkRestored();
			// Once a batch has finished, further "chatoff" messages are ignored until
			// connectionLost sets offlineEnabled back to true.
			if (this.offlineEnabled == false)
				return;
			if (offlineSeqIds == null) {
				offlineSeqIds = new ArrayList<Long>();
			}
			// Offline messages take their seq id as their message time in handleChatMessage.
			message.setOffline(true);
			long seq_id = handleChatMessage(message);
			offlineSeqIds.add(seq_id);
			pendingOfflineCount--;
			// The count must reach exactly 0: with no login response first, it starts at 0 and
			// drops below zero, and neither the hint nor the replay runs.
			if (pendingOfflineCount == 0) {
				this.offlineEnabled = false;
				// tip
				String tips = activity.getResources().getString(
						R.string.lanveria_kefu_hint_tips_after_offmsg);
				MqttMessage hintMsg = new MqttMessage();
				hintMsg.setTextMessageBody(tips);
				hintMsg.setType(Type.HINT);
				hintMsg.setMsgTime(System.currentTimeMillis());
				hintMsg.direct = Direct.SEND;
				this.chatListAdapter.addMessage(hintMsg);
				this.chatListAdapter.notifyDataSetChanged();
				// offlineEnabled is already false here, so the replayed login response goes
				// straight to the code switch.
				messageArrived(loginTopic, loginMessage);
				if (loginCode == 3){
					// Only code 3 replays the held chat message; for other codes the held message
					// is not replayed here.
					messageArrived(chatTopic, chatMessage);
				}
			}
		} else if (topic.endsWith("chat")) {
			// 收到服务端消息
			((BaseActivity) activity).onNetworkRestored();
			// Live messages are held back until the offline batch is finished, so they cannot be
			// shown or acked before it.
			if (pendingOfflineCount != 0) {
				chatTopic = topic;
				chatMessage = message;
				return;
			}
			sessionManager.markReady(true);
			// The first live message after an offline batch acks the whole batch at once;
			// otherwise, on the first entry only, a page of history is loaded instead.
			if (offlineSeqIds != null) {
				sendOfflineAck(offlineSeqIds);
				offlineSeqIds = null;
			}else {
				if(chatListAdapter.isFirstIn()){
					this.chatListAdapter.loadMorePage(2);
					this.chatListAdapter.setFirstIn(false);
				}
			}
			long seq_id = handleChatMessage(message);
			// The ack is sent right after each live message is handled; it is skipped when
			// disconnected.
			sendChatAck(seq_id);//立刻发送
			((BaseActivity) activity).scheduleSessionTimers();

		} else if (topic.endsWith("logout")) {
			LogoutMessage mServiceLogoutMessage = LogoutMessage.parseFrom(message.getPayload());
			Log.d("MqttCallbackHandler","Enter the mServiceLogoutMessage getEndType:"+mServiceLogoutMessage.getEndType());
			Header lHeader = mServiceLogoutMessage.getHeader();
			final String lSessionId = mServiceLogoutMessage.getSessionId();
			String ls_gid = mServiceLogoutMessage.getServiceGid();
			String ls_sid = mServiceLogoutMessage.getServiceSiteId();
			String ls_stationid = mServiceLogoutMessage.getServiceStationId();
			long ls_clock = mServiceLogoutMessage.getClock();
			int l_endtype = mServiceLogoutMessage.getEndType();
			String l_extra = mServiceLogoutMessage.getExtra();
			Log.d("MqttCallbackHandler", "logout response lHeader=" + lHeader + ";lSessionId="+ lSessionId
										+";ls_gid=" + ls_gid + ";ls_sid="+ ls_sid
										+";ls_stationid=" + ls_stationid+ ";ls_clock="+ ls_clock
										+";l_extra=" + l_extra+";l_endtype="+l_endtype);

			// Only a hint row is added here; the conversation status is not changed.
			String tips = activity.getResources().getString(R.string.lanveria_kefu_hint_logout_tips_str);
			MqttMessage hintMsg = new MqttMessage();
			hintMsg.setTextMessageBody(tips);
			hintMsg.setType(Type.HINT);
			hintMsg.setMsgTime(System.currentTimeMillis());
			hintMsg.direct = Direct.SEND;
			this.chatListAdapter.addMessage(hintMsg);
			this.chatListAdapter.notifyDataSetChanged();

		}
	}
	

	private int handleLoginResponse(LoginResponse loginResponse) {
		String service_gid = loginResponse.getServiceGid();
		String service_sid = loginResponse.getServiceSiteId();
		String service_stationId = loginResponse.getServiceStationId();
		String session_id = loginResponse.getSessionId();
		// The gid/sid/station fid is built only for the log; the config gets the three ids
		// separately.
		String serviceFid = service_gid + "/" + service_sid + "/"+ service_stationId;
		int offMsgNum = loginResponse.getOffmsgNum();
		Log.d("MqttCallbackHandler",  "login sucess servcicefid=" + serviceFid + ";session_id=" + session_id+";offMsgNum="+offMsgNum);

		//客服有变化时提示
		if (isServiceChanged(service_sid)) {
			String roboteContent = activity.getResources().getString(
					R.string.lanveria_kefy_mqtt_kefu_shift_robot);
			sendHintMessage(roboteContent);
		}
		sessionManager.getClientConfig().setSessionId(session_id);
		sessionManager.getClientConfig().setServiceGid(service_gid);
		sessionManager.getClientConfig().setServiceSid(service_sid);
		sessionManager.getClientConfig().setServiceStationId(service_stationId);
		sessionManager.saveCurrentFid();
		// The offline count is returned to messageArrived, which decides whether to hold this
		// login response.
		return offMsgNum;
	}
	/**
	 * Every hint row is marked SEND and stamped with the current time, and the list is refreshed
	 * straight away.
	 */
	public void sendHintMessage(String content) {
		MqttMessage hintMsg = new MqttMessage();
		hintMsg.setTextMessageBody(content);
		hintMsg.setType(Type.HINT);
		hintMsg.setMsgTime(System.currentTimeMillis());
		hintMsg.direct = Direct.SEND;
		this.chatListAdapter.addMessage(hintMsg);
		this.chatListAdapter.notifyDataSetChanged();

	}
	/**
	 * The result can be true only when the current service is the primary one and the new sid is
	 * not its fid.
	 */
	private boolean isServiceChanged(String new_s_sid) {
		if(sessionManager.isPrimaryService()) {
			return !sessionManager.isPrimaryFid(new_s_sid);
		}else {
			return false;
		}
	}
	/**
	 * 解析serviceInfo中的 nickname、avatarUri、ext 字段
	 */
	private void parseServiceInfo(String serviceInfo) {
		Log.e("MqttCallbackHandler", "dealWithServiceInfo serviceInfo:"
				+ serviceInfo);
		String nickname = "";
		String avatarUri = "";
		String ext = "";

		// Empty or null info leaves the stored nickname, avatar and ext unchanged.
		if (TextUtils.isEmpty(serviceInfo)) {
			return;
		}
		try {
			// Only the JSONObject constructor can throw here, so malformed JSON leaves all three
			// fields unchanged. Keys that are absent become empty strings through optString.
			JSONObject jobj = new JSONObject(serviceInfo);

			nickname = jobj.optString("nickname");
			avatarUri = jobj.optString("avatarUri");
			ext = jobj.optString("ext");

			sessionManager.getClientConfig().setServiceNickName(nickname);
			sessionManager.getClientConfig().setServiceAvatarUri(avatarUri);
			sessionManager.getClientConfig().setServiceExt(ext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void sendOfflineAck(final List<Long> offsMsg) {
		Log.d("MqttCallbackHandler", "send ack for message: offsMsg "+ (offsMsg != null ? offsMsg.size() : "offsMsg is null") + ",topic:" + sessionManager.getChatAckTopic()+";gameStatus="+ActivityStatus.getTabValue());
		// The executor is shared with sendChatAck, so the batch ack and later single acks run one
		// after another in the order they were submitted.
		if (ackExecutor == null) {
			ackExecutor = Executors.newSingleThreadExecutor();
		}
		// Unlike sendChatAck, this does not check for a disconnected status; it checks only the
		// tab value.
		if(ActivityStatus.getTabValue()  == 3){
			ackExecutor.execute(new Runnable() {
				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					if (offsMsg != null) {
						ChatMessageAck chatAck = ChatMessageAck.newBuilder()
								.setHeader(sessionManager.getHeader())
								.setSessionId(sessionManager.getClientConfig().getSessionId())
								.addAllSeqIds(offsMsg).build();
						MqttMessage message = new MqttMessage();
						message.setPayload(chatAck.toByteArray());
						String clientHandle = sessionManager.getClientHandle();
						ConversationManager.getInstanceWithContext(activity).sendMessage(
								activity, clientHandle,
								sessionManager.getChatAckTopic(), message, null);
						Log.d("MqttCallbackHandler", "send ack successfully offsMsg :" + String.valueOf(offsMsg));
						// The list is cleared after publishing; messageArrived has already set its
						// own reference to null, so this affects only the list kept by this task.
						offsMsg.clear();// 清空
					}
				}

			});
		}
	}

	/**
	 * 回收资源
	 */
	public void release() {
		// shutdown still lets tasks already queued run. Setting the field to null makes the next
		// ack create a new executor.
		if (ackExecutor != null && !ackExecutor.isShutdown()) {
			ackExecutor.shutdown();
			ackExecutor = null;
		}

		offlineSeqIds = null;
	}

	/**
	 * 处理chat收到message
	 * @param message
	 * @return 消息seq_id
	 * @throws InvalidProtocolBufferException 
	 */
	private long handleChatMessage(MqttMessage message) throws InvalidProtocolBufferException {
		ChatMessage chatMessage = ChatMessage.parseFrom(message.getPayload());
		long seq_id = chatMessage.getSeqId();
		// The message type arrives as decimal text, and a non-numeric value throws
		// NumberFormatException.
		int type = Integer.parseInt(chatMessage.getType());
		MqttMessage.Type messageType = MqttMessage.Type.getType(type);
		
		Log.d("MqttCallbackHandler", "dealwithChatMsg type="+type+":"+messageType );
		message.setFrom(ConversationManager.getInstance().getClientKey());
		message.setPullmsgTime(seq_id);
		message.setDirect(Direct.RECEIVE);
		message.setType(messageType);
		// Live messages are stamped with the local receive time; offline messages use their seq id
		// as the time.
		if (!message.isOffline()) {
			message.setMsgTime(System.currentTimeMillis());
		} else {
			message.setMsgTime(seq_id);
		}
		// process message
		switch (messageType) {
		case ROBOT:
			// Robot messages are shown only when the current service is not the primary one;
			// otherwise they are still saved and acked, but no row is added.
			if (!sessionManager.isPrimaryService()) {
				message.setRobotMenuMessage(true);
				message.setTextMessageBody(ConversationUtils.formatMessage(activity, chatMessage.getMsg()));
				this.chatListAdapter.addMessage(message);
				this.chatListAdapter.notifyDataSetChanged();
			}
			break;
		case TXT:
			message.setTextMessageBody(ConversationUtils.formatMessage(activity, chatMessage.getMsg()));
			this.chatListAdapter.addMessage(message);
			this.chatListAdapter.notifyDataSetChanged();
			break;
		case IMAGE:
			// Image and voice rows are not added here; the helper gets the seq id, the message
			// text and this message to handle the download.
			mediaUploader.downloadFile(seq_id, chatMessage.getMsg(),message);
			break;
		case VOICE:
			mediaUploader.downloadFile(seq_id, chatMessage.getMsg(),message);
			break;
		default:
			break;
		}
		// 刷新消息列表
		this.chatListAdapter.refreshList();
		// 保存到记录
		if(ActivityStatus.getTabValue()  == 3){
			chatListAdapter.saveMessageToDb(message);
		}
		
		return seq_id;
	}
	
	/**
	 * 连接断开回调函数
	 * 
	 * @param cause
	 */
	@Override
	public void connectionLost(Throwable cause) {
		String clientHandle = sessionManager.getClientHandle();
		String status = sessionManager.getStatus()+"";
		Log.d("MqttCallbackHandler", "-----------connectionLost is goin status:"+status+";clientHandle="+clientHandle+";cause="+ (cause != null ? cause.getMessage() : "cause is null"));
		// The status changes to DISCONNECTED first, so sendChatAck stops sending acks from this
		// point on.
		sessionManager.setStatus(ConversationStatus.DISCONNECTED);//修改状态 DISCONNECTED
		// The login after a reconnect brings the messages held meanwhile as a new offline batch.
		offlineEnabled = true;
		ConnectionReadiness.setReady(activity, false);
		// An empty client handle skips marking the connection down; the network branch below still
		// looks the connection up with that handle.
		if (!TextUtils.isEmpty(clientHandle)) {
			MqttConnection sClient = ConnectionManager.getInstance((BaseActivity) activity).getConnection(clientHandle);
			sClient.setStatus(ConnectionState.DISCONNECTED);
		}
		// A null cause only marks the state down; no timeout or reconnect is started.
		if (cause != null) {
			//判断是否网络异常
			boolean isOnline = NetworkUtils.isNetworkAvailable(BaseActivity.instance);
			Log.d("MqttCallbackHandler", "----------connectionLost isOnline="+isOnline);
			// With no network, the connect timeout is scheduled with 0; with a network, a timeout
			// is started and the same client reconnects at once.
			if(!isOnline) {
				if (activity != null ) {
					((BaseActivity) activity).scheduleConnectTimeout(0);
				}
			}else {
				if (activity != null ) {
					try {
						((BaseActivity) activity).startConnectTimeout();
						ConnectionManager.getInstance(activity).getConnection(clientHandle).getClient().reconnect();
						// The retry count goes up only if reconnect returns without throwing; a
						// failure is only printed.
						sessionManager.setRetryCount(sessionManager.getRetryCount()+1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
	
	/**
	 * 上传头像后发送 clientinfo
	 */
	private void uploadAvatarAndPrepareChat() {
		// This clears the shift state set by the "shift" branch, now that a login has gone
		// through.
		if (ConversationManager.getInstance().isLastLoginWithShift()) {
			ConversationManager.getInstance().setLastLoginWithShift(false);
			ConversationManager.getInstance().setFromServiceFid(null);
		}
		//判断头像
		String  avatar = sessionManager.getClientConfig().getAvatarUri();
		Log.d("MqttCallbackHandler", "uploadAvatarImage prepareChat avatar:" + avatar);
		// Chat ready is always sent. If the avatar is a local file and its upload fails, the
		// callbacks below send it with an empty avatar.
		if (TextUtils.isEmpty(avatar)) {
			String clientInfo = ConversationManager.getInstanceWithContext(activity).generateClientInfo("",activity);
			sendChatReadyMessage(clientInfo);
		}else {
			//查询已缓存的头像地址
			String avatarUri = sessionManager.getCachedAvatarUri(avatar);
			Log.d("MqttCallbackHandler", "uploadAvatarImage cache avatarUri:" + avatarUri);
			// The avatar cache is keyed by the MD5 of the configured avatar string, and a hit
			// skips both the URL check and the upload.
			if(!TextUtils.isEmpty(avatarUri)){//图片已经缓存
				String clientInfo = ConversationManager.getInstanceWithContext(activity).generateClientInfo(avatarUri,activity);
				sendChatReadyMessage(clientInfo);
			}else{
				try {
					new URL(avatar);
					//上来就有网络地址，缓存起来
					String md5 = HashUtil.md5(avatar);
					sessionManager.getClientConfig().setAvatarUri(avatar);
					//缓存起来 key md5
					ConnectionReadiness.saveAvatarUrl(activity, md5, avatar);
					final String clientInfo = ConversationManager.getInstanceWithContext(activity).generateClientInfo(avatar,activity);
					sendChatReadyMessage(clientInfo);
				} catch (MalformedURLException e) {
					//不是标准的http地址，应该就是文件地址
					File avatarFile = new File(avatar);
					// A path with no file behind it still sends chat ready, with an empty avatar.
					if(!avatarFile.exists()){//网络及文件都没有
						final String clientInfo = ConversationManager.getInstanceWithContext(activity).generateClientInfo("",activity);
						sendChatReadyMessage(clientInfo);		
						return;
					}
					final String md5 = HashUtil.md5(avatar);
					// Chat ready is sent from the upload callback, so on this path it goes out
					// only after the server answers or the upload fails.
					mediaUploader.uploadAvatarImage( avatarFile,  new StringCallback() {
						
						@Override
						public void onResponse(String response) {
							Log.e("MqttCallbackHandler", "uploadAvatarImage onResponse:" + response);
							try {
								JSONObject jobj = new JSONObject(response);
								int code = jobj.optInt("code", -1);
								// Only code 0 with a non-empty "file" path gives an avatar.
								// Example: file "/a/b.png" becomes FILE_UPLOAD_HOST + "/a/b.png",
								// cached under the MD5 of the local path.
								if (code == 0) {//获取到外网路径
									String fileShortPath = jobj.optString("file");
									String desc = jobj.optString("desc");
									Log.d("MqttCallbackHandler", "uploadAvatarImage onResponse desc:" + desc);
									if(!TextUtils.isEmpty(fileShortPath)){
										//把相对路径拼接为http 图片地址
										String msg = Constant.FILE_UPLOAD_HOST+ fileShortPath;
										sessionManager.getClientConfig().setAvatarUri(msg);
										//缓存起来 key md5
										ConnectionReadiness.saveAvatarUrl(activity, md5, msg);
										final String clientInfo = ConversationManager.getInstanceWithContext(activity).generateClientInfo(msg,activity);
										sendChatReadyMessage(clientInfo);
									}else {
										Log.e("MqttCallbackHandler", "uploadAvatarImage filename is empty:");
										onError(null, null);//上传错误时不带头像
									}
								}else{
									Log.e("MqttCallbackHandler", "uploadAvatarImage return code :" + code);
									// Every failure path, including a bad code, an empty path and
									// broken JSON, ends in onError, which sends chat ready without
									// an avatar.
									this.onError(null,null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onError(null, e);
							}						
						}
						
						@Override
						public void onError(Call call, Exception e) {
							Log.e("MqttCallbackHandler", "uploadAvatarImage onError:" + e);
							final String clientInfo = ConversationManager.getInstanceWithContext(activity).generateClientInfo("",activity);
							sendChatReadyMessage(clientInfo);
						}
					});
					
				}
			}
		}		
	}

	/**
	 * 发送登录成功消息 进入chat
	 */
	public void sendChatReadyMessage(String clientInfo) {
		String status = sessionManager.getStatus()+"";
		Log.d("MqttCallbackHandler", "send sendChatReadyMsg status:" + status+";BaseActivity.mChatActivity="+BaseActivity.instance);
		// With no activity the request is not sent, so the server never answers with
		// chatreadyresp.
		if(BaseActivity.instance == null||activity==null)
			return ;
		MqttMessage message = new MqttMessage();
		ChatReadyRequest chatReadyRequest = ChatReadyRequest.newBuilder()
				.setHeader(sessionManager.getHeader())
				.setClientInfo(clientInfo)
				.setSessionId(sessionManager.getClientConfig().getSessionId()).build();
		message.setPayload(chatReadyRequest.toByteArray());
		String clientHandle = sessionManager.getClientHandle();
		ConversationManager.getInstanceWithContext(activity).sendMessage(activity,
				clientHandle, sessionManager.getChatReadyTopic(), message, null);
	}

	/**
	 * 发送chat ack
	 * @param seq_id
	 */
	private void sendChatAck(final long seq_id) {
		Log.d("MqttCallbackHandler", "send ack for message:" + seq_id + ",topic:" + sessionManager.getChatAckTopic()+";status="+sessionManager.getStatus()+";gameStatus="+ActivityStatus.getTabValue());
		// Acks are dropped, not queued, while disconnected, and also whenever the tab value is not
		// 3.
		if(sessionManager.getStatus() == ConversationStatus.DISCONNECTED)//已经断开的连接，就不发了
			return;
		if(ActivityStatus.getTabValue()  == 3){
			if (ackExecutor == null)
				ackExecutor = Executors.newSingleThreadExecutor();
			// The task reads the header and session id when it runs, not when it is queued.
			ackExecutor.execute(new Runnable() {
				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					ChatMessageAck chatAck = ChatMessageAck.newBuilder()
							.setHeader(sessionManager.getHeader())
							.setSessionId(sessionManager.getClientConfig().getSessionId())
							.addSeqIds(seq_id).build();
					MqttMessage message = new MqttMessage();
					message.setPayload(chatAck.toByteArray());
					String clientHandle = sessionManager.getClientHandle();
					ConversationManager.getInstanceWithContext(activity).sendMessage(
							activity, clientHandle,
							sessionManager.getChatAckTopic(), message, null);
					Log.d("MqttCallbackHandler", "send ack successfully for:" + seq_id);
				}
			});
		}
	}
}
