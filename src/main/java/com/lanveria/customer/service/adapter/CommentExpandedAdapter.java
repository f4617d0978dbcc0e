package com.lanveria.customer.service.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.feedback.Reply;
import com.lanveria.customer.service.activity.BaseActivity;
import com.lanveria.customer.service.activity.IMCommentRateActivity;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.comments.CommentFragment;
import com.lanveria.customer.service.entity.ExpandedChildEntity2;
import com.lanveria.customer.service.entity.ExpandedParentEntity2;
import com.lanveria.customer.service.main.ConversationManager;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.ConversationUtils;
import com.lanveria.customer.service.utils.DensityUtils;
import com.lanveria.customer.service.utils.DialogUtils;
import com.lanveria.customer.service.utils.UnreadMessageManager;
import com.lanveria.customer.service.widget.BadgeView;
import com.lanveria.customer.service.widget.ExpandedParentLayout;
import com.lanveria.customer.service.widget.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class CommentExpandedAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "LanveriaKefuCommentExpandedAdapter";

    private LayoutInflater inflater;
    private List<ExpandedParentEntity2> groupList;
    private List<ExpandedChildEntity2> childList;
    private LanveriaKefuCommentsActivity activity;
    private CommentFragment fragment;
    private boolean isPhoneShow;//是否为电话联系方式规则

    /**
     * This holds the most recently constructed adapter, replaced by every new instance.
     */
    public static CommentExpandedAdapter instance;

    public CommentExpandedAdapter(CommentFragment fragment, List<ExpandedParentEntity2> groupList, List<ExpandedChildEntity2> childList, LanveriaKefuCommentsActivity activity, boolean isPhoneShow) {
        this.activity = activity;
        //判断联系方式规则
        this.isPhoneShow = isPhoneShow;
        this.inflater = LayoutInflater.from(activity);
        // Null lists are replaced with empty ones so the count and get calls never see null.
        this.groupList = groupList == null ? new ArrayList<ExpandedParentEntity2>() : groupList;
        this.childList = childList == null ? new ArrayList<ExpandedChildEntity2>() : childList;
        instance = this;
        this.fragment = fragment;
    }


    /**
     * With isAppend the incoming lists are appended to the current ones; otherwise they replace
     * them, and a null argument then becomes the adapter's list as is. The current lists are never
     * null after construction, so the ArrayList branches only matter if they were set to null by a
     * replace.
     */
    public void updateData(List<ExpandedParentEntity2> groupList, List<ExpandedChildEntity2> childList, boolean isAppend) {
        if (this.groupList != null) {
            if (isAppend) {
                this.groupList.addAll(groupList);
            } else {
                this.groupList = groupList;
            }
        } else {
            this.groupList = new ArrayList<>();
        }
        if (this.childList != null) {
            if (isAppend) {
                this.childList.addAll(childList);
            } else {
                this.childList = childList;
            }
        } else {
            this.childList = new ArrayList<>();
        }
        this.notifyDataSetChanged();
    }

    /**
     * This does not call notifyDataSetChanged, so the view shows the emptied data only once some
     * later notify or redraw happens.
     */
    public void clearData() {
        if (this.groupList != null) {
            this.groupList.clear();
        }
        if (this.childList != null) {
            this.childList.clear();
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        BadgeView mBadgeView = null;
        // A new badge is created and bound only when a row is inflated; recycled rows read it back
        // through ViewHolderUtils.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lanveria_kefu_expanded_parent_items, null);
            mBadgeView = new BadgeView(activity);
            ViewHolderUtils.setTag(convertView, mBadgeView);
        }
        if (mBadgeView == null) {
            mBadgeView = (BadgeView) ViewHolderUtils.getTag(convertView);
        }
        ExpandedParentLayout mExpandedParent = (ExpandedParentLayout) ViewHolderUtils.getView(convertView, R.id.lanveria_kefu_expanded_parent_items_id);
        ExpandedParentEntity2 pEntity = groupList.get(groupPosition);
        mExpandedParent.setLeftText(pEntity.getMsg());
        mExpandedParent.setRightText(pEntity.getDate());
        if (isExpanded) {
            mExpandedParent.setImg(R.drawable.lanveria_kefu_up_icon);
        } else {
            mExpandedParent.setImg(R.drawable.lanveria_kefu_down_icon);
        }

        if (mBadgeView != null) {
            if (pEntity.isUnreadable()) {
                mBadgeView.setTargetView(mExpandedParent.getLeftTextView());
                mBadgeView.badgeColor = Color.WHITE;
                mBadgeView.setShowBadge(true);
            } else {
                // Recycled rows may carry a visible badge from another group, so it is hidden for
                // read groups.
                if (mBadgeView.isShowBadge()) {
                    mBadgeView.setShowBadge(false);
                }
            }
        }

        return convertView;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.lanveria_kefu_comment_expanded_view, null);
            holder.contactLayout = (LinearLayout) convertView.findViewById(R.id.lanveria_kefu_contact_show);
            holder.titleView = (TextView) convertView.findViewById(R.id.lanveria_kefu_comment_history_title_show);
            holder.typeView = (TextView) convertView.findViewById(R.id.lanveria_kefu_comment_history_type_show);
            holder.unknownTitleView = (TextView) convertView.findViewById(R.id.lanveria_kefu_comment_history_unknown_title_show);
            //判断并修改历史记录的联系方式名称
            if (isPhoneShow) {
                holder.unknownTitleView.setText(activity.getString(R.string.lanveria_kefu_comment_contact_information) + ":");
            }
            holder.unknownView = (TextView) convertView.findViewById(R.id.lanveria_kefu_comment_history_unknown_show);
            holder.contextView = (TextView) convertView.findViewById(R.id.lanveria_kefu_comment_history_context_show);
            holder.callbackView = (TextView) convertView.findViewById(R.id.lanveria_kefu_comment_history_callback_show);
            holder.feedbackLayout = (LinearLayout) convertView.findViewById(R.id.lanveria_kefu_comment_history_feedback);
            holder.describeLayout = (RelativeLayout) convertView.findViewById(R.id.lanveria_kefu_comment_history_feedback_describe);
            holder.additionalCommentLayout = (RelativeLayout) convertView.findViewById(R.id.lanveria_kefu_comment_history_feedback_addtional_comment);
            holder.fixLayout = (LinearLayout) convertView.findViewById(R.id.lanveria_kefu_comment_history_feedback_fix_layout);
            holder.unfixLayout = (LinearLayout) convertView.findViewById(R.id.lanveria_kefu_comment_history_feedback_unfix_layout);
            holder.additionalCommentClick = (TextView) convertView.findViewById(R.id.lanveria_kefu_comment_history_feedback_addtional_comment_click);
            holder.callbackLayout = (LinearLayout) convertView.findViewById(R.id.lanveria_kefu_comment_history_callback_layout);
            holder.dynamicLayout = (LinearLayout) convertView.findViewById(R.id.lanveria_kefu_comment_history_dynamic_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Children are indexed by group position, not child position: childList must stay aligned
        // one-to-one with groupList, since each group has exactly one child.
        holder.titleView.setText(childList.get(groupPosition).getShowNum());
        holder.typeView.setText(childList.get(groupPosition).getShowType());
        //评价系统未开启
        if (!isCommentEnabled())
            holder.contactLayout.setVisibility(View.GONE);
        //联系方式
        if (isPhoneShow) {
            holder.unknownView.setText(childList.get(groupPosition).getShowPhoneNum());
        } else {
            holder.unknownView.setText(childList.get(groupPosition).getShowEmail());
        }
        //反馈
        holder.contextView.setText(childList.get(groupPosition).getShowContent());
        //设置追加评论
        holder.unfixLayout.setTag(groupPosition);
        holder.fixLayout.setOnClickListener(rateClickListener);
        holder.unfixLayout.setOnClickListener(unfoldClickListener);
        holder.additionalCommentClick.setOnClickListener(submitClickListener);
        List<Reply> replies = childList.get(groupPosition).getReplies();
        int length = 0;
        // 客服回复
        if (replies == null || replies.size() == 0) {
            Log.d(TAG, "The reply field callback is null: " + childList.get(groupPosition).getShowCallBack());
            holder.callbackLayout.setVisibility(View.VISIBLE);
            holder.dynamicLayout.setVisibility(View.GONE);
            Spannable spannableText = ConversationUtils.toSpannable(activity, ConversationUtils.formatMessage(activity, childList.get(groupPosition).getShowCallBack()));
            holder.callbackView.setText(spannableText, TextView.BufferType.SPANNABLE);
        } else {
            Log.d(TAG, "The reply field has callback: " + childList.get(groupPosition).getShowCallBack());
            if (replies != null && replies.size() > 0) {
                holder.callbackLayout.setVisibility(View.GONE);
                holder.dynamicLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "replies: " + replies.toString());
                length = replies.size();
                // Both click targets get the newest entry, so rating and follow-up submission
                // always act on the last item of the additional list, never on earlier ones.
                holder.fixLayout.setTag(replies.get(length - 1));
                holder.additionalCommentClick.setTag(replies.get(length - 1));
                addReplyViews(holder.dynamicLayout, length, replies);
            }
        }
        // These maps are keyed by group position and overwritten on every bind, so they point at
        // whichever recycled row last showed that group; the unfold listener relies on that row
        // still being the one on screen.
        additionalCommentLayouts.put(groupPosition, holder.additionalCommentLayout);
        describeLayouts.put(groupPosition, holder.describeLayout);
        // 评价
        if (replies != null && replies.size() > 0) {
            // length was set above whenever the list is non-empty.
            Reply lastDomain = replies.get(length - 1);
            String lastReply = lastDomain.getReply();
            loadUnreadComments(lastDomain ,lastReply);
            Log.d(TAG, "addtionDomain lastDomain:" + lastDomain);
            boolean isScored = activity.getUnreadMessageManager().isScored(lastDomain);
            //已经有c端反馈评分
            Log.d(TAG, "isScored :" + isScored);
            if (isScored) {
                holder.feedbackLayout.setVisibility(View.GONE);
            } else {
                //判断是否存在未读的评论回复
                if (activity.getUnreadMessageManager().hasUnread(UnreadMessageManager.MessageType.COMMENT, lastReply) && foldStates.get(groupPosition) == null) {
                    holder.feedbackLayout.setVisibility(View.VISIBLE);
                    holder.describeLayout.setVisibility(View.VISIBLE);
                    holder.additionalCommentLayout.setVisibility(View.GONE);

                } else {
                    holder.feedbackLayout.setVisibility(View.VISIBLE);
                    holder.describeLayout.setVisibility(View.GONE);
                    holder.additionalCommentLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.feedbackLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The unread-count request is made only when the last reply is a real custom reply; the
     * response is parsed and logged but not used to change any state.
     */
    private void loadUnreadComments(Reply lastDomain, String lastReply) {
        boolean isCustomReply = hasCustomReply(lastReply);
        int adviceId = lastDomain.getAdviseId();
        if (isCustomReply) {
            BaseActivity.getInstance().getApiClient().sendCommentsMsgReadBack(adviceId + "", new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.d(TAG, "getUnreadCommentsNum onError: "+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "getUnreadCommentsNum onResponse: "+response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // The direct casts expect "ret" as an int, "data" as a boolean and "msg"
                        // as a string; a missing key or a value of another type is caught below.
                        int ret = (int) json.get("ret");
                        boolean data = (boolean) json.get("data");
                        String msg = (String) json.get("msg");
                        Log.d("GodSDK", "getUnreadCommentsNum onResponse,ret: " + ret + " ;data: " + data + " ; msg " + msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        }
    }

    /**
     * A reply counts as custom when it is non-empty and does not contain the default-reply marker
     * string from resources.
     */
    private boolean hasCustomReply(String replay) {
        if (TextUtils.isEmpty(replay))
            return false;

        String defaultKey = activity.getResources().getString(R.string.lanveria_kefy_mqtt_menu_replay_default_key);

        if (replay.contains(defaultKey))
            return false;

        return true;
    }


    private boolean isCommentEnabled() {
        return ConversationManager.getInstance().getClientConfig().isComment();
    }

    // 添加追加反馈
    private void addReplyViews(LinearLayout dynamicLayout, int length, List<Reply> addtionDomain) {
        // Rows are recycled, so views added for an earlier group must be removed before this
        // group's replies are added.
        dynamicLayout.removeAllViews();
        for (int i = 0; i < length; i++) {
            Reply domain = addtionDomain.get(i);
            // 单次只显示一个c端的追加评论，s端不显示
            if (i != length - 1) {
                Reply nextDomain = addtionDomain.get(i + 1);
                if (domain.getFromClient() == 0 && nextDomain.getFromClient() == 0) {
                    continue;
                }
            }
            LinearLayout ll = new LinearLayout(activity);
            ll.setPadding(0, 0, 0, DensityUtils.dpToPx(activity, 15));
            LinearLayout.LayoutParams llParmas = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dynamicLayout.addView(ll, llParmas);
            TextView tvTitle = new TextView(activity);
            tvTitle.setTextColor(Color.parseColor("#9B9B9B"));
            tvTitle.setTextSize(15);
            tvTitle.setPadding(DensityUtils.dpToPx(activity, 15), DensityUtils.dpToPx(activity, 15), 0, DensityUtils.dpToPx(activity, 5));
            if (domain.getFromClient() == 0) {
                tvTitle.setText(R.string.lanveria_kefu_comment_history_callback_title);
            } else {
                tvTitle.setText(R.string.lanveria_kefu_commemnt_content_callback);
            }
            RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            ll.addView(tvTitle, tvTitleParams);
            TextView tvContent = new TextView(activity);
            tvContent.setTextColor(Color.parseColor("#000000"));
            tvContent.setTextSize(15);
            Spannable spannableText = ConversationUtils.toSpannable(activity, ConversationUtils.formatMessage(activity, domain.getReply()));
            tvContent.setText(spannableText, TextView.BufferType.SPANNABLE);
            tvContent.setPadding(0, DensityUtils.dpToPx(activity, 15), 0, DensityUtils.dpToPx(activity, 5));
            RelativeLayout.LayoutParams tvContentParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            ll.addView(tvContent, tvContentParams);
        }
    }

    // 提交追加反馈
    private void submitAdditionComment(Reply domain, String advice) {
        final String adviseId = domain.getAdviseId() + "";
        final ProgressDialog myDialog = ProgressDialog.show(activity, "",
                activity.getResources().getString(R.string.lanveria_kefu_submiting), true, false);
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "submitAddtionComment onError:" + e);
                myDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "submitAddtionComment onResponse:" + response);
                myDialog.cancel();
                try {
                    JSONObject jobj = new JSONObject(response);
                    int code = jobj.optInt("code", -1);
                    String desc = jobj.optString("desc");
                    Log.d(TAG, "submitAddtionComment onResponse desc:" + desc);
                    if (code == 0) {
                        Log.d(TAG, "submitAddtionComment success");
                        // 刷新界面
                        fragment.loadAdviceHistory(true);
                        activity.getUnreadMessageManager().updateMessage(UnreadMessageManager.MessageType.COMMENT, adviseId);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception:" + e.getMessage());
                }
            }

        };
        BaseActivity.getInstance().getApiClient().submitAdditionalComment(domain, advice, callback);
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Reply domain = (Reply) v.getTag();
            if (domain != null) {
                // An advise id or reply id of 0 is treated as missing, and nothing is submitted.
                if (domain.getAdviseId() == 0 || domain.getReplyId() == 0) {
                    Log.e(TAG, "submit addtional comment params is null.");
                    return;
                }
                DialogUtils.showInputDialog(activity, activity.getResources()
                        .getString(R.string.lanveria_kefu_comment_back_dialog_submit), activity
                        .getResources()
                        .getString(R.string.lanveria_kefu_comment_back_dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The input dialog hands the entered text back through the clicked view's
                        // tag.
                        String msg = (String) v.getTag();
                        Log.d(TAG, "edit comment text: " + msg);
                        submitAdditionComment(domain, msg);
                    }
                }, null);
            }
        }
    };
    private View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set only when the group has additional entries; rows without them leave
            // the feedback layout hidden.
            Reply domain = (Reply) v.getTag();
            Log.d(TAG, "comment fix click: " + domain.toString());
            Bundle bundle = new Bundle();
            // Zero ids are rejected before the rate screen is opened, since it receives both ids
            // as extras.
            if (domain.getReplyId() == 0 || domain.getAdviseId() == 0) {
                Log.e(TAG, "submit comment rate params is null.");
                return;
            }
            bundle.putInt("reply_id", domain.getReplyId());
            bundle.putInt("advise_id", domain.getAdviseId());
            Intent intent = new Intent(activity, IMCommentRateActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    };
    private View.OnClickListener unfoldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer group position set during child binding; toString and valueOf
            // turn it back into an int.
            int position = Integer.valueOf(v.getTag().toString());
            additionalCommentLayouts.get(position).setVisibility(View.VISIBLE);
            describeLayouts.get(position).setVisibility(View.GONE);
            // Recording the unfold keeps the follow-up comment panel visible when the row is bound
            // again, even while an unread reply remains.
            foldStates.put(position, true);
        }
    };

    public static class ViewHolder {
        TextView titleView;
        TextView typeView;
        TextView unknownTitleView;
        TextView unknownView;
        TextView contextView;
        TextView callbackView;

        LinearLayout callbackLayout;
        LinearLayout dynamicLayout;

        LinearLayout contactLayout;
        LinearLayout feedbackLayout;

        // describe
        RelativeLayout describeLayout;

        // 评价
        RelativeLayout additionalCommentLayout;
        LinearLayout fixLayout;
        LinearLayout unfixLayout;
        TextView additionalCommentClick;
    }

    private SparseArray<Boolean> foldStates = new SparseArray<Boolean>();
    private SparseArray<RelativeLayout> additionalCommentLayouts = new SparseArray<RelativeLayout>();
    private SparseArray<RelativeLayout> describeLayouts = new SparseArray<RelativeLayout>();

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Each group always has exactly one child, the detail view for that entry.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // 是否展示子布局
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

}
