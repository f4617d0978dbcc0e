/*
 * Binds a chat conversation's messages to list rows, picking a layout by message type and
 * direction and filling it through a ViewHolder cached in each row's tag. A sent message is stored
 * in the local message table on first send and published through ConversationManager with a
 * 30-second failure timer. Its row then follows SUCCESS, FAIL, INPROGRESS and RESEND; a RESEND set
 * from the status icon is acted on at the row's next bind. Older history is paged from the local
 * table first, and from the server once local rows run out, guarded by the loading flag. Voice
 * playback is shared with PlayerPreparedListener and PlayerCompletionListener through the
 * mediaPlayer field and the static playing flags. List refreshes and scrolls are queued on
 * MessageHandler.
 */
package com.lanveria.customer.service.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseActivity;
import com.lanveria.customer.service.activity.LanveriaImageBrowser;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.client.mqttv3.MqttMessage.Direct;
import com.lanveria.customer.service.client.mqttv3.MqttMessage.Status;
import com.lanveria.customer.service.client.mqttv3.MqttMessage.Type;
import com.lanveria.customer.service.domain.BoyimProto;
import com.lanveria.customer.service.domain.DaoMaster;
import com.lanveria.customer.service.domain.DaoSession;
import com.lanveria.customer.service.domain.Message;
import com.lanveria.customer.service.domain.MessageDao;
import com.lanveria.customer.service.okhttp.OkHttpUtils;
import com.lanveria.customer.service.okhttp.callback.FileCallBack;
import com.lanveria.customer.service.utils.AvatarLoader;
import com.lanveria.customer.service.utils.BitmapUtils;
import com.lanveria.customer.service.utils.ConversationUtils;
import com.lanveria.customer.service.utils.DensityUtils;
import com.lanveria.customer.service.utils.DialogUtils;
import com.lanveria.customer.service.utils.HashUtil;
import com.lanveria.customer.service.utils.IMFileUploadHelper;
import com.lanveria.customer.service.utils.MessageConverter;
import com.lanveria.customer.service.utils.NetworkUtils;
import com.lanveria.customer.service.utils.PermissionUtils;
import com.lanveria.customer.service.utils.TimeFormatter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * MqttMessage数据的适配器
 */
public class MessageAdapter extends BaseAdapter implements MediaPlayer.OnErrorListener, View.OnLongClickListener {
	/**
	 * Rows in display order. History pages are inserted at index 0 and live messages appended, so
	 * the front of the list holds the oldest rows, which getOldestMessageTime relies on.
	 */
	List<MqttMessage> messages = null;
	private LayoutInflater inflater;
	private BaseActivity activity;
	/**
	 * Animation of the bubble now playing; set by startVoiceAnimation and stopped by stopVoice.
	 */
	private AnimationDrawable voiceAnimation = null;
	/**
	 * Released and set to null by stopVoice and PlayerCompletionListener; playVoice makes a new
	 * one when it finds null.
	 */
	MediaPlayer mediaPlayer = null;
	/**
	 * Static, so these flags are shared by every adapter instance. isPlaying is set by
	 * PlayerPreparedListener and cleared by stopVoice.
	 */
	public static boolean isPlaying = false;// 是否正在播放
	/**
	 * Set by PlayerCompletionListener and cleared by playVoice; while it is true, isRepeatClick
	 * stops counting taps on the same row.
	 */
	public static boolean isCompletedPlay = false;// 是否播放完毕
	/**
	 * Anchor time for server history requests, filled lazily by getStartTime.
	 */
	protected String startTime;
	/**
	 * Passed to TimeFormatter for row timestamps; read once from the client config in the
	 * constructor.
	 */
	private boolean showFullDate;
	private boolean isFirstIn = true;
	/**
	 * Static tap history for isRepeatClick: the last tapped voice row and how many taps it has had
	 * in a row.
	 */
	private static int preClickedPosition = -1;
	private static int itemSameClickedCount = 0;
	// 用于对adapter加载数据的同步标记
	private boolean loading;
	private Activity hostActivity;
	private Timer messageTimer;
	// 日志用户标识（登陆标示）
	private String username = null;
	// 当前会话主题topic
	private String topic = null;
	// 客户端标识
	private String clientHandle = null;
	private SQLiteDatabase database;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private MessageDao messageDao;
	private MqttMessage currentPlayingMessage;
	private ViewHolder currentPlayingHolder;
	protected IMFileUploadHelper fileUploader;
	private ClipboardManager clipboardManager;
	// 日志是否还有更多
	private boolean hasMoreHistory = true;
	// 日志数据库最早的一条记录已经加载的日志条数
	private int loadedCount = 0;
	/**
	 * Maps a 0-based index (0 = newest) to a stored message id for the current user. The paging
	 * code reads only its size, and it is filled only by loadMessageIds at construction.
	 */
	private SparseArray<Long> messageIdIndex = new SparseArray<Long>();
	/**
	 * Created in a field initializer, so it handles messages on the looper of the thread that
	 * builds the adapter.
	 */
	Handler handler = new MessageHandler(this);
	protected PopupWindow longClickMenu;
	protected PopupWindow userInfoPopup;
	/**
	 * Set by onLongClick from the pressed view's tag and read by the copy action.
	 */
	private MqttMessage longClickedMessage;
	/**
	 * Client key from ConversationManager; stored messages are matched against it through their
	 * From column.
	 */
	private String currentUserIdentity;

	/**
	 * Pending send-timeout tasks keyed by message; scheduleTimeout adds them and cancelTimeout
	 * cancels them.
	 */
	private Map<MqttMessage, TimerTask> scheduledTasks = new HashMap<MqttMessage, TimerTask>();
	/**
	 * Messages whose file download was started; a rebind does not start another one for them.
	 */
	private Set<MqttMessage> downloadingFiles = new HashSet<MqttMessage>();
	protected ConversationManager chatManager;

	public MessageAdapter() {

	}

	public MessageAdapter(Context context, String username, String topic,
			String clientHandle, MqttMessage.ChatType chatType) {
		this.username = username;
		this.topic = topic;
		this.clientHandle = clientHandle;
		// The database helper and the popup setup both use the activity field, so the context is
		// expected to be a BaseActivity.
		if(context instanceof BaseActivity){
			this.activity = (BaseActivity) context;
		}else {
			Log.e("MessageAdapter", "adapter is illegal");
		}
		// Shared instance; its client config supplies the date flag here, and later the user info
		// and store mode.
		chatManager = ConversationManager.getInstanceWithContext(context);
		showFullDate = chatManager.getClientConfig().isTimeOrder();
		messages = new ArrayList<MqttMessage>();
		inflater = LayoutInflater.from(context);
		// The same context is kept as a plain Activity for UI-thread posting, time formatting and
		// scrolling.
		hostActivity = (Activity) context;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(this);

		// The order matters: initDatabase reads the client key from chatManager and opens the
		// database with activity, and both popups inflate with inflater, all set above.
		initDatabase();
		initLongClickMenu();
		initUserInfoPopup();
	}

	public List<MqttMessage> getMessages() {
		return messages;
	}

	public void setFirstIn(boolean isFirstIn) {
		this.isFirstIn = isFirstIn;
	}

	public boolean isFirstIn() {
		return isFirstIn;
	}

	/**
	 * 获取最早一条消息的时间（毫秒数）
	 */
	public String getOldestMessageTime() {
		// Takes the first row that is not ROBOT or HINT. Because history is prepended, that is the
		// oldest real message.
		MqttMessage oldestMsg = null;
		for (MqttMessage msg : messages) {
			Type msgType = msg.getType();
			if (msgType == Type.ROBOT || msgType == Type.HINT) {
				continue;
			}
			oldestMsg = msg;
			break;
		}
		if (oldestMsg == null) {
			return "";
		}
		long time;
		// Sent messages use their own message time; received ones use their pull time.
		if (oldestMsg.getDirect() == Direct.SEND) {
			time = oldestMsg.getMsgTime();
		} else {
			time = oldestMsg.getPullmsgTime();
		}
		// A zero time gives "", the same as having no message. For example, msgTime 12345 returns
		// "12345".
		return String.valueOf(time != 0 ? time : "");
	}

	public String getStartTime() {
		// Computed once and then cached. setStartTime can replace the value, and an empty value
		// makes the next call recompute it from the list.
		if (TextUtils.isEmpty(startTime)) {
			startTime = getOldestMessageTime();
		}
		return startTime;
	}

