/*
 * Builds the header of an expandable item: a fixed-height top row holding a left title, a right
 * text and an arrow icon, followed by a one-dp grey divider below it. The constructor reads
 * margins, sizes, colors and the icon from styled attributes and builds the row with default
 * placement rules. Only after that does it apply the stored margins, padding and ellipsizing to
 * the views that now exist. Callers can later change the two texts and the icon, or take the text
 * views for further styling.
 */
package com.lanveria.customer.service.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.utils.DensityUtils;

/**
 * 展开项的父layout
 *
 */
public class ExpandedParentLayout extends RelativeLayout {
    private RelativeLayout topRow;
    private RelativeLayout.LayoutParams topRowParams, leftTextParams, rightTextParams, arrowParams;
    private TextView leftTextView, rightTextView;
    private ImageView arrowImage;
    private TextUtils.TruncateAt ellipsize;

    //顶部LayoutLeftTextView
    private int leftMarginTop = 0, leftMarginBottom = 0, leftMarginLeft = 15;
    private String leftText;
    private int leftTextSize = 15;
    private int leftTextColor = 0;
    private int leftTextMaxEms = 8;
    private boolean leftSingleLine = true;
    /**
     * Attribute code for truncation: 1 end, 2 start, 3 middle, 4 marquee; any other value leaves
     * ellipsize null.
     */
    private int ellipsizeType = 1;

    //顶部LayoutRightTextView
    private int rightMarginRight = 15, rightMarginTop = 0, rightMarginBottom = 0;
    private String rightText;
    private int rightTextSize = 15;
    private int rightTextColor = 0;

    //顶部LayoutArrow
    private int arrowMarginRight = 15, arrowMarginTop = 0, arrowMarginBottom = 0;
    private boolean arrowAlignRight = true;
    private int arrowResId = R.drawable.lanveria_kefu_up_icon;

    /**
     * Used directly as the row height in pixels, with no dp conversion.
     */
    private int rowHeight = 90;

    private Context mContext;

