/*
 * Runs one customer-service chat session over MQTT. It reads connection and user settings from the
 * launching Activity's intent, opens the MQTT connection, and turns session requests into protobuf
 * payloads that it publishes on per-client topics. One shared instance is obtained through
 * getInstance or getInstanceWithContext, built from the current BaseActivity, and dropped by
 * clearInstance when the conversation is released. connectToServer must run first, because
 * subscribe and send look up the connection that it registers in ConnectionManager under
 * clientHandle. Status, readiness flags, retry count and the connected flag are written under
 * statusLock, while connect and publish share publishLock.
 */
package com.lanveria.customer.service.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseActivity;
import com.lanveria.customer.service.client.mqttv3.IMqttActionListener;
import com.lanveria.customer.service.client.mqttv3.MqttCallback;
import com.lanveria.customer.service.client.mqttv3.MqttConnectOptions;
import com.lanveria.customer.service.client.mqttv3.MqttException;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.client.mqttv3.MqttSecurityException;
import com.lanveria.customer.service.domain.BoyimProto;
import com.lanveria.customer.service.service.MqttAndroidClient;
import com.lanveria.customer.service.utils.AppInfoUtils;
import com.lanveria.customer.service.utils.ConnectionReadiness;
import com.lanveria.customer.service.utils.ConversationUtils;
import com.lanveria.customer.service.utils.DeviceInfoUtils;
import com.lanveria.customer.service.utils.HashUtil;
import com.lanveria.customer.service.utils.NetworkUtils;
import com.lanveria.customer.service.utils.PermissionUtils;