	public void setStartTime(String msgStartTime) {
		this.startTime = msgStartTime;
	}

	public void addMessage(MqttMessage message) {
		if (null == messages) {
			messages = new ArrayList<MqttMessage>();
		}
		// Appends at the end without checking whether the message is already present.
		messages.add(message);
	}
	
	public void removeMessage(MqttMessage message){
		if (null == messages) {
			return;
		}
		messages.remove(message);
	}

	public void addMessages(List<MqttMessage> messages, int index) {
		if (null == this.messages) {
			this.messages = new ArrayList<MqttMessage>();
		}
		// Inserts the block at index in its given order; history pages use index 0.
		this.messages.addAll(index, messages);
	}

	private void initDatabase(){
		// Opens the message database, builds a session and its DAO, then resolves the user key
		// before loadMessageIds, because that query filters by it.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(activity, "lanveria_kefu.db", null);
		database = helper.getWritableDatabase();
		daoMaster = new DaoMaster(database);
		daoSession = daoMaster.newSession();
		messageDao = daoSession.getMessageDao();
		currentUserIdentity = chatManager.getClientKey();
		loadMessageIds();
	}

	/**
	 * The list is reversed so index 0 holds the newest stored message. loadHistory pages back from
	 * the newest by their count: rows come in insertion order, so a page starts at row
	 * currentSize - loadedCount - pageSize.
	 */
	private void loadMessageIds() {
		// Only ids are kept. The list is built once, so rows stored after construction do not
		// count toward the paging size.
		List<Message> list = messageDao.queryBuilder().where(
				MessageDao.Properties.From.eq(currentUserIdentity)).list();
		Collections.reverse(list);
		int index = 0;
		for (Message m : list) {
			messageIdIndex.put(index, m.getId());
			index++;
		}
	}

	/**
	 * load history
	 */
	public void loadHistory() {
		// Queries run on a background thread; onPostExecute runs on the UI thread and clears the
		// loading flag that loadMore set.
		new AsyncTask<Void, Void, List<MqttMessage>>() {
			@Override
			protected List<MqttMessage> doInBackground(Void... params) {
				List<Message> msgs = new ArrayList<Message>();
				int currentSize = messageIdIndex.size();
				Log.d("MessageAdapter", "------------ loadHistoryMeassageFromDB nul currentUserIdentity="
								+ currentUserIdentity + ";currentSize="
								+ currentSize);
				if (currentSize > 0 && hasMoreHistory) {
					// Example with 45 stored rows: the first call reads 20 rows from offset 25
					// (loadedCount 20) and the second reads from offset 5 (loadedCount 40). The
					// third finds 45-40-20 < 0 and reads the last 5 from offset 0.
					if (currentSize - loadedCount - 20 >= 0) {
						msgs = messageDao
								.queryBuilder()
								.where(MessageDao.Properties.From
										.eq(currentUserIdentity))
								.limit(20)
								.offset(currentSize - loadedCount - 20).list();
						loadedCount += 20;
					} else {
						msgs = messageDao
								.queryBuilder()
								.where(MessageDao.Properties.From
										.eq(currentUserIdentity))
								.limit(currentSize - loadedCount)
								.offset(0).list();
						// A short final page reads the rest and marks history as exhausted;
						// loadedCount is reset for any later full reload.
						hasMoreHistory = false;
						loadedCount = 0;
					}
				}
				// When no branch ran, msgs is still the empty list and is converted as it is.
				return MessageConverter.toMqttMessages(msgs, activity);
			}

			@Override
			protected void onPostExecute(List<MqttMessage> result) {
				Log.d("MessageAdapter", "------------ loadHistoryMeassageFromDB result="
								+ result);
				// An empty local result switches to server history, anchored at getStartTime.
				if (result == null || result.size() == 0) {
					hasMoreHistory = false;
					fetchHistoryFromServer();
				} else {
					// The rows are handed to the activity with insert index 0, above the current
					// rows.
					activity.showMessages(result, 0);
				}
				loading = false;
			}
		}.execute();
	}
	/**
	 * load history
	 */
	public void loadHistoryPage(final int count) {
		// Same paging as loadHistory, but the caller chooses the page size.
		new AsyncTask<Void, Void, List<MqttMessage>>() {
			@Override
			protected List<MqttMessage> doInBackground(Void... params) {
				List<Message> msgs = new ArrayList<Message>();
				int currentSize = messageIdIndex.size();
				Log.d("MessageAdapter", "------------ loadHistoryMeassageFromDB currentUserIdentity="
								+ currentUserIdentity + ";currentSize="
								+ currentSize);
				if (currentSize > 0 && hasMoreHistory) {
					// For example, with currentSize 30, loadedCount 0 and count 20: 30-0-20 >=
					// 0, so 20 rows are read and loadedCount becomes 20.
					if (currentSize - loadedCount - count >= 0) {
						msgs = messageDao
								.queryBuilder()
								.where(MessageDao.Properties.From
										.eq(currentUserIdentity))
								.limit(count)
								.offset(currentSize - loadedCount - count).list();
						loadedCount += count;
					} else {
						msgs = messageDao
								.queryBuilder()
								.where(MessageDao.Properties.From
										.eq(currentUserIdentity))
								.limit(currentSize - loadedCount)
								.offset(0).list();
						hasMoreHistory = false;
						loadedCount = 0;
					}
				}
				return MessageConverter.toMqttMessages(msgs, activity);
			}
			
			@Override
			protected void onPostExecute(List<MqttMessage> result) {
				Log.d("MessageAdapter", "------------ loadHistoryMeassageFromDB result="
								+ result);
				// Fewer local rows than requested: the local rows are prepended and the server is
				// asked for count - localCount more, with localCount passed along.
				if (result == null || result.size() < count) {
					hasMoreHistory = false;
					// Example: count 20 with 8 local rows. The 8 rows are prepended below, and the
					// server is asked for 12 with localCount 8.
					int serverFetchCount = count;
					int localCount = result.size();
					if (result != null) {
						// Here the local rows go straight into messages instead of through the
						// activity's showMessages.
						addMessages(result, 0);
						serverFetchCount = count - localCount;
					}
					fetchHistoryPageFromServer(serverFetchCount, localCount);
				} else {
					// A full page is handed to the activity with insert index 0.
					activity.showMessages(result, 0);
				}
				loading = false;
			}
		}.execute();
	}


	/**
	 * 从服务器拉取历史消息
	 */
	public void fetchHistoryFromServer() {
		String startTime = getStartTime();
		// Requests Constant.NETWORK_MESSAGE_LIMIT messages before the start time, with a null
		// third argument and no local count.
		activity.getApiClient().obtainNetworkHistory(startTime,Constant.NETWORK_MESSAGE_LIMIT,null,0);//10条
	}
	/**
	 * 从服务器拉取历史消息
	 */
	public void fetchHistoryPageFromServer(int count,int localCount) {
		String startTime = getStartTime();
		// localCount tells the client how many rows the local table already supplied for this
		// page.
		activity.getApiClient().obtainNetworkHistory(startTime,count,null,localCount);
	}

	/**
	 * 加载更多消息
	 *
	 */
	public void loadMore() {
		// The loading flag drops repeat requests until the local history task's onPostExecute
		// clears it.
		if (isLoading()) {
			return;
		}

		setLoading(true);
		// Local pages come first. Once hasMoreHistory is false, every later call goes to the
		// server.
		if (hasMoreHistory) {
			loadHistory();
		} else {
			fetchHistoryFromServer();
		}
	}
	
	/**
	 * 加载分页消息
	 *
	 */
	public void loadMorePage(int count) {
		if (isLoading()) {
			return;
		}
		
		setLoading(true);
		// The server request gets 0 as localCount, since no local rows were read for this page.
		if (hasMoreHistory) {
			loadHistoryPage(count);
		} else {
			fetchHistoryPageFromServer(count,0);
		}
	}

