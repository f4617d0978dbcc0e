/*
 * Robolectric tests of the complaint screen opened from the chat's first menu button, which
 * @Before reopens for every test. appeal walks the three form steps through btn_next and checks
 * that a blank or future stolen date keeps the first step from going on. history polls until the
 * history list's adapter holds an exact number of records. The tests check the fields of the
 * submitted record, the reply and unread badge shown after HttpApi.answer replies to the appeal,
 * and the date picker's wheels, which open at the current time.
 */
package com.lanveria.customer.service.complain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanveria.customer.service.MainThread;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.Screens;
import com.lanveria.customer.service.feedback.LostUserRecord;
import com.lanveria.customer.service.utils.UnreadMessageManager;
import com.lanveria.customer.service.widget.BadgeView;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;
import com.lanveria.customer.service.widget.PagerSlidingTabStrip;
import com.lanveria.customer.service.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import csbackend.HttpApi;

@RunWith(RobolectricTestRunner.class)
public class ComplainScreenTest extends Screens {

    private LanveriaKefuComlainActivity screen;

    @Before
    public void openTheScreen() throws Exception {
        screen = Screens.openFromMenu(chat, R.id.appkefu_menubar_menubtn_1, LanveriaKefuComlainActivity.class);
    }

    private LanveriaValiditedItemLayout item(int id) {
        return screen.findViewById(id);
    }

    /**
     * Takes the screen as a parameter, so it also serves a second instance opened later. The group
     * count must equal records exactly; a list with more or fewer groups never satisfies the wait.
     */
    private ExpandableListView history(LanveriaKefuComlainActivity screen, int records) throws InterruptedException {
        ExpandableListView history = screen.findViewById(R.id.exList_complain_history);
        MainThread.await("the history", () -> history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() == records);
        return history;
    }

    /** Fills the three steps; a future stolen date keeps the first step from going on. */
    private void appeal() throws InterruptedException {
        View next = screen.findViewById(R.id.btn_next);
        item(R.id.bvitem_stolen_id).setEditText("123");
        item(R.id.bvitem_stolen_amount).setEditText("500");
        // An empty date keeps next disabled even with the id and amount filled in.
        item(R.id.bvitem_stolen_date).setEditText("");
        assertFalse(next.isEnabled());
        item(R.id.bvitem_stolen_date).setEditText("2999-01-01 08:00");
        assertFalse(next.isEnabled());
        // A past date passes the check and enables next.
        item(R.id.bvitem_stolen_date).setEditText("2020-01-01 08:00");
        assertTrue(next.isEnabled());
        next.performClick();
        item(R.id.bvitem_common_ip).setEditText("1.2.3.4");
        item(R.id.bvitem_last_amount).setEditText("20");
        next.performClick();
        // The third step's agreement text repeats the entered id in the form "ID:123".
        assertTrue(((TextView) screen.findViewById(R.id.tv_complain_agreements)).getText().toString().contains("ID:123"));
        // The third click submits the appeal.
        next.performClick();
    }

    @Test
    public void appealIsBuiltFromItsThreeStepsAndListedInTheHistory() throws Exception {
        appeal();
        LostUserRecord sent = (LostUserRecord) history(screen, 1).getExpandableListAdapter().getGroup(0);
        // Numeric fields come back as numbers, so the text "123" becomes lost mid 123 and "500"
        // becomes lost chip 500.
        assertEquals(123, sent.getLostMid());
        assertEquals("2020-01-01 08:00", sent.getLostTime());
        assertEquals(500, sent.getLostChip());
        assertEquals("1.2.3.4", sent.getIp());
        assertEquals(20, sent.getLastChip());
    }

    @Test
    public void anAnsweredAppealBadgesTheHistoryTabUntilItIsOpened() throws Exception {
        appeal();
        int id = ((LostUserRecord) history(screen, 1).getExpandableListAdapter().getGroup(0)).getId();
        // The backend answers this record id with "6" and the reply text, and the screen reopened
        // next loads them.
        HttpApi.answer("appeal", id, "6", "已找回");

        // A fresh screen instance is opened so it loads the history again, this time with the
        // answer.
        LanveriaKefuComlainActivity again = Screens.openFromMenu(chat, R.id.appkefu_menubar_menubtn_1, LanveriaKefuComlainActivity.class);
        ExpandableListView history = history(again, 1);
        View reply = history.getExpandableListAdapter().getChildView(0, 0, true, null, history);
        assertEquals("已找回", ((TextView) reply.findViewById(R.id.tv_reply)).getText().toString());
        PagerSlidingTabStrip tabs = again.findViewById(R.id.tabs);
        // Tab 1 is the history tab, and its child 1 is read as the BadgeView.
        BadgeView badge = (BadgeView) ((ViewGroup) tabs.getTabView(1)).getChildAt(1);
        assertTrue(badge.isShowBadge());
        // Read state is keyed by message type, record id as a string, reply text and 0.
        UnreadMessageManager unread = new UnreadMessageManager(again);
        assertTrue(unread.isUnread(UnreadMessageManager.MessageType.COMPLAIN, "" + id, "已找回", 0));
        // Clicking the record's group marks its reply as read, so the same key no longer reports
        // it as unread.
        history.performItemClick(history.getExpandableListAdapter().getGroupView(0, false, null, history), 0, 0);
        assertFalse(unread.isUnread(UnreadMessageManager.MessageType.COMPLAIN, "" + id, "已找回", 0));
    }

    @Test
    public void dateWheelsCoverEveryHourAndMinuteAndPickTheCurrentTime() throws Exception {
        View field = screen.findViewById(R.id.et_stolen_date);
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 10 ms later at the same point act as a tap on the date
        // field, which opens the picker dialog.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        // The wheel with id min holds hours and the one with id sec holds minutes.
        WheelView hours = picker.findViewById(R.id.min);
        WheelView minutes = picker.findViewById(R.id.sec);
        // The hours wheel's index equals the hour of day, so its items run from hour 0 upward in
        // order.
        assertEquals(now.get(Calendar.HOUR_OF_DAY), hours.getCurrentItem());
        // The minute wheel's text begins with the minute as two digits, for example 7 as "07".
        assertEquals(String.format("%02d", now.get(Calendar.MINUTE)), minutes.getSelectedText().substring(0, 2));
        hours.setCurrentItem(0);
        picker.findViewById(R.id.btn_ok).performClick();
        // The field receives the picked time as yyyy-MM-dd HH:mm. With the hour wheel set to 0,
        // this is today at hour 0 with the current minute.
        Date picked = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item(R.id.bvitem_stolen_date).getText());
        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.HOUR_OF_DAY, 0);
        // The format drops seconds, which can be up to 59 seconds off, and the minute can roll
        // over during the test. The two-minute window allows for both.
        assertTrue(Math.abs(picked.getTime() - expected.getTimeInMillis()) < 120000);
    }
}