import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class ConversationManager {
    /**
     * Filled by loadConfig from the intent bundle; its service gid, sid and station id feed
     * getCurrentFid and isPrimaryService.
     */
    private ClientConfig clientConfig;
    private Context context;
    /**
     * Set to true only when the bundle role is "3". Nothing in this class ever sets it back to
     * false.
     */
    private boolean isService = false;
    /**
     * Key under which the connection is registered in and looked up from ConnectionManager. It is
     * built lazily as serverUri followed by clientId.
     */
    private String clientHandle;
    private String serverUri;
    /**
     * Protobuf header attached to every outgoing request. It is built lazily by getHeader from
     * game, site, station and role.
     */
    private BoyimProto.Header header;
    /**
     * Target fid for the next SHIFT login; buildMessage clears it to "" once it has been used.
     */
    private String destServiceFid;
    private int retryCount;
    private ConversationStatus status = ConversationStatus.DISCONNECTED;
    private final Object statusLock = new Object();
    /**
     * Index 0 is set by markReady(true) and index 1 by markReady(false); isReady needs both.
     */
    private boolean[] sideReady = new boolean[2];
    private MqttConnectOptions connectOptions;
    private MqttCallbackHandler callbackHandler;
    /**
     * Logout payload with the offline end type, registered as the MQTT will at connect time.
     */
    private BoyimProto.LogoutMessage logoutMessage;
    private boolean mqttConnected = false;
    /**
     * When false, disconnectFromServer releases the conversation only if the status was not
     * FINSHED.
     */
    private boolean isRelease = true;// 是否会话结束后直接释放资源
    /**
     * Only stored and returned here; callers use it to remember whether the previous login was a
     * shift.
     */
    private boolean lastLoginWithShift = false;//上一次登录是否为转接登录
    /**
     * Shared instance managed by getInstance, getInstanceWithContext and clearInstance.
     */
    private static ConversationManager instance = null;
    /**
     * fid sent as from_service_fid in a SHIFT login when no current fid is known.
     */
    private String fromServiceFid = "";
    /**
     * Last failure recorded by generateClientInfo; it is not cleared on success.
     */
    private String clientInfoError = "";
    /**
     * Extra game data from the bundle, copied unchanged into the client info JSON.
     */
    private String extend = "";

    /**
     * Private so that instances come only from the static factories. It loads config at once, so a
     * non-Activity context fails during construction.
     */
    private ConversationManager(Context context) {
        loadConfig(context);
    }

    /**
     * The context must be an Activity whose intent carries the "lanveria_im_infos" bundle; a missing
     * bundle throws NullPointerException at the first getString. The defaults are qos 1,
     * cleanSession true, keepalive 60, timeout 1000 and retain false.
     */
    public void loadConfig(Context context) {
        // The Activity cast on the next lines relies on this check.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context is not Activity instance");
        }
        this.context = context;
        Bundle bundle = ((Activity) context).getIntent().getBundleExtra("lanveria_im_infos");
        String host = bundle.getString("host");
        String port = bundle.getString("port");
        String gameId = bundle.getString("gameId");
        String siteId = bundle.getString("siteId");
        String stationId = bundle.getString("stationId");
        String role = bundle.getString("role");
        // 游戏额外信息，不是固定的
        extend = bundle.getString("extend");
        // Any other role, including null, leaves isService unchanged.
        if ("3".equals(role)) {
            isService = true;
        }
        int qos = bundle.getInt("qos", 1);
        boolean cleanSession = bundle.getBoolean("cleanSession",
                true);
        int keepalive = bundle.getInt("keepalive", 60);
        int timeout = bundle.getInt("timeout", 1000);
        boolean retain = bundle.getBoolean("retain", false);
        boolean ssl = bundle.getBoolean("ssl", false);
        String sslKey = bundle.getString("sslKey");
        String userName = bundle.getString("userName");
        String userPwd = bundle.getString("userPwd");
        String nickName = bundle.getString("nickName");
        String avatarUri = bundle.getString("avatarUri");
        String commentControl = bundle.getString("commentShow");
        boolean timeOrder = bundle.getBoolean("timeOrder");
        boolean appear = bundle.getBoolean("apppear");
        boolean inform = bundle.getBoolean("inform");
        boolean comment = bundle.getBoolean("comment");
        boolean contactControl = bundle.getBoolean("contactMode");
        // Static flag, so this write affects every reader of Constant.isRecord, not only this
        // manager.
        Constant.isRecord = bundle.getBoolean("record");
        // The token defaults to "" when absent, unlike the other string settings, which stay null.
        clientConfig = new ClientConfig.Builder(host, port).setGameId(gameId)
                .setSiteId(siteId).setStationId(stationId).setRole(role)
                .setQos(qos).setCleanSession(cleanSession)
                .setKeepalive(keepalive).setTimeout(timeout).setRetain(retain)
                .setSsl(ssl).setSslKey(sslKey).setUserName(userName)
                .setUserPwd(userPwd).setNickName(nickName).setAvatarUri(avatarUri)
                .setAppear(appear).setInform(inform).setComment(comment).setToken(bundle.getString("token", "")).setCommentShow(commentControl)
                .setTimeOrder(timeOrder).setContactControl(contactControl)
                .setExtend(extend).build();
        Log.d("LanveriaConversation", "LanveriaConversation userConfig :" + clientConfig);
    }

    // getter/setter
    public Context getContext() {
        return context;
    }

    public boolean isServiceRole() {
        return isService;
    }

    /**
     * Reads the status under statusLock. Note that sendMessage and sendRequest read the field
     * directly.
     */
    public ConversationStatus getStatus() {
        synchronized (statusLock) {
            return status;
        }
    }

    public void setStatus(ConversationStatus conversationStatus) {
        synchronized (statusLock) {
            status = conversationStatus;
        }
    }

    private final Object publishLock = new Object();

    /**
     * Records readiness only while the current service sid is "0" (see isPrimaryService). For any
     * other service the call does nothing, so isReady keeps its previous value. The parameter
     * shadows the field of the same name.
     */
    public void markReady(boolean isService) {
        synchronized (statusLock) {
            if (!isPrimaryService()) {
                return;
            }
            if (isService) {
                sideReady[0] = true;
            } else {
                sideReady[1] = true;
            }
        }
    }

    /**
     * True only after markReady has been called with both true and false while the service was
     * primary.
     */
    public boolean isReady() {
        synchronized (statusLock) {
            return sideReady[0] && sideReady[1];
        }
    }

    /**
     * Returns "" when no avatar download URI is configured. Otherwise the cache lookup is keyed by
     * the MD5 of the given avatar string.
     */
    public String getCachedAvatarUri(String avatar) {
        String cachedUri = "";
        String uri = clientConfig.getAvatarDownloadUri();
        if (!TextUtils.isEmpty(uri)) {
            String md5 = HashUtil.md5(avatar);
            cachedUri = ConnectionReadiness.fetchAvatarUri(context, md5);
        }
        return cachedUri;
    }

    public boolean isMqttConnected() {
        return mqttConnected;
    }

    public void setMqttConnected(boolean isMqttConnSuccess) {
        synchronized (statusLock) {
            this.mqttConnected = isMqttConnSuccess;
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retries) {
        synchronized (statusLock) {
            this.retryCount = retries;
        }
    }

    /**
     * Returns "1.0" only when the lookup throws, for example when the app has no meta-data bundle.
     * If meta-data exists but lacks the key, getString returns null.
     */
    public String getSdkVersion() {
        String sdkVersion = "1.0";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            sdkVersion = appInfo.metaData.getString("LANVERIA_SDK_VESION");
        } catch (Exception e) {
            Log.d("LanveriaConversation", "---------getSDKVersion exception:" + e.getMessage());
        }
        return sdkVersion;
    }

    /**
     * Subscribes to the single-level wildcard topic clientId/msg/+, so every message subtopic for
     * this client arrives at the callback. Any exception is only logged, and actionListener is not
     * called in that case.
     */
    public void subscribeToServer(IMqttActionListener actionListener) {
        try {
            ConnectionManager.getInstance(context).getConnection(clientHandle).getClient().subscribe(getSubscribeTopic(), clientConfig.getQos(), null, actionListener);
        } catch (MqttSecurityException e) {
            Log.e("LanveriaConversation", "subscribeToServer :Failed to subscribe to" + getSubscribeTopic() + " the client with the handle " + clientHandle, e);
        } catch (Exception e) {
            Log.e("LanveriaConversation", "subscribeToServer :Failed to subscribe to" + getSubscribeTopic() + " the client with the handle " + clientHandle, e);
        }
    }

    /**
     * 调用MQTT sdk Publish所有消息
     */
    public void sendMessage(Context context, String clientHandle, String topic, MqttMessage message, ActionCallback actionListener) {
        // Uses the clientHandle and context passed in rather than the fields. Nothing is
        // published, and the callback is not invoked, when the handle is null or the status is
        // DISCONNECTED.
        Log.e("LanveriaConversation", "sendMessage:  handle=" + clientHandle + ";topic=" + topic + ";conversationStatus=" + status);
        try {
            // The handle and status are checked before taking publishLock, so that connect in
            // connectToServer and every publish run one at a time.
            if (clientHandle != null && status != ConversationStatus.DISCONNECTED) {
                synchronized (publishLock) {
                    // 将publish和client获取放到同步
                    if (clientHandle != null) {
                        ConnectionManager.getInstance(context).getConnection(clientHandle).getClient().publish(topic, message, null, actionListener);
                    }
                }
            }
        } catch (MqttSecurityException e) {
            Log.e("LanveriaConversation", "sendMessage: Failed to publish a messged from the client with the handle " + clientHandle, e);
        } catch (MqttException e) {
            Log.e("LanveriaConversation", "sendMessage: Failed to publish a messged from the client with the handle " + clientHandle, e);
        } catch (Exception e) {
            Log.e("LanveriaConversation", "sendMessage: Failed to publish a messged from the client with the handle " + clientHandle);
        }
    }

    /**
     * Builds the topic and payload through buildMessage before the status check, so any side
     * effects of a SHIFT build happen even when nothing is sent. Only MQTT exceptions are caught,
     * so runtime exceptions reach the caller.
     */
    public void sendRequest(SessionRequest request, ActionCallback actionListener) {
        Log.e("LanveriaConversation", "sendMessage 2:  handle=" + clientHandle + ";conversationStatus=" + status);
        Pair<String, MqttMessage> pair = buildMessage(request);
        try {
            if (clientHandle != null && status != ConversationStatus.DISCONNECTED) {
                synchronized (publishLock) {
                    // 将publish和client获取放到同步
                    if (clientHandle != null) {
                        // getClientHandle builds the handle lazily if it is empty, so the key can
                        // differ from the field checked just above only when that field was empty.
                        ConnectionManager.getInstance(context).getConnection(getClientHandle()).getClient().publish(pair.first, pair.second, null, actionListener);
                    }
                }
            }
        } catch (MqttSecurityException e) {
            Log.e("LanveriaConversation", "sendMessage: Failed to publish a messged from the client with the handle " + clientHandle, e);
        } catch (MqttException e) {
            Log.e("LanveriaConversation", "sendMessage: Failed to publish a messged from the client with the handle " + clientHandle, e);
        }
    }

    /**
     * Maps each request type to a topic and a protobuf payload. CHAT and any unlisted type fall to
     * default and return a null topic with an empty message.
     */
    private Pair<String, MqttMessage> buildMessage(SessionRequest request) {
        MqttMessage mqttMessage = new MqttMessage();
        String topic = null;
        switch (request.getType()) {
            case RELOGIN:
                topic = getLoginTopic();
                // RELOGIN targets the service that is currently assigned, and sends no preferred
                // fid.
                String cur_sfid = getCurrentFid();
                Log.d("LanveriaConversation", "ready to relogin s_fid=" + cur_sfid);
                BoyimProto.LoginRequest.Builder rebuilder = BoyimProto.LoginRequest.newBuilder();
                rebuilder.setHeader(header);
                if (!TextUtils.isEmpty(cur_sfid)) {
                    rebuilder.setDestServiceFid(cur_sfid);
                }
                BoyimProto.LoginRequest reLoginRequest = rebuilder.build();
                mqttMessage.setPayload(reLoginRequest.toByteArray());
                break;
            case LOGIN:
                topic = getLoginTopic();
                // LOGIN sends the saved preferred fid (see saveCurrentFid) and the current fid as
                // destination. Each one is left out when empty.
                String s_fid = getPreferredServiceFid();
                String s_dest_fid = getCurrentFid();
                Log.d("LanveriaConversation", "ready to login s_fid=" + s_fid + ";s_dest_fid=" + s_dest_fid);
                BoyimProto.LoginRequest.Builder builder = BoyimProto.LoginRequest.newBuilder();
                builder.setHeader(header);
                if (!TextUtils.isEmpty(s_fid)) {
                    builder.setPreferredServiceFid(s_fid);
                }
                if (!TextUtils.isEmpty(s_dest_fid)) {
                    builder.setDestServiceFid(s_dest_fid);
                }
                BoyimProto.LoginRequest loginRequest = builder.build();
                mqttMessage.setPayload(loginRequest.toByteArray());
                break;
            case SHIFT:
                topic = getLoginTopic();
                String ss_fid = getCurrentFid();
                String ss_dest_fid = getDestServiceFid();
                Log.d("LanveriaConversation", "ready to shift login s_fid=" + ss_fid + ";ss_dest_fid=" + ss_dest_fid + ";topic=" + topic);
                BoyimProto.LoginRequest.Builder sbuilder = BoyimProto.LoginRequest.newBuilder();
                sbuilder.setHeader(header);
                // 转接场景，from_service_fid为当前fid；当前fid为null时使用已记录的from_service_fid
                if (ss_fid == null) {
                    ss_fid = ConversationManager.getInstance().getFromServiceFid();
                } else {
                    ConversationManager.getInstance().updateFromServiceFid();
                }
                sbuilder.setFromServiceFid(ss_fid);
                // The destination is consumed: after one SHIFT build it is "", so a repeated shift
                // sends no destination unless setDestServiceFid is called again.
                if (!TextUtils.isEmpty(ss_dest_fid)) {
                    sbuilder.setDestServiceFid(ss_dest_fid);
                    setDestServiceFid("");
                }
                BoyimProto.LoginRequest sloginRequest = sbuilder.build();
                mqttMessage.setPayload(sloginRequest.toByteArray());
                break;
            case LOGOUT:
                topic = getLogoutTopic();
                // The end type comes from the request bundle under Constant.LOGOUT_END_TYPE. The
                // clock is the send time in milliseconds.
                int end_type = request.getBundle()
                        .getInt(Constant.LOGOUT_END_TYPE);
                BoyimProto.LogoutMessage mLogoutRequest = BoyimProto.LogoutMessage.newBuilder()
                        .setHeader(getHeader())
                        .setClock(System.currentTimeMillis())
                        .setEndType(end_type).build();
                mqttMessage.setPayload(mLogoutRequest.toByteArray());
                break;
            case PREPARE_CHAT:
                // The topic is addressed to the current service fid, not to this client id. The
                // client info is built with an empty avatar URI.
                topic = getChatReadyTopic();
                BoyimProto.ChatReadyRequest chatReadyRequest = BoyimProto.ChatReadyRequest.newBuilder()
                        .setHeader(getHeader())
                        .setClientInfo(generateClientInfo("", context))
                        .setSessionId(clientConfig.getSessionId())
                        .build();
                mqttMessage.setPayload(chatReadyRequest.toByteArray());
                break;
            case ACT_SERVER:
                topic = getChatAckTopic();
                // Bundle.getInt returns 0 when "seq_id" is absent, so exactly one sequence id is
                // always acknowledged.
                int seq_id = request.getBundle().getInt("seq_id");
                BoyimProto.ChatMessageAck ack = BoyimProto.ChatMessageAck.newBuilder()
                        .setHeader(header)
                        .setSessionId(clientConfig.getSessionId())
                        .addSeqIds(seq_id)
                        .build();
                mqttMessage.setPayload(ack.toByteArray());
                break;
            default:
                break;
        }
        return Pair.create(topic, mqttMessage);
    }

    /**
     * Builds the broker URI, the client, the optional TLS factory, the will and the credentials.
     * It then registers an MqttConnection under clientHandle and connects asynchronously. The
     * callback must be an MqttCallbackHandler or the cast throws, and a non-numeric port throws
     * NumberFormatException.
     */
    public void connectToServer(MqttCallback mqttCallbackHandler, final IMqttActionListener actionListener, PropertyChangeListener changeListener) {
        callbackHandler = (MqttCallbackHandler) mqttCallbackHandler;
        connectOptions = new MqttConnectOptions();
        Log.d("LanveriaConversation", "connectToServer: go connectAction");
        String server = clientConfig.getHost();
        int port = Integer.parseInt(clientConfig.getPort());
        String clientId = getClientId();
        boolean cleanSession = clientConfig.isCleanSession();
        boolean ssl = clientConfig.isSsl();
        String uri = buildUri(server, port, ssl);
        ConnectionManager manager = ConnectionManager.getInstance(context);
        MqttAndroidClient client = manager.createClient(context, uri, clientId);
        // TLS trusts only the certificates in the bundled raw BKS store "boyim". No key managers
        // are given, so no client certificate is presented. Any failure is logged, and the
        // connection proceeds without the custom socket factory.
        if (ssl) {
            try {
                KeyStore ts = KeyStore.getInstance("BKS");
                ts.load(context.getResources().openRawResource(context.getResources().getIdentifier("boyim", "raw", context.getPackageName())), "boyimsecret".toCharArray());
                javax.net.ssl.TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                tmf.init(ts);
                javax.net.ssl.TrustManager[] tm = tmf.getTrustManagers();
                javax.net.ssl.SSLContext sslContext = null;
                sslContext = javax.net.ssl.SSLContext.getInstance("TLS");
                sslContext.init(null, tm, null);
                javax.net.SocketFactory factory = sslContext.getSocketFactory();
                connectOptions.setSocketFactory(factory);
            } catch (FileNotFoundException fe) {
                Log.e("LanveriaConversation", "connectToServer: MqttException Occured: SSL Key file not found", fe);
            } catch (IOException e) {
                Log.e("LanveriaConversation", "connectToServer: MqttException Occured: IOException", e);
            } catch (KeyStoreException e) {
                Log.e("LanveriaConversation", "connectToServer: MqttException Occured: KeyStoreException", e);
            } catch (NoSuchAlgorithmException e) {
                Log.e("LanveriaConversation", "connectToServer: MqttException Occured: NoSuchAlgorithmException", e);
            } catch (CertificateException e) {
                Log.e("LanveriaConversation", "connectToServer: MqttException Occured: CertificateException", e);
            } catch (KeyManagementException e) {
                Log.e("LanveriaConversation", "connectToServer: MqttException Occured: KeyManagementException", e);
            }

        }
        Log.d("LanveriaConversation", "--------clientHandle=" + clientHandle);
        // The handle is built only on the first connect, so reconnects reuse the same
        // ConnectionManager key.
        if (TextUtils.isEmpty(clientHandle)) {
            setClientHandle(buildClientHandle());
        }
        final Integer qos = clientConfig.getQos();
        final Boolean retained = clientConfig.isRetain();
        BoyimProto.Header mHeader = getHeader();
        if (null == mHeader) {
            mHeader = BoyimProto.Header.newBuilder()
                    .setGid(clientConfig.getGameId())
                    .setSiteId(clientConfig.getSiteId())
                    .setStationId(clientConfig.getStationId())
                    .setRole(clientConfig.getRole())
                    .build();
            setHeader(mHeader);
        }
        // The will is a logout with the offline end type and a timestamp fixed at connect time.
        // The broker publishes it on the logout topic if the client drops without a clean
        // disconnect.
        logoutMessage = BoyimProto.LogoutMessage.newBuilder()
                .setHeader(mHeader)
                .setClock(System.currentTimeMillis())
                .setEndType(Constant.LOGOUT_TYPE_OFFLINE).build();
        String username = clientConfig.getUserName();
        String password = clientConfig.getUserPwd();
        int timeout = clientConfig.getTimeout();
        int keepalive = clientConfig.getKeepalive();
        MqttConnection connection = new MqttConnection(clientHandle, clientId, server, port,
                context, client, ssl);
        connection.addListener(changeListener);
        connection.setStatus(MqttConnection.ConnectionState.CONNECTING);
        connectOptions.setCleanSession(cleanSession);
        connectOptions.setConnectionTimeout(timeout);
        connectOptions.setKeepAliveInterval(keepalive);
        // Credentials equal to ConnectionDefaults.EMPTY are treated as unset and are
        // not sent. A null user name or password throws here.
        if (!username.equals(ConnectionDefaults.EMPTY)) {
            connectOptions.setUserName(username);
        }
        if (!password.equals(ConnectionDefaults.EMPTY)) {
            connectOptions.setPassword((password).toCharArray());
        }
        // If setting the will fails, the listener gets onFailure with a null token and no connect
        // is attempted. The connection is still registered below.
        boolean doConnect = true;
        try {
            connectOptions.setWill(getLogoutTopic(), logoutMessage.toByteArray(),
                    qos, retained);
        } catch (Exception e) {
            Log.e("LanveriaConversation", "connectToServer: Exception Occured", e);
            doConnect = false;
            actionListener.onFailure(null, e);
        }
        // The callback and log writer are set before connect, so early broker events are not
        // missed.
        client.setCallback(mqttCallbackHandler);
        client.setLogWriter(new ConnectionListener());
        connection.setConnectOptions(connectOptions);
        manager.addConnection(connection);
        if (doConnect) {
            try {
                Log.d("LanveriaConversation", "connectToServer: connect to MQTT server");
                // Held together with publish, so no publish can interleave with an in-progress
                // connect. A failure to start the connect is only logged and the listener is not
                // told.
                synchronized (publishLock) {
                    // 将client的connect与publish放到同一同步
                    client.connect(connectOptions, null, actionListener);
                }
            } catch (MqttException e) {
                Log.e("LanveriaConversation", "connectToServer: MqttException Occured", e);
            }
        }
    }

    /**
     * Marks the session DISCONNECTED unless it had already reached FINSHED, then disconnects if
     * the client is connected. The local status snapshot taken at entry decides the release, and
     * the anonymous callback also reads that snapshot.
     */
    public void disconnectFromServer() {
        MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);
        ConversationStatus status = getStatus();
        Log.d("LanveriaConversation", "disConnectToServer ：go in isConnected=" + c.isConnected() + ";status=" + status);
        if (status != ConversationStatus.FINSHED) {
            setStatus(ConversationStatus.DISCONNECTED);
        }
        // When the client is not connected, only the status change above happens and nothing is
        // released.
        if (c.isConnected()) {
            final ActionCallback disCallback = new ActionCallback(context,
                    ActionCallback.ActionType.DISCONNECT, clientHandle) {
                @Override
                public void onSuccess() {
                    Log.d("LanveriaConversation", "disConnectToServer ：logout disconnect message status=" + String.valueOf(status));
                    // Releases when the session ended some way other than FINSHED, or when
                    // releasing after a finished session is enabled (the default).
                    if (status != ConversationStatus.FINSHED || isReleaseEnabled()) {
                        releaseConversation();
                    }
                }
            };
            try {
                c.getClient().disconnect(null, disCallback);
                // The state becomes DISCONNECTING only after the asynchronous disconnect has been
                // issued without throwing.
                c.setStatus(MqttConnection.ConnectionState.DISCONNECTING);
            } catch (MqttException e) {
                Log.e(getClass().getCanonicalName(), "Failed to disconnect the client with the handle " + clientHandle, e);
                c.log("Client failed to disconnect");
                // The same release rule applies when the disconnect call itself fails, so the
                // Activity is still closed.
                if (status != ConversationStatus.FINSHED || isReleaseEnabled()) {
                    releaseConversation();
                }
            }
        }
    }

    /**
     * Defaults to true. Set it to false to keep the Activity open after a session that finished
     * normally.
     */
    public void setRelease(boolean isRelease) {
        this.isRelease = isRelease;
    }

    private boolean isReleaseEnabled() {
        return isRelease;
    }

    public void setLastLoginWithShift(boolean lastLoginWithShift) {
        this.lastLoginWithShift = lastLoginWithShift;
    }

    public boolean isLastLoginWithShift() {
        return lastLoginWithShift;
    }

    // from_service_fid获取分两种
    public void updateFromServiceFid() {
        fromServiceFid = getCurrentFid();
    }

    public void setFromServiceFid(String fid) {
        fromServiceFid = fid;
    }

    public String getFromServiceFid() {
        return fromServiceFid;
    }

    /**
     * Tears down in order: the status goes to DISCONNECTED, statistics are submitted, the
     * singleton is cleared, conversation utils are reset, the callback handler is released and the
     * Activity finishes. The context must be a BaseActivity, otherwise the casts throw. The next
     * getInstance builds a fresh manager from BaseActivity.instance.
     */
    public void releaseConversation() {
        setStatus(ConversationStatus.DISCONNECTED);
        ((BaseActivity) context).getApiClient().submitStatisticsInfo(null, null);
        ConversationManager.clearInstance();
        ConversationUtils.reset();
        if (null != callbackHandler) {
            callbackHandler.release();
        }
        Log.d("LanveriaConversation", "LanveriaConversation release context=" + context + ";basic context=" + BaseActivity.instance);
        ((BaseActivity) context).finish();
    }

    public String buildUri(String server, int port, boolean ssl) {
        String uri = null;
        if (ssl) {
            Log.d("LanveriaConversation", "connectToServer: Doing an SSL Connect");
            uri = "ssl://";
        } else {
            uri = "tcp://";
        }
        uri = uri + server + ":" + port;
        setServerUri(uri);
        return uri;
    }

    public String buildClientHandle() {
        return getServerUri() + getClientId();
    }

    /**
     * Game, site and station joined by "/"; for example "g1", "s2" and "9" give "g1/s2/9". Every
     * act and subscribe topic is rooted here.
     */
    public String getClientId() {
        synchronized (this) {
            return clientConfig.getGameId() + "/"
                    + clientConfig.getSiteId() + "/"
                    + clientConfig.getStationId();
        }
    }

    /**
     * Same three parts with no separator, so "g1", "s2" and "9" give "g1s29".
     */
    public String getClientKey() {
        synchronized (this) {
            return clientConfig.getGameId()
                    + clientConfig.getSiteId()
                    + clientConfig.getStationId();
        }
    }

    /**
     * Returns the fid saved earlier by saveCurrentFid, as read back through ConnectionReadiness.
     */
    public String getPreferredServiceFid() {
        synchronized (this) {
            return ConnectionReadiness.getPreferredServiceFid(context);
        }
    }

    /**
     * Returns serviceGid/serviceSid/serviceStationId, for example "g1/0/7", or null while no
     * service station id is set.
     */
    public String getCurrentFid() {
        synchronized (this) {
            if (!TextUtils.isEmpty(clientConfig.getServiceStationId())) {
                StringBuilder sb = new StringBuilder();
                sb.append(clientConfig.getServiceGid()).append("/")
                        .append(clientConfig.getServiceSid()).append("/")
                        .append(clientConfig.getServiceStationId());
                return sb.toString();
            } else {
                return null;
            }
        }
    }

    /**
     * Persists the current fid, which may be null, as the preferred fid sent with the next LOGIN.
     */
    public void saveCurrentFid() {
        String s_fid = getCurrentFid();
        ConnectionReadiness.setPreferredServiceFid(context, s_fid);
    }

    public String getDestServiceFid() {
        return destServiceFid;
    }

    public void setDestServiceFid(String destServiceFid) {
        this.destServiceFid = destServiceFid;
    }

    /**
     * Creates the instance lazily from BaseActivity.instance, and returns null while no such
     * Activity exists. Class-level synchronization keeps two callers from both creating one.
     */
    public static synchronized ConversationManager getInstance() {
        if (null == instance) {
            if (null != BaseActivity.instance) {
                instance = new ConversationManager(BaseActivity.instance);
            } else {
                return null;
            }
        }
        return instance;
    }

    /**
     * Returns null when no instance exists and the context is not a BaseActivity. An existing
     * instance bound to a different BaseActivity is discarded and rebuilt for the new one.
     */
    public static synchronized ConversationManager getInstanceWithContext(Context context) {
        if (null == instance) {
            if (context != null && context instanceof BaseActivity) {
                instance = new ConversationManager(context);
            } else {
                return null;
            }
        } else {
            Context tmpContext = instance.getContext();
            // A context that is not a BaseActivity keeps the existing instance, whatever Activity
            // it was built from.
            if (context instanceof BaseActivity && tmpContext != context) {
                instance = null;
            }
            if (null == instance) {
                instance = new ConversationManager(context);
            }
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Each field takes the value from the params JSON when present, and otherwise a locally
     * detected value. The fallback calls run even when the param exists, because Java evaluates
     * arguments first. If params is not valid JSON, the error is recorded and "{}" is returned.
     */
    public String generateClientInfo(String avatarUri, final Context context) {
        JSONObject jsonObject = null;
        if (null == context) {
            clientInfoError = "generateClientInfo error,cause Context=null";
            return "";
        }
        try {
            jsonObject = new JSONObject();
            String params = LanveriaCustomerServiceManager.getInstance().getParams();
            JSONObject paramsJson = new JSONObject(params);
            jsonObject.put("nickname", paramsJson.optString("nickname"));
            jsonObject.put("avatarUri", avatarUri);
            String vip_level = paramsJson.optString("vipLevel", "0");
            jsonObject.put("vipLevel", vip_level);
            jsonObject.put("gameName", paramsJson.optString("gameName", AppInfoUtils.getGameName(context)));
            // When absent, accountType defaults to the localized casual-user string resource.
            jsonObject.put("accountType", paramsJson.optString("accountType", context.getResources().getString(R.string.lanveria_kefy_casual_user)));// 账号类型，默认为试玩账号
            jsonObject.put("client", paramsJson.optString("client", ""));
            // userID falls back to the stationId in params, and then to "".
            jsonObject.put("userID", paramsJson.optString("userID", paramsJson.optString("stationId")));// 由传递过来的userID或者stationId
            jsonObject.put("deviceType", paramsJson.optString("deviceType", "Android"));
            jsonObject.put("connectivity", paramsJson.optString("connectivity", NetworkUtils.getConnectivity(context)));
            jsonObject.put("gameVersion", paramsJson.optString("gameVersion", AppInfoUtils.getGameVersion(context)));
            jsonObject.put("mac", paramsJson.optString("mac", NetworkUtils.getMacAddress(context)));// 由传递过来的mac或者自行获取
            jsonObject.put("ip", paramsJson.optString("ip", NetworkUtils.getIp()));// 由传递过来的ip或者自行获取
            jsonObject.put("browser", paramsJson.optString("browser", "other"));
            jsonObject.put("sdkVersion", readSdkVersion(context));
            jsonObject.put("appId", paramsJson.optString("appId", ""));
            jsonObject.put("deviceDetail", paramsJson.optString("deviceDetail", AppInfoUtils.getDeviceModel() + " " + AppInfoUtils.getDeviceBrand()));
            // Requires an Activity context, because the screen size is read through the Activity
            // cast.
            jsonObject.put("screen", paramsJson.optString("screen", AppInfoUtils.getScreenSize((Activity) context)));
            jsonObject.put("OSVersion", paramsJson.optString("OSVersion", AppInfoUtils.getOsVersion()));
            jsonObject.put("jailbreak", paramsJson.optBoolean("jailbreak", AppInfoUtils.isJailbroken()));
            jsonObject.put("operator", paramsJson.optString("operator", "" + DeviceInfoUtils.getDeviceInfo(context).operator));
            // lang and extend always come from the device and the bundle; params cannot override
            // them.
            jsonObject.put("lang", AppInfoUtils.getLanguage());
            jsonObject.put("extend", extend);
            // Runs only when PermissionUtils.isAndroidQ() is false. It runs after the operator was
            // read, so it cannot change this call's values.
            if (!PermissionUtils.isAndroidQ()) {
                PermissionUtils.checkOrRequestPermission(context, "android.permission.READ_PHONE_STATE", 0, true);
            }
        } catch (Exception e) {
            // Fields put before the failure stay in the returned JSON, so a partial object is
            // returned rather than "".
            clientInfoError = "generateClientInfo error,cause: " + e.getMessage();
            e.printStackTrace();
        }
        String userClientInfo = jsonObject.toString();
        Log.d("LanveriaConversation", "generateClientInfo userClientInfo=" + userClientInfo);
        return userClientInfo;
    }

    /**
     * Reads the "sdk_version" meta-data with a default of "1.0.0", also when the app has no
     * meta-data bundle.
     */
    private String readSdkVersion(final Context context) {
        String sdkVersion = "1.0.0";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null)
                sdkVersion = appInfo.metaData.getString("sdk_version", "1.0.0");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }

    /**
     * Lazily builds serverUri plus clientId if no handle has been set yet, for example before the
     * first connect.
     */
    public String getClientHandle() {
        if (TextUtils.isEmpty(clientHandle)) {
            setClientHandle(buildClientHandle());
        }
        return this.clientHandle;
    }

    public void setClientHandle(String clientHandle) {
        this.clientHandle = clientHandle;
    }

    /**
     * Rebuilds from config when empty, relying on buildUri to store the value it returns.
     */
    public String getServerUri() {
        if (TextUtils.isEmpty(this.serverUri)) {
            String server = clientConfig.getHost();
            int port = Integer.parseInt(clientConfig.getPort());
            boolean ssl = clientConfig.isSsl();
            buildUri(server, port, ssl);
        }
        return this.serverUri;
    }

    public void setServerUri(String requestUri) {
        this.serverUri = requestUri;
    }

    /**
     * Lazily built from config. connectToServer and buildMessage read or set the same field.
     */
    public BoyimProto.Header getHeader() {
        if (null == header) {
            BoyimProto.Header mHeader = BoyimProto.Header.newBuilder().setGid(clientConfig.getGameId()).setSiteId(clientConfig.getSiteId()).setStationId(clientConfig.getStationId()).setRole(clientConfig.getRole()).build();
            setHeader(mHeader);
        }
        return header;
    }

    public void setHeader(BoyimProto.Header header) {
        this.header = header;
    }

    /**
     * Login, logout and chat ack are published under clientId/act/…, while incoming messages
     * arrive under clientId/msg/….
     */
    public String getLogoutTopic() {
        return getClientId() + "/act/logout";
    }

    public String getLoginTopic() {
        return getClientId() + "/act/login";
    }

    public String getSubscribeTopic() {
        return getClientId() + "/msg/+";
    }

    /**
     * Chat-ready and chat go to the assigned service's fid, so they need a current service
     * station.
     */
    public String getChatReadyTopic() {
        return getCurrentFid() + "/msg/chatready";
    }

    public String getChatAckTopic() {
        return getClientId() + "/act/chatack";
    }

    public String getChatTopic() {
        return getCurrentFid() + "/msg/chat";
    }

    /**
     * CHAT has no case in buildMessage, so a CHAT request yields a null topic.
     */
    public enum RequestType {
        LOGIN, SHIFT, LOGOUT, PREPARE_CHAT, ACT_SERVER, CHAT, RELOGIN
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public String getClientInfoError() {
        return clientInfoError;
    }

    /**
     * Codes run from 0 to 6 in declaration order, so getCode equals ordinal for every constant.
     */
    public enum ConversationStatus {
        DISCONNECTED {
            @Override
            public int getCode() {
                return 0;
            }
        },
        CONNECTING {
            @Override
            public int getCode() {
                return 1;
            }
        },
        CONNECTED {
            @Override
            public int getCode() {
                return 2;
            }
        },
        LOGINED {
            @Override
            public int getCode() {
                return 3;
            }
        },
        SHIFTED {
            @Override
            public int getCode() {
                return 4;
            }
        },
        SESSION {
            @Override
            public int getCode() {
                return 5;
            }
        },
        FINSHED {
            @Override
            public int getCode() {
                return 6;
            }
        };

        public abstract int getCode();
    }

    /**
     * A service whose sid is "0" counts as primary; a null sid gives false. Only then does
     * markReady record anything.
     */
    public boolean isPrimaryService() {
        return isPrimaryFid(clientConfig.getServiceSid());
    }

    public boolean isPrimaryFid(String serviceSid) {
        return "0".equals(serviceSid);
    }
}
