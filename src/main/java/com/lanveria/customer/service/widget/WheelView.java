package com.lanveria.customer.service.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the selected item sits in the middle between two lines, and
 * dragging up or down moves the selection one item per row height.
 */
public class WheelView extends View {

    protected List<String> items = new ArrayList<>();
    protected int selected;
    protected int visibleItems = 5;
    protected boolean cyclic;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private float offset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (36 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * density);
    }

    public void setData(ArrayList<String> data) {
        setItems(data);
    }

    public String getSelectedText() {
        return items.isEmpty() ? null : items.get(selected);
    }

    /** Replaces the items, keeping the selected index where it still exists. */
    protected void setItems(List<String> data) {
        items = data;
        selected = Math.max(0, Math.min(selected, items.size() - 1));
        requestLayout();
        invalidate();
    }

    /** Moves the selection by {@code delta} items, wrapping round on a cyclic wheel. */
    protected void moveBy(int delta) {
        int count = items.size();
        if (count == 0) {
            return;
        }
        int next = selected + delta;
        selected = cyclic ? ((next % count) + count) % count : Math.max(0, Math.min(next, count - 1));
    }

    protected void onScrollingStarted() {
    }

    protected void onScrollingFinished() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = items.size();
        float centerY = getHeight() / 2f;
        paint.setColor(0xffcccccc);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1 && count > 0; i++) {
            int index = selected + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? 0xff333333 : 0xff999999);
            float y = centerY + i * itemHeight + offset - (fm.ascent + fm.descent) / 2;
            canvas.drawText(items.get(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                onScrollingStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (offset > itemHeight / 2f) {
                    moveBy(-1);
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f) {
                    moveBy(1);
                    offset += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                onScrollingFinished();
                break;
        }
        return true;
    }
}