    public ExpandedParentLayout(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public ExpandedParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    public ExpandedParentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandParent);
        //顶部LayoutLeftTextView
        leftMarginTop = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentLMarginTop, leftMarginTop);
        leftMarginBottom = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentLMarginBottom, leftMarginBottom);
        // The default of 15 is treated as dp and converted, so an absent attribute yields 15 dp in
        // pixels, for example 45 px at a density of 3.0.
        leftMarginLeft = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentLMarginLeft, DensityUtils.dpToPx(context, leftMarginLeft));
        leftText = ta.getString(R.styleable.ExpandParent_parentLText);
        // The 15 sp default is converted to pixels and truncated by the int cast, matching the
        // pixel unit used later in setTextSize(COMPLEX_UNIT_PX); 15 sp at a scaled density of 2.75
        // gives 41.25, stored as 41.
        leftTextSize = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentLTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, leftTextSize, context.getResources().getDisplayMetrics()));
        leftTextColor = ta.getColor(R.styleable.ExpandParent_parentLTextColor, leftTextColor);
        leftTextMaxEms = ta.getInt(R.styleable.ExpandParent_parentLTextMaxEms, leftTextMaxEms);
        leftSingleLine = ta.getBoolean(R.styleable.ExpandParent_parentLSingleLine, leftSingleLine);
        ellipsizeType = ta.getInt(R.styleable.ExpandParent_parentLTextEllipSize, ellipsizeType);

        //顶部LayoutRightTextView
        rightMarginRight = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentRMarginRight, DensityUtils.dpToPx(context, rightMarginRight));
        rightMarginTop = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentRMarginTop, rightMarginTop);
        rightMarginBottom = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentRMarginBottom, rightMarginBottom);
        rightText = ta.getString(R.styleable.ExpandParent_parentRText);
        rightTextSize = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentRTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, rightTextSize, context.getResources().getDisplayMetrics()));
        rightTextColor = ta.getColor(R.styleable.ExpandParent_parentRTextColor, rightTextColor);

        //顶部LayoutArrow
        arrowMarginRight = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentIMarginRight, DensityUtils.dpToPx(context, arrowMarginRight));
        arrowMarginTop = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentIMarginTop, arrowMarginTop);
        arrowMarginBottom = ta.getDimensionPixelSize(R.styleable.ExpandParent_parentIMarginBottom, arrowMarginBottom);
        arrowAlignRight = ta.getBoolean(R.styleable.ExpandParent_parentIAlignParentRight, arrowAlignRight);
        arrowResId = ta.getResourceId(R.styleable.ExpandParent_parentISrc, arrowResId);
        ta.recycle();

        //创建顶部Layout
        buildTopRow(context);

        // Must run before applyLeftTextLayout, which hands the resolved ellipsize value to the
        // left text view.
        applyEllipsize();

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#9b9b9b"));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 1.0F));
        // The BELOW rule depends on the fixed ID that buildTopRow gives topRow; without that ID
        // the divider would have no view to anchor to.
        dividerParams.addRule(RelativeLayout.BELOW, topRow.getId());
        this.addView(divider, dividerParams);


        // These steps read the LayoutParams created in buildTopRow, so they only work after the
        // views have been added there.
        applyLeftTextLayout();
        applyRightTextLayout();
        applyArrowLayout();

    }

    private void applyEllipsize() {
        // 将属性值映射为 TextView 的省略方式
        switch (ellipsizeType) {
            case 1:
                ellipsize = TextUtils.TruncateAt.valueOf("END");
                break;
            case 2:
                ellipsize = TextUtils.TruncateAt.valueOf("START");
                break;
            case 3:
                ellipsize = TextUtils.TruncateAt.valueOf("MIDDLE");
                break;
            case 4:
                ellipsize = TextUtils.TruncateAt.valueOf("MARQUEE");
                break;
            default:
                // An unknown code leaves ellipsize null, and setEllipsize(null) later applies no
                // truncation.
                break;
        }
    }

    private void buildTopRow(Context context) {
        // 固定ViewID，供分隔线定位
        topRow = new RelativeLayout(context);
        topRow.setId(888);
        topRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        this.addView(topRow, topRowParams);

        leftTextView = new TextView(context);

        leftTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Vertical centering keeps the left text in the middle of the fixed-height row; with no
        // horizontal rule it starts at the left edge plus its margin.
        leftTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

        leftTextView.setText(leftText);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        leftTextView.setTextColor(leftTextColor);
        // setMaxEms caps the width, eight ems by default; with single line and an ellipsize mode,
        // longer text is cut instead of wrapping.
        leftTextView.setMaxEms(leftTextMaxEms);

        if (leftSingleLine) {
            leftTextView.setSingleLine();
        }

        arrowImage = new ImageView(context);
        // Set before rightTextParams reads it for the LEFT_OF rule.
        arrowImage.setId(1);
        arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, the value a rule without an anchor view expects.
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        arrowImage.setImageResource(arrowResId);

        rightTextView = new TextView(context);
        rightTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightTextParams.addRule(RelativeLayout.LEFT_OF, arrowImage.getId());
        rightTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightTextView.setText(rightText);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        rightTextView.setTextColor(rightTextColor);

        //先Left后Right最后箭头
        topRow.addView(leftTextView, leftTextParams);
        topRow.addView(rightTextView, rightTextParams);
        topRow.addView(arrowImage, arrowParams);
    }

    private void applyLeftTextLayout() {
        // 顶部1：LayoutLeftTextView
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) leftTextView.getLayoutParams();

        // The margins stored from attributes are already in pixels and are applied as they are.
        lp.leftMargin = leftMarginLeft;
        lp.topMargin = leftMarginTop;
        lp.bottomMargin = leftMarginBottom;
        leftTextView.setLayoutParams(lp);

        // The left text gets 2 dp of extra space at the top and 7 dp on its right, separate from
        // its margins.
        int topTextViewPadding = DensityUtils.dpToPx(mContext, 2.0F);
        int rightTextViewPadding = DensityUtils.dpToPx(mContext, 7.0F);

        leftTextView.setPadding(0, topTextViewPadding, rightTextViewPadding, 0);
        leftTextView.setEllipsize(ellipsize);

    }

    private void applyRightTextLayout() {
        // 顶部1：LayoutRightTextView
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) rightTextView.getLayoutParams();

        // The right margin sets the gap between the right text and the arrow it is anchored to.
        lp.rightMargin = rightMarginRight;
        lp.topMargin = rightMarginTop;
        lp.bottomMargin = rightMarginBottom;
        rightTextView.setLayoutParams(lp);
    }

    private void applyArrowLayout() {
        // 顶部1：LayoutArrow
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();

        // The right margin sets the arrow's distance from the parent's right edge.
        lp.rightMargin = arrowMarginRight;
        lp.topMargin = arrowMarginTop;
        lp.bottomMargin = arrowMarginBottom;
        arrowImage.setLayoutParams(lp);
    }

    public void setLeftText(String title) {
        leftTextView.setText(title);
    }

    public void setRightText(String title) {
        rightTextView.setText(title);
    }


    /**
     * The getters return the live views, so callers can style them beyond what these setters
     * offer.
     */
    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /**
     * Replaces the drawable that was chosen from the attribute at construction.
     */
    public void setImg(int imgResId) {
        arrowImage.setImageResource(imgResId);
    }
}
