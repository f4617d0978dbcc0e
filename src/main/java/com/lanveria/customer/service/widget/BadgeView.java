package com.lanveria.customer.service.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;

/**
 * A View that draws a badge over the top right of another view: a plain dot
 * when the count is zero, a circle with the number below ten, and a rounded
 * badge from ten up (the count is capped at 99).
 */
public class BadgeView extends TextView {
	private Context context;
	/**
	 * Default badge red, used when the badge_color attribute is absent.
	 */
	public int badgeColor = Color.parseColor("#FD3737");
    private int paddingTop;
    private int paddingRight;
    private int badgeCount;
    private int viewWidth;
    private int badgeRadius;
    boolean showBadge;
    private Paint backgroundPaint;
    private Paint textPaint;
    private int unitSize;
    private int badgeWidth;
    private int badgeHeight;
    private RectF badgeBounds;
    
    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.lanveria_kefu_BadgeView);
        paddingTop = mArray.getDimensionPixelOffset(R.styleable.lanveria_kefu_BadgeView_badge_padding_top, 0);
        paddingRight = mArray.getDimensionPixelOffset(R.styleable.lanveria_kefu_BadgeView_badge_padding_right, 0);
        badgeCount = mArray
                .getInteger(R.styleable.lanveria_kefu_BadgeView_badge_count, 0);
        // A positive count forces the badge on regardless of this attribute. A count of zero keeps
        // the attribute's value, which shows or hides the plain dot.
        showBadge = mArray.getBoolean(R.styleable.lanveria_kefu_BadgeView_badge_none_show, false);
        badgeColor = mArray.getColor(R.styleable.lanveria_kefu_BadgeView_badge_color, badgeColor);
        if (badgeCount > 0) {
            showBadge = true;
        }
        // This must run before recycle. updateLayout reads badgeCount, and the sizes depend on
        // unitSize, which init sets.
        init();
        mArray.recycle();
    }
    
    /**
     * Initialize the badge view ready for use
     */
    private void init() {
        initPaints();
    }
    
    /**
     * Initialize the paint objects ready for drawing with
     */
    private void initPaints() {
        unitSize = dpToPx(1);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(badgeColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        updateLayout();
    }
    
    /**
     * Update badge size depending on the count and set paint text size ready
     * for measuring text
     */
    private void updateLayout() {
        // Counts above 99 are clamped so the number fits the wide badge. For example, 150 is
        // stored as 99 and setBadgeCount(150) draws "99".
        if (badgeCount > 99) {
            badgeCount = 99;
        }
        if (badgeCount >= 10) {
            // The sizes are in dp, multiplied by unitSize, which is 1dp in pixels. For example,
            // 18dp at density 2.0 gives 36px.
            badgeWidth = unitSize * DisplayUtils.getWideBadgeWidth(context);
            badgeHeight = unitSize * DisplayUtils.getBadgeSize(context);
        } else if (badgeCount > 0) {
            badgeWidth = unitSize * DisplayUtils.getBadgeSize(context);
            badgeHeight = unitSize * DisplayUtils.getBadgeSize(context);
        } else {
            badgeWidth = unitSize * DisplayUtils.getSmallDotSize(context);
            badgeHeight = unitSize * DisplayUtils.getSmallDotSize(context);
        }
        // The radius is derived from the width, so it matches the circle only while width equals
        // height, which is true for counts below ten.
        badgeRadius = badgeWidth / 2;

        // The text height is 80% of the badge height. For example, a 36px badge uses 28.8px text.
        textPaint.setTextSize(badgeHeight * 0.8f);

        badgeBounds = new RectF(viewWidth - badgeWidth - paddingRight, paddingTop,
        		viewWidth - paddingRight, paddingTop + badgeHeight);
        invalidate();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // badgeBounds is rebuilt here for the new width, and also by updateLayout whenever the
        // count or padding changes.
        viewWidth = w;
        badgeBounds = new RectF(viewWidth - badgeWidth - paddingRight, paddingTop, 
        		viewWidth - paddingRight, paddingTop + badgeHeight);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	if (showBadge) {
        	// Counts 0 to 9 draw a circle, and 10 and above draw the rounded rectangle in
        	// badgeBounds.
        	if (badgeCount < 10) {
        		canvas.drawCircle(viewWidth - badgeWidth / 2 - paddingRight, badgeHeight / 2 + paddingTop, 
	    			badgeRadius, backgroundPaint);
        	} else {
        		canvas.drawRoundRect(badgeBounds, (int) (badgeWidth * 0.6), (int) (badgeWidth * 0.6), backgroundPaint);
        	}
        	if (badgeCount > 0) {
        		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        		// Centers the text vertically: (height - bottom - top) / 2 places the glyph
        		// midline at half the badge height.
        		int baseline = (badgeHeight + 0 - fontMetrics.bottom - fontMetrics.top) / 2;
        		canvas.drawText(badgeCount + "", viewWidth - badgeWidth / 2 - paddingRight, paddingTop + baseline, textPaint);
        	}
    	}
        // The superclass draws the TextView's own text after the badge, so any text appears on top
        // of it.
        super.onDraw(canvas);
    }
    
    /**
     * Set the padding in between the top of the parent view and the badge
     */
    public BadgeView setBadgePaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        // updateLayout rebuilds badgeBounds with the new padding and redraws the badge.
        updateLayout();
        return this;
    }

    public BadgeView setBadgePaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        updateLayout();
        return this;
    }
    
    public BadgeView setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
        updateLayout();
        return this;
    }
    
    /**
     * @return the count set by setBadgeCount
     */
    public Integer getBadgeCount() {
        return badgeCount;
    }
    
    public BadgeView setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
        invalidate();
        return this;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public void setTargetView(View target) {
        // Detaching first lets the same badge be moved to a new target, or removed by passing
        // null.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // A FrameLayout parent can overlay the badge directly. Any other ViewGroup gets the target
        // wrapped in a new FrameLayout at the same index.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parentContainer = (ViewGroup) target.getParent();
            int childIndex = parentContainer.indexOfChild(target);
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(context);
            // The wrapper takes over the target's layout params and position, and the target then
            // fills the wrapper.
            ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
            badgeContainer.setLayoutParams(parentLayoutParams);
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            parentContainer.addView(badgeContainer, childIndex, parentLayoutParams);
            badgeContainer.addView(target);
            badgeContainer.addView(this);
        } else if (target.getParent() == null) {
            // A target with no parent cannot be wrapped, so only an error is logged and the badge
            // stays detached.
            Log.e(getClass().getSimpleName(), "ParentView is needed");
        }
    }
    
    /**
     * dp to pixel conversion
     * 
     * @param dp value will be converted to pixels
     * @return the value of pixels for corresponding dp
     */
    private int dpToPx(float dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 1dp at density 1.5 gives 1.5 + 0.5 = 2px.
        return (int) (px + 0.5f);
    }
}
