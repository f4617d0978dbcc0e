/*
 * Runs a chat screen where the user can send text with inline emotion images, voice clips recorded
 * by pressing and holding a button, and photos from the gallery or camera. The user can also slide
 * in a menu bar that opens complaint, suggestion and comment screens. Text goes through
 * sendTextMessage and publishMessage to apiClient as a published message, while voice and image
 * files go through sendFile or sendImageUri to apiClient.uploadFile. A clip starts on ACTION_DOWN
 * of the record button via checkPermissionAndRecord and startVoiceRecording, the shared handler
 * polls its amplitude every 300 ms, and on ACTION_UP cancelRecording stops the recorder before
 * finishRecording judges the clip. onCreate must build voiceRecorder in initRecorder before
 * onResume and onPause use it, and onResume registers statusReceiver, which onPause unregisters.
 */
package com.lanveria.customer.service.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.adapter.EmotionPagerAdapter;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.complain.LanveriaKefuComlainActivity;
import com.lanveria.customer.service.inform.LanveriaKefuInformActivity;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.main.MessageAdapter;
import com.lanveria.customer.service.main.MessageToastUtil;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.rate.RateDialog;
import com.lanveria.customer.service.record.LanveriaKefuIMRecorderService;
import com.lanveria.customer.service.record.RecordManager;
import com.lanveria.customer.service.record.RecordTimeEstimator;
import com.lanveria.customer.service.utils.BitmapUtils;
import com.lanveria.customer.service.utils.ConversationUtils;
import com.lanveria.customer.service.utils.DensityUtils;
import com.lanveria.customer.service.utils.HashUtil;
import com.lanveria.customer.service.utils.IMFileHelper;
import com.lanveria.customer.service.utils.ImageCompressor;
import com.lanveria.customer.service.utils.PermissionUtils;
import com.lanveria.customer.service.utils.ResourceIdFinder;
import com.lanveria.customer.service.utils.VoiceUtils;
import com.lanveria.customer.service.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import okhttp3.Call;

/**
 * The activity itself is the listener for clicks, for touches on the record button, for emotion
 * page changes and for emotion grid clicks, so onClick and onTouch dispatch on view ids looked up
 * by name through ResourceIdFinder.
 */
public class VipChatActivity extends BaseActivity implements RecordManager.RecordListener {
    private EditText inputEditText;
    private Button showMenuButton;
    private Button emotionButton;
    private Button voiceButton;
    private Button recordVoiceButton;
    private Button plusButton;
    private Button hideMenuButton;
    private ImageButton pickPictureButton;
    private ImageButton takePictureButton;
    private RelativeLayout emotionLayout;
    private LinearLayout plusLayout;
    private View plusBottomLine, plusBottomLine2;
    private ViewPager emotionPager;
    private RelativeLayout inputBar;
    private RelativeLayout menuBar;
    private View verticalLine;
    /**
     * Page of the emotion pager last selected; onItemClick multiplies it by the 21 cells per page
     * to turn a grid position into a face index.
     */
    private int emotionPageIndex;
    private LinearLayout voiceHintLayout;
    private ImageView voiceHintAmp;
    private LinearLayout voiceHintRecordLayout, voiceHintCancelLayout, voiceHintShortLayout,
            voiceHintLongLayout, voiceHintTextRecordLayout, voiceHintTextCancelLayout,
            voiceHintTextShortLayout, voiceHintTextLongLayout;

    /**
     * Records voice clips; it is created in initRecorder, and cancelRecording stops and resets it
     * after each press of the record button.
     */
    private RecordManager voiceRecorder;

    /**
     * startVoiceRecording accepts only "audio/amr" and throws IllegalArgumentException for any
     * other value.
     */
    private String outputMimeType = "audio/amr";

    /**
     * Set in onPause and cleared in onResume, so onResume can tell that it follows a pause.
     */
    private boolean pausedForRecord = false;
    /**
     * File size limit passed to the recorder, where -1 means no limit; while it is -1, onPause
     * leaves a running recording alone and startVoiceRecording sets no file limit on sizeLimiter.
     */
    private long maxFileBytes = -1L;
    /**
     * Registered in onResume and unregistered in onPause, so it receives recorder broadcasts only
     * between those two calls.
     */
    private RecordStatusReceiver statusReceiver;

