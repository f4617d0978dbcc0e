/*
 * Drives one page of a two-page complaint screen: page position 0 is a three-step form describing
 * a lost account, and position 1 lists past complaints with their replies. Edits on the form reach
 * afterTextChanged, which uses collectInput to copy the current step into complainRecord and
 * checks it. When the form resubmits a history record, it also checks the input against
 * originalRecord. submitComplain sends the record; on success it resets the form, flags a new
 * submission on the host activity and switches to the history page. The history page loads records
 * through HistoryCallback, which may first fetch reply templates into replyMap before showHistory
 * builds, sorts and shows the list. The two pages share state only through the host activity: the
 * history page hands a record back for resubmission, and the form page picks it up when it is
 * selected.
 */
package com.lanveria.customer.service.complain;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.feedback.LostUserRecord;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.IMFileUploadHelper;
import com.lanveria.customer.service.utils.UnreadMessageManager;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申诉view
 */
public class ComplainFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        LanveriaValiditedItemLayout.InputListener, CompoundButton.OnCheckedChangeListener {
    
    /**
     * Only one of rootView or historyView is inflated per instance, chosen by position; the three
     * step views are looked up inside rootView.
     */
    private View rootView, historyView, step1View, step2View, step3View;
    private Button nextButton;
    /**
     * Input rows: the first three live in step 1 and the rest in step 2. Each row reports edits to
     * afterTextChanged and asks validate to check its text.
     */
    private LanveriaValiditedItemLayout stolenIdItem, stolenDateItem, stolenAmountItem, commonIpItem,
            lastAmountItem, safeBoxAmountItem, firstLoginDateItem, lastLoginDateItem;
    private TextView agreementText;
    private RadioButton agreeRadio;
    private ExpandableListView historyList;
    private HistoryAdapter historyAdapter;
    /**
     * Network helper for history, reply templates and submission; HistoryCallback and
     * ReplyCallback reach it through this package-visible field.
     */
    IMFileUploadHelper complainApi;
    /**
     * complainRecord collects the input. originalRecord is set only when a rejected complaint is
     * resubmitted. It is then the baseline that flagged fields must differ from, and its being
     * non-null is what marks a submission as a resubmission.
     */
    private LostUserRecord complainRecord, originalRecord;
    /**
     * Page index read from the arguments: 0 builds the form, 1 builds the history list.
     */
    private int position = 0;
    /**
     * Current form step, 1 to 3; onClick, collectInput and validateCurrentStep all branch on it.
     */
    private int step = 1;
    /**
     * Used both to format picked dates and to parse them in validate, so a date chosen in the
     * picker parses back with the same pattern; changing it changes both.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private int errorColor = Color.parseColor("#ff0000");
    private int normalColor = Color.parseColor("#000000");
    /**
     * Cleared while fillForm writes fields, so afterTextChanged does not collect and validate a
     * half-filled form.
     */
    private boolean isWatching = true;
    /**
     * Reply templates keyed as "status" followed by the status string; filled by ReplyCallback and
     * read by showHistory.
     */
    Map<String, String> replyMap = null;
    /**
     * When false, HistoryCallback fetches the templates before showing history. showHistory sets
     * it back to false when a status has no template, so the next load fetches them again.
     */
    boolean replyLoaded = false;

    /**
     * Only the page index is stored in the arguments; onCreate reads it back.
     */
    public static ComplainFragment newInstance(int currentPage, int fragmentType) {
        ComplainFragment f = new ComplainFragment();
        Bundle b = new Bundle();
        b.putInt("position", currentPage);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view is built, so both pages can use it as soon as they are inflated.
        complainApi = new IMFileUploadHelper(getActivity());
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        switch (position) {
        case 0:
            rootView = inflater.inflate(R.layout.lanveria_kefu_complain, null);
            initComplainView(rootView);
            bindListeners();
            return rootView;
        case 1:
            historyView = inflater.inflate(R.layout.lanveria_kefu_complain_history, null);
            initHistoryView(historyView);
            return historyView;
        }

        return rootView;
    }

