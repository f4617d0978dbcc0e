/*
 * Drives a customer-service chat session on top of ConversationManager. onCreate builds the
 * adapter and the uploader, then connect() chains connect, subscribe and a LOGIN request through
 * ActionCallback subclasses. Three Runnables on one main-thread Handler serve as timers: a connect
 * timeout that shows a single network hint, a heartbeat that re-sends LOGIN and reschedules
 * itself, and an idle timeout that logs out. Each schedule method removes its pending copy first,
 * so at most one of each is ever queued. Logout cancels all three and sends LOGOUT, then either
 * opens IMRateActivity and releases when it returns, or releases at once.
 */
package com.lanveria.customer.service.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.main.ActionCallback;
import com.lanveria.customer.service.main.ActivityStatus;
import com.lanveria.customer.service.main.ConnectionManager;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.main.ConversationManager;
import com.lanveria.customer.service.main.MessageAdapter;
import com.lanveria.customer.service.main.MqttCallbackHandler;
import com.lanveria.customer.service.main.MqttConnection;
import com.lanveria.customer.service.main.SessionRequest;
import com.lanveria.customer.service.utils.IMFileUploadHelper;
import com.lanveria.customer.service.widget.PullToRefreshListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The chat screen's base: it starts the conversation (connect, subscribe, LOGIN), owns the
 * connect-timeout, heartbeat and session timers that {@link MqttCallbackHandler} drives, and
 * logs out, offering {@link IMRateActivity} when the session was ready.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

    /**
     * Request code for the rating screen; onActivityResult acts only on results that carry it.
     */
    private static final int RATE_REQUEST = 4096;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older screen's teardown never drops a newer one.
     */
    public static BaseActivity instance;

    protected ConversationManager chatManager;
    protected MessageAdapter messageAdapter;
    protected IMFileUploadHelper apiClient;
    protected PullToRefreshListView messageListView;
    protected Button complainButton, informButton, commentButton;
    protected ImageView pageIndicator1, pageIndicator2, pageIndicator3, pageIndicator4, pageIndicator5;
    /**
     * Passed to logout by back(); setLogoutType lets callers change the end type used there.
     */
    protected int logoutType = Constant.LOGOUT_TYPE_USER;

    /**
     * Created while the field initializers run on the main thread, so every timer runs there and
     * may touch the adapter and the list.
     */
    private final Handler timers = new Handler();
    /**
     * The hint row now shown, or null. It stops the timeout from adding a second hint and lets
     * dismissNetworkExceptionTip remove this exact row.
     */
    private MqttMessage networkTip;

    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Only the first timeout after a dismissal adds a row; later ones find networkTip set
            // and do nothing.
            if (networkTip == null) {
                networkTip = new MqttMessage();
                networkTip.setType(MqttMessage.Type.HINT);
                networkTip.direct = MqttMessage.Direct.SEND;
                networkTip.setMsgTime(System.currentTimeMillis());
                networkTip.setTextMessageBody(getString(R.string.lanveria_kefu_network_exception_tip));
                messageAdapter.addMessage(networkTip);
                refreshAdapter();
            }
        }
    };

    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            chatManager.sendRequest(new SessionRequest(ConversationManager.RequestType.LOGIN, new Bundle()), null);
            // Rescheduling here makes the heartbeat repeat every keep-alive interval until
            // cancelHeartbeat, logout or onDestroy removes it.
            scheduleHeartbeat();
        }
    };

    private final Runnable sessionTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // logout cancels this task along with the other timers, so it fires at most once per
            // scheduling.
            logout(Constant.LOGOUT_TYPE_TIMEOUT);
        }
    };

    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the conversation objects are built, so getInstance already returns this
        // activity while onCreate is still running.
        instance = this;
        // chat messages are acknowledged and stored while the chat runs (tab 3)
        new ActivityStatus().setTabValue(3);
        chatManager = ConversationManager.getInstanceWithContext(this);
        messageAdapter = new MessageAdapter(this, chatManager.getClientConfig().getUserName(),
                chatManager.getChatTopic(), chatManager.getClientHandle(), MqttMessage.ChatType.Chat);
        // The adapter and uploader must exist before connect(), since the timeout task adds its
        // hint row through messageAdapter.
        apiClient = new IMFileUploadHelper(this);
        messageAdapter.setFileUploader(apiClient);
        connect();
    }

    /** Connects to the broker, then subscribes and sends LOGIN. */
    private void connect() {
        // Armed before connecting, so a connect that never answers still shows the hint after one
        // keep-alive interval, for example 30 s for a keep-alive of 30.
        startConnectTimeout();
        chatManager.setStatus(ConversationManager.ConversationStatus.CONNECTING);
        chatManager.connectToServer(new MqttCallbackHandler(this),
                new ActionCallback(this, ActionCallback.ActionType.CONNECT, chatManager.getClientHandle()) {
            @Override
            public void onSuccess() {
                chatManager.setStatus(ConversationManager.ConversationStatus.CONNECTED);
                chatManager.subscribeToServer(new ActionCallback(BaseActivity.this,
                        ActionCallback.ActionType.SUBSCRIBE, chatManager.getClientHandle()) {
                    @Override
                    public void onSuccess() {
                        chatManager.sendRequest(new SessionRequest(ConversationManager.RequestType.LOGIN, new Bundle()), null);
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        // A delay of 0 replaces the pending timeout, so a failed subscribe shows
                        // the hint on the next pass of the main loop instead of after the full
                        // interval. A failed connect below does the same.
                        scheduleConnectTimeout(0);
                    }
                });
            }

            @Override
            public void onFailure(Throwable exception) {
                scheduleConnectTimeout(0);
            }
        }, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // the connection's state is followed through the MQTT callbacks
            }
        });
    }

    public MessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    public IMFileUploadHelper getApiClient() {
        return apiClient;
    }

    public ListView getListView() {
        return messageListView;
    }

    public void setLogoutType(int logoutType) {
        this.logoutType = logoutType;
    }

    public void startConnectTimeout() {
        // getKeepalive is multiplied by 1000, so it is treated as seconds: a keep-alive of 30
        // gives a 30000 ms timeout.
        scheduleConnectTimeout(chatManager.getClientConfig().getKeepalive() * 1000);
    }

    /** Shows the network-exception hint after {@code delay} ms unless the connection answers first. */
    public void scheduleConnectTimeout(int delay) {
        // Removing first makes every call replace the pending timeout rather than queue a second
        // one.
        timers.removeCallbacks(connectTimeoutTask);
        timers.postDelayed(connectTimeoutTask, delay);
    }

    public void cancelConnectTimeout() {
        timers.removeCallbacks(connectTimeoutTask);
    }

    public void dismissNetworkExceptionTip() {
        if (networkTip != null) {
            messageAdapter.removeMessage(networkTip);
            // Clearing the field lets a later timeout add a fresh hint.
            networkTip = null;
            refreshAdapter();
        }
    }

    public void onNetworkRestored() {
        // Both steps are needed: cancelling stops a hint still pending, and dismissing removes one
        // already shown.
        cancelConnectTimeout();
        dismissNetworkExceptionTip();
    }

    /** While the service is busy (login code 3), LOGIN is sent again every keep-alive interval. */
    public void scheduleHeartbeat() {
        timers.removeCallbacks(heartbeatTask);
        // Each call pushes the next LOGIN a full keep-alive interval out from now.
        timers.postDelayed(heartbeatTask, chatManager.getClientConfig().getKeepalive() * 1000);
    }

    public void cancelHeartbeat() {
        timers.removeCallbacks(heartbeatTask);
    }

    /** Restarts the idle timer: a session with no message for the configured timeout ends. */
    public void scheduleSessionTimers() {
        timers.removeCallbacks(sessionTimeoutTask);
        // Multiplied as a long, so a large timeout such as 3000000 s can't overflow an int while
        // being turned into milliseconds.
        timers.postDelayed(sessionTimeoutTask, chatManager.getClientConfig().getTimeout() * 1000L);
    }

    public void cancelSessionTimers() {
        timers.removeCallbacks(sessionTimeoutTask);
    }

    public void sendReloginMessage() {
        // The old hint is removed first, so a retry that times out again can show a fresh one.
        dismissNetworkExceptionTip();
        MqttConnection connection = ConnectionManager.getInstance(this).getConnection(chatManager.getClientHandle());
        // A live connection only needs RELOGIN and a fresh timeout. Otherwise the whole connect,
        // subscribe and LOGIN chain runs again.
        if (connection != null && connection.isConnected()) {
            startConnectTimeout();
            chatManager.sendRequest(new SessionRequest(ConversationManager.RequestType.RELOGIN, new Bundle()), null);
        } else {
            connect();
        }
    }

    /** Sends LOGOUT; a ready session is offered the rating screen first, any other is released. */
    public void logout(int endType) {
        // The timers stop first so none fires after LOGOUT; a pending idle timeout would otherwise
        // call logout a second time.
        cancelSessionTimers();
        cancelHeartbeat();
        cancelConnectTimeout();
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.LOGOUT_END_TYPE, endType);
        // LOGOUT is sent in both branches; isReady only chooses between the rating screen and
        // releasing at once.
        chatManager.sendRequest(new SessionRequest(ConversationManager.RequestType.LOGOUT, bundle), null);
        if (chatManager.isReady()) {
            // The connection stays up while the user rates; release waits for onActivityResult.
            startActivityForResult(new Intent(this, IMRateActivity.class).putExtra(Constant.LOGOUT_END_TYPE, endType), RATE_REQUEST);
        } else {
            release();
        }
    }

    private void release() {
        MqttConnection connection = ConnectionManager.getInstance(this).getConnection(chatManager.getClientHandle());
        if (connection != null && connection.isConnected()) {
            chatManager.disconnectFromServer();
        } else {
            chatManager.releaseConversation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 4097 and 4098 release the connection. Any other result code, such as 0
        // for RESULT_CANCELED, leaves it as it is.
        if (requestCode == RATE_REQUEST && (resultCode == 4097 || resultCode == 4098)) {
            release();
        }
    }

    public void back(View view) {
        // The keyboard is hidden before logout, which may start the rating screen.
        toggleKeyboard(this, false);
        logout(logoutType);
    }

    public void refreshAdapter() {
        messageAdapter.notifyDataSetChanged();
        // onRefreshComplete is called on every refresh, so any refresh also ends the list's
        // loading state.
        messageListView.onRefreshComplete();
    }

    /**
     * Puts a page of older history before the current rows ({@code addedSize} older local rows are
     * already there) and keeps the row that was on top in view; an empty page (null) only ends the loading.
     */
    public void showMessages(List<MqttMessage> messages, int addedSize) {
        int count = messages == null ? 0 : messages.size();
        if (count > 0) {
            messageAdapter.addMessages(messages, 0);
        }
        messageAdapter.setLoading(false);
        refreshAdapter();
        // For example, 1 header, 10 fetched rows and addedSize 5 give selection 16; a null page
        // with no added rows gives 1.
        messageListView.setSelection(messageListView.getHeaderViewsCount() + count + addedSize);
    }

    public void openCommentActivity() {
        Intent intent = new Intent(this, LanveriaKefuCommentsActivity.class);
        intent.putExtra("m_menu_title_name", commentButton.getText());
        // The comments screen tells the two chat kinds apart by subclass: NormalChatActivity sends
        // "normal" and every other subclass sends "vip".
        intent.putExtra("m_menu_activity_type", this instanceof NormalChatActivity ? "normal" : "vip");
        startActivity(intent);
    }

    public void toggleKeyboard(Context context, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (show) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Lights the emotion pager's first page dot. */
    protected void showBottomButtons() {
        onPageSelected(0);
    }

    /** The height that the text of {@code editText} takes, paddings included. */
    protected int measureTextHeight(EditText editText) {
        // For example, 3 lines of 40 px with 8 px of top and 8 px of bottom padding measure 136
        // px.
        return editText.getLineCount() * editText.getLineHeight() + editText.getPaddingTop() + editText.getPaddingBottom();
    }

    public String getCommentType1() {
        return getString(R.string.lanveria_kefu_picker_dialog_comment_type1);
    }

    public String getCommentType2() {
        return getString(R.string.lanveria_kefu_picker_dialog_comment_type2);
    }

    public String getCommentType3() {
        return getString(R.string.lanveria_kefu_picker_dialog_comment_type3);
    }

    public String getCommentType4() {
        return getString(R.string.lanveria_kefu_picker_dialog_comment_type4);
    }

    public String getCommentType5() {
        return getString(R.string.lanveria_kefu_picker_dialog_comment_type5);
    }

    public String getCommentTypeHint() {
        return getString(R.string.lanveria_kefu_picker_dialog_comment_type_title);
    }

    public String getInformType1() {
        return getString(R.string.lanveria_kefu_picker_dialog_inform_type1);
    }

    public String getInformType2() {
        return getString(R.string.lanveria_kefu_picker_dialog_inform_type2);
    }

    public String getInformType3() {
        return getString(R.string.lanveria_kefu_picker_dialog_inform_type3);
    }

    public String getInformType4() {
        return getString(R.string.lanveria_kefu_picker_dialog_inform_type4);
    }

    public String getInformType5() {
        return getString(R.string.lanveria_kefu_picker_dialog_inform_type5);
    }

    public String getInformTypeDescription() {
        return getString(R.string.lanveria_kefu_picker_dialog_inform_type_title);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        // Tab value 0 undoes the 3 set in onCreate.
        new ActivityStatus().setTabValue(0);
        // A null token removes every pending timer, so none runs against a destroyed screen.
        timers.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
