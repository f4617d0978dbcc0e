package com.lanveria.customer.service.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.inform.InformTypePickerDialog;
import com.lanveria.customer.service.widget.wheel.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WheelAndPullTest {

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void typePickerHandsOnTheLabelDraggedToTheMiddle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] picked = new String[1];
        InformTypePickerDialog dialog = new InformTypePickerDialog(activity, type -> picked[0] = type);
        dialog.show();
        WheelView wheel = dialog.findViewById(R.id.lanveria_kefu_dialog_inform_type);
        float row = 36 * activity.getResources().getDisplayMetrics().density;
        drag(wheel, 200, 200 - 2 * row);
        dialog.findViewById(R.id.lanveria_kefu_dialog_picker_ok_btn).performClick();
        assertEquals(activity.getString(R.string.lanveria_kefu_picker_dialog_inform_type3), picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void numericWheelWrapsOnlyWhenCyclic() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.lanveria.customer.service.widget.wheel.WheelView wheel = new com.lanveria.customer.service.widget.wheel.WheelView(activity);
        NumericWheelAdapter minutes = new NumericWheelAdapter(activity, 0, 59, "%02d");
        minutes.setLabel("分");
        wheel.setViewAdapter(minutes);
        wheel.setCurrentItem(-1);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCyclic(true);
        wheel.setCurrentItem(-1);
        assertEquals(59, wheel.getCurrentItem());
        assertEquals("59分", wheel.getSelectedText());
        wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 28));
        assertEquals(27, wheel.getCurrentItem());
    }

    @Test
    public void pullingTheListDownFromItsTopAsksForARefresh() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>(Collections.nCopies(3, "x"))));
        activity.setContentView(list);
        final int[] refreshes = new int[1];
        list.setOnRefreshListener(() -> refreshes[0]++);
        float header = 48 * activity.getResources().getDisplayMetrics().density;
        drag(list, 10, 10 + header);
        assertEquals(0, refreshes[0]);
        drag(list, 10, 10 + 3 * header);
        assertEquals(1, refreshes[0]);
        drag(list, 10, 10 + 3 * header);
        assertEquals(1, refreshes[0]);
        list.onRefreshComplete();
        drag(list, 10, 10 + 3 * header);
        assertEquals(2, refreshes[0]);
        assertTrue(list.getHeaderViewsCount() == 1);
    }
}