    /** 历史纪录 */
    private void initHistoryView(View view) {
        historyList = (ExpandableListView) view.findViewById(R.id.exList_complain_history);
        historyList.setEmptyView(view.findViewById(R.id.layout_show_upfloor));
        historyList.setGroupIndicator(null);
        // Starts with no data; showHistory fills it when the history request completes.
        historyAdapter = new HistoryAdapter(getActivity(), R.layout.lanveria_kefu_complain_history_group_item, R.layout.lanveria_kefu_complain_history_child_item, null);
        historyList.setAdapter(historyAdapter);
        // onClick expects the clicked view's tag to hold the LostUserRecord being resubmitted.
        historyAdapter.setChildClickListener(this);
        ((LanveriaKefuComlainActivity) getActivity()).addPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // When the history page is selected after a successful submit, it reloads with
                // isNotify true and clears the flag. The badge is reset to 0 each time this page
                // is selected.
                if (pos == 1) {
                    if (((LanveriaKefuComlainActivity) getActivity()).isNewSubmit()) {
                        loadHistory(true);
                        ((LanveriaKefuComlainActivity) getActivity()).setNewSubmit(false);
                    }
                    ((LanveriaKefuComlainActivity) getActivity()).updateBadge(0);
                }
            }
        });
        
        // The first load uses isNotify false, so the unread count it computes is applied to the
        // badge.
        loadHistory(false);
        historyList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                LostUserRecord item = (LostUserRecord) historyAdapter.getGroup(groupPosition);
                // Only an unread group is marked read, keyed by id and reply text, so later taps
                // do nothing more. Returning false lets the list still expand or collapse the
                // group.
                if (item.isUnreadable()) {
                    item.setUnreadable(false);
                    ((LanveriaKefuComlainActivity) getActivity()).getUnreadMessageManager().markAsRead(
                            UnreadMessageManager.MessageType.COMPLAIN, item.getId() + "", item.getReply(), 0);
                    historyAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

    }

    private void loadHistory(final boolean isNotify) {
        // The callback carries isNotify through to showHistory, possibly after a template fetch.
        complainApi.obtainUserAppealHistory(0, 50, new HistoryCallback(this, isNotify));
    }

    /**
     * Parses a history response. Only code 0 with a data array, while the fragment still has an
     * activity, replaces the list; empty input, any other code or invalid JSON leave the list as
     * it was.
     */
    void showHistory(String data, final boolean isNotify) {
        try {
            if (TextUtils.isEmpty(data)) {
                return;
            }
            JSONObject jobj = new JSONObject(data);
            int responseCode = jobj.optInt("code", -1);

            switch (responseCode) {
            case 0:
                JSONArray array = jobj.optJSONArray("data");

                if (array != null && getActivity() != null) {
                    // Cleared before parsing, so an empty data array leaves the list empty.
                    historyAdapter.clear();
                    Log.d("MenuFragment", "getComplainHistoryCount data.length()："
                            + array.length());
                    int len = array.length();

                    if (len > 0) {
                        List<LostUserRecord> lur_list = new LinkedList<LostUserRecord>();
                        List<Pair<Integer, String>> localIdAndMsgList = new ArrayList<Pair<Integer, String>>();
                        for (int i = 0; i < len; i++) {
                            String reply = "";
                            // An element that throws is logged and skipped; the rest of the array
                            // is still read.
                            try {
                                JSONObject data_obj = array.optJSONObject(i);
                                String gid = data_obj.optString("gid");
                                String client_id = data_obj.optString("client_id");
                                String station_id = data_obj.optString("gid");
                                int id = data_obj.optInt("id");
                                int device_type = data_obj.optInt("device_type");
                                long clock = data_obj.optLong("clock");
                                reply = data_obj.optString("reply");
                                long lost_mid = data_obj.optLong("lost_mid");
                                String lost_time = data_obj.optString("lost_time");
                                long lost_chip = data_obj.optLong("lost_chip");
                                String ip = data_obj.optString("ip");
                                long last_chip = data_obj.optLong("last_chip");
                                String first_login_time = data_obj.optString("first_login_time");
                                String last_login_time = data_obj.optString("last_login_time");
                                long bank = data_obj.optLong("bank");
                                String err_info = data_obj.optString("err_info");
                                // Status defaults to "0" when absent; it decides below how the
                                // reply text is built.
                                String status = data_obj.optString("status", "0");
                                
                                // Status "6" keeps the reply exactly as the server sent it.
                                if (status.equals("6")) {
                                    // 保留服务器返回的回复
                                } else if (status.equals("5")) { 
                                    // Status "5" uses its template, with #0 replaced by the lost
                                    // amount and #1 by the lost id. For example, lost_chip 500 and
                                    // lost_mid 1024 turn "#0 / #1" into "500 / 1024".
                                    reply = replyMap.get("status" + status);
                                    if (!TextUtils.isEmpty(reply)) {
                                        reply = reply.replace("#0", lost_chip+"");
                                        reply = reply.replace("#1", lost_mid+"");
                                    }
                                } else if (TextUtils.isEmpty(reply) && status.equals("0")) {
                                    Log.d("MenuFragment", "DEFAULT_KEFU_REPLY_TYPE: 1" + Constant.DEFAULT_KEFU_REPLY_TYPE);
                                    if (Constant.DEFAULT_KEFU_REPLY_TYPE == 1) {
                                        reply = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，也可以前往Facebook聯繫小編處理（Fb搜索開心鬥一番）";
                                    } else if(Constant.DEFAULT_KEFU_REPLY_TYPE == 2) {
                                        reply = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，您可以在9：30到18：30聯繫在線客服，或聯繫粉絲頁管理員反饋此問題";
                                    } else {
                                        reply = getString(R.string.lanveria_kefy_mqtt_menu_replay_default);
                                    }
                                } else {
                                    // Any other status, or status "0" with a server reply,
                                    // replaces the server text with that status's template. When
                                    // no template exists, it falls back to the same defaults as
                                    // above.
                                    reply = replyMap.get("status" + status);
                                    if (TextUtils.isEmpty(reply)) {
                                        Log.d("MenuFragment", "DEFAULT_KEFU_REPLY_TYPE: 2" + Constant.DEFAULT_KEFU_REPLY_TYPE);
                                        if (Constant.DEFAULT_KEFU_REPLY_TYPE == 1) {
                                            reply = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，也可以前往Facebook聯繫小編處理（Fb搜索開心鬥一番）";
                                        } else if(Constant.DEFAULT_KEFU_REPLY_TYPE == 2) {
                                            reply = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，您可以在9：30到18：30聯繫在線客服，或聯繫粉絲頁管理員反饋此問題";
                                        } else {
                                            reply = getString(R.string.lanveria_kefy_mqtt_menu_replay_default);
                                        }
                                        // Forces the templates to be fetched again on the next
                                        // history load.
                                        replyLoaded = false;
                                    }
                                }

                                // This id/reply pair feeds the unread count. The same pair decides
                                // the record's unread flag and is used again by markAsRead on the
                                // group click.
                                localIdAndMsgList.add(new Pair<Integer, String>(id, reply));
                                boolean unreadable = ((LanveriaKefuComlainActivity) getActivity()).getUnreadMessageManager().isUnread(
                                        UnreadMessageManager.MessageType.COMPLAIN, id + "", reply, 0);
                                LostUserRecord lur = new LostUserRecord();
                                lur.setGid(gid);
                                lur.setSiteId(client_id);
                                lur.setId(id);
                                lur.setStationId(station_id);
                                lur.setClock(clock);
                                lur.setDeviceType(device_type);
                                lur.setLostMid(lost_mid);
                                lur.setLostTime(lost_time);
                                lur.setLostChip(lost_chip);
                                lur.setIp(ip);
                                lur.setFirstLoginTime(first_login_time);
                                lur.setLastLoginTime(last_login_time);
                                lur.setLastChip(last_chip);
                                lur.setBank(bank);
                                lur.setReply(reply);
                                lur.setUnreadable(unreadable);
                                lur.setErrorInfo(err_info);
                                lur.setStatus(status);
                                lur_list.add(lur);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Counts unread complaints among the id/reply pairs collected above.
                        int unreadCount = ((LanveriaKefuComlainActivity) getActivity()).getUnreadMessageManager().getUnreadCount(
                                UnreadMessageManager.MessageType.COMPLAIN, localIdAndMsgList);

                        // Newest first, by descending id: ids 3, 7, 5 become 7, 5, 3.
                        Collections.sort(lur_list, new Comparator<LostUserRecord>() {

                            @Override
                            public int compare(LostUserRecord lhs, LostUserRecord rhs) {
                                Integer lId = lhs.getId();
                                Integer rId = rhs.getId();
                                return rId.compareTo(lId);
                            }
                        });
                        // Reached only when every element threw while being read; the adapter
                        // stays cleared.
                        if (lur_list.size() == 0) {
                            Log.d("MenuFragment", "--------obtainComplain history size is zero");
                            return;
                        }
                        Log.d("MenuFragment", "obtainUserAppealHistroy  data.length()："
                                + array.length() + ";unreadadbleNums=" + unreadCount);
                        // On a notify reload, the page-select handler has already set the badge to
                        // 0 for the visible page, so the count is not applied over it.
                        if (!isNotify) {
                            ((LanveriaKefuComlainActivity) getActivity()).updateBadge(unreadCount);
                        }
                        historyAdapter.setData(lur_list, false);
                    }
                }
                break;
            }
        } catch (

        JSONException e)

        {
            e.printStackTrace();
        }
    }

    /**
     * Runs once after initComplainView. The button starts disabled until an edit makes step 1
     * valid.
     */
    private void bindListeners() {
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        stolenIdItem.setInputListener(this);
        stolenAmountItem.setInputListener(this);
        stolenDateItem.setInputListener(this);
        stolenDateItem.setInputListener(this);

        // Date rows also open a date-time picker through onTouch.
        stolenDateItem.getEidtText().setOnTouchListener(this);
        firstLoginDateItem.getEidtText().setOnTouchListener(this);
        lastLoginDateItem.getEidtText().setOnTouchListener(this);
        commonIpItem.setInputListener(this);
        lastAmountItem.setInputListener(this);
        firstLoginDateItem.setInputListener(this);
        lastLoginDateItem.setInputListener(this);
        safeBoxAmountItem.setInputListener(this);
        // This check happens at step 1, where the anonymous agree listener ignores it.
        agreeRadio.setChecked(true);
    }

    /**
     * Each row is looked up inside its own step container, and the agreement text and agree option
     * inside step 3.
     */
    private void initComplainView(View rootView) {
        step1View = rootView.findViewById(R.id.complain_step1);
        step2View = rootView.findViewById(R.id.complain_step2);
        step3View = rootView.findViewById(R.id.complain_step3);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);

        stolenIdItem = (LanveriaValiditedItemLayout) step1View.findViewById(R.id.bvitem_stolen_id);
        stolenDateItem = (LanveriaValiditedItemLayout) step1View.findViewById(R.id.bvitem_stolen_date);
        stolenAmountItem = (LanveriaValiditedItemLayout) step1View.findViewById(R.id.bvitem_stolen_amount);
        commonIpItem = (LanveriaValiditedItemLayout) step2View.findViewById(R.id.bvitem_common_ip);
        lastAmountItem = (LanveriaValiditedItemLayout) step2View.findViewById(R.id.bvitem_last_amount);
        firstLoginDateItem = (LanveriaValiditedItemLayout) step2View.findViewById(R.id.bvitem_first_login_date);
        lastLoginDateItem = (LanveriaValiditedItemLayout) step2View.findViewById(R.id.bvitem_last_login_date);
        safeBoxAmountItem = (LanveriaValiditedItemLayout) step2View.findViewById(R.id.bvitem_safe_box_amount);
        agreementText = (TextView) step3View.findViewById(R.id.tv_complain_agreements);
        agreeRadio = (RadioButton) step3View.findViewById(R.id.rb_agree);
        RadioButton disagreeRadio = (RadioButton) step3View.findViewById(R.id.rb_disagree);
        // Outside step 3 this listener returns at once, so checking agree at other steps never
        // enables the button.
        agreeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (step != 3) {
                    return;
                }
                if (isChecked) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
                }

            }
        });
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        ((LanveriaKefuComlainActivity) getActivity()).addPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // When the form page is selected with a record handed over by history, the form is
                // filled from a clone so originalRecord stays the unchanged baseline. The hand-off
                // is then cleared, so a later return to this page does not refill the form.
                if (pos == 0 && ((LanveriaKefuComlainActivity) getActivity()).getErrorComplain() != null) {
                    originalRecord = ((LanveriaKefuComlainActivity) getActivity()).getErrorComplain();
                    if (originalRecord != null) {
                        try {
                            complainRecord = originalRecord.clone();
                            fillForm();
                        } catch (CloneNotSupportedException e) {
                            // If cloning fails, the form is left as it was, but the hand-off is
                            // still cleared below.
                            e.printStackTrace();
                        }
                    }
                    ((LanveriaKefuComlainActivity) getActivity()).setErrorComplain(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_next) {
            switch (step) {
            case 1:
                // When resubmitting, the step-2 rows that still match the rejected values are
                // colored before that step is shown.
                if (originalRecord != null) {
                    checkRecordChanges();
                }
                showStep2();
                break;
            case 2:
                showStep3();
                break;
            case 3:
                submitComplain();
                break;
            }
        } else if (viewId == R.id.tv_re_complain) {
            // Re-complain from history: the record goes to the activity and the pager switches to
            // the form page, whose page listener fills the form.
            LostUserRecord data = (LostUserRecord) v.getTag();
            ((LanveriaKefuComlainActivity) getActivity()).setErrorComplain(data);
            ((LanveriaKefuComlainActivity) getActivity()).setCurrentPage(0);
        }
    }

    /**
     * Only switches visibility and the step; the button state is left to the caller.
     */
    public void showStep1() {
        step1View.setVisibility(View.VISIBLE);
        step2View.setVisibility(View.GONE);
        step3View.setVisibility(View.GONE);
        step = 1;
    }

    /**
     * The button stays disabled until an edit on step 2 passes afterTextChanged.
     */
    public void showStep2() {
        step1View.setVisibility(View.GONE);
        step2View.setVisibility(View.VISIBLE);
        step3View.setVisibility(View.GONE);
        step = 2;
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
    }

    /**
     * Re-checks agree, rebuilds the agreement text with the current id, and relabels the button as
     * commit.
     */
    public void showStep3() {
        agreeRadio.setChecked(true);
        updateAgreement();
        step1View.setVisibility(View.GONE);
        step2View.setVisibility(View.GONE);
        step3View.setVisibility(View.VISIBLE);
        step = 3;
        nextButton.setText(getString(R.string.lanveria_kefu_commit));
    }

    /**
     * Clears every row and both records, so the next form counts as a new complaint and
     * collectInput creates a fresh record on the next edit.
     */
    private void resetForm() {
        complainRecord = new LostUserRecord();
        stolenIdItem.setEditText("");
        stolenAmountItem.setEditText("");
        stolenDateItem.setEditText("");
        firstLoginDateItem.setEditText("");
        lastLoginDateItem.setEditText("");
        commonIpItem.setEditText("");
        lastAmountItem.setEditText("");
        firstLoginDateItem.setEditText("");
        lastLoginDateItem.setEditText("");
        safeBoxAmountItem.setEditText("");
        nextButton.setEnabled(false);
        nextButton.setText(getString(R.string.lanveria_kefu_next));
        nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
        complainRecord = null;
        originalRecord = null;
    }

    private void submitComplain() {
        try {
            // The dialog is indeterminate and not cancelable, so it stays until one of the
            // callbacks below dismisses it.
            final ProgressDialog myDialog = ProgressDialog.show(getActivity(),
                    "", getString(R.string.lanveria_kefu_submiting), true, false);

            // Passes whether originalRecord is set, that is, whether this resubmits a history
            // record.
            complainApi.submitUserAppeal(complainRecord, originalRecord != null, new StringCallback() {

                @Override
                public void onResponse(String submitResult) {
                    Log.d("MenuFragment", "submitUserAppeal onResponse:" + submitResult);
                    try {
                        JSONObject jobj = new JSONObject(submitResult);
                        int code = jobj.optInt("code", -1);
                        // Only code 0 counts as success. Any other code, an unparsable body or a
                        // network error shows the same failure toast and keeps the form as it was.
                        if (code == 0) {
                            Log.d("MenuFragment", "submitUserAppeal success");
                            myDialog.dismiss();
                            // On success the form returns to step 1 and is cleared. The new-submit
                            // flag is set before the pager switches to page 1, so the history
                            // page's listener sees it and reloads.
                            showStep1();
                            resetForm();
                            ((LanveriaKefuComlainActivity) getActivity()).setNewSubmit(true);
                            ((LanveriaKefuComlainActivity) getActivity()).setCurrentPage(1);
                        } else {
                            myDialog.dismiss();
                            Toast.makeText(getActivity(), getString(R.string.lanveria_kefu_submit_complain_fail), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myDialog.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.lanveria_kefu_submit_complain_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                public void onError(Call arg0, Exception arg1) {
                    Log.d("MenuFragment", "submitUserAppeal onError:" + arg1);
                    myDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.lanveria_kefu_submit_complain_fail), Toast.LENGTH_SHORT)
                            .show();
                }
            }, getActivity());
        } catch (Exception e) {
            // An exception while starting the request is only logged; no toast is shown.
            Log.d("MenuFragment", "submitUserAppeal Exception:" + e.getMessage());
        }

    }

    /**
     * Builds part1 + "ID:" + id + part2 and colors the "ID:" label and the id red. The span end
     * adds 3 for the "ID:" characters: for a part1 of 10 characters and id "12345", characters 10
     * up to 18 (exclusive) are red.
     */
    private void updateAgreement() {
        agreementText.setText(getString(R.string.lanveria_kefu_complain_agreement_part1) + "ID:"
                + stolenIdItem.getText()
                + getString(R.string.lanveria_kefu_complain_agreement_part2));
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(agreementText.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        stylesBuilder.setSpan(redSpan, getString(R.string.lanveria_kefu_complain_agreement_part1).length(),
                getString(R.string.lanveria_kefu_complain_agreement_part1).length() + stolenIdItem.getText().length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(stylesBuilder);
    }

    /** 用原申诉记录填充表单并校验 */
    private void fillForm() {
        // Writes the clone's values with watching off, numbers as text. The safe-box amount is
        // written only when the original has a non-zero value, so otherwise the row stays empty.
        isWatching = false;
        stolenIdItem.setEditText(complainRecord.getLostMid() + "");
        stolenDateItem.setEditText(complainRecord.getLostTime());
        stolenAmountItem.setEditText(complainRecord.getLostChip()+"");
        commonIpItem.setEditText(complainRecord.getIp());
        lastAmountItem.setEditText(complainRecord.getLastChip()+"");
        firstLoginDateItem.setEditText(complainRecord.getFirstLoginTime());
        lastLoginDateItem.setEditText(complainRecord.getLastLoginTime());
        if (originalRecord.getBank() != 0) {
            safeBoxAmountItem.setEditText(complainRecord.getBank()+"");
        }
        isWatching = true;
        // complainRecord is still the clone here, so each step-1 field flagged in the original
        // compares equal and fails. The form jumps to step 2 only when no step-1 field was
        // flagged.
        boolean isValid = checkStep1Changes();

        if (isValid) {
            // Colors the step-2 rows before they are shown; its result does not gate the jump.
            checkRecordChanges();
            showStep2();
        } else {
            showStep1();
            nextButton.setEnabled(false);
            nextButton.setText(getString(R.string.lanveria_kefu_next));
            nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
        }
    }

    /**
     * Step-2 rule for resubmission: each field the original flags as wrong must now differ from
     * it. A matching field turns red and makes the result false, a changed one turns back to
     * normal, and unflagged fields keep their color. Login times and the safe-box amount are
     * checked only when the original has a value.
     */
    private boolean checkRecordChanges() {
        boolean isValid = true;
        if (originalRecord.hasError("ip")) {
            if (originalRecord.getIp().equals(complainRecord.getIp())) {
                commonIpItem.setItemColor(errorColor);
                isValid = false;
            } else {
                commonIpItem.setItemColor(normalColor);
            }
        }

        if (originalRecord.hasError("last_chip")) {
            if (originalRecord.getLastChip() == complainRecord.getLastChip()) {
                lastAmountItem.setItemColor(errorColor);
                isValid = false;
            } else {
                lastAmountItem.setItemColor(normalColor);
            }
        }

        if (originalRecord.hasError("first_login_time") && !TextUtils.isEmpty(originalRecord.getFirstLoginTime())) {
            if (originalRecord.getFirstLoginTime().equals(complainRecord.getFirstLoginTime())) {
                firstLoginDateItem.setItemColor(errorColor);
                isValid = false;
            } else {
                firstLoginDateItem.setItemColor(normalColor);
            }
        }

        if (originalRecord.hasError("last_login_time") && !TextUtils.isEmpty(originalRecord.getLastLoginTime())) {
            if (originalRecord.getLastLoginTime().equals(complainRecord.getLastLoginTime())) {
                lastLoginDateItem.setItemColor(errorColor);
                isValid = false;
            } else {
                lastLoginDateItem.setItemColor(normalColor);
            }
        }

        if (originalRecord.hasError("bank") && originalRecord.getBank() != 0) {
            if (originalRecord.getBank() == complainRecord.getBank()) {
                safeBoxAmountItem.setItemColor(errorColor);
                isValid = false;
            } else {
                safeBoxAmountItem.setItemColor(normalColor);
            }
        }
        return isValid;
    }

    /**
     * Same rule for the step-1 fields: lost id, lost time and lost amount.
     */
    private boolean checkStep1Changes() {
        boolean isValid = true;
        if (originalRecord.hasError("lost_mid")) {
            if (originalRecord.getLostMid() == complainRecord.getLostMid()) {
                stolenIdItem.setItemColor(errorColor);
                isValid = false;
            } else {
                stolenIdItem.setItemColor(normalColor);
            }
        }

        if (originalRecord.hasError("lost_time")) {
            if (originalRecord.getLostTime().equals(complainRecord.getLostTime())) {
                stolenDateItem.setItemColor(errorColor);
                isValid = false;
            } else {
                stolenDateItem.setItemColor(normalColor);
            }
        }

        if (originalRecord.hasError("lost_chip")) {
            if (originalRecord.getLostChip() == complainRecord.getLostChip()) {
                stolenAmountItem.setItemColor(errorColor);
                isValid = false;
            } else {
                stolenAmountItem.setItemColor(normalColor);
            }
        }
        return isValid;
    }

    /**
     * Only steps 1 and 2 have change checks; any other step returns true.
     */
    private boolean validateCurrentStep() {
        boolean isValid = true;
        switch (step) {
        case 1:
            isValid = checkStep1Changes();
            break;
        case 2:
            isValid = checkRecordChanges();
            break;
        }
        return isValid;
    }

    /**
     * Copies the current step's valid rows into complainRecord, creating the record if needed. It
     * returns false when any checked row is invalid, and an invalid row leaves its previous value
     * in the record.
     */
    private boolean collectInput() {
        boolean isValid = true;
        if (complainRecord == null) {
            complainRecord = new LostUserRecord();
        }
        switch (step) {
        case 1:
            if (!stolenIdItem.isValid()) {
                isValid = false;
            } else {
                // Reached only when the row reports itself valid.
                complainRecord.setLostMid(Long.valueOf(stolenIdItem.getText()));
            }

            if (!stolenDateItem.isValid()) {
                isValid = false;
            } else {
                complainRecord.setLostTime(stolenDateItem.getText());
            }

            if (!stolenAmountItem.isValid()) {
                isValid = false;
            } else {
                complainRecord.setLostChip(Long.valueOf(stolenAmountItem.getText()));
            }
            break;
        case 2:
            if (!commonIpItem.isValid()) {
                isValid = false;
            } else {
                complainRecord.setIp(commonIpItem.getText());
            }

            if (!lastAmountItem.isValid()) {
                isValid = false;
            } else {
                // Empty last-amount text leaves the record's value unchanged.
                if (!TextUtils.isEmpty(lastAmountItem.getText())) {
                    complainRecord.setLastChip(Long.valueOf(lastAmountItem.getText()));
                }
            }

            // The safe-box amount is optional: it is checked and copied only when text was
            // entered.
            if (!TextUtils.isEmpty(safeBoxAmountItem.getText())) {
                if (!safeBoxAmountItem.isValid()) {
                    isValid = false;
                } else {
                    complainRecord.setBank(Long.valueOf(safeBoxAmountItem.getText()));
                }
            }

            // Login times are copied as typed and never change the result.
            complainRecord.setFirstLoginTime(firstLoginDateItem.getText());
            complainRecord.setLastLoginTime(lastLoginDateItem.getText());
            break;
        }

        return isValid;
    }

    /**
     * On finger-up over a date row, this opens a date-time picker whose choice is written back in
     * dateFormat. Returning false lets the field still handle the touch as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final DateTimePickerDialog dialog;
            int viewId = v.getId();
            if (viewId == R.id.et_stolen_date) {
                dialog = new DateTimePickerDialog(getActivity(), new DateTimePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        stolenDateItem.setEditText(dateFormat.format(date));
                    }
                });
                dialog.show();
            } else if (viewId == R.id.et_first_login_date) {
                dialog = new DateTimePickerDialog(getActivity(), new DateTimePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        firstLoginDateItem.setEditText(dateFormat.format(date));
                    }
                });
                dialog.show();
            } else if (viewId == R.id.et_last_login_date) {
                dialog = new DateTimePickerDialog(getActivity(), new DateTimePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        lastLoginDateItem.setEditText(dateFormat.format(date));
                    }
                });
                dialog.show();
            }
        }
        return false;
    }

    @Override
    public boolean validate(int itemId, String inputText) {
        if (itemId == R.id.bvitem_stolen_id) {
            try {
                Long.parseLong(stolenIdItem.getText());
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (itemId == R.id.bvitem_stolen_date || itemId == R.id.bvitem_first_login_date
                || itemId == R.id.bvitem_last_login_date) {
            try {
                Date selectDate = dateFormat.parse(inputText);
                Date date = new Date();
                // A time later than now fails; the current minute passes.
                if (date.before(selectDate)) {
                    return false;
                }
            } catch (ParseException e) {
                return false;
            }
        } else if (itemId == R.id.bvitem_stolen_amount) {
            try {
                Long.parseLong(stolenAmountItem.getText());
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (itemId == R.id.bvitem_last_amount) {
            try {
                Long.parseLong(lastAmountItem.getText());
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (itemId == R.id.bvitem_safe_box_amount) {
            try {
                Long.parseLong(safeBoxAmountItem.getText());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isWatching) {
            boolean isValid = collectInput();
            if (isValid && originalRecord != null) {
                isValid = validateCurrentStep();
            }
            if (isValid) {
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
            } else {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (agreeRadio.isChecked()) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
        }
    }

}
