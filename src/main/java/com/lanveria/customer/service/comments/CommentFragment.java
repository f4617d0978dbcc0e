/*
 * Runs a two-page feedback screen: page 0 is a form for contact, type, text and one picture, and
 * page 1 lists the user's past comments with their replies. Every form check copies the fields
 * into a draft and saves it as comment history, so the form comes back on the next open; a
 * successful submit clears it. A picked picture may first be compressed, with CompressCallback and
 * ShowPictureRunnable bringing it back to the UI thread, before uploadPicture uploads it, records
 * the returned server URI and shows a thumbnail. After a successful submit the host activity is
 * flagged and switched to page 1, whose page listener then reloads the history from the server,
 * sorted by descending id, with unread flags from the activity's unread manager.
 */
package com.lanveria.customer.service.comments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.feedback.Reply;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.CommentExpandedAdapter;
import com.lanveria.customer.service.adapter.CommentsBridge;
import com.lanveria.customer.service.feedback.Advise;
import com.lanveria.customer.service.feedback.AdviseDetail;
import com.lanveria.customer.service.main.ConversationManager;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.entity.ExpandedChildEntity2;
import com.lanveria.customer.service.entity.ExpandedParentEntity2;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.BitmapUtils;
import com.lanveria.customer.service.utils.ConnectionReadiness;
import com.lanveria.customer.service.utils.IMFileUploadHelper;
import com.lanveria.customer.service.utils.ImageCompressor;
import com.lanveria.customer.service.utils.PermissionUtils;
import com.lanveria.customer.service.utils.UnreadMessageManager;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the touch listener of the type field, which opens the type picker. It is also the
 * input listener of the contact field, supplying its validation rule and re-checking the form
 * after each edit.
 */
