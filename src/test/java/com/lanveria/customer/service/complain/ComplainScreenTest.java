package com.lanveria.customer.service.complain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanveria.customer.service.LocalApi;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.ChatScreenTest;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;
import com.lanveria.customer.service.utils.UnreadMessageManager;
import com.lanveria.customer.service.widget.BadgeView;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;
import com.lanveria.customer.service.widget.PagerSlidingTabStrip;
import com.lanveria.customer.service.widget.wheel.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ComplainScreenTest {

    private LocalApi api;
    private LanveriaKefuComlainActivity screen;

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        api.replies.put("/appeal/history", "{\"code\":0,\"data\":[{\"id\":41,\"clock\":1700000000,\"lost_mid\":123,"
                + "\"lost_time\":\"2020-01-01 08:00\",\"lost_chip\":500,\"ip\":\"1.2.3.4\",\"last_chip\":20,\"status\":\"6\","
                + "\"reply\":\"已找回\",\"err_info\":\"\"}]}");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LanveriaCustomerServiceManager.getInstance().setEnvParams(game,
                "{\"ssl\":false,\"abroad\":false,\"model\":\"debug\",\"gameId\":\"7\",\"siteId\":\"8\",\"stationId\":\"9\"}");
        VipChatActivity chat = ChatScreenTest.enter(game, "3");
        chat.findViewById(R.id.appkefu_menubar_menubtn_1).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        screen = Robolectric.buildActivity(LanveriaKefuComlainActivity.class, started).setup().get();
    }

    @After
    public void tearDown() {
        api.close();
    }

    private LanveriaValiditedItemLayout item(int id) {
        return screen.findViewById(id);
    }

    @Test
    public void appealIsBuiltFromItsThreeStepsAndRefusesAFutureDate() throws Exception {
        View next = screen.findViewById(R.id.btn_next);
        item(R.id.bvitem_stolen_id).setEditText("123");
        item(R.id.bvitem_stolen_amount).setEditText("500");
        item(R.id.bvitem_stolen_date).setEditText("");
        assertFalse(next.isEnabled());
        item(R.id.bvitem_stolen_date).setEditText("2999-01-01 08:00");
        assertFalse(next.isEnabled());
        item(R.id.bvitem_stolen_date).setEditText("2020-01-01 08:00");
        assertTrue(next.isEnabled());
        next.performClick();
        item(R.id.bvitem_common_ip).setEditText("1.2.3.4");
        item(R.id.bvitem_last_amount).setEditText("20");
        next.performClick();
        assertTrue(((TextView) screen.findViewById(R.id.tv_complain_agreements)).getText().toString().contains("ID:123"));
        next.performClick();

        JSONObject appeal = new JSONObject(api.request("POST /appeal").split(" ", 3)[2]);
        assertEquals(123, appeal.getLong("lost_mid"));
        assertEquals("2020-01-01 08:00", appeal.getString("lost_time"));
        assertEquals(500, appeal.getLong("lost_chip"));
        assertEquals("1.2.3.4", appeal.getString("ip"));
        assertEquals(20, appeal.getLong("last_chip"));
        assertEquals("9", appeal.getString("client_id"));
    }

    @Test
    public void dateWheelsCoverEveryHourAndMinuteAndPickTheCurrentTime() throws Exception {
        View field = screen.findViewById(R.id.et_stolen_date);
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        WheelView hours = picker.findViewById(R.id.min);
        WheelView minutes = picker.findViewById(R.id.sec);
        assertEquals(now.get(Calendar.HOUR_OF_DAY), hours.getCurrentItem());
        assertEquals(String.format("%02d", now.get(Calendar.MINUTE)), minutes.getSelectedText().substring(0, 2));
        hours.setCurrentItem(0);
        picker.findViewById(R.id.btn_ok).performClick();
        Date picked = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item(R.id.bvitem_stolen_date).getText());
        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.HOUR_OF_DAY, 0);
        assertTrue(Math.abs(picked.getTime() - expected.getTimeInMillis()) < 120000);
    }

    @Test
    public void anUnreadReplyBadgesTheHistoryTabUntilItsRecordIsOpened() {
        ExpandableListView history = screen.findViewById(R.id.exList_complain_history);
        LocalApi.await(() -> history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() == 1);
        PagerSlidingTabStrip tabs = screen.findViewById(R.id.tabs);
        BadgeView badge = (BadgeView) ((ViewGroup) tabs.getTabView(1)).getChildAt(1);
        assertTrue(badge.isShowBadge());
        UnreadMessageManager unread = new UnreadMessageManager(screen);
        assertTrue(unread.isUnread(UnreadMessageManager.MessageType.COMPLAIN, "41", "已找回", 0));
        View group = history.getExpandableListAdapter().getGroupView(0, false, null, history);
        history.performItemClick(group, 0, 0);
        assertFalse(unread.isUnread(UnreadMessageManager.MessageType.COMPLAIN, "41", "已找回", 0));
        ((ViewPager) screen.findViewById(R.id.id_pager)).setCurrentItem(1);
        assertFalse(badge.isShowBadge());
    }

    @Test
    public void historyShowsTheServersRecordsWithTheirReply() {
        ExpandableListView history = screen.findViewById(R.id.exList_complain_history);
        LocalApi.await(() -> history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() == 1);
        View reply = history.getExpandableListAdapter().getChildView(0, 0, true, null, history);
        assertEquals("已找回", ((TextView) reply.findViewById(R.id.tv_reply)).getText().toString());
    }
}
