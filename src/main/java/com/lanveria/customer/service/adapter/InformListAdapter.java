package com.lanveria.customer.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.entity.ExpandedChildEntity2;
import com.lanveria.customer.service.entity.ExpandedParentEntity2;
import com.lanveria.customer.service.utils.ConversationUtils;
import com.lanveria.customer.service.utils.ServiceUtils;
import com.lanveria.customer.service.widget.BadgeView;
import com.lanveria.customer.service.widget.ExpandedChildLayout;
import com.lanveria.customer.service.widget.ExpandedParentLayout;
import com.lanveria.customer.service.widget.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list in which every group has exactly one child. That child's data is read from
 * children at the group's index, so groups and children must stay parallel lists matched by
 * position.
 */
public class InformListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Context context;

    private List<ExpandedParentEntity2> groups;
    private List<ExpandedChildEntity2> children;

    private int fragmentType = 0;

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Null lists become empty lists, so counts start at zero. fragmentType 1 and 2 show the title
     * and content rows with different labels; any other value hides them and shows the addition
     * row instead.
     */
    public InformListAdapter(Context context, List<ExpandedParentEntity2> groups, List<ExpandedChildEntity2> items, int fragmentType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups == null ? new ArrayList<ExpandedParentEntity2>() : groups;
        this.children = items == null ? new ArrayList<ExpandedChildEntity2>() : items;
        this.fragmentType = fragmentType;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexed by groupPosition because each group has a single child, so childPosition is
        // always 0.
        return children.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Inflated without a parent. Recycled rows come back here with the previous item's values
        // still set.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.lanveria_kefu_expanded_child_items, null);
        }
        ExpandedChildLayout child = (ExpandedChildLayout) ViewHolderUtils.getView(convertView, R.id.lanveria_kefu_expanded_child_items_id);

        // set title type
        if (fragmentType == ServiceUtils.INFORM_PAGES) {
            child.setTitleComponentVisible(true);
            child.setContentComponentVisible(true, context.getString(R.string.lanveria_kefu_inform_content));
            child.setOnlyShowTypeComponent(false);
        } else if (fragmentType == ServiceUtils.COMMENTS_PAGES) {
            child.setTitleComponentVisible(true);
            child.setContentComponentVisible(true, context.getString(R.string.lanveria_kefu_comment_content));
            child.setOnlyShowTypeComponent(true);
        } else {
            // fragmentType is fixed for the adapter, so recycled rows always get the same row
            // visibility. The addition row's click listener does nothing.
            child.setTitleComponentVisible(false);
            child.setContentComponentVisible(false, "");
            child.setAdditionVisible(true, context.getString(R.string.lanveria_kefu_inform_additon), emptyClickListener);
        }

        child.setNum(children.get(groupPosition).getShowNum());
        child.setId(children.get(groupPosition).getShowId());
        child.setTitle(children.get(groupPosition).getShowType());
        child.setContent(children.get(groupPosition).getShowContent());

        // 邮箱/电话号码
        String email = children.get(groupPosition).getShowEmail();
        String phoneNum = children.get(groupPosition).getShowPhoneNum();

        // A null or empty email hides the row, so a recycled view does not show the previous
        // item's address.
        if (TextUtils.isEmpty(email)) {
            child.setEmailRowVisible(false);
        } else {
            child.setEmailRowVisible(true);
            child.setEmail(email);
        }

        if (TextUtils.isEmpty(phoneNum)) {
            child.setPhoneRowVisible(false);
        } else {
            child.setPhoneRowVisible(true);
            child.setPhoneNum(phoneNum);
        }

        child.setCallBack(ConversationUtils.formatMessage(context, children.get(groupPosition).getShowCallBack()));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one detail child.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        BadgeView badgeView = null;

        // The badge is created only when a row is first inflated and is stored as that row's tag.
        // Recycled rows read it back below.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.lanveria_kefu_expanded_parent_items, null);
            badgeView = new BadgeView(context);
            ViewHolderUtils.setTag(convertView, badgeView);
        }

        if (badgeView == null) {
            badgeView = (BadgeView) ViewHolderUtils.getTag(convertView);
        }

        ExpandedParentLayout mExpandedParent = (ExpandedParentLayout) ViewHolderUtils.getView(convertView, R.id.lanveria_kefu_expanded_parent_items_id);
        ExpandedParentEntity2 pEntity = groups.get(groupPosition);

        mExpandedParent.setLeftText(pEntity.getMsg());
        mExpandedParent.setRightText(pEntity.getDate());

        if (isExpanded) {
            mExpandedParent.setImg(R.drawable.lanveria_kefu_up_icon);
        } else {
            mExpandedParent.setImg(R.drawable.lanveria_kefu_down_icon);
        }

        if (badgeView != null) {

            // Unread groups attach the badge to the left text. Read groups hide any badge still
            // showing from a recycled row.
            if (pEntity.isUnreadable()) {
                badgeView.setTargetView(mExpandedParent.getLeftTextView());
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
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * With isAppend the new items are added to the current lists in place, and a null list there
     * throws NullPointerException. Otherwise the adapter switches to the given lists and shares
     * them with the caller.
     */
    public void updateData(List<ExpandedParentEntity2> pList, List<ExpandedChildEntity2> cList, boolean isAppend) {
        if (groups != null) {
            if (isAppend) {
                groups.addAll(pList);
            } else {
                groups = pList;
            }
        } else {
            new ArrayList<ExpandedParentEntity2>();
        }

        if (children != null) {
            if (isAppend) {
                children.addAll(cList);
            } else {
                children = cList;
            }
        } else {
            new ArrayList<ExpandedChildEntity2>();
        }

        notifyDataSetChanged();
    }

    /**
     * Clears the same list objects that were passed in, so the caller's lists are emptied too. It
     * does not call notifyDataSetChanged; the caller must do that.
     */
    public void clearData() {

        if (groups != null) {
            groups.clear();
        }
        if (children != null) {
            children.clear();
        }
    }

}