public class CommentFragment extends Fragment implements
        View.OnTouchListener, LanveriaValiditedItemLayout.InputListener {
    /**
     * 0 builds the form page and 1 the history page; onCreate reads it from the arguments before
     * onCreateView switches on it.
     */
    private int pagePosition = 0;
    /**
     * Root of the form page; it is set only when the position is 0.
     */
    private View readyView;
    /**
     * Root of the history page; it is set only when the position is 1.
     */
    private View responseView;
    private EditText contentEdit;
    private Button submitButton;
    private LanveriaValiditedItemLayout contactLayout;
    private LanveriaValiditedItemLayout typeLayout;
    private ExpandableListView listView = null;
    private View commentLayout;
    private CommentExpandedAdapter adapter;
    private ImageButton pickPictureButton;
    private ImageView pictureView;
    private RelativeLayout screenshotLayout;
    private RelativeLayout pictureLayout;
    private IMFileUploadHelper apiClient;
    /**
     * Server URIs of uploaded pictures, created only while building the form page.
     * setUploadedPictureUri clears it before each add, so it holds at most one entry.
     */
    private List<String> pictureUris = null;
    /**
     * Local content URIs of the pictures shown as thumbnails, kept in the draft so thumbnails can
     * be rebuilt. Unlike pictureUris it grows by one with each thumbnail shown.
     */
    private List<String> tempPictureUris = null;
    /**
     * Draft filled by validateForm and saved as comment history; submitAdvice sends a separate,
     * freshly built object.
     */
    private Advise adviceDraft;
    /**
     * When true, the contact field is stored in the phone slot with email texts; otherwise it goes
     * to the mail slot.
     */
    private boolean emailMode;

    /**
     * Only position goes into the arguments. fragmentType and callBack are taken but never stored.
     * Position must be in the arguments, or onCreate fails on getArguments().
     */
    public static CommentFragment newInstance(int position, int fragmentType, 
            CommentsBridge callBack) {
        CommentFragment f = new CommentFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new IMFileUploadHelper(getActivity());
        pagePosition = getArguments().getInt("position");
        // Must run before onCreateView, because initViews and initListView both read emailMode.
        readCommentControl();
        Log.d("lanveria_kefu", "onCreate go in pagePosition=" + pagePosition);
    }

    private void readCommentControl() {
        String commentControl = ConversationManager.getInstance().getClientConfig().getCommentShow();
        // Any value other than exactly "email", including null, leaves the default mode.
        emailMode = "email".equals(commentControl);
    }

    private boolean isContactShown() {
        return ConversationManager.getInstance().getClientConfig().isContactControl();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("lanveria_kefu", "onCreateView go in pagePosition=" + pagePosition+";this="+this);
        // Any position other than 0 or 1 returns readyView, which stays null unless this fragment
        // built page 0.
        switch (pagePosition) {
        case 0:
            // The lists exist only on the form page; on the history page they stay null, so the
            // add and set helpers return early.
            pictureUris = new ArrayList<String>();
            tempPictureUris = new ArrayList<String>();
            readyView = inflater.inflate(R.layout.lanveria_kefu_ready_comments, null);
            initViews();
            return readyView;
        case 1:
            responseView = inflater.inflate(R.layout.lanveria_kefu_response_listview, null);
            initListView();
            return responseView;
        default:
            return readyView;
        }
    }

    /**
     * Binds the form views and wires their listeners, then restores any saved draft. The restore
     * must come last because it calls validateForm, which reads every bound view and both picture
     * lists.
     */
    private void initViews() {
        commentLayout = readyView.findViewById(R.id.lanveria_kefu_id_comment_layout);
        contactLayout = (LanveriaValiditedItemLayout) commentLayout
                .findViewById(R.id.bvitem_control_id);
        if (!isContactShown()) {
            contactLayout.setVisibility(View.GONE);
        }
        typeLayout = (LanveriaValiditedItemLayout) commentLayout.findViewById(R.id.bvitem_type_id);
        contentEdit = (EditText) commentLayout.findViewById(R.id.lanveria_kefu_id_content_value);
        screenshotLayout = (RelativeLayout) readyView
                .findViewById(R.id.lanveria_kefu_id_screenshot_comment);
        pickPictureButton = (ImageButton) readyView
                .findViewById(R.id.lanveria_kefu_id_pick_picture_btn_comment);
        pictureLayout = (RelativeLayout) readyView
                .findViewById(R.id.lanveria_kefu_id_screenshot_picture_comment);
        pictureView = (ImageView) readyView
                .findViewById(R.id.lanveria_kefu_id_picture_show_comment);
        submitButton = (Button) readyView.findViewById(R.id.lanveria_kefu_id_comment_submit);
        // Starts disabled; only a passing validateForm enables it.
        submitButton.setEnabled(false);
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        
        if(emailMode) {
            contactLayout.setTipText(getString(R.string.lanveria_kefu_comment_email_tips));
            contactLayout.setErrorText(getString(R.string.lanveria_kefu_input_error_phone));
            contactLayout.setEditTextHint(getString(R.string.lanveria_kefu_commemnt_email_hints));
        }
        // The contact layout calls validate and afterTextChanged on this fragment.
        contactLayout.setInputListener(this);
        typeLayout.getEidtText().setOnTouchListener(this);

        pickPictureButton.setOnClickListener(clickListener);
        pictureView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        // Each content edit re-runs validateForm, which also saves the draft, so the saved draft
        // follows every keystroke.
        contentEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (validateForm()) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
                }
            }
        });
        // A fresh draft for each build of the form; validateForm fills it from the views.
        adviceDraft = new Advise();
        // JSON draft saved earlier by validateForm; empty when nothing was saved or after
        // resetForm.
        String history = ConnectionReadiness.getCommentHistory(getActivity());
        Log.d("MenuFragment", "----------reset value is history:" + history);

        if(!TextUtils.isEmpty(history)) {
            try {
                JSONObject jobj = new JSONObject(history);
                String content = jobj.optString("content");
                String phone = jobj.optString("phone");
                int type = jobj.optInt("advise_type");
                String mail = jobj.optString("mail");
                
                // The field shows the saved mail first; in email mode the saved phone replaces it,
                // matching the slot validateForm writes in that mode.
                contactLayout.setEditText(mail);
                if(emailMode) {
                    contactLayout.setEditText(phone);
                }
                // Each call to setUploadedPictureUri clears the list, so only the last array entry
                // stays; for example ["a","b"] leaves pictureUris as ["b"].
                String advise_pics = jobj.optString("advise_pics");
                if (!TextUtils.isEmpty(advise_pics)) {
                    JSONArray uploadedPics = new JSONArray(advise_pics);
                    for (int i = 0; i < uploadedPics.length(); i++) {
                        setUploadedPictureUri(uploadedPics.getString(i));
                    }
                }
                String advise_tmp_pics = jobj.optString("advise_tmp_pics");
                String mCommentsType = CommentType.fromCode(type).toString();
                CommentType theType = CommentType.fromCode(type);
                // The EXCEPTION label goes into the hint and leaves the field text empty; every
                // other type fills the field text.
                if(theType == CommentType.EXCEPTION) {
                    typeLayout.getEidtText().setHint(mCommentsType);
                } else {
                    typeLayout.setEditText(mCommentsType);
                }
                contentEdit.setText(content);
                
                // Only the local temp URIs are used to show thumbnails again. The uploaded URIs in
                // advise_pics are restored above for submission.
                if (!TextUtils.isEmpty(advise_tmp_pics)) {
                    JSONArray mPicArrays = new JSONArray(advise_tmp_pics);
                    int len = mPicArrays.length();
                    // Shows the thumbnail area first, then checks each file. Any missing file
                    // switches back to the picker area, and it stays there even if later files
                    // exist.
                    screenshotLayout.setVisibility(View.GONE);
                    pictureLayout.setVisibility(View.VISIBLE);
                    for(int i = 0; i < len ;i++){
                        Uri tmpPhotoUri = Uri.parse(mPicArrays.getString(i));
                        File pictureFile = BitmapUtils.getFileFromUri(this.getContext(), tmpPhotoUri);
                        if (pictureFile == null || !pictureFile.exists()) {
                            screenshotLayout.setVisibility(View.VISIBLE);
                            pictureLayout.setVisibility(View.GONE);
                        } else {
                            // showThumbnail also appends the URI to tempPictureUris, so restored
                            // entries rejoin the list for the next draft save.
                            showThumbnail(tmpPhotoUri, pictureFile);
                        }
                    }
                } else {
                    screenshotLayout.setVisibility(View.VISIBLE);
                    pictureLayout.setVisibility(View.GONE);
                }
                
                // Sets the button for the restored fields; validateForm saves the restored draft
                // again as a side effect.
                if (validateForm()) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
                }
            } catch (Exception e) {
                screenshotLayout.setVisibility(View.VISIBLE);
                pictureLayout.setVisibility(View.GONE);
                Log.d("MenuFragment", "----------reset value is error:" + e.getMessage());
            }
        }
    }

    /**
     * One listener handles the submit button, the pick button and the thumbnail, telling them
     * apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.lanveria_kefu_id_comment_submit) {
                submitAdvice();
            } else if (id == R.id.lanveria_kefu_id_pick_picture_btn_comment // 选择图片
                    || id == R.id.lanveria_kefu_id_picture_show_comment) {
                // With permission control on, the storage permission is asked for first, using a
                // separate request code on Android Q.
                if (Constant.isPermissionControl) {
                    int requestCode = Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE;
                    if(PermissionUtils.isAndroidQ()) {
                        requestCode = Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE_FOR_Q;
                    }
                    PermissionUtils.requestStoragePermissionForFragment(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            requestCode,
                            CommentFragment.this,
                            new StringCallback() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("lanveria_kefu", "onResponse: " + response);
                                    // "alreadyAgree" opens the picker at once. "agree" opens it
                                    // only below Android Q, where openAlbumWithPermission checks
                                    // again; on Q an "agree" answer is not acted on here.
                                    if ("alreadyAgree".equals(response)) {
                                        choosePicture();
                                    } else if ("agree".equals(response) &&
                                            !PermissionUtils.isAndroidQ()) {
                                        openAlbumWithPermission();
                                    }
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                }
                            });
                } else {
                    choosePicture();
                }
            }
        }
    };

    /**
     * Called by the contact layout. A contact value passes when it is a valid phone or email, or
     * always when Constant.isAbroad is set. Content needs non-empty text, and every other id
     * passes.
     */
    @Override
    public boolean validate(int id, String value) {
        if(id == R.id.bvitem_control_id) {
            if(!Constant.isAbroad) {
                return (isValidPhone(value) || (isValidEmail(value)));
            } else {
                return true;
            }
        } else if (id == R.id.lanveria_kefu_id_content_value) {
            return isTextNotEmpty(value);
        }
        return true;
    }

    private boolean isTextNotEmpty(String value) {
        if(!TextUtils.isEmpty(value)) {
            return true;
        }
        return false;
    }

    public boolean isValidEmail(String email) {
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile("^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$");
        Matcher m = p.matcher(email);
        return m.matches();
    }
    /**
     * 判断手机格式是否正确
     * 
     * @param mobiles
     * @return true：格式正确 false：格式不正确
     */
    public boolean isValidPhone(String mobiles) {
        // Needs exactly 11 digits starting with 13, 15, 17 or 18. For example 13812345678 matches,
        // while 12812345678 (wrong prefix) and 1381234567 (10 digits) fail.
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Contact edits re-check the whole form, which also re-saves the draft.
     */
    @Override
    public void afterTextChanged(Editable s) {
        refreshSubmitState();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when the finger lifts, so one press opens one dialog. Returning false lets the
        // EditText still handle the touch itself.
        if (event.getAction() == MotionEvent.ACTION_UP){
            int id = v.getId();
            if (id == R.id.lanveria_kefu_id_comment_type_value) {
                CommentTypeDialog dialog = new CommentTypeDialog(getActivity(),
                        new CommentTypeDialog.OnTypeSelectedListener() {
                            @Override
                            public void onTypeSelected(String type) {
                                Log.i("MenuFragment", "getType=" + type);
                                // Sets the chosen label, then re-checks, so the new type enters
                                // the draft and the button state.
                                typeLayout.getEidtText().setText(type);
                                refreshSubmitState();
                            }
                });
                dialog.show();
            }
        }
        return false;
    }
    
    /**
     * Returns whether the form may be submitted, and as a side effect copies each usable field
     * into adviceDraft. A contact passes when empty or valid, the type must be valid, content must
     * be non-empty, and pictures are optional. An empty contact still marks the draft for saving,
     * so a save is skipped only when the contact is invalid, type and content fail and no picture
     * is shown.
     */
    private boolean validateForm() {
        boolean res = true;
        boolean isRecord = false;
        if (!TextUtils.isEmpty(contactLayout.getText()) && !contactLayout.isValid()) {
            res = false;
        } else {
            isRecord = true;
            // 邮箱选项的逻辑处理
            if(emailMode) {
                // Email mode records the contact in the phone slot, the same slot that initViews
                // restores from in that mode.
                adviceDraft.setPhone(contactLayout.getText().toString().trim());
            } else {
                adviceDraft.setMail(contactLayout.getText().toString().trim());
            }
        }

        if (typeLayout.isValid()) {
            isRecord = true;
            // The displayed label is mapped back to its type code for the draft.
            CommentType type = CommentType.fromLabel(
                    typeLayout.getEidtText().getText().toString());
            adviceDraft.setAdviseType(type.getTypeCode());
        } else {
            res = false;
        }

        if (TextUtils.isEmpty(contentEdit.getText())) {
            res = false;
        } else {
            isRecord = true;
            adviceDraft.setContent(contentEdit.getText().toString().trim());
        }
        
        // Pictures count only while the thumbnail area is visible; both lists are saved as JSON
        // array strings.
        if (pictureLayout.getVisibility() == View.VISIBLE) {
            isRecord = true;
            adviceDraft.setTmpPics(new JSONArray(tempPictureUris).toString());
            adviceDraft.setAdvisePics(new JSONArray(pictureUris).toString());
        }

        // Saving needs the activity as context, so it is skipped once the fragment is detached.
        if (isRecord && getActivity() != null) {
            ConnectionReadiness.saveCommentHistory(getActivity(), adviceDraft.toString());
        }
        return res;
    }
    
    /**
     * Shared by contact edits, type selection and finished uploads. The enabled state and the
     * background always change together.
     */
    public void refreshSubmitState() {
        if (validateForm()) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
        }
    }

    /**
     * Builds the history page and loads history once without the notify flag, so the badge gets
     * the unread count. It also registers a page listener that reloads after a new submit.
     */
    private void initListView() {
        listView = (ExpandableListView) responseView
                .findViewById(R.id.lanveria_kefu_id_inform_listview);
        View empty = responseView.findViewById(R.id.layout_show_upfloor);
        listView.setEmptyView(empty);
        //去掉默认箭头
        listView.setGroupIndicator(null);
        // Starts with null lists; the host activity must be a LanveriaKefuCommentsActivity for
        // this cast.
        adapter = new CommentExpandedAdapter(CommentFragment.this,
                 null, null, (LanveriaKefuCommentsActivity) getActivity(), emailMode);
        listView.setAdapter(adapter);
        loadAdviceHistory(false);
        ((BaseComponentActivity) getActivity()).addPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            // Selecting page 1 reloads only when the activity flags a new submit, then clears the
            // flag so later visits reuse the list. It always resets the badge to 0.
            @Override
            public void onPageSelected(int pos) {
                if (pos==1) {
                    if(((BaseComponentActivity) getActivity()).isNewSubmit()) {
                        loadAdviceHistory(true);
                        ((BaseComponentActivity) getActivity()).setNewSubmit(false);
                    }
                    ((BaseComponentActivity)getActivity()).updateBadge(0);
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Marks a group read the first time it is clicked: it clears the flag, reports the id,
        // reply text and reply count to the unread manager, and redraws. Returning false lets the
        // list still expand or collapse the group.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // showHistory pairs each parent row with one child row, read here as child 0.
                ExpandedChildEntity2 childEntity = (ExpandedChildEntity2) adapter.getChild(
                        groupPosition, 0);
                ExpandedParentEntity2 parentEntity = (ExpandedParentEntity2) adapter.getGroup(groupPosition);
                if(parentEntity.isUnreadable()) {
                    parentEntity.setUnreadable(false);
                    // A null reply list counts as 0 replies.
                    int replyCount = 0;
                    if (childEntity.getReplies() != null) {
                        replyCount = childEntity.getReplies().size();
                    }
                    ((LanveriaKefuCommentsActivity) getActivity()).getUnreadMessageManager()
                            .markAsRead(UnreadMessageManager.MessageType.COMMENT,
                                    childEntity.getShowNum(),
                                    childEntity.getShowCallBack(),
                                    replyCount);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }
    
    /**
     * When isNotify is false, the parsed unread count goes to the badge; when true, the adapter is
     * notified instead. Both paths end in showHistory.
     */
    public void loadAdviceHistory(final boolean isNotify) {
        apiClient.obtainUserAdviceHistory(0, 50, new StringCallback() {
            @Override
            public void onResponse(String data) {
                Log.d("MenuFragment", "obtainUserAdviceHistroy success isNotify="+isNotify
                        +";data=" + data);

                // The answer may arrive after the fragment has left its activity, and the code
                // below needs the activity.
                if (getActivity() == null) {
                    Log.d("MenuFragment", "------------requireData activity is null");
                    return;
                }
                try {
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    JSONObject response = new JSONObject(data);
                    // A missing code reads as -1 and is treated like any non-zero code: the list
                    // is left unchanged.
                    int code = response.optInt("code", -1);
                    if (code != 0) {
                        return;
                    }

                    JSONArray datas = response.optJSONArray("data");
                    if (datas == null||getActivity()==null) {
                        return;
                    }
                    // Old rows are cleared before parsing, so an empty data array leaves the
                    // adapter with no data.
                    adapter.clearData();
                    Log.d("MenuFragment", "obtainUserAdviceHistroy lastCount : data.length()："
                            +datas.length());
                    int len = datas.length();
                    if (len <= 0) {
                        return;
                    }
                    AdviseDetail domain = null;
                    List<AdviseDetail> msges = new LinkedList<>();
    
                    // repliedMsgs holds, per entry, a map keyed by the pair of id and reply text,
                    // replaced by the manager's map when there are added replies. repliesNumMap
                    // holds each id's reply count, 0 by default, and both feed countUnread.
                    List<Map<Pair<Integer, String>, Boolean>> repliedMsgs = new ArrayList<Map<Pair<Integer,String>,Boolean>>();
                    Map<Integer, Integer> repliesNumMap = new HashMap<Integer, Integer>();
                    String client_id;
                    String gid;
                    int id;
                    String content;
                    long clock;
                    String reply;
                    String stationId;
                    String mail;
                    String phone;
                    int feedbackType;
                    JSONArray replies;
                    int repliesNums;
                    List<Reply> addMsges = null;
                    for (int i = 0; i < len; i++) {
                        JSONObject jobj = null;
                        // Each entry parses in its own try, so a bad or null entry is skipped and
                        // the rest still show.
                        try {
                            jobj = datas.optJSONObject(i);
                            gid = jobj.optString("gid");
                            client_id = jobj.optString("client_id");
                            id = jobj.optInt("id");
                            content = jobj.optString("content");
                            clock = jobj.optLong("clock");
                            reply = jobj.optString("reply");
                            // stationId is read from the same "gid" key as gid.
                            stationId = jobj.optString("gid");
                            mail = jobj.optString("mail");
                            phone = jobj.optString("phone");
                            feedbackType = jobj.optInt("advise_type");
                            replies = jobj.optJSONArray("replies");
                            Map<Pair<Integer, String>, Boolean> replieData = new HashMap<Pair<Integer,String>, Boolean>();
                            replieData.put(new Pair<Integer, String> (id, reply), false);
                            repliesNums = 0;
                            // Starts each id at 0 replies; the value is overwritten below only
                            // when the replies array is not empty.
                            repliesNumMap.put(id, repliesNums);
                            if (replies != null) {
                                repliesNums = replies.length();
                                Log.d("MenuFragment",
                                        "obtainUserAdviceHistroy getAddtionReply : repliesNums："
                                                + repliesNums);
    
                                if (repliesNums > 0) {
                                    addMsges = ((LanveriaKefuCommentsActivity) getActivity())
                                            .getUnreadMessageManager().parseReplies(repliesNums, replies, false);
                                    replieData = ((LanveriaKefuCommentsActivity) getActivity())
                                            .getUnreadMessageManager()
                                            .buildRepliesMap(repliesNums, addMsges);
                                    Log.d("MenuFragment", "get lastReply: " + reply);
    
                                    repliesNumMap.put(id, repliesNums);
                                }
                            }
                            repliedMsgs.add(replieData);
                            // An entry's unread state is judged from its id string, its reply text
                            // and its reply count.
                            boolean unread = ((LanveriaKefuCommentsActivity) getActivity()).getUnreadMessageManager()
                                    .isUnread(UnreadMessageManager.MessageType.COMMENT, String.valueOf(id), reply,
                                            repliesNums);
                            domain = new AdviseDetail.AdviseDetailBuilder(gid, client_id, stationId)
                                    .setId(id).setContent(content)
                                    .setClock(clock).setMail(mail).setPhone(phone)
                                    .setReply(reply).setUnread(unread)
                                    .setAdviseType(CommentType.fromCode(feedbackType).toString())
                                    .setReplies(addMsges).build();
                            msges.add(domain);
                            // Reset after each entry so an entry without replies does not take the
                            // previous entry's list.
                            addMsges = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
    
                    int unreadCount =
                            ((LanveriaKefuCommentsActivity) getActivity())
                                    .getUnreadMessageManager()
                                    .countUnread(UnreadMessageManager.MessageType.COMMENT, repliedMsgs, repliesNumMap);
                    
                    // Sorts by id, largest first; for example ids 3, 7, 5 become 7, 5, 3.
                    Collections.sort(msges, new Comparator<AdviseDetail>() {
                        @Override
                        public int compare(AdviseDetail a, AdviseDetail b) {
                            Integer a_id = a.getId();
                            Integer b_id = b.getId();
                            return b_id.compareTo(a_id);
                        }
                    });
                    // Empty only when every entry failed to parse.
                    if (msges.size() == 0) {
                        Log.d("MenuFragment", "--------obtainComment history size is zero");
                        return;
                    }
                    
                    Log.d("MenuFragment", " data.length()："
                        +datas.length()+";unreadadbleNums="+unreadCount);
                    // The first load sets the badge; a reload after a submit skips it, since the
                    // page listener resets the badge itself.
                    if (!isNotify) {
                        ((LanveriaKefuCommentsActivity) getActivity()).updateBadge(unreadCount);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    showHistory(msges);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call arg0, Exception e) {
                Log.e("MenuFragment", "obtainUserAdviceHistroy failed.");
                e.printStackTrace();
            }
        });
    }

    /**
     * Turns each detail into a parent row (content, date, unread flag) and one child row (id,
     * contact, type, replies, reply text). It then replaces the adapter data in one call.
     */
    public void showHistory(List<AdviseDetail> domains) {
        
        List<ExpandedParentEntity2> pList = new ArrayList<ExpandedParentEntity2>();
        List<ExpandedChildEntity2> cList = new ArrayList<ExpandedChildEntity2>();
        ExpandedParentEntity2 p2;
        ExpandedChildEntity2 c2;
        for (AdviseDetail domain : domains) {
            p2 = new ExpandedParentEntity2();
            c2 = new ExpandedChildEntity2();
            p2.setMsg(domain.getContent());
            c2.setShowEmail(domain.getMail());
            c2.setShowNum("" + domain.getId());
            c2.setShowContent(domain.getContent());
            c2.setShowPhoneNum(domain.getPhone());
            c2.setShowType(domain.getAdviseType());
            c2.setReplies(domain.getReplies());
            
            String reply = domain.getReply();
            // An empty reply shows a default text chosen by Constant.DEFAULT_KEFU_REPLY_TYPE:
            // values 1 and 2 pick fixed texts, and any other value uses a string resource.
            if (TextUtils.isEmpty(reply)) {
                if (Constant.DEFAULT_KEFU_REPLY_TYPE == 1) {
                    c2.setShowCallBack("客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，也可以前往Facebook聯繫小編處理（Fb搜索開心鬥一番）");
                } else if (Constant.DEFAULT_KEFU_REPLY_TYPE == 2) {
                    c2.setShowCallBack("客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，您可以在9：30到18：30聯繫在線客服，或聯繫粉絲頁管理員反饋此問題");
                } else {
                    c2.setShowCallBack(getString(R.string.lanveria_kefy_mqtt_menu_replay_default));
                }
            } else {
                c2.setShowCallBack(reply);
            }

            // Appending "" never gives an empty string, so the date is always set; a missing clock
            // arrives as 0 from optLong.
            if (!TextUtils.isEmpty(domain.getClock() + "")) {
                p2.setDate(domain.getClock());
            }
            p2.setUnreadable(domain.isUnread());
            pList.add(p2);
            cList.add(c2);
        }
        adapter.updateData(pList, cList, false);
    }

    /**
     * A grant for the Q code opens the picker directly. A grant for the older code goes through
     * openAlbumWithPermission, which checks again. Denials and other codes do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
       if(requestCode == Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE_FOR_Q) {
           if (grantResults.length > 0
                   && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               openAlbum();
           } else {
               return;
           }
       } else if (requestCode == Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE) {
           if (grantResults.length > 0
                   && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               openAlbumWithPermission();
           } else {
               return;
           }
       }
    }
    
    private void choosePicture(){
        if(PermissionUtils.isAndroidQ()) {
            openAlbum();
        } else {
            openAlbumWithPermission();
        }
    }

    /**
     * Picks from the external images collection. It uses the same request code as the older path,
     * so onActivityResult handles both with one branch.
     */
    private void openAlbum() {
        Log.d("lanveria_kefu", "showPictureForQ ");
        Intent albumIntent = new Intent(Intent.ACTION_PICK);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(albumIntent, Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Opens the picker only when the permission check returns true, and only if some app can
     * handle an image ACTION_PICK intent.
     */
    private void openAlbumWithPermission() {
        boolean checkPermissionRet = PermissionUtils.checkOrRequestFragmentPermission(getActivity(),
                CommentFragment.this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE,
                true);
        Log.d("lanveria_kefu", "showPicture , checkPermissionRet: " + checkPermissionRet);
        if (!checkPermissionRet) {
            return;
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MenuFragment", "onActivityResult ---------requestCode=" + requestCode);
        // Switches to the thumbnail area before the upload; a failed upload switches it back to
        // the picker area.
        if (requestCode == Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                screenshotLayout.setVisibility(View.GONE);
                pictureLayout.setVisibility(View.VISIBLE);
                if (data != null) {
                    Uri fullPhotoUri = data.getData();
                    handlePickedPhoto(fullPhotoUri);
                    Log.d("MenuFragment", "onActivityResult ---------requestCode=" 
                            + requestCode + ";Uri: " + fullPhotoUri);

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On Android Q the picture is compressed first, and CompressCallback brings the result back to
     * uploadPicture on the UI thread. Otherwise the file is resolved straight from the URI.
     */
    private void handlePickedPhoto(Uri fullPhotoUri) {
        if(PermissionUtils.isAndroidQ()) {
            ImageCompressor.compress(getContext(), fullPhotoUri, new CompressCallback(CommentFragment.this, fullPhotoUri));
        } else {
            File pictureFile = BitmapUtils.getFileFromUri(this.getContext(), fullPhotoUri);
            uploadPicture(fullPhotoUri, pictureFile);
        }
    }

    /**
     * Package-private so ShowPictureRunnable can call it. It needs an existing file and a client;
     * otherwise it only shows the placeholder icon. The progress dialog cannot be cancelled, and
     * the thumbnail shows before the server answers.
     */
    final void uploadPicture(final Uri fullPhotoUri,File pictureFile) {
        if (pictureFile != null && pictureFile.exists()
                && apiClient != null) {
            final ProgressDialog myDialog = ProgressDialog.show(getActivity(), "", 
                    getActivity().getResources().getString(R.string.lanveria_kefu_submiting),
                    true, false);
            apiClient.uploadAvatarImage(pictureFile, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    Log.e("MenuFragment", "uploadAppointImage onResponse:" + response);
                    if (getActivity() == null) {
                        Log.d("MenuFragment", "------------uploadInformPicture activity is null");
                        return ;
                    }
                    // Dismissed only after the detach check, because a detached fragment returns
                    // early.
                    myDialog.dismiss();
                    try {
                        JSONObject jobj = new JSONObject(response);
                        int code = jobj.optInt("code", -1);
                        if (code == 0) {
                            String fileShortPath = jobj.optString("file");
                            String desc = jobj.optString("desc");
                            Log.d("MenuFragment", "uploadAppointImage onResponse desc:"
                                    + desc + ";fileShortPath=  "
                                    + Constant.FILE_UPLOAD_HOST + fileShortPath);
                            
                            if (!TextUtils.isEmpty(fileShortPath)) {
                                // The download URI is the server's short path appended to
                                // Constant.FILE_UPLOAD_HOST.
                                String downloadUri = Constant.FILE_UPLOAD_HOST + fileShortPath;
                                onDownloadUriReady(downloadUri);
                                // Replaces any earlier uploaded URI, so the form carries one
                                // picture.
                                setUploadedPictureUri(downloadUri);
                                refreshSubmitState();
                            } else {
                                Log.e("MenuFragment", "uploadAppointImage filename is empty:");

                                // An empty path goes through onError with null arguments, which
                                // dismisses the dialog, shows the toast and restores the picker
                                // area.
                                onError(null, null);
                            }
                        } else {
                            Log.e("MenuFragment", "uploadAppointImage return code :" + code);
                            onError(null, null);
                        }
                    } catch (JSONException e) {
                        Log.e("MenuFragment", "uploadAppointImage onError:" + e.getMessage());
                        myDialog.dismiss();
                        String informFailedContent =
                            getActivity().getResources().getString(
                            R.string.lanveria_kefu_inform_upload_picture_failed);
                        Toast.makeText(getActivity(), informFailedContent,
                            Toast.LENGTH_SHORT).show();
                        // After its own toast, this also runs onError, which restores the picker
                        // area.
                        onError(null, null);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.e("MenuFragment", "uploadAppointImage onError:" + e);
                    if (getActivity() == null) {
                        Log.d("MenuFragment", "------------uploadInformPicture activity is null");
                        return;
                    }
                    myDialog.dismiss();
                    String informFailedContent =
                        getActivity().getResources().getString(
                        R.string.lanveria_kefu_inform_upload_picture_failed);
                Toast.makeText(getActivity(), informFailedContent, Toast.LENGTH_SHORT).show();
                screenshotLayout.setVisibility(View.VISIBLE);
                pictureLayout.setVisibility(View.GONE);
                }
            });
            // Runs right after the upload starts, so the preview shows while the request is still
            // pending.
            showThumbnail(fullPhotoUri, pictureFile);
        } else {
            Picasso.with(getActivity())
                    .load(R.drawable.lanveria_kefu_panel_pic_icon)
                    .into(pictureView);
        }
    }

    /**
     * Decodes only the bounds to learn the picture size, gets a sample size for a 300 by 300
     * target, and passes the angle from readPictureDegree to Picasso's rotate. The image loads
     * without memory caching. For example, if the sample size comes back as 4, a 1200x900 picture
     * is resized to 300x225. The URI is then recorded in tempPictureUris.
     */
    public void showThumbnail(final Uri fullPhotoUri, File pictureFile) {
        InputStream inputStream=null;
        try {
            inputStream = getActivity().getContentResolver().openInputStream(fullPhotoUri);
            // 设置Options.inJustDecodeBounds为true读入图片避免OOM
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // 进行一次解码处理
            BitmapFactory.decodeStream(inputStream, null, options);
            int sampleSize = BitmapUtils
                    .calculateInSampleSize(options, 300, 300);
            int degree = BitmapUtils.readPictureDegree(pictureFile.getAbsolutePath());
            Picasso
                    .with(getActivity())
                    .load(fullPhotoUri)
                    .placeholder(R.drawable.lanveria_kefu_panel_pic_icon)
                    .resize(options.outWidth / sampleSize, options.outHeight / sampleSize)
                    .rotate(degree)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(pictureView);
            onTempPictureCached(fullPhotoUri.toString());
            addTempPictureUri(fullPhotoUri.toString());
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }finally{
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onTempPictureCached(String tmpCacheUri) {
    }

    /**
     * Appends without checking for duplicates; it does nothing before the form page has created
     * the list.
     */
    public void addTempPictureUri(String uri) {
        if (tempPictureUris == null || TextUtils.isEmpty(uri)) {          
            return;
        }
        tempPictureUris.add(uri);
    }

    /**
     * Keeps only the newest uploaded URI.
     */
    public void setUploadedPictureUri(String uri) {
        if (pictureUris == null || TextUtils.isEmpty(uri)) {
            return;
        }
        pictureUris.clear();
        pictureUris.add(uri);
    }

    public void onDownloadUriReady(String downloadPictureUri) {
    }
    
    /**
     * Builds a new Advise from the current views rather than from the draft. The contact goes to
     * the phone slot with a blank mail in email mode, and the reverse otherwise. Pictures are sent
     * as a JSON array with at most one uploaded URI.
     */
    private void submitAdvice() {
        Advise advice = new Advise();
        advice.setContent(contentEdit.getText().toString().trim());
        advice.setAdviseType(CommentType.fromLabel(
                typeLayout.getEidtText().getText().toString()).getTypeCode());
        if(emailMode) {
            advice.setPhone(contactLayout.getText().toString().trim());
            advice.setMail("");
        } else {
            advice.setMail(contactLayout.getText().toString().trim());
            advice.setPhone("");
        }


        advice.setAdvisePics(new JSONArray(pictureUris).toString());

        final ProgressDialog myDialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.lanveria_kefu_submiting), true, false);
        apiClient.submitUserAdvise(advice, new StringCallback() {

            @Override
            public void onResponse(String response) {
                Log.d("MenuFragment", "submitUserAdvise onResponse:" + response);
                myDialog.dismiss();
                try {
                    // A response that is not JSON is caught below and shows no message.
                    JSONObject jobj = new JSONObject(response);
                    int code = jobj.optInt("code", -1);
                    String desc = jobj.optString("desc", "");
                    // Any answer closes the dialog; only code 0 clears the form.
                    if (code == 0) {
                        
                        Log.d("MenuFragment", "submitUserAdvise success desc="+desc);
                        resetForm();
                        ((BaseComponentActivity)getActivity()).setNewSubmit(true);
                        ((BaseComponentActivity)getActivity()).setCurrentPage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A failed request closes the dialog and shows a toast; the form keeps its
                // contents.
                Log.d("MenuFragment", "submitUserAdvise onError:" + e);
                myDialog.dismiss();
                Toast.makeText(
                        getActivity(),
                        getString(R.string.lanveria_kefu_submit_complain_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }, getActivity());
    }

    /**
     * Returns the form to empty, disabled and picker-visible. Clearing the texts can fire
     * listeners that run validateForm and save a draft, so the empty save at the end must come
     * last to overwrite it.
     */
    private void resetForm() {
        pictureUris.clear();
        tempPictureUris.clear();
        contentEdit.setText("");
        typeLayout.setEditText("");
        contactLayout.setEditText("");
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
        pictureLayout.setVisibility(View.GONE);
        screenshotLayout.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            Log.d("MenuFragment", "----------clearState comment history:");
            // Clears the saved draft so the form does not come back on the next open. The picture
            // lists are cleared above.
            ConnectionReadiness.saveCommentHistory(getActivity(), "");
        }
    }

}
