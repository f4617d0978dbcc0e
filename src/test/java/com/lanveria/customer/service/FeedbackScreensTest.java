/*
 * Drives the report and advise screens end to end. Each test opens a screen from the chat menu,
 * fills the form, picks a type through the wheel dialog and checks when submit becomes enabled.
 * After submitting, it waits for the history list to show the new record and reads the same record
 * back from the server through Screens.history. The report test then builds history row layouts
 * directly. The advise test has the service answer the record, reopens the screen and expects an
 * unread badge.
 */
package com.lanveria.customer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.entity.ExpandedParentEntity2;
import com.lanveria.customer.service.inform.LanveriaKefuInformActivity;
import com.lanveria.customer.service.widget.BadgeView;
import com.lanveria.customer.service.widget.ExpandedChildLayout;
import com.lanveria.customer.service.widget.ExpandedParentLayout;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;
import com.lanveria.customer.service.widget.PagerSlidingTabStrip;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import csbackend.HttpApi;

/** The report and advise screens: their forms validate and submit, and their histories list what was sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest extends Screens {


    /**
     * Returns the screen's history list once its adapter exists and holds exactly records groups,
     * so a list that is still empty or still filling does not pass. The wait runs through
     * MainThread.await, and the caller reads group 0 from the list it returns.
     */
    private static ExpandableListView history(Activity screen, int records) throws InterruptedException {
        ExpandableListView history = screen.findViewById(R.id.lanveria_kefu_id_inform_listview);
        MainThread.await("the history", () -> history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() == records);
        return history;
    }

    /** Taps the field and picks the wheel's entry {@code rows} below the first in the dialog it opens. */
    private static void pick(View field, int rows) {
        // Down and up share one start time t at point (5, 5), so the field receives them as a tap
        // that opens the picker dialog.
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // getLatestDialog returns the most recently shown dialog, so the picker must be the last
        // dialog that the tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View wheel = dialog.findViewById(R.id.lanveria_kefu_dialog_inform_type);
        // Each wheel row is taken as 36 dp. At density 1 with rows = 2, the drag runs from y 200
        // up to y 128, two entries past the first. With rows = 0 the drag has zero length and the
        // first entry stays chosen.
        float row = 36 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, 200 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 200 - rows * row, 0));
        // The choice reaches the field only when the dialog's OK button is clicked.
        dialog.findViewById(R.id.lanveria_kefu_dialog_picker_ok_btn).performClick();
    }

    @Test
    public void reportNeedsAScreenshotOnlyForProfiteeringAndIsListedOnceSent() throws Exception {
        LanveriaKefuInformActivity screen = Screens.openFromMenu(chat, R.id.appkefu_menubar_menubtn_2, LanveriaKefuInformActivity.class);
        View submit = screen.findViewById(R.id.lanveria_kefu_id_inform_submit);
        ((LanveriaValiditedItemLayout) screen.findViewById(R.id.lanveria_kefu_id_inform_id_value)).setEditText("888");
        ((EditText) screen.findViewById(R.id.lanveria_kefu_id_inform_content)).setText("他一直刷屏");
        View type = screen.findViewById(R.id.lanveria_kefu_id_inform_type_value);
        pick(type, 0);
        assertEquals(screen.getString(R.string.lanveria_kefu_picker_dialog_inform_type1), ((EditText) type).getText().toString());
        // With an id and content but no screenshot, the first type keeps submit disabled, and the
        // third type, picked next, enables it.
        assertFalse(submit.isEnabled());
        pick(type, 2);
        assertTrue(submit.isEnabled());
        submit.performClick();

        // Group 0 is the only record, so its message must be the content just entered.
        assertEquals("他一直刷屏", ((ExpandedParentEntity2) history(screen, 1).getExpandableListAdapter().getGroup(0)).getMsg());
        JSONObject report = Screens.history("report").getJSONArray("data").getJSONObject(0);
        assertEquals("888", report.getString("report_mid"));
        // Wheel position 2 reaches the server as report_type 3.
        assertEquals(3, report.getInt("report_type"));

        // a history row's title stays on one line beside a bottom margin, and its contact shows an email
        ExpandedParentLayout title = new ExpandedParentLayout(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.parentLText, "他一直刷屏").addAttribute(R.attr.parentLMarginBottom, "8dp").build());
        // findViewsWithText collects every descendant whose text matches, so the title view is
        // found without knowing its id.
        ArrayList<View> found = new ArrayList<>();
        title.findViewsWithText(found, "他一直刷屏", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, ((TextView) found.get(0)).getMaxLines());
        ExpandedChildLayout row = new ExpandedChildLayout(screen);
        row.setEmail("kim@game.example");
        found.clear();
        row.findViewsWithText(found, "kim@game.example", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void adviseRefusesABadContactAndIsListedOnceSent() throws Exception {
        LanveriaKefuCommentsActivity screen = Screens.openFromMenu(chat, R.id.appkefu_menubar_menubtn_3, LanveriaKefuCommentsActivity.class);
        View submit = screen.findViewById(R.id.lanveria_kefu_id_comment_submit);
        LanveriaValiditedItemLayout contact = screen.findViewById(R.id.bvitem_control_id);
        ((EditText) screen.findViewById(R.id.lanveria_kefu_id_content_value)).setText("希望多些活动");
        pick(screen.findViewById(R.id.lanveria_kefu_id_comment_type_value), 3);
        contact.setEditText("12ab");
        // A contact of 12ab is refused and keeps submit disabled, while an 11-digit number is
        // accepted.
        assertFalse(submit.isEnabled());
        contact.setEditText("13800138000");
        assertTrue(submit.isEnabled());
        submit.performClick();

        assertEquals("希望多些活动", ((ExpandedParentEntity2) history(screen, 1).getExpandableListAdapter().getGroup(0)).getMsg());
        JSONObject advise = Screens.history("advise").getJSONArray("data").getJSONObject(0);
        // Wheel position 3 arrives as advise_type 4, one above the row index, as in the report
        // test.
        assertEquals(4, advise.getInt("advise_type"));
        assertEquals("13800138000", advise.getString("phone"));

        // the service's reply is unread: the history tab shows a badge
        HttpApi.answerAdvise(advise.getInt("id"), "收到");
        LanveriaKefuCommentsActivity again = Screens.openFromMenu(chat, R.id.appkefu_menubar_menubtn_3, LanveriaKefuCommentsActivity.class);
        // Tab 1 holds the history, and the code expects the badge to be the second child of that
        // tab's view.
        BadgeView badge = (BadgeView) ((ViewGroup) ((PagerSlidingTabStrip) again.findViewById(R.id.tabs)).getTabView(1)).getChildAt(1);
        MainThread.await("the unread reply's badge", badge::isShowBadge);
        assertEquals(Integer.valueOf(1), badge.getBadgeCount());
    }
}