	private void initLongClickMenu() {
		// The clipboard is fetched once and reused by copyToClipboard.
		clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		View menuLayout = inflater.inflate(R.layout.lanveria_kefu_longclick_menu_layout, null);
		longClickMenu = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is outside-touchable and focusable, so a tap outside it or the back key can
		// close it; the ColorDrawable argument 0 makes its background fully transparent.
		longClickMenu.setOutsideTouchable(true);
		longClickMenu.setTouchable(true);
		longClickMenu.setFocusable(true);
		longClickMenu.setBackgroundDrawable(new ColorDrawable(0));

		menuLayout.findViewById(R.id.menu_copy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu closes first; longClickedMessage was set by onLongClick before the menu
				// was shown.
				dismissLongClickMenu();
				// The copied text is always prefixed with "lanveria_kefu".
				String copyText = "lanveria_kefu"+longClickedMessage.getCopyContent();
				Log.d("MessageAdapter","copy text is:"+copyText);
				copyToClipboard(copyText);
			}
		});
	}


	private void initUserInfoPopup(){
		View userInfoLayout = inflater.inflate(R.layout.lanveria_kefu_show_user_info, null);
		userInfoPopup = new PopupWindow(userInfoLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		userInfoPopup.setOutsideTouchable(true);
		userInfoPopup.setTouchable(true);
		userInfoPopup.setFocusable(true);
		userInfoPopup.setBackgroundDrawable(new ColorDrawable(0));
		// The popup text is set once, here. For example, station id "s1" with nickname "n1" shows
		// "s1/n1"; an empty id leaves the layout's own text.
		String uid = chatManager.getClientConfig().getStationId();
		String nickName = chatManager.getClientConfig().getNickName();
		if(!"".equals(uid)){
			String ss = uid + "/" + nickName;
			TextView textViewUserId = (TextView) userInfoLayout.findViewById(R.id.show_user_info);
			textViewUserId.setText(ss);
		}
	}
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Set true by loadMore and loadMorePage, and false by the local history tasks.
	 */
	public synchronized void setLoading(boolean isUpdate) {
		this.loading = isUpdate;
	}

	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	public void refreshList() {
		// 0: 刷新列表, 1: 滚动到最后一条
		handler.sendMessage(handler.obtainMessage(0));
		// Both messages are queued in order, so the scroll runs after the refresh.
		handler.sendMessage(handler.obtainMessage(1));
	}

	public void scrollToPosition(int position) {
		// The refresh is queued before the scroll, so the list already has its new rows when
		// setSelection runs.
		handler.sendMessage(handler.obtainMessage(0));
		android.os.Message msg = handler.obtainMessage(2);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	public MqttMessage getItem(int position) {
		// A position at or past the end gives null, which getItemViewType maps to -1.
		if(messages != null && position < messages.size()){
			return messages.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		// Must be larger than the highest value getItemViewType returns, which is 17.
		return 18;
	}

	@Override
	public int getItemViewType(int position) {
		// Each kind of row has a receive/send pair of types. -1 (for null, HINT, SPLIT, ROBOT and
		// any other type) is the value ListView treats as "ignore", so those rows are not
		// recycled.
		MqttMessage message = getItem(position);
		if (message == null) {
			return -1;
		}

		if (message.getType() == Type.TXT) {
			// Within TXT, the call flags are checked before the robot-menu test, so a text flagged
			// as a voice call gets type 12 or 13 even if it is also a robot menu.
			if(message.getBooleanAttribute("is_voice_call", false)){
				return message.direct == Direct.RECEIVE ? 13 : 12;
			}else if(message.getBooleanAttribute("is_video_call", false)){
				return message.direct == Direct.RECEIVE ? 15 : 14;
			}else if (message.isRobotMenuMessage()) {
				return message.direct == Direct.RECEIVE ? 17 : 16;
			}
			return message.direct == Direct.RECEIVE ? 0 : 1;
		} else if (message.getType() == Type.IMAGE) {
			return message.direct == Direct.RECEIVE ? 5 : 2;

		} else if (message.getType() == Type.LOCATION) {
			return message.direct == Direct.RECEIVE ? 4 : 3;

		} else if (message.getType() == Type.VOICE) {
			return message.direct == Direct.RECEIVE ? 7 : 6;

		} else if (message.getType() == Type.VIDEO) {
			return message.direct == Direct.RECEIVE ? 9 : 8;

		} else if (message.getType() == Type.FILE) {
			return message.direct == Direct.RECEIVE ? 11 : 10;
		}
		return -1;// invalid
	}

	private View inflateRowView(MqttMessage message, int position) {
		switch (message.getType()) {
		case LOCATION:
			// Layouts are inflated with a null parent, so the root layout params in the XML are
			// not applied by inflate.
			return message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_location, null)
					: inflater.inflate(R.layout.row_sent_location, null);
		case IMAGE:
			return message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_picture, null)
					: inflater.inflate(R.layout.row_sent_picture, null);
		case VOICE:
			return message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_voice, null)
					: inflater.inflate(R.layout.row_sent_voice, null);
		case VIDEO:
			return message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_video, null)
					: inflater.inflate(R.layout.row_sent_video, null);
		case FILE:
			return message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_file, null)
					: inflater.inflate(R.layout.row_sent_file, null);
		case HINT:
			return inflater.inflate(R.layout.row_received_hint, null);
			 case SPLIT: return inflater.inflate(R.layout.row_history_hint, null);
		 case ROBOT:
		 	// Received robot messages get the menu layout; sent ones reuse the plain sent-text
		 	// row.
		 	return message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_menu, null) :
			 inflater.inflate(R.layout.row_sent_message, null);
		
		// TXT and any type without its own case land here, where the call flags pick the call
		// layouts.
		default:
			// 语音和视频通话
			if (message.getBooleanAttribute("is_voice_call", false)) {
				return message.direct == Direct.RECEIVE ?  inflater.inflate(R.layout.row_received_voice_call, null) : inflater.inflate(R.layout.row_sent_voice_call, null);
			} else if (message.getBooleanAttribute("is_video_call", false)) {
				return message.direct == Direct.RECEIVE ?  inflater.inflate(R.layout.row_received_video_call, null) : inflater.inflate(R.layout.row_sent_video_call, null);
			}
			// 普通消息
			return message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_message, null)
					: inflater.inflate(R.layout.row_sent_message, null);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MqttMessage message = getItem(position);
		ViewHolder holder;
		// A recycled view brings its holder back in its tag. Only a freshly inflated view has its
		// children looked up.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflateRowView(message, position);
			// Each type fills only the holder fields its layout provides; the fields it does not
			// look up stay null, and errors inside the try blocks are ignored.
			if (message.getType() == Type.IMAGE) {
				try {
					holder.icon = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
					holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.sizeText = (TextView) convertView.findViewById(R.id.percentage);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					TextView userIdView = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			} else if (message.getType() == Type.TXT) {
				try {
					holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					TextView userIdView = (TextView) convertView.findViewById(R.id.tv_userid);
					holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
					holder.linksLayout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
				} catch (Exception e) {
				}
				// Call rows point icon and content at the call layout's views, replacing what the
				// lookups above found.
				if(message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)){
					holder.icon = (ImageView) convertView.findViewById(R.id.iv_call_icon);
					holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				}
			} else if (message.getType() == Type.ROBOT){
				try {
					holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
					holder.linksLayout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
					holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.ll_chatcontent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (message.getType() == Type.VOICE) {
				try {
					// For voice, content is the bubble container, not a TextView;
					// handleVoiceMessage sets its width and click listener.
					holder.content = (RelativeLayout) convertView.findViewById(R.id.bubble);
					holder.icon = (ImageView) convertView.findViewById(R.id.iv_voice);
					holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.sizeText = (TextView) convertView.findViewById(R.id.tv_length);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					TextView userIdView = (TextView) convertView.findViewById(R.id.tv_userid);
					ImageView mUiIsUnRead = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
				} catch (Exception e) {
				}
			} else if (message.getType() == Type.LOCATION) {
				try {
					holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.content = (TextView) convertView.findViewById(R.id.tv_location);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					TextView userIdView = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			} else if (message.getType() == Type.VIDEO) {
				try {
					holder.icon = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
					holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.content = (TextView) convertView.findViewById(R.id.percentage);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					TextView sizeTextView = (TextView) convertView.findViewById(R.id.chatting_size_iv);
					holder.sizeText = (TextView) convertView.findViewById(R.id.chatting_length_iv);
					ImageView playBtn = (ImageView) convertView.findViewById(R.id.chatting_status_btn);
					LinearLayout container_status_btn = (LinearLayout) convertView.findViewById(R.id.container_status_btn);
					TextView userIdView = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			} else if (message.getType() == Type.FILE) {
				try {
					holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					TextView fileNameView = (TextView) convertView.findViewById(R.id.tv_file_name);
					TextView fileSizeView = (TextView) convertView.findViewById(R.id.tv_file_size);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					TextView tv_file_download_state = (TextView) convertView.findViewById(R.id.tv_file_state);
					holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.ll_file_container);
					holder.content = (TextView) convertView.findViewById(R.id.percentage);
				} catch (Exception e) {
				}
				try {
					TextView userIdView = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			} else if (message.getType() == Type.HINT) {
				try {
					holder.content = (TextView) convertView.findViewById(R.id.lanveria_kefu_hint_tips_val);
				} catch (Exception e) {
				}
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// In service-role sessions, sent bubbles get the VIP background. Image rows are left out
		// because handleImageMessage gives the picture that background itself.
		if(chatManager.isServiceRole() && message.getType() != Type.IMAGE && message.getType() != Type.HINT){
			try{
				if(message.direct ==Direct.SEND ){
					holder.content.setBackgroundResource(R.drawable.lanveria_kefu_chatto_vip_bg);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		if(message.getType() != Type.HINT && message.getType() != Type.SPLIT) {
			// HINT and SPLIT rows carry no avatar.
			bindAvatar(message, holder.avatar);
		}
		// LOCATION, VIDEO, FILE and SPLIT have no handler here; their rows get only the shared
		// bindings below.
		switch(message.getType()){
			case VOICE:
				handleVoiceMessage(message,holder,position,convertView); break;
			case IMAGE: handleImageMessage(message,holder,position,convertView); break;
			case TXT: handleTextMessage(message,holder,position); break;
			case HINT: handleHintMessage(message,holder,position,convertView); break;
			case ROBOT: handleRobotMessage(message,holder,position); break;
		}
		// For sent rows, tapping the status icon asks whether to resend. Confirming marks the
		// message RESEND and refreshes the list, and the type handler resends it at the next bind.
		if (message.direct == Direct.SEND && message.getType() != Type.HINT) {
			View statusView = convertView.findViewById(R.id.msg_status);

			final MqttMessage finalMessage = message;
			statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String resendStr = activity.getResources().getString(R.string.lanveria_kefu_resend_msg);
					DialogUtils.showConfirmDialog(activity, resendStr,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finalMessage.setStatus(Status.RESEND);
									notifyDataSetChanged();
								}
							}, null);
				}
			});

		}

		// SPLIT rows have no timestamp view. Every other row shows one on the first row and
		// wherever the previous row is not close in time.
		if (message.getType() != Type.SPLIT) {
			TextView timeStamp = (TextView) convertView.findViewById(R.id.timestamp);
			if (position == 0) {
				timeStamp.setText(TimeFormatter.formatTime(hostActivity, new Date(message.getMsgTime()), showFullDate));
				timeStamp.setVisibility(View.VISIBLE);
			} else {
				// hide time stamp if close in time to the previous message
				MqttMessage prevMessage = getItem(position - 1);
				if(prevMessage != null && TimeFormatter.isCloseInTime(message.getMsgTime(), prevMessage.getMsgTime())){
					timeStamp.setVisibility(View.GONE);
				} else {
					timeStamp.setText(TimeFormatter.formatTime(hostActivity, new Date(message.getMsgTime()), showFullDate));
					timeStamp.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	private void handleHintMessage(MqttMessage message, ViewHolder holder, int position, View convertView){
		String textContent = new String(message.getTextMessageBody());
		Log.d("MessageAdapter", "handleHintMessage send text:" + textContent);
		TextView tv = (TextView)holder.content;
		// The reconnect phrase comes from resources. A hint that contains it gets a retry link;
		// otherwise plain text is set.
		if(textContent.contains(activity.getResources().getString(R.string.lanveria_kefu_reconnect_message))) {
			String keywords = activity.getResources().getString(R.string.lanveria_kefu_reconnect_message);
			boolean result = setReconnectLink(tv,message,textContent,keywords);
			if(!result){
				tv.setText(textContent);
			}
		} else {
			tv.setText(textContent);
		}
	}

	private boolean setReconnectLink(TextView textView,MqttMessage mqttMessage,String textContent,String keywords){
		// The shown text is the part before the phrase, two non-breaking spaces, then the phrase;
		// any text after the phrase is not appended.
		int pos = textContent.indexOf(keywords);
		int end = pos + keywords.length();
		if(pos > end) return false;
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString ss = new SpannableString(keywords);
		String head = textContent.substring(0,pos);
		//重连消息生成超链接
		if(mqttMessage.isAcked()) {
			textView.setClickable(false);
			ForegroundColorSpan span = new ForegroundColorSpan( activity.getResources().getColor(R.color.lanveria_kefu_robot_msg_clicked));
			ss.setSpan(span, 0, keywords.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			ClickableSpan span = new NetworkRetrySpan(mqttMessage);
			ss.setSpan(span, 0, keywords.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		ssb.append(ss);
		Spanned spanHtml = Html.fromHtml("&nbsp;&nbsp;");
		Spanned spanned = (Spanned) TextUtils.concat(
				head,spanHtml,ssb);
		textView.setText(spanned);
		// LinkMovementMethod is what routes taps on the text to the ClickableSpan.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		return true;
	}
	private void bindAvatar(final MqttMessage message, ImageView imageView) {
		// Sent rows show the cached avatar of the local user.
		if (message.direct == Direct.SEND) {
			// 设置用户默认头像
			AvatarLoader.loadCachedAvatar(activity, imageView);

		} else {
			// Received avatars are looked up with an empty user id.
			String uid = "";
			AvatarLoader.loadAvatarByUsername(activity, uid, imageView);
		}

		// The listener is set on every bind, replacing the previous message's listener. Only sent,
		// non-hint avatars open the user popup above the avatar.
		imageView.setOnClickListener( new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(message.getDirect() == Direct.SEND){
							if(message.getType() != Type.HINT){
								userInfoPopup.showAsDropDown(v,v.getWidth()/2,-(v.getHeight()+DensityUtils.dpToPx(activity, 30.0F))) ;
							}
						}
					}
				});
	}
	private void handleImageMessage(MqttMessage message, final ViewHolder holder, int position, View convertView) {
		// Until the file exists locally, nothing is bound. The download callback refreshes the
		// list, so this method runs again.
		if (!ensureFileDownloaded(message, Type.IMAGE))
		{
			Log.d("lanveria_kefu","handleImageMessage checkIfFileExist result : false") ;
			return;
		}
		if (PermissionUtils.checkOrRequestPermission(activity,"android.permission.READ_EXTERNAL_STORAGE",101,false)) {
			// A bounds-only decode reads width and height without loading pixels, and sampleSize
			// scales them toward 400x400. For example, a 1600x1200 file with sample size 4 is
			// resized to 400x300; a side that divides down to 0 is clamped to 1.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(message.getSourceRealPath(activity), options);
			int sampleSize = BitmapUtils.calculateInSampleSize(options, 400, 400);
			RequestCreator requestCreator= Picasso.with(activity).load(message.getSourceUri());
			requestCreator
					.resize(options.outWidth / sampleSize == 0 ? 1 : options.outWidth / sampleSize,
							options.outHeight / sampleSize == 0 ? 1 : options.outHeight / sampleSize).into(holder.icon);
			if(chatManager.isServiceRole()){
				holder.icon.setBackgroundResource(R.drawable.lanveria_kefu_chatto_vip_bg);
			}else{
				holder.icon.setBackgroundResource(R.drawable.lanveria_kefu_chatto_bg);
			}
			// The image browser gets the local path, read again at tap time; an empty path ignores
			// the tap.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String imagePath = message.getSourceRealPath(activity);

					if (TextUtils.isEmpty(imagePath)) {
						return;
					}
					Intent intent = new Intent(activity, LanveriaImageBrowser.class);
					intent.putExtra("imagePaths",new String[]{imagePath});
					activity.startActivity(intent);
				}
			});
		} else {//无权限默认显示文件夹图片
            Picasso.with(activity).load(R.drawable.appkefu_panel_pic_icon_pressed).into(holder.icon);
        }

		if (message.direct == Direct.SEND) {
			switch (message.status){
				case SUCCESS:
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.GONE);
					holder.sizeText.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.sizeText.setVisibility(View.GONE);
					break;
				case INPROGRESS:
					holder.progress.setVisibility(View.VISIBLE);
					holder.statusIcon.setVisibility(View.GONE);
					holder.sizeText.setVisibility(View.VISIBLE);
					holder.sizeText.setText(message.getCurUploadLenght() + "%");
					break;
				case RESEND:
					// RESEND with no upload URL uploads the file again through fileUploader, which
					// setFileUploader must have supplied. With a URL, the message is republished
					// without being stored again.
					if(TextUtils.isEmpty(message.getUploadUrl())){
						fileUploader.uploadFile(message, new File(message.getSourceRealPath(activity)), Type.IMAGE);
					} else {
						resendMessage(message, holder);
					}
					break;
				default:
					// Any other status is treated as a new message, which is stored and then sent.
					sendNewMessage(message, holder);
			}

		}
	}
	private boolean ensureFileDownloaded(MqttMessage message, Type fileType) {
		// Returns true only when the source path names an existing file. Otherwise it returns
		// false and, if there is an upload URL, starts at most one download per message, guarded
		// by downloadingFiles.
		File sentFile = null;
		if(!TextUtils.isEmpty(message.getSourceRealPath(activity))) {
			sentFile = new File(message.getSourceRealPath(activity));
		}
		if(sentFile == null || !sentFile.exists()) {
			if(!TextUtils.isEmpty(message.getUploadUrl()) && downloadingFiles.add(message)) {
				// The download is saved under the directory and file name of the message's source
				// path.
				File image = new File(message.getSourceRealPath(activity));
				OkHttpUtils.get()
						.url(message.getUploadUrl())
						.build()
						.execute(new FileCallBack(image.getParent(), image.getName()) {
							@Override
							public void onBefore(Request request) {
								// Each callback sets the status and calls notifyDataSetChanged, so
								// the row is bound again.
								message.setStatus(Status.INPROGRESS);
								notifyDataSetChanged();
							}

							@Override
							public void inProgress(float progress, long total) {

							}

							@Override
							public void onError(Call call, Exception e) {
								// On error the message stays in downloadingFiles, so binding the
								// row again does not start another download.
								message.setStatus(Status.FAIL);
								notifyDataSetChanged();
							}

							@Override
							public void onResponse(File response) {
								String imagePath = response.getAbsolutePath();
								Log.d("MessageAdapter", "onResponse. " + response.getAbsolutePath());
								// The saved path lets the next ensureFileDownloaded call return
								// true.
								message.setSourceRealPath(imagePath);
								downloadingFiles.remove(message);
								message.setStatus(Status.SUCCESS);
								notifyDataSetChanged();
							}
						});
			}
			return false;
		}
		return true;
	}

	private void handleTextMessage(MqttMessage message, ViewHolder holder, final int position) {
		// Smiley codes in the body are turned into image spans.
		Spannable smileySpannable = ConversationUtils.toSpannable(activity, message.getTextMessageBody());
		TextView textView = (TextView)holder.content;
		textView.setText(smileySpannable, TextView.BufferType.SPANNABLE);
		// The tag carries the message to onLongClick for copying.
		holder.content.setTag(message);
		holder.content.setOnLongClickListener(this);
		if (message.direct == Direct.SEND) {
			Log.d("MessageAdapter", "send text:" + message.getTextMessageBody()+";status="+message.status);
			switch (message.status){
				case SUCCESS:
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.progress.setVisibility(View.VISIBLE);
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case RESEND:
					// RESEND republishes the message without storing a second copy.
					resendMessage(message, holder);
					break;
				default:
					sendNewMessage(message, holder);
			}
		}
	}
	private void handleVoiceMessage(MqttMessage message, final ViewHolder holder, final int position, View convertView) {
		if (!ensureFileDownloaded(message, Type.VOICE))
		{
			Log.d("lanveria_kefu","handleVoiceMessage checkIfFileExist result : false") ;
			return;
		}
		// The length is shown with two apostrophes; for example, 5 shows 5''.
		holder.sizeText.setText(message.getVoiceLength() + "''");
		// The position is stored as the tag and read back in the listener, because the view may
		// later be bound to another row.
		holder.content.setTag(position);
		setVoiceBubbleWidth(holder,message.getVoiceLength());
		holder.content.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
		        Uri sourceUri = message.getSourceUri();
		        Log.d("lanveria_kefu","do adapter OnClickListener sourceUri=" + sourceUri + ";position="+position+";isPlaying="+isPlaying) ;
				String sourcePath = "";
				if (sourceUri!= null) {
					sourcePath = sourceUri.getPath();
				}
				// Any clip that is playing is stopped first, which also resets its icon; then
				// isRepeatClick decides whether this tap plays. Example: a first tap on row 3
				// plays it; a second tap during playback stops it and makes the count 1 (odd), so
				// it does not replay; a third tap makes the count 2 and plays.
				if (isPlaying ) {
					stopVoice(getCurrentPlayingMessage(), getCurrentPlayingHolder());
				}
				if (! isRepeatClick(position)) {
					playVoice(sourcePath,message,holder);
				}
			}
		});
		if (message.direct == Direct.SEND) {
			switch (message.status){
				case SUCCESS:
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.progress.setVisibility(View.VISIBLE);
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case RESEND:
					if(TextUtils.isEmpty(message.getUploadUrl())){
						// Same rule as for images: without an upload URL the voice file is
						// uploaded again, otherwise the message is republished.
						fileUploader.uploadFile(message, new File(message.getSourceRealPath(activity)), Type.VOICE);
					} else {
						resendMessage(message, holder);
					}
					break;
				default:
					sendNewMessage(message, holder);
			}
		}
	}
	private void setVoiceBubbleWidth(final ViewHolder holder,long length) {
		// The width in dp grows with length in steps: 84 up to 2, +8 per unit to 148 at 10, +2 per
		// unit to 188 at 30, +1 per unit to 208 at 50, and 225 above 50. For example, 20 gives
		// (20-10)*2+148 = 168.
		ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
		// 按语音时长分段计算气泡宽度
		int bubbleWidth;
		if(length <= 2){
			bubbleWidth = 84;
		} else if(length <= 10){
			bubbleWidth = (int) ((length - 2) * 8 + 84);
		} else if(length <= 30){
			bubbleWidth = (int) ((length - 10) * 2 + 148);
		} else if(length <= 50){
			bubbleWidth = (int) ((length - 30) * 1 + 188);
		} else {
			bubbleWidth = 225;
		}
		// The dp value is converted to pixels for the layout params.
		lp.width = DensityUtils.dpToPx(hostActivity, bubbleWidth);
		holder.content.setLayoutParams(lp);
	}
	protected synchronized boolean isRepeatClick(int position){
		Log.d("lanveria_kefu","adapter befor isCurrentFrame position="+position+";preClickedPosition="+preClickedPosition+";itemSameClickedCount="+itemSameClickedCount + ";isPlaying="+isPlaying +";isCompletedPlay="+isCompletedPlay);
		// Returns true when this tap on the same row should only stop playback. A tap on a
		// different row resets the count and plays. While the last clip finished by itself, the
		// count is not raised, so a tap after completion plays it again; for example, a count of 0
		// or 2 stays even and gives false.
		boolean result = preClickedPosition == position;
		if (result) {
			if (!isCompletedPlay) {
				itemSameClickedCount ++;
			}
			result = (itemSameClickedCount%2 != 0);
		} else {
			itemSameClickedCount = 0;
		}
		Log.d("lanveria_kefu","adapter after isCurrentFrame position="+position+";preClickedPosition="+preClickedPosition+";itemSameClickedCount="+itemSameClickedCount);
		preClickedPosition = position;
		return result;
	}
	/**
	 * 播放语音
	 * @param filePath 本地路径
	 * @param message 播放的消息
	 * @param holder 播放语音的ViewHolder
	 */
	public void playVoice(String filePath,final MqttMessage message,final ViewHolder holder) {
		try {
			// Cleared first, so isRepeatClick counts taps made during this playback.
			isCompletedPlay = false ;
			File f = new File(filePath);
			// A missing file returns quietly, without playing.
			if (! f.exists()){
				return ;
			}
			// The player is null after stopVoice or after completion, so a new one is made with
			// the same error listener.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnErrorListener(this);
			}
			if (mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			if (!TextUtils.isEmpty(filePath)) {
				// reset returns the player to the idle state, which setDataSource requires.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(filePath);
				// Playback starts in PlayerPreparedListener once the asynchronous preparation
				// finishes.
				mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this,message,holder));
				mediaPlayer.prepareAsync();
			}else{
				Log.d("lanveria_kefu","指定播放voice的文件路径为null(voice path is nil)") ;
			}

		} catch (Exception e) {
			e.printStackTrace();
        }
	}
	public void stopVoice(MqttMessage message, ViewHolder holder) {
		// Expects the message and holder that PlayerPreparedListener recorded. It puts back the
		// still icon for the message's direction, releases the player, clears isPlaying and
		// refreshes the list.
		if (voiceAnimation != null) {
			voiceAnimation.stop();
		}
		if (message.direct == Direct.RECEIVE) {
			holder.icon.setImageResource(R.drawable.chatfrom_voice_playing);
		} else {
			holder.icon.setImageResource(R.drawable.chatto_voice_playing);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		notifyDataSetChanged();
	}
	final void startVoiceAnimation(MqttMessage message, ViewHolder holder) {
		// 开始播放动画
		if (message.direct == Direct.RECEIVE) {
			// The resources are animation lists, so the drawable is an AnimationDrawable; it is
			// kept in voiceAnimation so stopVoice can stop it.
			holder.icon.setImageResource(R.anim.lanveria_kefu_voice_from_icon);
		} else {
			holder.icon.setImageResource(R.anim.lanveria_kefu_voice_to_icon);
		}
		voiceAnimation = (AnimationDrawable) holder.icon.getDrawable();
		voiceAnimation.start();
	}

	/**
	 * 构建机器人菜单
	 *
	 * @param message 构建菜单内容的message
	 * @param layout 填充菜单项的layout
	 * @param links 菜单条目
	 * @param type message层级
	 */
	private void buildRobotMenuItems(final MqttMessage message, LinearLayout layout, JSONArray links, final int type){
		try {
			// Cleared first, so binding the row again does not add a second set of items.
			layout.removeAllViews();
			// 类型11为评价菜单，横向排列
			if (type == 11) {
				layout.setOrientation(LinearLayout.HORIZONTAL);
			}
			boolean isfirstheart = true;
			for (int i = 0; i < links.length(); i++) {
				final int viewIndex = i;
				// Each entry is a JSON object kept as a string. It is parsed for its fields, and
				// its raw text is what gets sent when the item is clicked.
				final String item = links.getString(i);
				JSONObject json = new JSONObject(item);

				final int itemType = json.getInt(Constant.ROBOT_MESSAGE_LINKS_ITEM_TYPE);

				final TextView linkText = new TextView(activity);

				final String content = json.getString(Constant.ROBOT_MESSAGE_LINKS_ITEM_TEXT);
				int itemValue = json.getInt(Constant.ROBOT_MESSAGE_LINKS_ITEM_VALUE);
				//有下标的消息生成序号
				if (type  != 11 && itemValue != 0) {
					// For example, the third item with a nonzero value reads "3.text".
					linkText.setText((i+1)+"."+content);
				}else {
					linkText.setText(content);
				}

				linkText.setTextSize(15.0F);
				//set max width to robot menu
				linkText.setMaxWidth(DensityUtils.dpToPx(hostActivity, 200.0F));
				// setFlags replaces the paint's flags, leaving only the underline flag.
				linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				try {
					// The color state list comes from an XML resource; if loading fails, the
					// default text color stays.
					XmlPullParser xrp = activity.getResources().getXml(R.drawable.lanveria_kefu_menu_msg_text_color);
					linkText.setTextColor(ColorStateList.createFromXml(activity.getResources(), xrp));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Items whose index is in the message's clicked list keep the clicked color when
				// the row is bound again.
				List<Integer> clickedIdxs = message.getViewIndexs();
				for(int idx : clickedIdxs){
					if(idx == i){
						linkText.setTextColor(hostActivity.getResources().getColor(R.color.lanveria_kefu_robot_msg_clicked));
					}
				}
				// An acked message disables every item.
				if (message.isAcked()) {
					linkText.setEnabled(false);
				}
				linkText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The color changes before the primary-service check, so a refused tap
						// still looks clicked.
						linkText.setTextColor(hostActivity.getResources().getColor(R.color.lanveria_kefu_robot_msg_clicked));
						if(chatManager.isPrimaryService()) {
							MessageToastUtil.show(activity,activity.getString(R.string.lanveria_kefy_self_service_not_available),Toast.LENGTH_SHORT);
							return;
						}
						// For type 11 the message is acked, so its items render disabled at the
						// next bind.
						if (type == 11) {
							message.setAcked(true);
						}
						// Records this index so that the loop above recolors it at the next bind.
						message.setViewIndexs(viewIndex);

						if(itemType == 21){//留言
							((BaseActivity)hostActivity).openCommentActivity();
						} else {
							// The clicked item's raw JSON is sent as a ROBOT-typed chat message,
							// whose type is the enum ordinal plus one as text and whose sequence
							// id is the current time in milliseconds. It is sent directly, with no
							// list row, storage, status or timeout.
							BoyimProto.ChatMessage send = BoyimProto.ChatMessage.newBuilder().setHeader(chatManager.getHeader())
									.setSessionId(ConversationManager.getInstanceWithContext(hostActivity).getClientConfig().getSessionId())
									.setSeqId(System.currentTimeMillis())
									.setType(""+(MqttMessage.Type.ROBOT.ordinal()+1)).setMsg(item).build();
							MqttMessage mqttMessage = new MqttMessage(send.toByteArray());
							mqttMessage.setTextMessageBody(content);
							mqttMessage.setType(Type.ROBOT);
							mqttMessage.setMsgTime(System.currentTimeMillis());
							mqttMessage.direct = Direct.SEND;
							chatManager.sendMessage(hostActivity,clientHandle, topic, mqttMessage, null);
						}
					}
				});
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				itemParam.bottomMargin = DensityUtils.dpToPx(activity,3.0F);
				itemParam.topMargin = DensityUtils.dpToPx(activity,3.0F);
				// Type 11 items sit in their own row beside a heart icon. The first item gets the
				// satisfied heart; later ones get the other heart and a 20dp left margin.
				if (type == 11) {
					LinearLayout evaluateLinear = new LinearLayout(activity);
					LinearLayout.LayoutParams evaulateParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ImageView imageView = new ImageView(activity);
					if (isfirstheart) {
						imageView.setImageResource(R.drawable.lanveria_kefu_satisfacted_heart);
						isfirstheart = false;
					} else {
						imageView.setImageResource(R.drawable.lanveria_kefu_notsatisfacted_heart);
					}
					//如果不是第一条就设置边距
					if (i != 0) {
						itemParam.leftMargin = DensityUtils.dpToPx(activity,20.0F);
					}
					evaluateLinear.addView(imageView,itemParam);
					evaulateParam.leftMargin = DensityUtils.dpToPx(activity,4.0F);
					evaluateLinear.addView(linkText,evaulateParam);
					layout.addView(evaluateLinear);
				}else{
					layout.addView(linkText, itemParam);
				}
			}
		} catch (JSONException e1) {
			// A JSON error ends the loop, so items after the bad one are not added.
			Log.d("MessageAdapter", e1.getMessage());
			}
	}
	
	private void buildRobotTitle(final TextView title, String text, JSONArray links){
		// Builds the head text, two non-breaking spaces, then every link text back to back, each
		// wrapped in a RobotLinkSpan.
		try{
			Spanned spanned;
			int linksSize = links.length();
			if (linksSize>0) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				for (int i=0;i<linksSize;i++) {
					String item = links.getString(i);
					JSONObject json = new JSONObject(item);
					String content = json.getString(Constant.ROBOT_MESSAGE_LINKS_ITEM_TEXT);
					SpannableString ss = new SpannableString(content);
					RobotLinkSpan span = new RobotLinkSpan(item,content);
					ss.setSpan(span, 0, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ssb.append(ss);
				}
				Spanned spanHtml = Html.fromHtml("&nbsp;&nbsp;");
				spanned = (Spanned) TextUtils.concat(
						text,spanHtml,ssb);
			} else {
				spanned = (Spanned)TextUtils.concat(
						text);
			}
			title.setText(spanned);
			title.setMovementMethod(LinkMovementMethod.getInstance());
		} catch( JSONException e){
			e.printStackTrace();
		}
	}
	
	class RobotLinkSpan extends ClickableSpan {
		/**
		 * Raw item JSON sent when the link is tapped; content is the visible link text.
		 */
		private String msgJson;
		private String content;
		public RobotLinkSpan(String msgJson,String content) {
			this.msgJson = msgJson;
			this.content = content;
		}
		@Override
		public void onClick(View widget) {
			Log.d("MessageAdapter","--------------NoLinearSpan click go in:"+((TextView)widget).getText()+";content="+content);
			// Primary-service sessions only get a toast, and nothing is sent.
			if(chatManager.isPrimaryService()  ) {
				MessageToastUtil.show(activity,activity.getString(R.string.lanveria_kefy_self_service_not_available),Toast.LENGTH_SHORT);
				return;
			}
			// A link whose text contains the leave-message string opens the comment screen instead
			// of sending.
			if(!content.contains(hostActivity.getResources().getString(R.string.lanveria_kefu_leave_message))) {
				((TextView)widget).setTextColor(hostActivity.getResources().getColor(R.color.lanveria_kefu_robot_msg_clicked));
				BoyimProto.ChatMessage send = BoyimProto.ChatMessage.newBuilder().setHeader(chatManager.getHeader())
						.setSessionId(chatManager.getClientConfig().getSessionId())
						.setSeqId(System.currentTimeMillis())
						.setType(""+(MqttMessage.Type.ROBOT.ordinal()+1)).setMsg(msgJson).build();
				MqttMessage message = new MqttMessage(send.toByteArray());
				message.setTextMessageBody(content);
				message.setType(Type.ROBOT);
				message.setMsgTime(System.currentTimeMillis());
				message.direct = Direct.SEND;
				// The message is only appended to the list. Binding a sent ROBOT row whose status
				// is not SUCCESS, FAIL or INPROGRESS calls sendNewMessage, which publishes it;
				// saveMessageToDb skips ROBOT messages.
				messages.add(message);
				MessageAdapter.this.notifyDataSetChanged();
			} else {
				((BaseActivity)hostActivity).openCommentActivity();
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Replaces the default link look with the normal robot color, no underline and no
			// shadow.
			super.updateDrawState(ds);
			ds.setColor(activity.getResources().getColor(R.color.lanveria_kefu_robot_msg_normal));
			ds.setUnderlineText(false);
			ds.clearShadowLayer();

		}
	}

	/**
	 * 特殊的超链接点击实现
	 */
	private class NetworkRetrySpan extends ClickableSpan {
		/**
		 * The hint message this retry link belongs to; acking it turns the link into plain colored
		 * text.
		 */
		private MqttMessage message;

		public NetworkRetrySpan(MqttMessage message) {
			this.message = message;
		}

		@Override
		public void onClick(View widget) {
			Log.d("MessageAdapter","--------------onClick go in networkstat:"+NetworkUtils.isNetworkAvailable(activity) );
			// Online: ack the hint, ask the activity to log in again, and refresh so the hint is
			// bound without the link. Offline: only a toast, and the link stays active.
			if(NetworkUtils.isNetworkAvailable(activity)) {
				message.setAcked(true);
				activity.sendReloginMessage();
				MessageAdapter.this.notifyDataSetChanged();

			} else {
                String unNetworkTip = activity.getResources().getString(R.string.lanveria_kefu_network_exception_tip);
                Toast.makeText(activity,unNetworkTip,Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			Log.d("MessageAdapter","--------------updateDrawState" );
			super.updateDrawState(ds);
			ds.setColor(activity.getResources().getColor(R.color.lanveria_kefu_robot_msg_normal));
			ds.setUnderlineText(false);
			ds.clearShadowLayer();
		}

	}

	private void handleRobotMessage(MqttMessage message, ViewHolder holder, int postion) {
		// Sent robot rows are bound like text rows, without a RESEND case.
		if(message.direct == Direct.SEND){
			holder.content.setTag(message);
			holder.content.setOnLongClickListener(this);
			Spannable smileySpannable = ConversationUtils.toSpannable(activity, message.getTextMessageBody());
			TextView textView = (TextView)holder.content;
			textView.setText(smileySpannable, TextView.BufferType.SPANNABLE);
			switch (message.status){
				case SUCCESS:
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.progress.setVisibility(View.VISIBLE);
					holder.statusIcon.setVisibility(View.GONE);
					break;
				default:
					sendNewMessage(message, holder);
			}

		}else{
			// Received robot rows take the long-click on the content container.
			holder.contentContainer.setTag(message);
			holder.contentContainer.setOnLongClickListener(this);
			Log.d("MessageAdapter", "Robot message:"+ message.getTextMessageBody() );
			try {
				String msgbody = message.getTextMessageBody();
				JSONObject jobject = new JSONObject(msgbody);
				// optString gives "" for a missing key; the text "null" is also treated as having
				// no links.
				String linkes = jobject.optString(Constant.ROBOT_MESSAGE_LINKS);
				Log.d("MessageAdapter", "Robot message linkes:"+ linkes );
				if (!TextUtils.isEmpty(linkes) && !"null".equals(linkes)) {
					holder.linksLayout.setVisibility(View.VISIBLE);
                    JSONArray links = new JSONArray(linkes);
					int len = links.length();
                    if(len>0) {
						// The first item's type decides the layout for the whole message.
						JSONObject firstItem = new JSONObject(links.getString(0));
						int type = firstItem.getInt(Constant.ROBOT_MESSAGE_LINKS_ITEM_TYPE);
						// Types 1, 2 and 11, type 31 with exactly three items, and type 21 with
						// exactly two go to the item list under the head text. Type 31 or 21 with
						// any other count is rendered inline in the title as link spans.
						if (type == 1 ||
								type == 2  ||
								type == 11 ||
                                (len == 3 && type == 31) ||
								 (len == 2 && type == 21 ) ) {
							holder.titleText.setText(jobject.getString(Constant.ROBOT_MESSAGE_HEAD));
                            buildRobotMenuItems(message, holder.linksLayout, links,type);
                        } else if(type == 31 || type == 21){
                            holder.linksLayout.setVisibility(View.GONE);
                            holder.titleText.setPadding(0,15,0,15);
                            holder.titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                            String head = jobject.getString(Constant.ROBOT_MESSAGE_HEAD);
                            buildRobotTitle(holder.titleText,head,links);
                        }
					}
				} else {
					holder.linksLayout.setVisibility(View.GONE);
					// Without links, the foot text is shown (or the head if foot is empty), parsed
					// as HTML.
					String foot = jobject.optString(Constant.ROBOT_MESSAGE_FOOT);
					if(TextUtils.isEmpty(foot)){
						foot = jobject.optString(Constant.ROBOT_MESSAGE_HEAD);
					}

					int height = DensityUtils.dpToPx(activity, 15.0F);
					holder.titleText.setPadding(0, height, 0, height);
					holder.titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					holder.titleText.setText(Html.fromHtml(foot));
				}
			} catch (Exception e) {
				// A body that is not JSON only prints the exception, leaving the row as it was
				// inflated.
				e.printStackTrace();
			}


		}
	}

	/**
	 * Child views cached per row. Which fields are set depends on the row type in getView, and the
	 * rest stay null.
	 */
	public static class ViewHolder {
		View         content;
		ImageView    icon;
		ImageView    avatar;
		TextView     sizeText;
		ProgressBar  progress;
		ImageView    statusIcon;
		TextView     titleText;
		LinearLayout linksLayout;
		LinearLayout contentContainer;
	}

	public void sendNewMessage(final MqttMessage message, final ViewHolder holder) {
		// A new message is stored before it is sent.
		sendMessageInBackground(message, holder, true);
	}
	public void resendMessage(MqttMessage message, ViewHolder holder){
		sendMessageInBackground(message, holder, false);
	}
	public void sendMessageInBackground(final MqttMessage message, final ViewHolder holder, boolean isNeedStore){//发送消息
		Log.d("MessageAdapter", "sendMsgInBackground message=" + message.getType());
		// Set to INPROGRESS first, so a bind during the send takes the INPROGRESS branch and does
		// not send again.
		message.setStatus(Status.INPROGRESS);
		// Only new messages are stored; a resend reuses the row stored earlier.
		if(isNeedStore) {
			saveMessageToDb(message);
		}
		((BaseActivity)hostActivity).scheduleSessionTimers();
		holder.statusIcon.setVisibility(View.GONE);
		holder.progress.setVisibility(View.VISIBLE);
		// A 30-second timer marks the message FAIL unless success arrives first.
		scheduleTimeout(message, holder);
		chatManager.sendMessage(hostActivity, clientHandle,
				topic, message, new ActionCallback( hostActivity,ActionCallback.ActionType.PUBLISH , clientHandle){
					@Override
					public void onSuccess() {//发送消息成功
						// The timer is cancelled first, so it cannot overwrite SUCCESS with FAIL
						// later.
						cancelTimeout(message);
						message.setStatus(Status.SUCCESS);
						chatManager.markReady(false);
						// 更新ui
						updateMessageStatus(message, holder);
					}

					@Override
					public void onFailure(Throwable exception) {//发送消息失败
						message.setStatus(Status.FAIL);
						//更新UI
						updateMessageStatus(message, holder);
					}
				});

	}

	public void saveMessageToDb(MqttMessage message) {
		// ROBOT messages, and any message while the store mode is "1", are not stored.
		if(message.getType() == Type.ROBOT ||"1".equals(ConversationManager.getInstanceWithContext(hostActivity).getClientConfig().getStoreMode())){
			return;
		}
		// At the cap, the first row returned by a raw limit 0,1 query is deleted to make room.
		if (messageDao.count() >= Constant.DB_MESSAGE_MAX_NUM) {
			List<Message> messages = messageDao.queryRaw("limit ?,?", "0",
					"1");
			Message deleteMsg = messages.get(0);
			messageDao.delete(deleteMsg);
		}
		long rowID = messageDao
				.insert(MessageConverter
						.toDbMessage(message));
		// The row is loaded again to read its key, which is set on the message so
		// updateMessageStatus can find and update it.
		Message dbMessage = messageDao
				.loadByRowId(rowID);
		Long key = dbMessage.getId();
		Log.d("MessageAdapter", "message rowID:" + rowID
				+ ",key:" + key);
		message.setId(key);
	}
	private void updateMessageStatus(final MqttMessage message, final ViewHolder holder) {
		// Can be called from any thread: the view changes run on the UI thread, then refreshList
		// queues a refresh and a scroll to the last row.
		hostActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(message.getType() == Type.VIDEO){
					holder.content.setVisibility(View.GONE);
				}
				Log.d("MessageAdapter", "message status : "+message.status);
				if(message.status== Status.SUCCESS) {
					// File rows use INVISIBLE so the hidden views keep their space; other rows
					// collapse with GONE.
					if (message.getType() == Type.FILE) {
						holder.progress.setVisibility(View.INVISIBLE);
						holder.statusIcon.setVisibility(View.INVISIBLE);
					} else {
						holder.progress.setVisibility(View.GONE);
						holder.statusIcon.setVisibility(View.GONE);
					}
				} else if(message.status == Status.FAIL) {
					if (message.getType() == Type.FILE) {
						holder.progress.setVisibility(View.INVISIBLE);
					} else {
						holder.progress.setVisibility(View.GONE);
					}
					holder.statusIcon.setVisibility(View.VISIBLE);
				}
				if(message.getType() != Type.ROBOT
						&&!"1".equals(chatManager.getClientConfig().getStoreMode())) {
					Message dbMessage = MessageConverter.toDbMessage(message);
					// Only a row that is already stored is updated, keyed by the id that
					// saveMessageToDb set.
					if (messageDao.getKey(dbMessage) != null) {
						messageDao.update(dbMessage);
					}
					notifyDataSetChanged();
				}
			}
		});
		//刷新消息列表
		refreshList();
	}

	public String getUsername() {
		return username;
	}
	public void setTopic(String newTopic){
		topic = newTopic;
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep the adapter alive. what 0
	 * refreshes, 1 scrolls to the last row, 2 scrolls to arg1.
	 */
	private static final class MessageHandler extends Handler {
		private WeakReference<MessageAdapter> adapterRef;
		public MessageHandler(MessageAdapter adapter){
			adapterRef = new WeakReference<MessageAdapter>(adapter);
		}
		private void notifyAdapter(){
			MessageAdapter adapter = null;
			if(adapterRef != null){
				adapter = adapterRef.get();
				adapter.notifyDataSetChanged();
			}
		}
		public void handleMessage(android.os.Message message) {
			MessageAdapter adapter = null;
			if(adapterRef != null){
				adapter = adapterRef.get();
			} else {
				return;
			}
			switch (message.what) {
				case 0: // 刷新列表
					notifyAdapter();
					break;
				case 1: // 滚动到最后一条
					// Scrolling needs the host to be a BaseActivity, which supplies the list view.
					if (adapter.hostActivity instanceof BaseActivity) {
						ListView listView =((BaseActivity)(adapter.hostActivity)).getListView();
						if (adapter.messages.size() > 0) {
							listView.setSelection(adapter.messages.size() - 1);
						}
					}
					break;
				case 2: // 滚动到指定位置
					int position = message.arg1;
					if(adapter.hostActivity instanceof BaseActivity) {
						((BaseActivity)(adapter.hostActivity)).getListView().setSelection(position);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mediaPlayer.reset();
		return false;
	}

	/**
	 * 获取当前正在播放的消息
	 */
	public MqttMessage getCurrentPlayingMessage() {
		return currentPlayingMessage;
	}

	public void setCurrentPlayingMessage(MqttMessage currentPlayingMessage) {
		this.currentPlayingMessage = currentPlayingMessage;
	}

	public ViewHolder getCurrentPlayingHolder() {
		return currentPlayingHolder;
	}

	public void setCurrentPlayingHolder(ViewHolder currentPlayingHolder) {
		this.currentPlayingHolder = currentPlayingHolder;
	}

	/**
	 * Needed before a RESEND image or voice row without an upload URL is bound, since that path
	 * uses fileUploader.
	 */
	public void setFileUploader(IMFileUploadHelper fileUploader) {
		this.fileUploader = fileUploader;
	}

	public void scheduleTimeout(final MqttMessage message, final ViewHolder holder){
		Log.d("MessageAdapter","scheduleMessageTask");
		// The timer is a daemon, created on first use. A message that already has a task in
		// scheduledTasks gets no new one. The task runs on the timer thread, which is why
		// updateMessageStatus posts its work to the UI thread.
		if(messageTimer == null){
			messageTimer = new Timer( true);
		}
		TimerTask mTimerTask = scheduledTasks.get(message);
		if(mTimerTask == null){
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					message.setStatus(Status.FAIL);
					updateMessageStatus(message,holder);
				}
			};
			messageTimer.schedule(mTimerTask,30000L);
			scheduledTasks.put(message,mTimerTask);
		}
	}

	public void cancelTimeout(MqttMessage message){
		// Cancels the pending task, if any, so it never sets FAIL.
		TimerTask task = scheduledTasks.get(message);
		if(task != null){
			task.cancel();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Only the text view and the robot content container react; the tag set by the handlers
		// supplies the message.
		if(v.getId() == R.id.tv_chatcontent || v.getId() == R.id.ll_chatcontent){
			dismissLongClickMenu();
			longClickedMessage = (MqttMessage)v.getTag();
			if(!TextUtils.isEmpty(longClickedMessage.getCopyContent())){
				// Shown above the view, 50 px left of its centre and raised by its height plus
				// 30dp. Nothing shows when the message has no copy text.
				longClickMenu.showAsDropDown(v, v.getWidth()/2-50,-(v.getHeight()+DensityUtils.dpToPx(activity, 30.0F)));
			}else{
				Log.e("MessageAdapter","copy text is null.");
			}
		}
		// Returns false, so the long-click is not consumed.
		return false;
	}

	public void copyToClipboard(String text){
		// Puts the text on the clipboard as a plain-text clip labelled "simple text".
		ClipData clip = ClipData.newPlainText("simple text",text);
		clipboardManager.setPrimaryClip(clip);
		Log.d("MessageAdapter","copy to clipboard.");
	}

	public void dismissLongClickMenu(){
		if(longClickMenu.isShowing()){
			longClickMenu.dismiss();
		}
	}
}