    /**
     * Keeps voiceRecorder's state in step with recorder broadcasts: an "is_recording" extra sets
     * the recording or idle state, otherwise an "error_code" extra is passed on as an error, and
     * an intent with neither extra is ignored.
     */
    private class RecordStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "is_recording" is checked first, so an intent that carries both extras updates only
            // the state and its error code is dropped.
            if (intent.hasExtra("is_recording")) {
                boolean isRecording = intent.getBooleanExtra("is_recording", false);
                voiceRecorder.setState(isRecording ? RecordManager.RECORDING_STATE : RecordManager.IDLE_STATE);
            } else if (intent.hasExtra("error_code")) {
                int error = intent.getIntExtra("error_code", 0);
                // A missing error code is read as 0 by the default of getIntExtra.
                voiceRecorder.notifyError(error);
            }
        }
    }

    /**
     * Estimates the room left for recording; startVoiceRecording resets it and records nothing
     * when it reports no space.
     */
    private RecordTimeEstimator sizeLimiter;
    private boolean mediaReceiverFlag;
    private BroadcastReceiver mediaReceiver = null;

    /**
     * recordStartTime is set on ACTION_DOWN and recordEndTime on release; their difference in
     * whole seconds decides whether a clip is sent.
     */
    private long recordStartTime, recordEndTime;
    private int recordedVoiceLength;
    /**
     * Base name of the clip being recorded: the md5 of the username, "_to_" and a fresh id.
     * finishRecording and showRecordShortHint rebuild the ".amr" file in the voice dir from it.
     */
    private String currentVoiceName;
    /**
     * Path of the last image sent; each image result overwrites it.
     */
    private String picturePath;
    /**
     * Created with the activity and shared by the amplitude poll and the record tasks, so
     * onDestroy can drop all of them with one call.
     */
    private Handler handler = new Handler();

    // for camera
    private Uri captureImageUri;

    // Text watcher for response edittext input, use to refresh the send button
    // state
    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The plus button doubles as the send button: any text turns it into a 38 by 28 dp
            // send button with a label, and empty text restores the 28 by 28 dp plus icon with no
            // label.
            if (s.length() > 0) {
                // send button active
                plusButton
                        .setBackgroundResource(ResourceIdFinder.getInstance(getApplicationContext())
                                .getDrawableRes("lanveria_kefu_inputbar_sendbtn"));
                plusButton.setText(ResourceIdFinder.getInstance(getApplicationContext())
                        .getStringRes("appkefu_inputbar_send"));
                plusButton.setWidth(DensityUtils.dpToPx(VipChatActivity.this, 38f));
                plusButton.setHeight(DensityUtils.dpToPx(VipChatActivity.this, 28f));
            } else {
                // send button non-active
                plusButton
                        .setBackgroundResource(ResourceIdFinder.getInstance(getApplicationContext())
                                .getDrawableRes("lanveria_kefu_inputbar_plus"));
                plusButton.setText(null);
                plusButton.setWidth(DensityUtils.dpToPx(VipChatActivity.this, 28f));
                plusButton.setHeight(DensityUtils.dpToPx(VipChatActivity.this, 28f));
            }
            // Runs on every change, so the divider height follows the line count of the edit box.
            adjustInputBarHeight();

            String tempStr = s.toString();
            // Text that starts with the "lanveria_kefu" marker is rebuilt as emotion spans from
            // whatever follows the first marker, so pasted emotion keys show as images. Calling
            // setText here triggers this watcher again; the new text no longer starts with the
            // marker, so it runs only once.
            if (tempStr.startsWith("lanveria_kefu")) {
                // With limit -1 the split keeps empty pieces: "lanveria_kefuabc" gives ["",
                // "abc"], so piece 1 is "abc", while "lanveria_kefuXlanveria_kefuY" gives "X" as
                // piece 1 and drops "Y".
                String str = tempStr.split("lanveria_kefu", -1)[1];
                Spannable span = ConversationUtils.toSpannable(getApplicationContext(), str);
                Log.d("VipChatActivity", "copy span: " + span);

                inputEditText.setText(span, TextView.BufferType.SPANNABLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // animation
    private Animation slideInAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
            0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
            0);
    /**
     * Moves a view down by its own height, and the slide-in above does the reverse. One instance
     * of each is shared by every menu toggle, and both get their 300 ms duration from
     * setAnimationDurations.
     */
    private Animation slideOutAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
            0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
            1);
    /**
     * Time of the last ACTION_DOWN on the record button, whether it was accepted or ignored;
     * presses within 800 ms of it are dropped.
     */
    private long lastTouchTime = 0;
    /**
     * Stops the recording when run; cancelRecording removes it from handler before it stops the
     * recorder itself.
     */
    private Runnable stopRecordingTask = new Runnable() {
        @Override
        public void run() {
            cancelRecording();
        }
    };
    /**
     * This task posts itself again every 300 ms, so it runs until cancelRecording or onDestroy
     * removes it from handler.
     */
    private Runnable amplitudeTask = new Runnable() {
        @Override
        public void run() {
            double amp = voiceRecorder.getAmplitude();
            updateAmplitudeIcon(amp);
            handler.postDelayed(amplitudeTask, 300);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VipChatActivity", "onCreate");
        setContentView(R.layout.lanveria_kefu_activity_vip_chat);
        // Must run before the config checks below, because those hide buttons that initViews looks
        // up.
        initViews();
        initContent();
        // Without a chatManager, all three menu buttons keep their layout visibility.
        if (chatManager != null) {
            if (!chatManager.getClientConfig().isAppear()) {
                complainButton.setVisibility(View.GONE);
            }
            if (!chatManager.getClientConfig().isInform()) {
                informButton.setVisibility(View.GONE);
            }
            if (!chatManager.getClientConfig().isComment()) {
                commentButton.setVisibility(View.GONE);
            }
        }
        // Runs last, but still before onResume, which reads voiceRecorder and statusReceiver.
        initRecorder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("VipChatActivity", "onResume");
        // A pause that left a type other than AMR makes the recorder reset and the type return to
        // "audio/amr".
        if (pausedForRecord && !TextUtils.equals("audio/amr", outputMimeType)) {
            voiceRecorder.reset();
            outputMimeType = "audio/amr";
        }
        pausedForRecord = false;
        // A recorder still recording after the pause keeps going only if its sample file ends in
        // ".amr". sizeLimiter then gets the same 16384 bit rate that startVoiceRecording sets.
        if (voiceRecorder.getState() == RecordManager.RECORDING_STATE) {
            if (!voiceRecorder.getSampleFile().getName().endsWith(".amr")) {
                voiceRecorder.reset();
            } else {
                if ("audio/amr".equals(outputMimeType)) {
                    sizeLimiter.setBitRate(16384);
                }
            }
        } else {
            // When the recorder is idle, a sample file that was removed during the pause makes it
            // reset.
            File file = voiceRecorder.getSampleFile();
            if (file != null && !file.exists()) {
                voiceRecorder.reset();
            }
        }
        // Listens for the recorder status broadcasts handled by RecordStatusReceiver; onPause
        // unregisters this same receiver, so the two calls must stay paired.
        IntentFilter i = new IntentFilter();
        i.addAction("com.android.soundrecorder.broadcast");
        registerReceiver(statusReceiver, i);
        // The recorder service gets action_type 4 here and action_type 3 from onPause, in both
        // cases only while it reports that it is recording.
        if (LanveriaKefuIMRecorderService.isRecording()) {
            Intent intent = new Intent(VipChatActivity.this, LanveriaKefuIMRecorderService.class);
            intent.putExtra("action_type", 4);
            startService(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("VipChatActivity", "onPause");
        // Everything is stopped, and the notification with id 62343234 is cancelled, unless a
        // recording runs with no size limit. maxFileBytes stays -1 in this class, so in practice
        // only an idle recorder is stopped here.
        if (voiceRecorder.getState() != RecordManager.RECORDING_STATE ||
                maxFileBytes != -1) {
            voiceRecorder.stopAll();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(62343234);
        }
        // statusReceiver is non-null once onCreate has finished, and onResume always registered it
        // first.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }

        // Read by onResume to know that it follows a pause.
        pausedForRecord = true;

        if (LanveriaKefuIMRecorderService.isRecording()) {
            Intent intent = new Intent(VipChatActivity.this, LanveriaKefuIMRecorderService.class);
            intent.putExtra("action_type", 3);
            startService(intent);
        }

    }

    @Override
    protected void onDestroy() {
        Log.d("VipChatActivity", "onDestroy");
        // All pending handler tasks, including the amplitude poll, are dropped so none runs after
        // the views are gone.
        handler.removeCallbacksAndMessages(null);
        // The field is cleared after unregistering, so registerMediaReceiver would register a new
        // receiver if called again.
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
        super.onDestroy();
    }

    private void initRecorder() {
        // Listener callbacks from the recorder come back to this activity's onStateChanged and
        // onError.
        voiceRecorder = new RecordManager(this);
        voiceRecorder.setListener(this);

        statusReceiver = new RecordStatusReceiver();
        sizeLimiter = new RecordTimeEstimator();

        // Media receiver registration is guarded, so calling initRecorder twice still registers
        // only one media receiver.
        registerMediaReceiver();

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void setAnimationDurations() {
        // Both animations are built without a duration in their field initializers, so this sets
        // each to 300 ms before any menu toggle can start them.
        slideInAnimation.setDuration(300);
        slideOutAnimation.setDuration(300);
    }

    private void initViews() {

        setAnimationDurations();

        initTitleBar();

        // init inputbar and menu bar
        inputBar = (RelativeLayout) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_bottom_inputbar"));
        menuBar = (RelativeLayout) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_bottom_menubar"));

        // init inputbar widget
        inputEditText = (EditText) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_edittext"));
        showMenuButton = (Button) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_showmenu"));
        emotionButton = (Button) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_emotionbtn"));
        voiceButton = (Button) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_voice"));
        // When Constant.isRecord is false, the text/voice toggle is hidden and the user cannot
        // switch to voice mode.
        if (!Constant.isRecord) {
            voiceButton.setVisibility(View.GONE);
        }
        recordVoiceButton = (Button) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_recordvoicebtn"));
        plusButton = (Button) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_plus"));
        // init menubar widget
        hideMenuButton = (Button) findViewById(ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_menubar_hidemenu"));
        complainButton = (Button) findViewById(ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_menubar_menubtn_1"));
        informButton = (Button) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_menubar_menubtn_2"));
        commentButton = (Button) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_menubar_menubtn_3"));

        // init emotion view
        emotionLayout = (RelativeLayout) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_emotion_relativelayout"));

        // init plus view
        plusLayout = (LinearLayout) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_plus_relativelayout"));

        emotionPager = (ViewPager) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_emotion_viewpager"));
        // The pages come from ConversationUtils; onPageSelected has indicators for five of them.
        emotionPager.setAdapter(new EmotionPagerAdapter(ConversationUtils.getInstance(this).getEmotionPages()));
        // The activity gets page changes so it can update the indicators and emotionPageIndex.
        emotionPager.setOnPageChangeListener(this);

        pageIndicator1 = (ImageView) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_emotionview_pageindicator_imageview_1"));
        pageIndicator2 = (ImageView) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_emotionview_pageindicator_imageview_2"));
        pageIndicator3 = (ImageView) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_emotionview_pageindicator_imageview_3"));
        pageIndicator4 = (ImageView) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_emotionview_pageindicator_imageview_4"));
        pageIndicator5 = (ImageView) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_emotionview_pageindicator_imageview_5"));
        // for plus view
        pickPictureButton = (ImageButton) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_plus_pick_picture_btn"));
        takePictureButton = (ImageButton) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_plus_take_picture_btn"));

        // The message list is looked up through R.id directly rather than through ResourceIdFinder
        // like the other views.
        messageListView = (PullToRefreshListView) findViewById(R.id.list);

        // init voice record hint
        voiceHintLayout = (LinearLayout) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_voice_record_hintview"));
        voiceHintAmp = (ImageView) findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_voice_record_hint_amp"));
        voiceHintRecordLayout = (LinearLayout) findViewById(ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_voice_record_hint_layout"));
        voiceHintCancelLayout = (LinearLayout) findViewById(ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_voice_record_hint_cancel_layout"));
        voiceHintShortLayout = (LinearLayout) findViewById(ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_voice_record_hint_short_layout"));
        voiceHintLongLayout = (LinearLayout) findViewById(ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_voice_record_hint_long_layout"));

        voiceHintTextRecordLayout = (LinearLayout) findViewById(ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_voice_record_hint_text_record_layout"));
        voiceHintTextCancelLayout = (LinearLayout) findViewById(ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_voice_record_hint_text_cancel_layout"));
        voiceHintTextShortLayout = (LinearLayout) findViewById(ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_voice_record_hint_text_short_layout"));
        voiceHintTextLongLayout = (LinearLayout) findViewById(ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_voice_record_hint_text_long_layout"));

        plusBottomLine = findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_plus_bottomline"));
        plusBottomLine2 = findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_plus_bottomline2"));
        verticalLine = findViewById(ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_verticalline"));

        showBottomButtons();

        // Listeners are attached last, after every view field they use has been assigned.
        setListeners();
    }

    private void initTitleBar() {
        View rootView = findViewById(R.id.lanveria_kefu_top_title_backbar);
        rootView.setBackgroundColor(getResources().getColor(R.color.lanveria_kefu_top_bar_vip_bg));
        ImageView mBackBtn = (ImageView) rootView.findViewById(R.id.lanveria_kefu_top_title_back_btn);
        mBackBtn.setBackgroundResource(R.drawable.lanveria_kefu_title_vip_back);

        TextView mBackBtnTxt = (TextView) rootView.findViewById(R.id.lanveria_kefu_top_title_back_txt);
        mBackBtnTxt.setTextColor(0xfff4c392);

        TextView mTitle = (TextView) rootView.findViewById(R.id.lanveria_kefu_top_title_name);
        // The launching intent must carry the "lanveria_im_infos" bundle; getBundleExtra returns
        // null without it, and the next line would then throw.
        Bundle bundle = getIntent().getBundleExtra("lanveria_im_infos");
        String changeTitle = bundle.getString("chatTitle");
        // A missing or empty chatTitle falls back to the default title string.
        if (TextUtils.isEmpty(changeTitle)) {
            mTitle.setText(getResources().getString(R.string.lanveria_kefu_chat_normal_title));
        } else {
            mTitle.setText(changeTitle);
        }
        // The title is drawn with fake bold and in the same colour as the back text.
        mTitle.getPaint().setFakeBoldText(true);
        mTitle.setTextColor(0xfff4c392);
    }

    private void setListeners() {
        // init listeners
        showMenuButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        recordVoiceButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        // recordVoiceButton gets both a click and a touch listener; onTouch returns false, so the
        // click still reaches onClick.
        recordVoiceButton.setOnTouchListener(this);
        emotionButton.setOnClickListener(this);
        hideMenuButton.setOnClickListener(this);
        complainButton.setOnClickListener(this);
        informButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        pickPictureButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(inputTextWatcher);
        // Tapping the edit box closes only the emotion panel and leaves the plus panel as it is.
        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emotionLayout.setVisibility(View.GONE);
            }
        });
    }

    private void refreshMessages() {
        // Loads older messages into the adapter; the pull-to-refresh listener calls this only when
        // the adapter is not already loading.
        messageAdapter.loadMore();
    }

    private void initContent() {
        initData();
        initRefreshList();
    }

    private void initData() {

    }

    private void initRefreshList() {
        messageListView.setAdapter(messageAdapter);
        messageListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("VipChatActivity",
                        "onRefresh adapter.isUpdate()=" + messageAdapter.isLoading());
                // A pull while the adapter is still loading only shows a toast and starts no
                // second load.
                if (!messageAdapter.isLoading()) {
                    refreshMessages();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageToastUtil.show(
                                    VipChatActivity.this,
                                    getResources().getString(R.string.lanveria_kefu_is_loading),
                                    Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        // Fills the list once at start-up, before any pull.
        messageAdapter.refreshList();

        messageListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard and both panels; returning false lets
                // the list still scroll and handle the touch itself.
                toggleKeyboard(VipChatActivity.this, false);
                emotionLayout.setVisibility(View.GONE);
                plusLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Ids come from ResourceIdFinder at run time, so the branches form an if-else chain rather
        // than a switch on constants.
        int id = v.getId();
        if (id == ResourceIdFinder.getInstance(this).getIdRes("appkefu_inputbar_showmenu")) { // 展示菜单栏

            // slideOutAnimation is shared with the hide-menu branch, so each tap replaces its
            // listener; the menu bar slides in only after the input bar has finished sliding out.
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The input bar's bottom line is swapped for the menu bar's line while the
                    // menu is shown.
                    inputBar.setVisibility(View.GONE);
                    plusBottomLine.setVisibility(View.GONE);
                    plusBottomLine2.setVisibility(View.VISIBLE);
                    menuBar.startAnimation(slideInAnimation);
                    menuBar.setVisibility(View.VISIBLE);
                    // Menu button visibility is applied again each time the menu opens, with the
                    // same config flags that onCreate uses.
                    if (chatManager != null) {
                        if (!chatManager.getClientConfig().isAppear()) {
                            complainButton.setVisibility(View.GONE);
                        }
                        if (!chatManager.getClientConfig().isInform()) {
                            informButton.setVisibility(View.GONE);
                        }
                        if (!chatManager.getClientConfig().isComment()) {
                            commentButton.setVisibility(View.GONE);
                        }
                    }
                }
            });

            inputBar.startAnimation(slideOutAnimation);
            plusLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);
            toggleKeyboard(BaseActivity.instance, false);

        } else if (id == ResourceIdFinder.getInstance(this).getIdRes("appkefu_menubar_hidemenu")) { // 隐藏菜单栏

            // Reverse of opening the menu: the menu bar slides out, then the input bar slides back
            // in with its own bottom line.
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuBar.setVisibility(View.GONE);
                    plusBottomLine2.setVisibility(View.GONE);
                    inputBar.startAnimation(slideInAnimation);
                    inputBar.setVisibility(View.VISIBLE);
                    plusBottomLine.setVisibility(View.VISIBLE);
                }
            });

            menuBar.startAnimation(slideOutAnimation);
            plusLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);

        } else if (id == ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_voice")) { // 语音输入

            // The record button's visibility tells which mode is active: hidden means text mode,
            // so this switches to voice mode, closes both panels and gives the toggle a keyboard
            // icon.
            if (recordVoiceButton.getVisibility() == View.GONE) {
                toggleKeyboard(VipChatActivity.this, false);
                recordVoiceButton.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.GONE);
                emotionLayout.setVisibility(View.GONE);
                plusLayout.setVisibility(View.GONE);
                voiceButton
                        .setBackgroundResource(ResourceIdFinder.getInstance(this).getDrawableRes(
                                "lanveria_kefu_inputbar_keybtn"));

            } else {
                // Back to text mode; the panels stay as they are.
                recordVoiceButton.setVisibility(View.GONE);
                inputEditText.setVisibility(View.VISIBLE);
                voiceButton
                        .setBackgroundResource(ResourceIdFinder.getInstance(this).getDrawableRes(
                                "lanveria_kefu_inputbar_voicebtn"));
            }

        } else if (id == ResourceIdFinder.getInstance(this)
                .getIdRes("appkefu_inputbar_emotionbtn")) { // 选择表情
            if (emotionLayout.getVisibility() == View.GONE) {
                toggleKeyboard(VipChatActivity.this, false);
                // The panel appears 300 ms after the keyboard hide request, together with focus on
                // the edit box, and the plus panel closes at the same moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputEditText.requestFocus();
                        emotionLayout.setVisibility(View.VISIBLE);
                        plusLayout.setVisibility(View.GONE);
                    }
                }, 300);
            } else {
                emotionLayout.setVisibility(View.GONE);
            }

        } else if (id == ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_plus")) { // 加号按钮: 有text则发送,
            // 无text则plus

            String message = inputEditText.getText().toString();
            // The raw text is sent, emotion keys such as "appkefu_f001" included. Clearing the box
            // afterwards fires the watcher, which turns the button back into the plus icon.
            if (!TextUtils.isEmpty(message)) {
                sendTextMessage(message);
                inputEditText.setText(null);
            } else {
                // With empty text, the button toggles the plus panel; opening it also forces text
                // mode and closes the emotion panel.
                if (plusLayout.getVisibility() == View.GONE) {
                    toggleKeyboard(VipChatActivity.this, false);
                    recordVoiceButton.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                    voiceButton
                            .setBackgroundResource(ResourceIdFinder.getInstance(this)
                                    .getDrawableRes("lanveria_kefu_inputbar_voicebtn"));
                    emotionLayout.setVisibility(View.GONE);
                    plusLayout.setVisibility(View.VISIBLE);
                } else {
                    plusLayout.setVisibility(View.GONE);
                }
            }

        } else if (id == ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_menubar_menubtn_1")) { // 投诉
            // Each menu screen gets the tapped button's label as its title and "vip" as its type;
            // the next two branches follow the same pattern.
            Intent mComplainIntent = new Intent(this,
                    LanveriaKefuComlainActivity.class);
            mComplainIntent.putExtra("m_menu_title_name", complainButton.getText());
            mComplainIntent.putExtra("m_menu_activity_type", "vip");
            startActivity(mComplainIntent);
        } else if (id == ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_menubar_menubtn_2")) { // 提建议
            Intent mInformIntent = new Intent(this, LanveriaKefuInformActivity.class);
            mInformIntent.putExtra("m_menu_title_name", informButton.getText());
            mInformIntent.putExtra("m_menu_activity_type", "vip");
            startActivity(mInformIntent);
        } else if (id == ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_menubar_menubtn_3")) { // 系统评分
            Intent mCommentIntent = new Intent(this, LanveriaKefuCommentsActivity.class);
            mCommentIntent.putExtra("m_menu_title_name", commentButton.getText());
            mCommentIntent.putExtra("m_menu_activity_type", "vip");
            startActivity(mCommentIntent);
        } else if (id == ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_plus_pick_picture_btn")) { // 选择图片
            // With permission control on, storage permission is asked through PermissionUtils, and
            // pickPicture runs from its success callback; an error leaves the screen unchanged.
            if (Constant.isPermissionControl) {
                PermissionUtils.requestStoragePermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE, false, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {

                            }

                            @Override
                            public void onResponse(String response) {
                                pickPicture();
                            }
                        });
            } else {
                pickPicture();
            }

        } else if (id == ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_plus_take_picture_btn")) { // 拍照
            // The camera permission check happens inside takePicture.
            takePicture();
        } else if (id == ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_plus_show_faq_btn")) { // show FAQ

        } else if (id == ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_plus_rate_btn")) { // rate
            new RateDialog("workGroupName", "agentName", false, VipChatActivity.this).show();
        }
    }

    /**
     * send text message
     *
     * @param content the text to send
     */
    public void sendTextMessage(String content) {

        // The list is refreshed before the message is published.
        messageAdapter.refreshList();

        // publish message
        publishMessage(content);
    }

    private void publishMessage(String message) {
        Log.d("VipChatActivity", "publish message: " + message);
        // The message is created with status CREATE and type TXT, then published together with the
        // text as formatted by ConversationUtils.
        MqttMessage dataMessage = apiClient.createPublishMessage(message, MqttMessage.Status.CREATE, MqttMessage.Type.TXT);
        apiClient.publishMessage(dataMessage, ConversationUtils.formatMessage(this, message));

    }

    private void sendFile(File file, final MqttMessage.Type type) {
        // Refreshes the list, then hands the file and its type to apiClient.uploadFile; voice
        // clips and gallery images below API 29 come through here.
        Log.d("VipChatActivity", "uploadVoiceFile FileUploadCallback file:" + file.getName());
        messageAdapter.refreshList();
        apiClient.uploadFile(file, type);
    }

    private void pickPicture() {
        // When this check fails, nothing happens here; a grant reported to
        // onRequestPermissionsResult under the same request code calls pickPicture again.
        if (PermissionUtils.checkOrRequestPermission(VipChatActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE, Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE, true)) {
            Intent getImage = new Intent(Intent.ACTION_PICK);
            getImage.setType("image/*");
            // Without an app that handles ACTION_PICK, startActivityForResult would throw
            // ActivityNotFoundException, so the picker is launched only when one resolves.
            if (getImage.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(getImage, Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    private void takePicture() {
        if (PermissionUtils.checkOrRequestPermission(VipChatActivity.this,
                Manifest.permission.CAMERA, 100, true)) {
            // Photo names follow the voice clip pattern: the md5 of the username, "_" and a new
            // id, plus ".jpg".
            String photoNameKey = HashUtil.md5(messageAdapter.getUsername()) + "_" + HashUtil.nextId();
            String photoName = photoNameKey + ".jpg";
            File file = new File(IMFileHelper.getPictureWritePath(this, photoName));
            // Below API 24, the camera gets a file URI for the IMFileHelper path.
            captureImageUri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 24, handing a file URI to another app throws FileUriExposedException. The
            // photo therefore goes under the app's external pictures dir in "LanveriaKefuImage"
            // and is shared as a FileProvider content URI, with read permission granted.
            if (Build.VERSION.SDK_INT >= 24) {
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                        "/LanveriaKefuImage/" + photoName);
                // The folder is created the first time a photo is taken.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                captureImageUri = FileProvider.getUriForFile(this, getApplication().getPackageName() + ".kffileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureImageUri);
            // Request code 100 is the code that both onActivityResult and
            // onRequestPermissionsResult handle for the camera.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the indicators change, so onItemClick maps grid positions on the current
        // page.
        emotionPageIndex = position;

        // Exactly one of the five indicators is made active; positions above 4 fall to default and
        // highlight the first, as position 0 does.
        switch (position) {
            case 0:
                pageIndicator1.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_active")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                break;
            case 1: {
                pageIndicator1.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_active")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                break;
            }
            case 2: {
                pageIndicator1.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_active")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                break;
            }
            case 3: {
                pageIndicator1.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_active")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                break;
            }
            case 4:
                pageIndicator1.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_active")));
                break;
            default:
                pageIndicator1.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_active")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(
                        ResourceIdFinder.getInstance(this).getDrawableRes("appkefu_page_normal")));
                break;
        }
    }

    @Override
    public ListView getListView() {
        return messageListView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the record button is handled; touches on any other view fall through to return
        // false.
        if (v.getId() == ResourceIdFinder.getInstance(this).getIdRes(
                "appkefu_inputbar_recordvoicebtn")) {
            // A cancelled gesture stops the recording and shows the too-short hint, which also
            // deletes any clip written so far.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                voiceHintLayout.setVisibility(View.INVISIBLE);
                cancelRecording();
                showRecordShortHint();
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release first stops the recorder through cancelRecording, then finishRecording
                // sends or deletes the clip by release position and length.
                voiceHintLayout.setVisibility(View.GONE);
                voiceHintAmp.setImageResource(ResourceIdFinder.getInstance(this)
                        .getDrawableRes("lanveria_kefu_voice_rcd_hint_amp1"));
                cancelRecording();
                return finishRecording(event);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                long curTouchTime = System.currentTimeMillis();
                // A press within 800 ms of the previous one is ignored, and the ignored press
                // still moves lastTouchTime. Downs at 0, 500 and 1200 ms therefore count as one
                // press, because the 500 and 700 ms gaps are both under 800.
                if (lastTouchTime != 0 && curTouchTime - lastTouchTime < 800) {
                    lastTouchTime = curTouchTime;
                    return false;
                }
                lastTouchTime = curTouchTime;
                voiceHintLayout.setVisibility(View.VISIBLE);
                // The start time and the clip name are fixed on press; finishRecording uses both.
                recordStartTime = System.currentTimeMillis();
                currentVoiceName = HashUtil.md5(messageAdapter.getUsername()) + "_" + "to" + "_" + HashUtil.nextId();
                checkPermissionAndRecord(currentVoiceName);
            }

            // Up Canel logic
            if (event.getY() < 0) {
                // Reached for accepted presses and for moves. A y below 0 puts the finger above
                // the button's top edge, so the cancel hint replaces the recording hint, and
                // releasing there makes finishRecording delete the clip.
                voiceHintRecordLayout.setVisibility(View.INVISIBLE);
                voiceHintCancelLayout.setVisibility(View.VISIBLE);
                voiceHintTextRecordLayout.setVisibility(View.INVISIBLE);
                voiceHintTextCancelLayout.setVisibility(View.VISIBLE);

                voiceHintShortLayout.setVisibility(View.INVISIBLE);
                voiceHintLongLayout.setVisibility(View.INVISIBLE);
                voiceHintTextShortLayout.setVisibility(View.INVISIBLE);
                voiceHintTextShortLayout.setVisibility(View.INVISIBLE);

            } else {
                // The finger is back over the button: the recording hint returns, and the short
                // and long hints stay hidden.
                voiceHintRecordLayout.setVisibility(View.VISIBLE);
                voiceHintCancelLayout.setVisibility(View.INVISIBLE);
                voiceHintTextRecordLayout.setVisibility(View.VISIBLE);
                voiceHintTextCancelLayout.setVisibility(View.INVISIBLE);

                voiceHintShortLayout.setVisibility(View.INVISIBLE);
                voiceHintTextShortLayout.setVisibility(View.INVISIBLE);
                voiceHintLongLayout.setVisibility(View.INVISIBLE);
                voiceHintTextLongLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Returning false leaves the touch unconsumed, so the button still handles its own press
        // state and click.
        return false;
    }

    /**
     * Deletes the current voice file and shows the "too short" hint.
     */
    private void showRecordShortHint() {
        // The path must match the file the recorder writes: the voice dir plus currentVoiceName
        // and ".amr".
        File file = new File(IMFileHelper.getVoiceDir(this), currentVoiceName + ".amr");
        if (file.exists()) {
            Log.d("lanveria_kefu", "windupInvalidateRecord record file is not exit,error。。。。");
            file.delete();
        }
        // Only the short hint and its text stay visible; onTouch has already made the hint view
        // invisible on cancel.
        voiceHintShortLayout.setVisibility(View.VISIBLE);
        voiceHintTextShortLayout.setVisibility(View.VISIBLE);
        voiceHintRecordLayout.setVisibility(View.INVISIBLE);
        voiceHintTextRecordLayout.setVisibility(View.INVISIBLE);
        voiceHintCancelLayout.setVisibility(View.INVISIBLE);
        voiceHintTextCancelLayout.setVisibility(View.INVISIBLE);
        voiceHintTextLongLayout.setVisibility(View.INVISIBLE);
        voiceHintLongLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the recorded voice file if it lasts between 1 and 60 seconds,
     * otherwise deletes it.
     *
     * @param event the release event; a negative y cancels sending
     * @return always false
     */
    private boolean finishRecording(MotionEvent event) {
        // A missing file ends here silently; onTouch has already hidden the hint view.
        File file = new File(IMFileHelper.getVoiceDir(this), currentVoiceName + ".amr");
        if (!file.exists()) {
            Log.d("lanveria_kefu", "record file is not exit,error。。。。");
            return false;
        }
        if (event.getY() < 0) { // Cancel sending file
            file.delete();
        } else {
            recordEndTime = System.currentTimeMillis();
            // The cast applies to the millisecond difference before the division, so the result is
            // whole seconds rounded down: 999 ms gives 0 and is too short, 60999 ms gives 60 and
            // is sent, and 61000 ms gives 61 and is too long.
            recordedVoiceLength = (int) (recordEndTime - recordStartTime) / 1000;
            Log.d("lanveria_kefu", "record audio time:" + recordedVoiceLength
                    + ";acture length=" + VoiceUtils.getDuration(file));
            setRecordedVoiceLength(recordedVoiceLength);
            if (recordedVoiceLength < 1) {
                voiceHintShortLayout.setVisibility(View.VISIBLE);
                voiceHintTextShortLayout.setVisibility(View.VISIBLE);

                voiceHintRecordLayout.setVisibility(View.INVISIBLE);
                voiceHintTextRecordLayout.setVisibility(View.INVISIBLE);
                voiceHintCancelLayout.setVisibility(View.INVISIBLE);
                voiceHintTextCancelLayout.setVisibility(View.INVISIBLE);
                voiceHintTextLongLayout.setVisibility(View.INVISIBLE);
                voiceHintLongLayout.setVisibility(View.INVISIBLE);
                file.delete();
                return false;
            }
            if (recordedVoiceLength > 60) {
                voiceHintRecordLayout.setVisibility(View.GONE);
                voiceHintCancelLayout.setVisibility(View.INVISIBLE);
                voiceHintTextRecordLayout.setVisibility(View.INVISIBLE);
                voiceHintTextCancelLayout.setVisibility(View.INVISIBLE);
                voiceHintLongLayout.setVisibility(View.VISIBLE);
                voiceHintTextLongLayout.setVisibility(View.VISIBLE);

                voiceHintShortLayout.setVisibility(View.INVISIBLE);
                voiceHintTextShortLayout.setVisibility(View.INVISIBLE);
                file.delete();
                return false;
            }

            // The clip is sent 200 ms later on a new Handler. Opening a FileInputStream first
            // means a file that has gone by then is only logged as FileNotFoundException and is
            // never uploaded.
            new Handler().postDelayed(new Runnable() { // Wait a bit to make sure
                        // the voice file complete
                        // write to disk

                        @Override
                        public void run() {
                            try {
                                new FileInputStream(file);
                                sendFile(file, MqttMessage.Type.VOICE);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    }, 200);
        }
        return false;
    }

    public int getRecordedVoiceLength() {
        return recordedVoiceLength;
    }

    public void setRecordedVoiceLength(int recordedVoiceLength) {
        this.recordedVoiceLength = recordedVoiceLength;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Each page has 21 cells, the last of which is the delete key: page 1 position 3 gives
        // index 24, and page 0 position 20 gives index 20, where (20 + 1) % 21 == 0 selects
        // delete.
        int index = emotionPageIndex * 21 + position;
        Log.d("VipChatActivity", "send face.pageIndex:" + emotionPageIndex + "position:" + position);
        // ConversationUtils can also mark a delete cell through getDeleteIndex, which is compared
        // with the one-based index.
        if (((index + 1) % 21 == 0) || ConversationUtils.getInstance(BaseActivity.instance).getDeleteIndex() == index + 1) {
            int selection = inputEditText.getSelectionStart();
            Editable content = inputEditText.getText();

            // An emotion key is 12 chars, "appkefu_f" plus three digits. When the 12 chars before
            // the cursor start with "appkefu_", the whole key is removed; otherwise only one char
            // is.
            if (selection >= 0 && selection - 12 >= 0) {
                char[] faceChars = new char[12];
                content.getChars(selection - 12, selection, faceChars, 0);
                if (String.valueOf(faceChars).startsWith("appkefu_")) {
                    content.delete(selection - 12, selection);
                } else {
                    content.delete(selection - 1, selection);
                }
            } else if (selection > 0) {
                // With fewer than 12 chars before the cursor, one char is removed, and nothing is
                // removed at position 0.
                content.delete(selection - 1, selection);
            }
        } else {
            String keyString;
            // Keys are one-based and three digits wide, so indexes 0 to 8 give "appkefu_f001" to
            // "appkefu_f009".
            if (index < 9) {
                keyString = "appkefu_f00" + (index + 1);
            } else if (index < 99) {
                // From page 1 on, one is subtracted for each delete cell on earlier pages: index
                // 21 (page 1, position 0) becomes 20 and the key "appkefu_f021", and index 45
                // becomes 43 and the key "appkefu_f044".
                int faceIndex = index;
                if (faceIndex >= 21 && faceIndex < 42) {
                    faceIndex--;
                } else if (faceIndex >= 42 && faceIndex < 63) {
                    faceIndex = faceIndex - 2;
                } else if (faceIndex >= 63 && faceIndex < 84) {
                    faceIndex = faceIndex - 3;
                } else if (faceIndex >= 84) {
                    faceIndex = faceIndex - 4;
                }
                keyString = "appkefu_f0" + (faceIndex + 1);
            } else {
                keyString = "appkefu_f" + (index + 1);
            }

            // The drawable is looked up by the unadjusted grid index, not by faceIndex.
            int res_id = ConversationUtils.getInstance(this).faceResIds[index];

            ImageSpan span = new ImageSpan(getApplicationContext(), res_id);
            SpannableString ss = new SpannableString(keyString);
            // The span covers the whole key, so the edit box shows an image while its text still
            // holds the key; that key text is what gets sent and what the delete cell matches.
            ss.setSpan(span, 0, keyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputEditText.append(ss);
        }
    }

    private void checkPermissionAndRecord(String voiceName) {
        // Audio permission is requested with code 0. The amplitude poll starts 300 ms after
        // recording does and keeps posting itself until cancelRecording removes it.
        if (PermissionUtils.checkOrRequestPermission(VipChatActivity.this, Manifest.permission.RECORD_AUDIO, 0, true)) {
            startVoiceRecording(currentVoiceName);
            handler.postDelayed(amplitudeTask, 300);
        }
    }

    private void cancelRecording() {
        // Both pending tasks are removed before the recorder stops, so the amplitude poll cannot
        // read a stopped recorder.
        handler.removeCallbacks(stopRecordingTask);
        handler.removeCallbacks(amplitudeTask);
        voiceRecorder.stopAll();
        voiceRecorder.reset();
        // The hint icon goes back to its lowest level for the next press.
        voiceHintAmp.setImageResource(ResourceIdFinder.getInstance(this)
                .getDrawableRes("lanveria_kefu_voice_rcd_hint_amp1"));
    }

    private void registerMediaReceiver() {
        // The null check keeps a second call from registering another receiver; onDestroy
        // unregisters it and clears the field.
        if (mediaReceiver == null) {
            // Resets the recorder when the external storage state changes.
            mediaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any eject, unmount or mount broadcast resets the recorder.
                    mediaReceiverFlag = false;
                    voiceRecorder.reset();
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Media mount broadcasts carry a file: data URI, so the filter needs this scheme to
            // match them.
            iFilter.addDataScheme("file");
            registerReceiver(mediaReceiver, iFilter);
        }
    }

    private void updateAmplitudeIcon(double amplitude) {
        // The amplitude is truncated to an int, and 0 to 6 select amp1 to amp7, so 2.8 shows amp3;
        // any other int, whether above 6 or negative, shows amp7.
        switch ((int) amplitude) {
            case 0:
                voiceHintAmp.setImageResource(ResourceIdFinder.getInstance(this)
                        .getDrawableRes("lanveria_kefu_voice_rcd_hint_amp1"));
                break;
            case 1:
                voiceHintAmp.setImageResource(ResourceIdFinder.getInstance(this)
                        .getDrawableRes("lanveria_kefu_voice_rcd_hint_amp2"));
                break;
            case 2:
                voiceHintAmp.setImageResource(ResourceIdFinder.getInstance(this)
                        .getDrawableRes("lanveria_kefu_voice_rcd_hint_amp3"));
                break;
            case 3:
                voiceHintAmp.setImageResource(ResourceIdFinder.getInstance(this)
                        .getDrawableRes("lanveria_kefu_voice_rcd_hint_amp4"));
                break;
            case 4:
                voiceHintAmp.setImageResource(ResourceIdFinder.getInstance(this)
                        .getDrawableRes("lanveria_kefu_voice_rcd_hint_amp5"));
                break;
            case 5:
                voiceHintAmp.setImageResource(ResourceIdFinder.getInstance(this)
                        .getDrawableRes("lanveria_kefu_voice_rcd_hint_amp6"));
                break;
            case 6:
                voiceHintAmp.setImageResource(ResourceIdFinder.getInstance(this)
                        .getDrawableRes("lanveria_kefu_voice_rcd_hint_amp7"));
                break;
            default:
                voiceHintAmp.setImageResource(ResourceIdFinder.getInstance(this)
                        .getDrawableRes("lanveria_kefu_voice_rcd_hint_amp7"));
                break;
        }

    }

    public void startVoiceRecording(String voiceName) {
        // The limiter is reset on every attempt, including one that is refused below.
        sizeLimiter.reset();

        // With external storage not mounted, or with no space left, nothing is recorded.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            getResources().getString(
                    ResourceIdFinder.getInstance(this).getStringRes("appkefu_insert_sd_card"));
        } else if (!sizeLimiter.hasSpace()) {
            getResources().getString(
                    ResourceIdFinder.getInstance(this).getStringRes("appkefu_storage_is_full"));
        } else {
            // Other players are asked to pause through the music service command broadcast before
            // recording starts.
            pauseMusicPlayback();

            // highQuality is fixed at false here, so the format is AMR_NB.
            boolean highQuality = false;
            int outputfileformat;
            if ("audio/amr".equals(outputMimeType)) {
                outputfileformat = highQuality ? MediaRecorder.OutputFormat.AMR_WB :
                        MediaRecorder.OutputFormat.AMR_NB;
                sizeLimiter.setBitRate(16384);
            } else {
                throw new IllegalArgumentException("Invalid output file type requested");
            }

            // The recorder gets voiceName with an ".amr" suffix, the same name finishRecording
            // builds later.
            voiceRecorder.startRecording(outputfileformat, voiceName, ".amr",
                    highQuality, maxFileBytes);
            if (maxFileBytes != -1) {
                // Skipped while maxFileBytes is -1.
                sizeLimiter.setFileLimit(voiceRecorder.getSampleFile(), maxFileBytes);
            }
        }
    }

    public void pauseMusicPlayback() {
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        sendBroadcast(i);
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onError(int error) {

    }

    private void adjustInputBarHeight() {
        // The vertical divider beside the edit box is resized to follow the input's line count.
        RelativeLayout.LayoutParams verticalLineLayoutParams = (RelativeLayout.LayoutParams) verticalLine.getLayoutParams();

        // init height
        int lineCount = inputEditText.getLineCount();
        int editMinHeight = measureTextHeight(inputEditText);

        int bottomBarHeight = inputBar.getHeight();

        // No lines yet and a single plain line both use 50 dp.
        if (lineCount == 0) { // none
            verticalLineLayoutParams.height = DensityUtils.dpToPx(this, 50f);
        } else if (lineCount == 1) { // emoji or one line
            String tempStr = inputEditText.getText().toString();
            // The pattern has two whole-string alternatives: text ending with a key from
            // "appkefu_f000" to "appkefu_f099", such as "hiappkefu_f012", or text starting with a
            // key from "appkefu_f100" to "appkefu_f105".
            String emojiRegex = ".*appkefu_f0[0-9]{2}|appkefu_f10[0-5].*";
            if (tempStr.matches(emojiRegex)) { // is emoji
                verticalLineLayoutParams.height = editMinHeight;
            } else { // is one line
                verticalLineLayoutParams.height = DensityUtils.dpToPx(this, 50f);
            }
        } else if (lineCount < 4) { // two or three lines
            verticalLineLayoutParams.height = editMinHeight;
        } else if (lineCount == 4) { // max
            verticalLineLayoutParams.height = bottomBarHeight
                    - DensityUtils.dpToPx(this, 1f);
        }


        // New params are set and a layout requested so the height change takes effect.
        verticalLine.setLayoutParams(verticalLineLayoutParams);
        verticalLine.requestLayout();
    }

    /**
     * Sends the picked gallery image (request code 99) or the captured camera
     * photo (request code 100) as an image message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Log.d("lanveria_kefu", "resultCode = " + resultCode + " data:"
                + imageReturnedIntent);

        switch (requestCode) {
            case Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK && imageReturnedIntent != null) {
                    // From API 29, the picked URI is not turned into a file path; ImageCompressor
                    // reads it and sendImageUri uploads the result.
                    if (Build.VERSION.SDK_INT >= 29) {
                        Uri fullPhotoUri = imageReturnedIntent.getData();
                        //Android10需特殊处理
                        sendImageUri(fullPhotoUri);
                    } else {
                        Uri fullPhotoUri = imageReturnedIntent.getData();
                        Log.d("lanveria_kefu", "onActivityResult image fullPhotoUri:" + fullPhotoUri);
                        // Below API 29, the URI is resolved to a path, and an empty result ends
                        // the handling with nothing sent.
                        picturePath = BitmapUtils.getImagePath(this, fullPhotoUri, requestCode);
                        Log.d("lanveria_kefu", "picturePath=" + picturePath);
                        if (TextUtils.isEmpty(picturePath)) {
                            return;
                        }
                        // upload image data
                        sendFile(new File(picturePath), MqttMessage.Type.IMAGE);
                    }
                }
                break;

            case 100:
                if (resultCode == RESULT_OK) {
                    // captureImageUri is null if takePicture never ran in this instance, and then
                    // nothing is sent.
                    if (captureImageUri != null) {
                        // upload image data
                        picturePath = captureImageUri.getPath();
                        if (Build.VERSION.SDK_INT >= 24) {
                            // From API 24, captureImageUri is a content URI, so the file path is
                            // rebuilt as the external storage root plus whatever follows
                            // "camera_photos" in the URI path; a path "/camera_photos/x/y.jpg"
                            // gives root + "/x/y.jpg". The URI path must contain that segment.
                            sendFile(new File(Environment.getExternalStorageDirectory() + picturePath.split("camera_photos")[1]), MqttMessage.Type.IMAGE);
                        } else {
                            // Below API 24, the URI is a file URI, and its path is the photo file
                            // itself.
                            sendFile(new File(picturePath), MqttMessage.Type.IMAGE);
                        }

                    }
                }
                break;
        }
    }

    private void sendImageUri(Uri fullPhotoUri) {
        // The upload is done through runOnUiThread, which runs it at once on the UI thread or
        // posts it there from any other thread.
        ImageCompressor.compress(this, fullPhotoUri, new ImageCompressor.ImageCompressCallback() {
            @Override
            public void onCompressed(final File file) {
                VipChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apiClient.uploadFile(file, MqttMessage.Type.IMAGE);
                    }
                });
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant retries the action that asked for it: pickPicture for the image code and
        // takePicture for 100. A denial or any other code does nothing.
        switch (requestCode) {
            case Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPicture();
                }
                break;
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void back(View view) {
        // isShouldGrade is only logged.
        boolean isShouldGrade = chatManager.isReady();
        Log.d("VipChatActivity", "vip back isShouldGrade=" + isShouldGrade + ";logout_type=" + logoutType);
        // The logout type is set and any voice playback is stopped before super.back runs.
        setLogoutType(Constant.LOGOUT_TYPE_USER);
        saveChatState();
        super.back(view);
    }

    public void saveChatState() {
        if (null != messageAdapter) {
            // Only a clip that is playing is stopped, using the adapter's current message and
            // holder.
            if (MessageAdapter.isPlaying) {
                messageAdapter.stopVoice(messageAdapter.getCurrentPlayingMessage(), messageAdapter.getCurrentPlayingHolder());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down of a back press is handled; key repeats are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.d("VipChatActivity", "-----------onBackPressed call");

            // A back press first closes an open emotion or plus panel; only when both are closed
            // does it leave through back(null).
            if (emotionLayout.getVisibility() == View.VISIBLE
                    || plusLayout.getVisibility() == View.VISIBLE) {
                emotionLayout.setVisibility(View.GONE);
                plusLayout.setVisibility(View.GONE);
            } else {
                logoutType = Constant.LOGOUT_TYPE_USER;
                back(null);
            }
        }
        return false;
    }
}
