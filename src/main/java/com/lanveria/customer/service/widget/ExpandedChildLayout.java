/*
 * Builds a vertical detail panel of stacked rows: number/ID/type, phone, email, an optional
 * content row and a reply row, each a RelativeLayout holding a grey label followed by a dark
 * value, with one-pixel dividers between them. The constructor resolves labels, colors and sizes
 * from string resources and styled attributes, then buildLayout creates the row containers first
 * and fills them afterwards. The text setters only write into views that already exist. The four
 * layout-changing setters wipe every child and run buildLayout again, which recreates every view
 * from the stored fields. Values pushed through setNum, setEmail, setPhoneNum and the like are
 * therefore lost on a rebuild, so callers should switch visibility options before setting values.
 */
package com.lanveria.customer.service.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.utils.ConversationUtils;
import com.lanveria.customer.service.utils.DensityUtils;
import com.lanveria.customer.service.utils.RegionUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 展开项的子layout
 *
 */
public class ExpandedChildLayout extends LinearLayout {
    /**
     * Kept so the visibility setters can rebuild the layout after construction without being
     * handed a context again.
     */
    private Context mContext;
    private RelativeLayout idRow, emailRow, phoneRow, contentRow, callbackRow;
    private LinearLayout.LayoutParams idRowParams, emailRowParams, phoneRowParams,
            contentRowParams, callbackRowParams;
    private TextView numberTitle, numberValue, idTitle, idValue, typeTitle, typeValue,
            contentTitle, contentValue, callbackTitle, callbackValue, emailValue,
            phoneTitle, phoneValue;
    private TextView additionLink;

    /**
     * Fallback label texts. Number, type and reply labels are replaced from string resources in
     * the constructor, and number, ID, type, content and reply labels may then be replaced again
     * by styled attributes, while the time and phone labels keep these values.
     */
    private String numberLabel = "编号:";
    private String idLabel = "ID:";
    private String timeLabel = "时间:";
    private String typeLabel = "类型:";
    private String contentLabel = "举报内容:";
    private String callbackLabel = "客服回复:";
    private String phoneLabel = "手机号码:";

    /**
     * Labels are drawn in defaultTextColor and values in resetTextColor in every row.
     */
    private int defaultTextColor = Color.parseColor("#9B9B9B");
    private int resetTextColor = Color.parseColor("#000000");
    private View firstDivider;
    private View secondDivider;
    private View thirdDivider;
    private View fourthDivider;

    // 文本子View的大小
    private int textSize = 15;
    // 背景色
    private int backgroundColor = Color.parseColor("#E6E6E6");
    /**
     * All margins end up in pixels: attribute values are read with getDimensionPixelSize, and the
     * outer margins are then overwritten by dp conversions in the constructor.
     */
    private int marginLeft = 15, marginRight = 15, marginBottom = 15, marginTop = 15, labelMargin = 24,
            sameMargin = 0, bottomPadding = 15;

    /**
     * Initial texts placed into the value views each time the layout is built; they are set only
     * from attributes.
     */
    private String childSetName, childSetId, childSetTitle, childSetContent, childSetCallBack;
    private String additionText;
    // 各行高度与分隔线颜色
    private int titleHeight = 45, contentHeight = 90, callBackHeight = 60, lineColor = Color.parseColor("#9B9B9B");
    // 是否启用可见标志
    private boolean titleComponentVisible = false, contentComponentVisible = false;
    /**
     * Together with titleComponentVisible, decides whether the ID pair is built in the top row.
     */
    private boolean onlyShowType = false;
    private boolean additionVisible = false;
    /**
     * Listener for the optional link; it survives rebuilds and is only replaced by a non-null
     * argument.
     */
    private OnClickListener clickListener = null;

    public ExpandedChildLayout(Context context) {
        this(context, null);
    }

