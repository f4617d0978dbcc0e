/*
 * Shows feedback history records in an expandable list in which each record is a group with one
 * child, and both are the same LostUserRecord. The group row shows the record's formatted time, an
 * up or down arrow for the expanded state, and a badge on the title when the record is unread. The
 * child row shows the id and the reply, plus an underlined link tagged with the record when the
 * record carries error info. setData replaces or extends the list and refreshes the view, and
 * setChildClickListener supplies the handler for that link.
 */
package com.lanveria.customer.service.complain;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.feedback.LostUserRecord;
import com.lanveria.customer.service.widget.BadgeView;
import com.lanveria.customer.service.widget.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class HistoryAdapter extends BaseExpandableListAdapter {

    private int groupLayout;

    private int childLayout;

    private Context context;
    /**
     * A null list passed to the constructor is replaced by an empty one, so the group count starts
     * at zero.
     */
    private List<LostUserRecord> historyData;
    private LayoutInflater inflater;
    private View.OnClickListener childClickListener;

    /**
     * @param context      上下文
     * @param groudLayout  组数据源布局
     * @param childLayout  子数据源布局
     * @param historyItems 历史反馈数据
     */
    public HistoryAdapter(Context context, int groudLayout, int childLayout,
                          List<LostUserRecord> historyItems) {
        super();
        this.context = context;
        this.groupLayout = groudLayout;
        this.childLayout = childLayout;
        this.historyData = historyItems == null ? new ArrayList<LostUserRecord>()
                : historyItems;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getGroupCount() {
        return historyData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getChildView therefore only sees childPosition 0, which is also the value getChildId
        // returns.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return historyData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return historyData.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // The badge is kept as the row's tag: a newly inflated row gets a new BadgeView, and a
        // recycled row reuses the one stored when it was first inflated.
        BadgeView badgeView = null;

        if (convertView == null) {

            convertView = inflater.inflate(groupLayout, null);
            badgeView = new BadgeView(context);

            ViewHolderUtils.setTag(convertView, badgeView);
        }
        if (badgeView == null) {
            badgeView = (BadgeView) ViewHolderUtils.getTag(convertView);
        }
        LostUserRecord groupData = (LostUserRecord) getGroup(groupPosition);
        TextView questionView = (TextView) ViewHolderUtils.getView(convertView,
                R.id.tv_title);
        TextView dateView = (TextView) ViewHolderUtils.getView(convertView,
                R.id.tv_date);
        ImageView arrowView = (ImageView) ViewHolderUtils.getView(convertView,
                R.id.iv_arrow);
        String formattedClock = groupData.getFormattedClock();
        dateView.setText(formattedClock);
        if (isExpanded) {
            arrowView.setBackgroundResource(R.drawable.lanveria_kefu_up_icon);
        } else {
            arrowView.setBackgroundResource(R.drawable.lanveria_kefu_down_icon);
        }
        // An unread record attaches the badge to the title view and shows it. A read record hides
        // any badge left visible from the record this recycled row showed before.
        if (badgeView != null) {
            // 若为未读状态显示Badge提示
            if (groupData.isUnreadable()) {
                badgeView.setTargetView(questionView);
                badgeView.setBadgeCount(-1).setShowBadge(true);
            } else {
                if (badgeView.isShowBadge()) {
                    badgeView.setShowBadge(false);
                }
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        /**采用ViewHolder进行优化*/

        ViewHolder holder = null;
        // The holder's views are looked up once for each inflated row and reused when the list
        // recycles that row.
        if (convertView == null) {
            convertView = inflater.inflate(childLayout, null);
            holder = new ViewHolder();
            holder.numberView = (TextView) convertView
                    .findViewById(R.id.tv_number);
            holder.reComplainView = (TextView) convertView
                    .findViewById(R.id.tv_re_complain);
            holder.replyView = (TextView) convertView
                    .findViewById(R.id.tv_reply);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LostUserRecord childData = (LostUserRecord) getChild(groupPosition,
                childPosition);
        // Appending an empty string turns the id into text, so setText gets a string and not a
        // number.
        holder.numberView.setText(childData.getId() + "");
        holder.replyView.setText(childData.getReply());
        // A null or empty error info hides the link, and any other value shows it. Both branches
        // set the visibility because a recycled row may still carry the state left by another
        // record.
        if (!TextUtils.isEmpty(childData.getErrorInfo())) {
            holder.reComplainView.setVisibility(View.VISIBLE);
            holder.reComplainView.setText(Html.fromHtml(context.getString(R.string.lanveria_kefu_inform_additon)));
            holder.reComplainView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
            holder.reComplainView.getPaint().setAntiAlias(true);//抗锯齿
            try {
                // The color list is parsed from a drawable XML resource; if that fails, the link
                // keeps its previous text color.
                XmlPullParser xpp = context.getResources().getXml(R.drawable.lanveria_kefu_menu_msg_text_color);
                holder.reComplainView.setTextColor(ColorStateList.createFromXml(context.getResources(), xpp));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The record is stored in the link's tag so that a click handler can tell which record
            // the clicked link belongs to.
            holder.reComplainView.setTag(childData);
            holder.reComplainView.setOnClickListener(childClickListener);
        } else {
            holder.reComplainView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 设置数据
     *
     * @param historyItems 数据源
     * @param isAppend     是否为追加操作
     */
    public void setData(List<LostUserRecord> historyItems, boolean isAppend) {
        // With isAppend true, the items are added to the current list. With false, the given list
        // object itself becomes the data, so the adapter then shares that list with the caller.
        if (historyData == null) {
            historyData = new ArrayList<LostUserRecord>();
        }
        if (isAppend) {
            historyData.addAll(historyItems);
        } else {
            historyData = historyItems;
        }
        notifyDataSetChanged();
    }

    /**
     * 清除数据
     */
    public void clear() {
        // Empties the current list in place, and that list may be one a caller handed to setData.
        if (historyData != null) {
            historyData.clear();
        }
    }

    /**
     * Only rows bound after this call get the new listener; rows already bound keep the old one
     * until they are bound again.
     */
    public void setChildClickListener(View.OnClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public class ViewHolder {

        TextView numberView;
        TextView reComplainView;
        TextView replyView;
    }

}
