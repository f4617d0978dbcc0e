/*
 * A two-page fragment: the "position" argument picks either a report form (page 0) or a list of
 * past reports fetched from the server (page 1). On the form page, every validity check in
 * isFormValid copies the filled fields into informDomain and saves them as a JSON draft through
 * ConnectionReadiness, and initViews reads that draft back when the page is built. A picked
 * picture is shown as a preview and uploaded; on Android Q it is first compressed through
 * ImageCompressor, PictureReadyCallback and PictureUiTask before reaching uploadPicture.
 * Submitting sends a fresh ReportPayload, clears the form and draft, flags a new submit and
 * switches the host LanveriaKefuInformActivity to page 1, whose page listener reloads the list;
 * both pages cast getActivity() to that activity.
 */
package com.lanveria.customer.service.inform;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.adapter.InformListAdapter;
import com.lanveria.customer.service.complain.DateTimePickerDialog;
import com.lanveria.customer.service.feedback.Report;
import com.lanveria.customer.service.feedback.Report.ReportBuilder;
import com.lanveria.customer.service.feedback.ReportPayload;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.entity.ExpandedChildEntity2;
import com.lanveria.customer.service.entity.ExpandedParentEntity2;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.BitmapUtils;
import com.lanveria.customer.service.utils.ConnectionReadiness;
import com.lanveria.customer.service.utils.IMFileUploadHelper;
import com.lanveria.customer.service.utils.ImageCompressor;
import com.lanveria.customer.service.utils.PermissionUtils;
import com.lanveria.customer.service.utils.RegionUtils;
import com.lanveria.customer.service.utils.UnreadMessageManager;
import com.lanveria.customer.service.utils.UnreadMessageManager.MessageType;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the touch listener that opens the type and date pickers, and as the InputListener that
 * validates and reacts to text in the LanveriaValiditedItemLayout rows.
 */
public class InformFragment extends Fragment implements View.OnTouchListener, LanveriaValiditedItemLayout.InputListener {
    /**
     * list type handed to the response list adapter
     */
    private static int listType;
    /**
     * Root of the form page; inflated only when position is 0, so it stays null on the list page.
     */
    private View readyView;
    /**
     * Root of the list page; inflated only when position is 1.
     */
    private View responseView;
    /**
     * inform ExpandableListView
     */
    private ExpandableListView responseListView = null;
    /**
     * Order-id row, shown only outside the region checked by RegionUtils.isInRegion.
     */
    private LanveriaValiditedItemLayout idLayout;
    private LanveriaValiditedItemLayout typeLayout;
    /**
     * Time row, shown only inside that region, where it replaces the id row.
     */
    private LanveriaValiditedItemLayout timeLayout;
    private RelativeLayout screenshotPictureLayout;
    private EditText contentEditText;
    private RelativeLayout screenshotLayout;
    private ImageButton pickPictureButton;
    private ImageView picturePreview;
    private TextView pickPictureTip;
    private Button submitButton;
    /**
     * The same pattern formats the picked date in onTouch and parses it back in validate, so a
     * text typed in another shape fails validation.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Draft that isFormValid fills field by field and saves as history; the submit path builds its
     * own ReportPayload instead of sending this one.
     */
    private ReportPayload informDomain;
    private InformListAdapter listAdapter;
    /**
     * Download URLs of uploaded pictures; setPictureUri keeps at most one entry, and the list
     * stays null until the form page is created.
     */
    private List<String> picUris = null;
    /**
     * Local content URIs of the previews shown, appended by showPicturePreview; duplicates are
     * kept.
     */
    private List<String> tmpPicUris = null;
    private IMFileUploadHelper apiClient;
    /**
     * Page index read from the arguments: 0 builds the form, 1 the list.
     */
    private int position = 0;