    public ExpandedChildLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandedChildLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Resource strings come first so that the styled attributes, read next, can still override
        // these three labels.
        numberLabel = mContext.getString(R.string.lanveria_kefu_comment_history_title_number);
        typeLabel = mContext.getString(R.string.lanveria_kefu_comment_history_type_title);
        callbackLabel = mContext.getString(R.string.lanveria_kefu_comment_history_callback_title);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandChild);
        // Each label keeps its current value when the attribute is absent, because getString
        // returns null for a missing attribute.
        numberLabel = ta.getString(R.styleable.ExpandChild_childTitleName) != null ?
                ta.getString(R.styleable.ExpandChild_childTitleName) : numberLabel;
        childSetName = ta.getString(R.styleable.ExpandChild_childSetName);
        idLabel = ta.getString(R.styleable.ExpandChild_childTitleId) != null ?
                ta.getString(R.styleable.ExpandChild_childTitleId) : idLabel;
        childSetId = ta.getString(R.styleable.ExpandChild_childSetId);
        typeLabel = ta.getString(R.styleable.ExpandChild_childSetType) != null ?
                ta.getString(R.styleable.ExpandChild_childSetType) : typeLabel;
        // The type value's initial text is read from the same childSetName attribute as the number
        // value, so both start with the same string.
        childSetTitle = ta.getString(R.styleable.ExpandChild_childSetName);
        contentLabel = ta.getString(R.styleable.ExpandChild_childTitleContent) != null ?
                ta.getString(R.styleable.ExpandChild_childTitleContent) : contentLabel;
        childSetContent = ta.getString(R.styleable.ExpandChild_childSetContent);
        callbackLabel = ta.getString(R.styleable.ExpandChild_childTitleCallBack) != null ?
                ta.getString(R.styleable.ExpandChild_childTitleCallBack) : callbackLabel;
        childSetCallBack = ta.getString(R.styleable.ExpandChild_childSetCallBack);
        // The attribute dimension arrives in pixels and is divided by scaledDensity to get back to
        // sp, since every TextView here sets its size in sp; for example 30 px at a scaled density
        // of 2.0 gives Math.round(15.0) = 15.
        textSize = ta.hasValue(R.styleable.ExpandChild_childTextSize) ? Math.round(ta.getDimension(R.styleable.ExpandChild_childTextSize, 0f) / context.getResources().getDisplayMetrics().scaledDensity) : textSize;
        backgroundColor = ta.getColor(R.styleable.ExpandChild_childBackgroundColor, backgroundColor);
        marginLeft = ta.getDimensionPixelSize(R.styleable.ExpandChild_childMarginLeft, marginLeft);
        marginRight = ta.getDimensionPixelSize(R.styleable.ExpandChild_childMarginRight, marginRight);
        marginBottom = ta.getDimensionPixelSize(R.styleable.ExpandChild_childMarginBottom, marginBottom);
        marginTop = ta.getDimensionPixelSize(R.styleable.ExpandChild_childMarginTop, marginTop);
        labelMargin = ta.getDimensionPixelSize(R.styleable.ExpandChild_childMarginDif, labelMargin);
        sameMargin = ta.getDimensionPixelSize(R.styleable.ExpandChild_childMarginSame, sameMargin);
        titleHeight = ta.getDimensionPixelSize(R.styleable.ExpandChild_childTitleHeight, titleHeight);
        contentHeight = ta.getDimensionPixelSize(R.styleable.ExpandChild_childContentHeight, contentHeight);
        callBackHeight = ta.getDimensionPixelSize(R.styleable.ExpandChild_childCallBackHeight, callBackHeight);
        defaultTextColor = ta.getColor(R.styleable.ExpandChild_childDefaultColor, defaultTextColor);
        resetTextColor = ta.getColor(R.styleable.ExpandChild_childResetColor, resetTextColor);
        // When the line color attribute is absent, the fallback is resetTextColor as resolved on
        // the line above, not the initial grey held in lineColor.
        lineColor = ta.getColor(R.styleable.ExpandChild_childLineColor, resetTextColor);
        titleComponentVisible = ta.getBoolean(R.styleable.ExpandChild_childTitleComponentVisible, titleComponentVisible);
        contentComponentVisible = ta.getBoolean(R.styleable.ExpandChild_childContentComponentVisible, contentComponentVisible);
        // recycle releases the TypedArray, so no attribute may be read from ta after this line.
        ta.recycle();

        // These fixed dp conversions replace whatever the attributes supplied for the outer
        // margins and row heights; on a density of 3.0, 15 dp becomes 45 px.
        marginLeft = DensityUtils.dpToPx(context, 15.0F);
        marginRight = DensityUtils.dpToPx(context, 15.0F);
        marginBottom = DensityUtils.dpToPx(context, 15.0F);
        marginTop = DensityUtils.dpToPx(context, 15.0F);
        bottomPadding = DensityUtils.dpToPx(context, 15.0F);

        titleHeight = DensityUtils.dpToPx(context, 45.0F);
        contentHeight = DensityUtils.dpToPx(context, 90.0F);
        callBackHeight = DensityUtils.dpToPx(context, 60.0F);

        setBackgroundColor(backgroundColor);
        this.setOrientation(VERTICAL);
        buildLayout(context);
    }

    /**
     * buildDividersAndRows() must run first. The row builders add children into idRow, phoneRow,
     * emailRow, callbackRow and contentRow, which are created there.
     */
    private void buildLayout(Context context) {
        buildDividersAndRows(context);

        // The row builders can run in any order, because vertical order was fixed when the
        // containers were added; the reply row, filled second, still sits at the bottom.
        buildIdRow(context);

        buildCallbackRow(context);

        buildPhoneRow(context);

        buildEmailRow(context);

        // Must match the check in buildDividersAndRows, because contentRow only exists when this
        // flag was true when the containers were created.
        if (contentComponentVisible) {
            buildContentRow(context);
        }
    }

    // 依次创建编号条、电话条、email条、可选的内容条和回复条，各条之间加分隔线
    private void buildDividersAndRows(Context context) {
        // 创建分隔线
        firstDivider = new View(context);
        firstDivider.setBackgroundColor(lineColor);
        secondDivider = new View(context);
        secondDivider.setBackgroundColor(lineColor);
        thirdDivider = new View(context);
        thirdDivider.setBackgroundColor(lineColor);
        fourthDivider = new View(context);
        fourthDivider.setBackgroundColor(lineColor);

        LinearLayout.LayoutParams dividerParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams dividerParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams dividerParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams dividerParams4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        // idRow, 编号/ID/类型条
        idRow = new RelativeLayout(context);
        // idRow, phoneRow and emailRow share the fixed titleHeight, while the content and reply
        // rows wrap their text and get bottom padding instead.
        idRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
        this.addView(idRow, idRowParams);
        this.addView(firstDivider, dividerParams1);

        // phoneRow, 电话条
        phoneRow = new RelativeLayout(context);
        phoneRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
        this.addView(phoneRow, phoneRowParams);
        this.addView(secondDivider, dividerParams2);

        // emailRow, email条
        emailRow = new RelativeLayout(context);
        emailRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
        this.addView(emailRow, emailRowParams);
        this.addView(thirdDivider, dividerParams3);

        // contentRow, 内容，自定义布局
        if (contentComponentVisible) {
            contentRow = new RelativeLayout(context);
            contentRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.addView(contentRow, contentRowParams);
            // 添加一个底边距
            contentRow.setPadding(0, 0, 0, bottomPadding);
            this.addView(fourthDivider, dividerParams4);
        }

        // callbackRow, 回调，自定义布局
        callbackRow = new RelativeLayout(context);
        callbackRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(callbackRow, callbackRowParams);
        callbackRow.setPadding(0, 0, 0, bottomPadding);
    }

    private void buildIdRow(Context context) {
        // 创建编号标题
        numberTitle = new TextView(context);
        numberTitle.setText(numberLabel);
        numberTitle.setTextColor(defaultTextColor);
        // The unit is given explicitly here, while the other text views call the one-argument
        // setTextSize, which also uses sp, so every row shares the same size.
        numberTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // This ID is what the RIGHT_OF rule below reads, so it has to be set before getId() is
        // called there.
        numberTitle.setId(1);

        // 创建编号值
        numberValue = new TextView(context);
        numberValue.setText(childSetName);
        numberValue.setTextColor(resetTextColor);
        numberValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        numberValue.setId(2);

        idRow.addView(numberTitle);
        idRow.addView(numberValue);
        //左文字坐标
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numberTitle.getLayoutParams();
        lp.leftMargin = marginLeft;
        lp.topMargin = marginTop;
        numberTitle.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) numberValue.getLayoutParams();
        // sameMargin separates a label from its own value, while labelMargin separates one
        // label/value pair from the next.
        lp.addRule(RelativeLayout.RIGHT_OF, numberTitle.getId());
        lp.leftMargin = sameMargin;
        lp.topMargin = marginTop;
        numberValue.setLayoutParams(lp);

        if (titleComponentVisible) {
            // Tracks the rightmost view so the type pair chains after whichever view ends the row:
            // numberValue (ID 2) when the ID pair is skipped, idValue (ID 4) otherwise.
            int rightOfId = numberValue.getId();
            // 创建ID相关
            if (!onlyShowType) {
                idTitle = new TextView(context);
                // The same value view is used either way; only the label switches between idLabel
                // and timeLabel according to RegionUtils.isInRegion.
                if(!RegionUtils.isInRegion(context)){
                    idTitle.setText(idLabel);
                } else {
                    idTitle.setText(timeLabel);
                }
                idTitle.setTextColor(defaultTextColor);
                idTitle.setTextSize(textSize);
                idTitle.setId(3);

                // 创建idValue
                idValue = new TextView(context);
                idValue.setText(childSetId);
                idValue.setTextColor(resetTextColor);
                idValue.setTextSize(textSize);
                idValue.setId(4);

                idRow.addView(idTitle);
                idRow.addView(idValue);

                lp = (RelativeLayout.LayoutParams) idTitle.getLayoutParams();
                lp.addRule(RelativeLayout.RIGHT_OF, numberValue.getId());
                lp.leftMargin = labelMargin;
                lp.topMargin = marginTop;
                idTitle.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) idValue.getLayoutParams();
                lp.addRule(RelativeLayout.RIGHT_OF, idTitle.getId());
                lp.leftMargin = sameMargin;
                lp.topMargin = marginTop;
                idValue.setLayoutParams(lp);
                rightOfId = idValue.getId();
            }

            // 创建typeTitle
            typeTitle = new TextView(context);
            typeTitle.setText(typeLabel);
            typeTitle.setTextColor(defaultTextColor);
            typeTitle.setTextSize(textSize);
            typeTitle.setId(5);
            // 创建typeValue
            typeValue = new TextView(context);
            typeValue.setText(childSetTitle);
            typeValue.setTextColor(resetTextColor);
            typeValue.setTextSize(textSize);
            typeValue.setId(6);

            idRow.addView(typeTitle);
            idRow.addView(typeValue);

            lp = (RelativeLayout.LayoutParams) typeTitle.getLayoutParams();
            lp.addRule(RelativeLayout.RIGHT_OF, rightOfId);
            lp.leftMargin = labelMargin;
            lp.topMargin = marginTop;
            typeTitle.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) typeValue.getLayoutParams();
            lp.addRule(RelativeLayout.RIGHT_OF, typeTitle.getId());
            lp.leftMargin = sameMargin;
            lp.topMargin = marginTop;
            typeValue.setLayoutParams(lp);
        }

        // additionVisible only becomes true through setAdditionVisible, which stores additionText
        // before rebuilding, so the link shows the text passed in that call.
        if (additionVisible) {
            additionLink = new TextView(context);
            additionLink.setText(Html.fromHtml(additionText));
            // setFlags replaces all paint flags with the underline flag alone, which is why
            // anti-aliasing is switched back on in the next step.
            additionLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            additionLink.getPaint().setAntiAlias(true);// 抗锯齿
            additionLink.setTextSize(textSize);
            try {
                // A color state list loaded from the XML resource lets the link color follow the
                // view state as that resource defines it; if loading throws, the trace is printed
                // and the link keeps its default color.
                XmlPullParser xrp = context.getResources().getXml(R.drawable.lanveria_kefu_menu_msg_text_color);
                additionLink.setTextColor(ColorStateList.createFromXml(context.getResources(), xrp));
            } catch (Exception e) {
                e.printStackTrace();
            }
            idRow.addView(additionLink);


            lp = (RelativeLayout.LayoutParams) additionLink.getLayoutParams();
            // Pinned to the right edge of the row, independent of the left-to-right chain of
            // label/value pairs.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = marginRight;
            lp.topMargin = marginTop;
            additionLink.setLayoutParams(lp);
            // Uses the listener kept in clickListener, which is still null if none was ever
            // supplied.
            additionLink.setOnClickListener(clickListener);
        }
    }

    private void buildPhoneRow(Context context) {
        // 创建电话标题
        phoneTitle = new TextView(context);
        phoneTitle.setText(phoneLabel);
        phoneTitle.setTextColor(defaultTextColor);
        phoneTitle.setTextSize(textSize);
        // IDs 1 and 2 repeat those of the number pair; this works because RelativeLayout resolves
        // RIGHT_OF only among its own children, and the two pairs live in different rows.
        phoneTitle.setId(1);

        // 创建电话值
        phoneValue = new TextView(context);
        // The phone value starts empty and gets text only from setPhoneNum.
        phoneValue.setTextColor(resetTextColor);
        phoneValue.setTextSize(textSize);
        phoneValue.setId(2);

        phoneRow.addView(phoneTitle);
        phoneRow.addView(phoneValue);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) phoneTitle.getLayoutParams();
        lp.leftMargin = marginLeft;
        lp.topMargin = marginTop;
        phoneTitle.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) phoneValue.getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF, phoneTitle.getId());
        lp.leftMargin = sameMargin;
        lp.topMargin = marginTop;
        phoneValue.setLayoutParams(lp);
    }

    private void buildEmailRow(Context context) {
        // The email row holds only its value, which starts with no text until setEmail is called.
        emailValue = new TextView(context);
        emailValue.setTextColor(resetTextColor);
        emailValue.setTextSize(textSize);
        emailRow.addView(emailValue);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emailValue.getLayoutParams();
        lp.leftMargin = marginLeft;
        lp.topMargin = marginTop;
        emailValue.setLayoutParams(lp);
    }

    private void buildContentRow(Context context) {
        contentTitle = new TextView(context);
        // ID 7 is set before contentValue's RIGHT_OF rule reads it.
        contentTitle.setId(7);
        contentTitle.setText(contentLabel);
        contentTitle.setTextColor(defaultTextColor);
        contentTitle.setTextSize(textSize);

        contentValue = new TextView(context);
        contentValue.setText(childSetContent);
        contentValue.setTextColor(resetTextColor);
        contentValue.setTextSize(textSize);

        contentRow.addView(contentTitle);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentTitle.getLayoutParams();
        lp.leftMargin = marginLeft;
        lp.topMargin = marginTop;
        contentTitle.setLayoutParams(lp);

        contentRow.addView(contentValue);
        lp = (RelativeLayout.LayoutParams) contentValue.getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF, contentTitle.getId());
        lp.leftMargin = sameMargin;
        lp.topMargin = marginTop;
        // Matching the parent width from the title's right edge lets long content wrap into
        // several lines within the remaining width, and the wrap-content row grows with it.
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        contentValue.setLayoutParams(lp);
    }

    private void buildCallbackRow(Context context) {
        callbackTitle = new TextView(context);
        callbackTitle.setId(8);
        callbackTitle.setText(callbackLabel);
        callbackTitle.setTextColor(defaultTextColor);
        callbackTitle.setTextSize(textSize);

        callbackValue = new TextView(context);
        callbackValue.setText(childSetCallBack);
        callbackValue.setTextColor(resetTextColor);
        callbackValue.setTextSize(textSize);

        callbackRow.addView(callbackTitle);
        callbackRow.addView(callbackValue);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) callbackTitle.getLayoutParams();
        lp.leftMargin = marginLeft;
        lp.topMargin = marginTop;
        callbackTitle.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) callbackValue.getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF, callbackTitle.getId());
        lp.leftMargin = sameMargin;
        lp.topMargin = marginTop;
        // Only the reply value carries a bottom margin, which adds to the row's bottom padding.
        lp.bottomMargin = marginBottom;
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        callbackValue.setLayoutParams(lp);
    }

    // 设置编号的值
    public void setNum(String num) {
        // Needs no null check, since buildIdRow creates the number pair on every layout pass.
        numberValue.setText(num);
    }

    // 设置ID的值
    public void setId(String id) {
        // idValue is null when the title component is hidden or only the type is shown, and the
        // call is then ignored.
        if (idValue == null) return;
        if (!TextUtils.isEmpty(id)) {
            idValue.setText(id);
        } else {
            // An empty ID hides only the label; idValue keeps its previous text and stays visible.
            idTitle.setVisibility(GONE);
        }
    }

    // 设置Title的值
    public void setTitle(String title) {
        if (typeValue == null) return;
        if (!TextUtils.isEmpty(title)) {
            typeValue.setText(title);
        } else {
            // Same pattern as setId: an empty title hides the type label but leaves typeValue
            // unchanged.
            typeTitle.setVisibility(GONE);
        }
    }


    // 设置Content的值
    public void setContent(String content) {
        if (contentValue == null) return;
        contentValue.setText(content);
    }


    // 设置Callback的值
    public void setCallBack(String textContent) {
        if (callbackValue == null) return;
        CharSequence cs = textContent;
        // The text is passed through ConversationUtils.toSpannable, and the SPANNABLE buffer type
        // keeps it stored as a Spannable inside the TextView.
        Spannable span = ConversationUtils.toSpannable(mContext, cs);
        callbackValue.setText(span, TextView.BufferType.SPANNABLE);
    }


    // 设置可见性(标题和IDRow)
    public void setTitleComponentVisible(boolean isVisble) {
        // Rebuilding only on a real change avoids discarding values already set; removeAllViews is
        // needed because buildLayout adds fresh rows to this layout.
        if (isVisble != titleComponentVisible) {
            removeAllViews();
            this.titleComponentVisible = isVisble;
            buildLayout(mContext);
        }

    }

    // 设置可见性(标题/内容)
    public void setContentComponentVisible(boolean isVisble, String contentTitleName) {
        if (isVisble != contentComponentVisible) {
            removeAllViews();
            this.contentComponentVisible = isVisble;
            // The new label is taken only when the flag actually changes; a call with the current
            // flag ignores contentTitleName.
            this.contentLabel = contentTitleName;
            buildLayout(mContext);
        }

    }

    // 设置email的值
    public void setEmail(String email) {
        if(emailValue == null) return;
        emailValue.setText(email);
    }

    // 设置emailRow可见
    // 只是控制emailRow及其分隔线的可见性
    public void setEmailRowVisible(boolean isVisible) {
        if (emailRow == null) return;

        //分隔线
        thirdDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        //emailRow
        emailRow.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
    }

    // 设置phone的值
    public void setPhoneNum(String phoneNum) {
        if (phoneValue == null) return;
        phoneValue.setText(phoneNum);
    }

    // 设置PhoneRow可见
    public void setPhoneRowVisible(boolean isVisible) {
        if (phoneRow == null) return;
        // Unlike setEmailRowVisible, this leaves the divider beneath the phone row visible.
        phoneRow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    // 设置是否只显示类型(隐藏ID)
    public void setOnlyShowTypeComponent(boolean isOnlyShow) {
        if (isOnlyShow != onlyShowType) {
            removeAllViews();
            // Toggling this decides whether the ID pair exists, so on rebuild the type pair's
            // anchor moves between idValue and numberValue.
            this.onlyShowType = isOnlyShow;
            buildLayout(mContext);
        }

    }

    // 追加文本和监听器
    public void setAdditionVisible(boolean isShow, String additionText, OnClickListener listener) {
        if (isShow != additionVisible) {
            removeAllViews();
            this.additionVisible = isShow;
            this.additionText = additionText;
            // A null listener keeps the stored one, and a call with the current isShow changes
            // neither the text nor the listener.
            if (listener != null) {
                this.clickListener = listener;
            }
            buildLayout(mContext);
        }
    }
}