    /**
     * @param position  used to init viewpage and judge which view need init
     * @param informTab list type handed to the response list adapter
     */
    public static InformFragment newInstance(int position, int informTab) {
        // Position goes into the arguments bundle so it is read back in onCreate, while informTab
        // is stored in the static field instead.
        InformFragment f = new InformFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        // Because listType is static, the most recent newInstance call sets it for every instance
        // of this fragment.
        listType = informTab;
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new IMFileUploadHelper(getActivity());
        // Requires the bundle set by newInstance; a fragment built another way has no arguments
        // here.
        position = getArguments().getInt("position");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns null when not attached; otherwise inflates the page selected by position, and any
     * other value returns readyView, which this instance has not inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) {
            Log.d("MenuFragment", "inform onCreateView view is null=");
            return null;
        }
        switch (position) {
            case 0:
                readyView = inflater.inflate(R.layout.lanveria_kefu_ready_inform, null);
                // Lists are created before initViews because restoring the draft calls
                // setPictureUri, which does nothing while picUris is null.
                picUris = new ArrayList<>();
                tmpPicUris = new ArrayList<>();
                initViews();
                // The region decides which row the form asks for: a time inside it, an order id
                // outside.
                if (RegionUtils.isInRegion(getActivity())) {
                    idLayout.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.VISIBLE);
                } else {
                    idLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.GONE);
                }
                return readyView;
            case 1:
                responseView = inflater.inflate(R.layout.lanveria_kefu_response_listview, null);
                initResponseView();
                return responseView;
        }
        return readyView;
    }

    /**
     * Binds the form views and listeners, then restores the saved draft and sets the submit button
     * state.
     */
    private void initViews() {
        View informItem = readyView.findViewById(R.id.lanveria_kefu_inform_item);
        idLayout = (LanveriaValiditedItemLayout) informItem.findViewById(R.id.lanveria_kefu_id_inform_id_value);
        typeLayout = (LanveriaValiditedItemLayout) informItem.findViewById(R.id.lanveria_kefu_id_inform_type_select_layout);
        timeLayout = (LanveriaValiditedItemLayout) informItem.findViewById(R.id.lanveria_kefu_id_inform_time_value);
        screenshotPictureLayout = (RelativeLayout) readyView.findViewById(R.id.lanveria_kefu_id_screenshot_picture);
        contentEditText = (EditText) readyView.findViewById(R.id.lanveria_kefu_id_inform_content);
        screenshotLayout = (RelativeLayout) readyView.findViewById(R.id.lanveria_kefu_id_screenshot);
        pickPictureButton = (ImageButton) readyView.findViewById(R.id.lanveria_kefu_id_pick_picture_btn);
        picturePreview = (ImageView) readyView.findViewById(R.id.lanveria_kefu_id_picture_show);
        submitButton = (Button) readyView.findViewById(R.id.lanveria_kefu_id_inform_submit);
        pickPictureTip = (TextView) readyView.findViewById(R.id.lanveria_kefu_id_pick_picture_tip);
        // Text sizes are set in scaled pixels, so they follow the user's font scale.
        contentEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        pickPictureTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        pickPictureButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        picturePreview.setOnClickListener(clickListener);
        idLayout.setInputListener(this);
        // The type row gets only a touch listener that opens a picker; the time row gets both the
        // validation listener and a picker.
        typeLayout.getEidtText().setOnTouchListener(this);
        timeLayout.setInputListener(this);
        timeLayout.getEidtText().setOnTouchListener(this);
        // Every edit of the free text re-runs the form check, which also re-saves the draft.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        // Hides the picture tip inside the region; an exception from the region check only skips
        // the hiding.
        try {
            if (RegionUtils.isInRegion(getActivity())) {
                pickPictureTip.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created before the restore because restoring text fires the watchers, which run
        // isFormValid and write into informDomain.
        informDomain = new ReportPayload();
        // Draft string written by isFormValid; it is read once here, so partial saves fired during
        // the restore do not change what is restored.
        String history = ConnectionReadiness.getInformHistory(getActivity());
        Log.d("MenuFragment", "-------inform" + "---reset value is history:" + history);
        if (!TextUtils.isEmpty(history)) {
            try {
                JSONObject jobj = new JSONObject(history);
                String report_mid = jobj.optString("report_mid");
                String report_data = jobj.optString("report_data");
                int report_type = jobj.optInt("report_type");
                String report_content = jobj.optString("report_content");
                String report_pics = jobj.optString("report_pics");
                // Each stored URL goes through setPictureUri, which keeps only the last one, e.g.
                // two entries leave only the second.
                if (!TextUtils.isEmpty(report_pics)) {
                    JSONArray uploadedPics = new JSONArray(report_pics);
                    for (int i = 0; i < uploadedPics.length(); i++) {
                        setPictureUri(uploadedPics.getString(i));
                    }
                }
                String report_tmp_pics = jobj.optString("report_tmp_pics");
                idLayout.setEditText(report_mid);
                timeLayout.setEditText(report_data);
                // A type code is mapped back to its label; OTHER is shown only as a hint, leaving
                // the field's text empty.
                InformType mInformType = InformType.fromType(report_type);
                if (mInformType == InformType.OTHER) {
                    typeLayout.getEidtText().setHint(mInformType.toString());
                } else {
                    typeLayout.setEditText(mInformType.toString());
                }
                contentEditText.setText(report_content);
                // Only the local picture URIs are used for the preview. report_pics are restored
                // above for submission.
                if (!TextUtils.isEmpty(report_tmp_pics)) {
                    JSONArray mPicArrays = new JSONArray(report_tmp_pics);
                    int len = mPicArrays.length();
                    // The preview is shown first and each stored URI is loaded in turn; once one
                    // file is missing the picker returns, and later successful loads do not switch
                    // the visibility back.
                    screenshotLayout.setVisibility(View.GONE);
                    screenshotPictureLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < len; i++) {
                        Uri tmpPhotoUri = Uri.parse(mPicArrays.getString(i));
                        File pictureFile = BitmapUtils.getFileFromUri(getContext(), tmpPhotoUri);
                        if (pictureFile != null && pictureFile.exists()) {
                            // showPicturePreview also appends the URI to tmpPicUris, so restored
                            // previews are recorded again for the next draft save.
                            showPicturePreview(tmpPhotoUri, pictureFile);
                        } else {
                            screenshotLayout.setVisibility(View.VISIBLE);
                            screenshotPictureLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    screenshotLayout.setVisibility(View.VISIBLE);
                    screenshotPictureLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                screenshotLayout.setVisibility(View.VISIBLE);
                screenshotPictureLayout.setVisibility(View.GONE);
                Log.d("MenuFragment", "-----inform" + "-----reset value is error:" + e.getMessage());
            }
        }
        // Runs even with no draft, so the button starts in the state that matches the current
        // fields.
        updateSubmitButton();
    }

    /**
     * Hook called after a successful upload with the full download URL; it has no body.
     */
    public void onPictureUploaded(String downloadPictureUri) {
        // no action
    }

    /**
     * Hook called after a preview is shown with the local URI; it has no body.
     */
    public void onTmpPictureSet(String tmpCacheUri) {
        // no action
    }

    /**
     * Replaces rather than appends: the list is cleared before adding, and an empty uri leaves the
     * previous entry in place.
     */
    public void setPictureUri(String uri) {
        if (null != picUris) {
            if (!TextUtils.isEmpty(uri)) {
                picUris.clear();
                picUris.add(uri);
            }
        }
    }

    /**
     * Appends without clearing or checking for duplicates; an empty uri is ignored.
     */
    public void addTmpPictureUri(String uri) {
        if (null != tmpPicUris) {
            if (!TextUtils.isEmpty(uri)) {
                tmpPicUris.add(uri);
            }
        }
    }

    /**
     * Builds the list page with an empty adapter, fills it asynchronously through
     * loadInformHistory, and hooks the host activity's page changes so a new submit reloads the
     * list.
     */
    private void initResponseView() {
        responseListView = (ExpandableListView) responseView.findViewById(R.id.lanveria_kefu_id_inform_listview);
        // Passing null removes the default group expand arrow.
        responseListView.setGroupIndicator(null);
        listAdapter = new InformListAdapter(getActivity(), null, null, listType);
        responseListView.setAdapter(listAdapter);
        // False means the first load also sets the activity's unread badge.
        loadInformHistory(false);
        ((LanveriaKefuInformActivity) getActivity()).addPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Page index 1 is the list page. It reloads only when a submit
            // has flagged a refresh, then resets the unread count to 0.
            public void onPageSelected(int pos) {
                if (pos == 1) {
                    if (((LanveriaKefuInformActivity) getActivity()).isNewSubmit()) {
                        loadInformHistory(true);
                        ((LanveriaKefuInformActivity) getActivity()).setNewSubmit(false);
                    }
                    ((LanveriaKefuInformActivity) getActivity()).updateBadge(0);
                }
            }
        });

        //when click ,call onGroupExpanded or onGroupCollapsed by groupPosition
        responseListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Marks an unread group as read on first click, using the same id and reply text that
            // loadInformHistory passed to isUnread, then redraws the list.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Child 0 is the only child, since showHistory adds one child entity per report.
                ExpandedChildEntity2 childEntity = (ExpandedChildEntity2) listAdapter.getChild(groupPosition, 0);
                ExpandedParentEntity2 parentEntity = (ExpandedParentEntity2) listAdapter.getGroup(groupPosition);
                if (parentEntity.isUnreadable()) {
                    parentEntity.setUnreadable(false);
                    ((LanveriaKefuInformActivity) getActivity()).getUnreadMessageManager().markAsRead(MessageType.INFORM, childEntity.getShowNum(), childEntity.getShowCallBack(), 0);
                    listAdapter.notifyDataSetChanged();
                }
                // Returning false lets the list expand or collapse the group as usual.
                return false;
            }
        });
    }

    /**
     * Fetches past reports with arguments 0 and 50, turns each into a Report, counts unread
     * replies, sorts by id and hands the result to showHistory; isNotify true skips the badge
     * update.
     */
    private void loadInformHistory(final boolean isNotify) {
        apiClient.obtainUserInformHistory(0 ,  50, new StringCallback() {
            // May arrive after the fragment is detached, so the activity is checked before any
            // view or cast is used.
            @Override
            public void onResponse(final String response) {
                if (getActivity() == null) {
                    Log.d("MenuFragment", "------------requireData activity is null");
                    return;
                }

                try {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject jobj = new JSONObject(response);
                    // A missing code defaults to -1, so a response without it is ignored like any
                    // other non-zero code.
                    int code = jobj.optInt("code", -1);
                    if (code == 0) {
                        JSONArray dataArrays = jobj.optJSONArray("data");
                        if (dataArrays == null) {
                            return;
                        }

                        // The activity is checked again before clearing the list, because later
                        // steps cast it to LanveriaKefuInformActivity.
                        if (null == getActivity()) {
                            return;
                        }
                        // The list is cleared before the length check, so an empty data array
                        // leaves the page with no items.
                        listAdapter.clearData();
                        final int len = dataArrays.length();
                        if (len > 0) {
                            List<Report> msges = new LinkedList<>();
                            // Collects id and reply for every item so the unread count is computed
                            // over the whole response.
                            List<Pair<Integer, String>> repliedMsgs = new ArrayList<>();
                            for (int i = 0; i < len; i++) {
                                try {
                                    JSONObject jobjData = dataArrays.optJSONObject(i);
                                    // The gid value is passed both as the first and as the third
                                    // ReportBuilder argument.
                                    String gid = jobjData.optString("gid");
                                    String site_id = jobjData.optString("client_id");
                                    String station_id = jobjData.optString("gid");
                                    int id = jobjData.optInt("id");
                                    String report_mid = jobjData.optString("report_mid");
                                    String report_data = jobjData.optString("report_data");
                                    int report_type = jobjData.optInt("report_type");
                                    String report_content = jobjData.optString("report_content");
                                    String report_pics = jobjData.optString("report_pics");
                                    long clock = jobjData.optLong("clock");
                                    String reply = jobjData.optString("reply");
                                    // Added before the unread check and the build, so an item that
                                    // later throws still counts toward unread.
                                    repliedMsgs.add(new Pair<>(id, reply));
                                    // Unread state is looked up by report id and reply text.
                                    final UnreadMessageManager msgManager = ((LanveriaKefuInformActivity) getActivity()).getUnreadMessageManager();
                                    boolean unread = msgManager.isUnread(MessageType.INFORM, String.valueOf(id), reply, 0);
                                    // Inside the region the shown id is taken from report_data up
                                    // to its first space, e.g. "A B" gives "A"; data without a
                                    // space keeps report_mid.
                                    if (RegionUtils.isInRegion(getActivity()) && !TextUtils.isEmpty(report_data)) {
                                        int index = report_data.trim().indexOf(" ");
                                        if (index != -1) {
                                            // indexOf and substring both work on the trimmed
                                            // string, so the index matches the text being cut.
                                            report_mid = report_data.trim().substring(0, index);
                                        }
                                    }
                                    Report domain = new ReportBuilder(gid, site_id, station_id).setId(id)
                                            .setReportMid(report_mid).setReportType(InformType.fromType(report_type).toString())
                                            .setReportContent(report_content)
                                            .setReportPics(report_pics).setClock(clock).setReply(reply).setUnread(unread).build();
                                    msges.add(domain);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            LanveriaKefuInformActivity mInformAct = (LanveriaKefuInformActivity) getActivity();
                            int unreadCount = mInformAct.getUnreadMessageManager().getUnreadCount(MessageType.INFORM, repliedMsgs);
                            // Sorts by id descending, e.g. ids 3, 7, 5 become 7, 5, 3.
                            Collections.sort(msges, new Comparator<Report>() {
                                @Override
                                public int compare(Report domain1, Report domain2) {
                                    Integer id1 = domain1.getId();
                                    Integer id2 = domain2.getId();
                                    return id2.compareTo(id1);
                                }
                            });
                            // Zero only when every item failed to build; the list stays cleared
                            // and the badge is left unchanged.
                            if (msges.size() == 0) {
                                Log.d("MenuFragment", "--------obtainInform history size is zero");
                                return;
                            }

                            Log.d("MenuFragment", "lastCount : data.length()：" + dataArrays.length() + ";unreadadbleNums=" + unreadCount);
                            // On a reload after a submit the badge is left to the page listener,
                            // which sets it to 0.
                            if (!isNotify) {
                                ((LanveriaKefuInformActivity) getActivity()).updateBadge(unreadCount);
                            }
                            showHistory(msges);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are only logged; the list keeps whatever it showed before.
            @Override
            public void onError(Call call, Exception e) {
                Log.e("MenuFragment", "obtainUserInformHistroy failed.");
                e.printStackTrace();
            }
        });
    }

    /**
     * put data and show on response page
     */
    public void showHistory(List<Report> domains) {
        // Builds one parent and one child per report in the same order, so group i and child list
        // i describe the same report.
        List<ExpandedParentEntity2> pList = new ArrayList<>();
        List<ExpandedChildEntity2> cList = new ArrayList<>();
        for (Report domain : domains) {
            ExpandedParentEntity2 parent = new ExpandedParentEntity2();
            ExpandedChildEntity2 childEntity = new ExpandedChildEntity2();
            parent.setMsg(domain.getReportContent());
            childEntity.setShowNum(domain.getId() + "");
            childEntity.setShowContent(domain.getReportContent());
            childEntity.setShowId(domain.getReportMid());
            childEntity.setShowType(domain.getReportType());

            String reply = domain.getReply();
            if (TextUtils.isEmpty(reply)) {
                // An empty reply is replaced by a placeholder picked by
                // Constant.DEFAULT_KEFU_REPLY_TYPE: 1 and 2 select fixed literals, any other value
                // the string resource.
                int replyType = Constant.DEFAULT_KEFU_REPLY_TYPE;
                if (replyType == 1) {
                    childEntity.setShowCallBack("\u5ba2\u670d\u4eba\u54e1\u6b63\u5728\u8655\u7406\u4e2d\uff0c\u5c07\u5728\u4e09\u500b\u5de5\u4f5c\u65e5\u5167\u7d66\u4e88\u7b54\u5fa9\uff0c\u5982\u679c\u60c5\u6cc1\u7dca\u6025\uff0c\u4e5f\u53ef\u4ee5\u524d\u5f80Facebook\u806f\u7e6b\u5c0f\u7de8\u8655\u7406\uff08Fb\u641c\u7d22\u958b\u5fc3\u9b25\u4e00\u756a\uff09");
                } else if (replyType == 2) {
                    childEntity.setShowCallBack("\u5ba2\u670d\u4eba\u54e1\u6b63\u5728\u8655\u7406\u4e2d\uff0c\u5c07\u5728\u4e09\u500b\u5de5\u4f5c\u65e5\u5167\u7d66\u4e88\u7b54\u5fa9\uff0c\u5982\u679c\u60c5\u6cc1\u7dca\u6025\uff0c\u60a8\u53ef\u4ee5\u57289\uff1a30\u523018\uff1a30\u806f\u7e6b\u5728\u7dda\u5ba2\u670d\uff0c\u6216\u806f\u7e6b\u7c89\u7d72\u9801\u7ba1\u7406\u54e1\u53cd\u994b\u6b64\u554f\u984c");
                } else {
                    childEntity.setShowCallBack(getString(R.string.lanveria_kefy_mqtt_menu_replay_default));
                }
            } else {
                // A non-empty reply is shown as returned by the server.
                childEntity.setShowCallBack(reply);
            }

            // Concatenating the clock with an empty string always yields non-empty text, so every
            // parent gets the clock value.
            if (!TextUtils.isEmpty(domain.getClock() + "")) {
                parent.setDate(domain.getClock());
            }

            parent.setUnreadable(domain.isUnread());
            pList.add(parent);
            cList.add(childEntity);
        }
        // Hands both lists to the adapter in one call after the loop.
        listAdapter.updateData(pList, cList, false);
    }


    /**
     * The picture button and the preview both start picture picking; the submit button builds and
     * sends the report.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lanveria_kefu_id_pick_picture_btn || id == R.id.lanveria_kefu_id_picture_show) {

                // With permission control on, the request code depends on Android Q;
                // "alreadyAgree" opens the picker at once, while "agree" opens the album here only
                // below Q, where the Q case is handled by onRequestPermissionsResult.
                if(Constant.isPermissionControl){
                    int requestCode = Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE;
                    if (PermissionUtils.isAndroidQ()) {
                        requestCode = Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE_FOR_Q;
                    }
                    PermissionUtils.requestStoragePermissionForFragment(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, requestCode, InformFragment.this, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            if ("alreadyAgree".equals(response)) {
                                pickPicture();
                            } else if ("agree".equals(response)) {
                                if (!PermissionUtils.isAndroidQ()) {
                                    checkAndOpenAlbum();
                                }
                            }
                        }
                    });
                }else{
                    pickPicture();
                }

            } else if (id == R.id.lanveria_kefu_id_inform_submit) {
                // A fresh payload is built from the visible fields rather than from informDomain;
                // the region leaves either the id or the time as an empty string.
                ReportPayload domain = new ReportPayload();
                if (RegionUtils.isInRegion(getActivity())) {
                    domain.setReportMid("");
                    domain.setReportData(timeLayout.getText().toString());
                } else {
                    domain.setReportMid(idLayout.getText().toString());
                    domain.setReportData("");
                }
                // The displayed type label is converted back to its numeric code.
                domain.setReportType(InformType.fromLabel(typeLayout.getEidtText().
                        getText().toString()).getType());
                domain.setReportContent(contentEditText.getText().toString());
                // Serialized as a JSON array, which is "[]" when no picture was uploaded.
                domain.setReportPics(new JSONArray(picUris).toString());
                submitInform(domain);
            }
        }
    };

    /**
     * On Android Q the pick intent is launched directly; below Q checkAndOpenAlbum checks the
     * permission first.
     */
    private void pickPicture() {
        if (PermissionUtils.isAndroidQ()) {
            launchAlbumIntent();
        } else {
            checkAndOpenAlbum();
        }
    }

    /**
     * Grant results can be empty when the request is interrupted, hence the length check before
     * reading index 0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE_FOR_Q) {
            // The Q code launches the picker directly, matching pickPicture's Q path.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchAlbumIntent();
            }
        } else if (requestCode == Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The pre-Q code goes back through checkAndOpenAlbum, which now finds the
                // permission granted.
                checkAndOpenAlbum();
            }
        }
    }

    /**
     * Uses the same request code as the pre-Q path, so onActivityResult handles both alike.
     */
    private void launchAlbumIntent() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Opens the picker only when the permission helper returns true; otherwise the grant arrives
     * later in onRequestPermissionsResult with the same code.
     */
    private void checkAndOpenAlbum() {
        if (com.lanveria.customer.service.utils.PermissionUtils.checkOrRequestFragmentPermission(getActivity(),
                InformFragment.this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE, true)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            // When no app handles the pick intent, nothing is started, which avoids an
            // ActivityNotFoundException.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        }

    }


    /**
     * Shows a non-cancelable progress dialog, sends the payload, and on code 0 resets the form and
     * moves the host activity to the list page.
     */
    protected void submitInform(ReportPayload domain) {
        Log.d("MenuFragment", "submitUserInformData domain=" + domain);
        if (apiClient != null) {
            // The indeterminate flag is true and cancelable is false, so the user cannot dismiss
            // the dialog while the request runs.
            final ProgressDialog myDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.lanveria_kefu_submiting), true,
                    false);
            apiClient.submitUserReport(domain, new StringCallback() {
                // A non-zero code only dismisses the dialog, keeping the form as typed with no
                // message; a JSON parse error shows the failure toast.
                @Override
                public void onResponse(String response) {
                    Log.d("MenuFragment", "submitUserInform onResponse:" + response);
                    myDialog.dismiss();
                    try {
                        JSONObject jobj = new JSONObject(response);
                        int code = jobj.optInt("code", -1);
                        String desc = jobj.optString("desc", "");
                        if (code == 0) {
                            Log.d("MenuFragment", "submitUserInform success desc=" + desc);
                            // The new-submit flag is set before switching pages so the page
                            // listener sees it and reloads the list.
                            resetForm();
                            ((LanveriaKefuInformActivity) getActivity()).setNewSubmit(true);
                            ((LanveriaKefuInformActivity) getActivity()).setCurrentPage(1);
                        }
                    } catch (Exception e) {
                        Log.e("MenuFragment", "submitUserInformData onError:" + e.getMessage());
                        String informFailedContent = getActivity().getResources().getString(R.string.lanveria_kefu_inform_submit_failed);
                        Toast.makeText(getActivity(), informFailedContent, Toast.LENGTH_SHORT).show();
                    }
                }

                // Network failure dismisses the dialog and shows the failure toast, keeping the
                // form contents.
                @Override
                public void onError(Call call, Exception e) {
                    Log.d("MenuFragment", "submitUserAppeal onError:" + e);
                    myDialog.dismiss();
                    String informFailedContent = getActivity().getResources().getString(R.string.lanveria_kefu_inform_submit_failed);
                    Toast.makeText(getActivity(), informFailedContent, Toast.LENGTH_SHORT).show();
                }
            }, getActivity());
        }
    }


    /**
     * The time field is not cleared here. Saving an empty string removes the
     * draft, so initViews restores nothing.
     */
    private void resetForm() {
        // The field clears fire the watchers, which re-run isFormValid and can save a partial
        // draft before the empty save at the end.
        idLayout.setEditText("");
        typeLayout.setEditText("");
        submitButton.setEnabled(false);
        contentEditText.setText("");
        submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
        screenshotLayout.setVisibility(View.VISIBLE);
        screenshotPictureLayout.setVisibility(View.GONE);
        // Lists are cleared in place because the form code keeps using the same instances.
        picUris.clear();
        tmpPicUris.clear();
        // A fresh draft object drops fields set by earlier checks.
        informDomain = new ReportPayload();
        if (getActivity() != null) {
            Log.d("MenuFragment", "----------clearState inform history:");
            // Must come after the field clears, so it overwrites any draft those watcher runs
            // saved.
            ConnectionReadiness.saveInformHistory(getActivity(), "");
        }
    }


    /**
     * Handles only a successful pick with the shared request code; other results go straight to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MenuFragment", "onActivityResult ---------requestCode=" + requestCode);
        if (requestCode == Constant.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The preview area replaces the picker before the returned URI is processed.
            screenshotLayout.setVisibility(View.GONE);
            screenshotPictureLayout.setVisibility(View.VISIBLE);

            if (data != null) {
                Uri fullPhotoUri = data.getData();
                handlePickedPhoto(fullPhotoUri);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On Android Q the image is compressed asynchronously and the result reaches uploadPicture
     * through PictureReadyCallback and PictureUiTask; below Q the URI is resolved to a file and
     * uploaded at once.
     */
    private void handlePickedPhoto(Uri fullPhotoUri) {
        if (PermissionUtils.isAndroidQ()) {
            ImageCompressor.compress(getContext(),
                    fullPhotoUri, new PictureReadyCallback(this, fullPhotoUri));
        } else {
            File pictureFile = BitmapUtils.getFileFromUri(getContext(), fullPhotoUri);
            uploadPicture(fullPhotoUri, pictureFile);
        }
    }

    /**
     * Package-private so PictureUiTask can call it; the preview is shown right after the upload
     * starts, and a missing file or API client shows the placeholder icon instead.
     */
    final void uploadPicture(final Uri fullPhotoUri, File pictureFile) {
        if (pictureFile != null && pictureFile.exists() && apiClient != null) {
            final ProgressDialog myDialog = ProgressDialog.show(getActivity(), "",
                    getActivity().getResources().getString(R.string.lanveria_kefu_submiting), true,
                    false);
            // On success the download URL becomes the single entry of picUris and the form is
            // re-checked; any failure dismisses the dialog, shows a toast and brings back the
            // picker.
            apiClient.uploadAvatarImage(pictureFile, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.e("MenuFragment", "uploadAppointImage onError:" + e);
                    // The callback can outlive the fragment, so the activity is checked before the
                    // dialog, toast or views are touched.
                    if (getActivity() == null) {
                        Log.d("MenuFragment", "------------uploadInformPicture activity is null");
                        return;
                    }
                    myDialog.dismiss();
                    String informFailedContent = getActivity().getResources().getString(R.string.lanveria_kefu_inform_upload_picture_failed);
                    Toast.makeText(getActivity(), informFailedContent, Toast.LENGTH_SHORT).show();
                    screenshotLayout.setVisibility(View.VISIBLE);
                    screenshotPictureLayout.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(String response) {
                    Log.e("MenuFragment", "uploadAppointImage onResponse:" + response);
                    if (getActivity() == null) {
                        Log.d("MenuFragment", "------------uploadInformPicture activity is null");
                        return;
                    }
                    myDialog.dismiss();
                    try {
                        JSONObject jobj = new JSONObject(response);
                        int code = jobj.optInt("code", -1);
                        if (code == 0) {
                            // The server returns a short path that is appended to
                            // Constant.FILE_UPLOAD_HOST, e.g. a file value "a.png" becomes
                            // FILE_UPLOAD_HOST + "a.png".
                            final String fileShortPath = jobj.optString("file");
                            final String desc = jobj.optString("desc");
                            Log.d("MenuFragment", "uploadAppointImage onResponse desc:" + desc + ";fileShortPath=" + fileShortPath);
                            if (!TextUtils.isEmpty(fileShortPath)) {
                                String downloadUri = Constant.FILE_UPLOAD_HOST + fileShortPath;
                                onPictureUploaded(downloadUri);
                                setPictureUri(downloadUri);
                                // Re-running the form check also saves the new picture URL into
                                // the draft.
                                updateSubmitButton();
                            } else {
                                Log.e("MenuFragment", "uploadAppointImage filename is empty:");
                                // An empty path is routed to the same failure handling as a
                                // network error, with null arguments.
                                onError(null, null);
                            }
                        } else {
                            Log.e("MenuFragment", "uploadAppointImage return code :" + code);
                            // Any non-zero code is treated as a failed upload.
                            onError(null, null);
                        }
                    } catch (JSONException e1) {
                        Log.e("MenuFragment", "uploadAppointImage onError:" + e1.getMessage());
                        myDialog.dismiss();
                        String informFailedContent = getActivity().getResources().getString(R.string.lanveria_kefu_inform_upload_picture_failed);
                        Toast.makeText(getActivity(), informFailedContent, Toast.LENGTH_SHORT);
                        onError(null, null);
                    }
                }


            });
            showPicturePreview(fullPhotoUri, pictureFile);
        } else {
            Picasso.with(getActivity())
                    .load(R.drawable.lanveria_kefu_panel_pic_icon)
                    .into(picturePreview);
        }
    }

    /**
     * Decodes only the image bounds to pick a sample size for a 300 by 300 target, then lets
     * Picasso load, resize and rotate the image, and records the URI in tmpPicUris.
     */
    public void showPicturePreview(Uri fullPhotoUri, File pictureFile) {

        InputStream is = null;
        try {
            is = getActivity().getContentResolver().openInputStream(fullPhotoUri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; the
            // stream serves only this step.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            // The resize divides each side by this value, e.g. a 1200 by 900 image with a sample
            // size of 4 is shown at 300 by 225.
            int sampleSize = BitmapUtils.calculateInSampleSize(opts, 300, 300);
            int degree = BitmapUtils.readPictureDegree(pictureFile.getAbsolutePath());
            // Picasso loads from the URI itself; the memory policies skip both reading and writing
            // its memory cache.
            Picasso.with(getActivity())
                    .load(fullPhotoUri)
                    .placeholder(R.drawable.lanveria_kefu_panel_pic_icon)
                    .resize(opts.outWidth / sampleSize, opts.outHeight / sampleSize)
                    .rotate(degree)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(picturePreview);
            onTmpPictureSet(fullPhotoUri.toString());
            // Only reached when the stream opened, so a missing file records nothing and leaves
            // the preview empty.
            addTmpPictureUri(fullPhotoUri.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not decoding succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts on finger-up only: the type field opens the type picker and the date field opens the
     * date picker; returning false lets the EditText still handle the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final int resId = v.getId();
            // The ids checked are those of the inner EditTexts, not of the row layouts.
            if (resId == R.id.lanveria_kefu_id_inform_type_value) {
                InformTypePickerDialog dialog = new InformTypePickerDialog(getActivity(), new InformTypePickerDialog.OnInformTypeListener() {
                    @Override
                    public void onInformTypeSelected(String type) {
                        Log.i("MenuFragment", "getType=" + type);
                        // Setting the text directly is followed by an explicit form check, since
                        // this field has no input listener.
                        typeLayout.getEidtText().setText(type);
                        updateSubmitButton();
                    }
                });
                dialog.show();
            } else if (resId == R.id.lanveria_kefu_inform_et_stolen_date) {
                DateTimePickerDialog stolenTimePicker = new DateTimePickerDialog(getActivity(), new DateTimePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // The date is written in dateFormat's pattern, the same one validate
                        // parses.
                        timeLayout.setEditText(dateFormat.format(date));
                    }
                });
                stolenTimePicker.show();
            }
        }
        return false;
    }

    /**
     * Inside the region the time must parse with dateFormat and not lie in the future; the id must
     * parse as a long, e.g. "123" passes and "12a" fails; any other field is valid.
     */
    @Override
    public boolean validate(int idRes, String str) {
        if (RegionUtils.isInRegion(getActivity()) && idRes == R.id.lanveria_kefu_id_inform_time_value) {
            try {
                Date selectDate = dateFormat.parse(str);
                Date nowDate = new Date();
                if (nowDate.before(selectDate)) {
                    return false;
                }
            } catch (ParseException e) {
                return false;
            }
        } else if (idRes == R.id.lanveria_kefu_id_inform_id_value) {
            try {
                // Reads the id row's current text rather than the str argument; values beyond the
                // long range also fail.
                Long.parseLong(idLayout.getText());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called by the validated rows on text change, so every row edit re-checks the form.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitButton();
    }

    /**
     * Enables the button with the active background when the form is complete, otherwise disables
     * it with the inactive one.
     */
    public void updateSubmitButton() {

        if (isFormValid()) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
        }
    }

    /**
     * Returns whether the form is complete, and as a side effect copies each filled field into
     * informDomain and saves it as the draft when at least one field has data.
     */
    private boolean isFormValid() {
        boolean isFormComplete = true;

        boolean typeValid = typeLayout.isValid();
        // Tracks whether any field holds data worth saving, separately from completeness.
        boolean isRecord = false;
        if (!typeValid) {
            isFormComplete = false;
        } else {
            isRecord = true;
            informDomain.setReportType(InformType.fromLabel(typeLayout.getText().toString()).getType());
        }
        if (!RegionUtils.isInRegion(getActivity())) {
            boolean idValid = idLayout.isValid();
            if (!idValid) {
                isFormComplete = false;
            } else {
                isRecord = true;
                informDomain.setReportMid(idLayout.getText().toString());
            }

            // Outside the region, choosing the activity's default type also requires the picture
            // preview to be visible.
            String profiteeringType = ((LanveriaKefuInformActivity) getActivity()).getDefaultInformType();
            if (profiteeringType.equals(typeLayout.getText().toString())) {
                if (screenshotPictureLayout.getVisibility() != View.VISIBLE) {
                    isFormComplete = false;
                }
            }
        } else {
            boolean timeValid = timeLayout.isValid();
            if (!timeValid) {
                isFormComplete = false;
            } else {
                isRecord = true;
                informDomain.setReportData(timeLayout.getText());
            }
        }

        // Pictures are saved whenever the preview is visible, even before the upload finishes,
        // when picUris is still "[]".
        if (screenshotPictureLayout.getVisibility() == View.VISIBLE) {
            isRecord = true;
            informDomain.setReportTmpPics(new JSONArray(tmpPicUris).toString());
            informDomain.setReportPics(new JSONArray(picUris).toString());
        }

        // Free text is required for completeness.
        if (TextUtils.isEmpty(contentEditText.getText().toString())) {
            isFormComplete = false;
        } else {
            isRecord = true;
            informDomain.setReportContent(contentEditText.getText().toString());
        }

        // With every field empty nothing is saved, so the previously saved draft remains.
        if (isRecord && getActivity() != null) {
            ConnectionReadiness.saveInformHistory(getActivity(), informDomain.toString());
        }
        return isFormComplete;
    }

}
