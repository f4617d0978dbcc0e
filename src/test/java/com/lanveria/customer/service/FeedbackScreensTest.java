package com.lanveria.customer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lanveria.customer.service.activity.ChatScreenTest;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.entity.ExpandedParentEntity2;
import com.lanveria.customer.service.inform.LanveriaKefuInformActivity;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The report and advise screens: their forms validate and submit, their histories show the server's records. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {

    private LocalApi api;
    private VipChatActivity chat;

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        api.replies.put("/report/history", "{\"code\":0,\"data\":[{\"id\":5,\"report_mid\":\"888\",\"report_type\":3,"
                + "\"report_content\":\"刷屏\",\"clock\":1700000000,\"reply\":\"已处理\"},{\"id\":6,\"report_mid\":\"999\","
                + "\"report_type\":2,\"report_content\":\"广告\",\"clock\":1700000100,\"reply\":\"\"}]}");
        api.replies.put("/advise/history", "{\"code\":0,\"data\":[{\"id\":12,\"content\":\"加个活动\",\"clock\":1700000000,"
                + "\"reply\":\"收到\",\"mail\":\"\",\"phone\":\"\",\"advise_type\":4,\"replies\":[]}]}");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LanveriaCustomerServiceManager.getInstance().setEnvParams(game,
                "{\"ssl\":false,\"abroad\":false,\"model\":\"debug\",\"gameId\":\"7\",\"siteId\":\"8\",\"stationId\":\"9\"}");
        chat = ChatScreenTest.enter(game, "3");
    }

    @After
    public void tearDown() {
        api.close();
    }

    /** Taps the field and picks the wheel's entry {@code rows} below the first in the dialog it opens. */
    private static void pick(View field, int rows) {
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View wheel = dialog.findViewById(R.id.lanveria_kefu_dialog_inform_type);
        float row = 36 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, 200 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 200 - rows * row, 0));
        dialog.findViewById(R.id.lanveria_kefu_dialog_picker_ok_btn).performClick();
    }

    private static String body(String request) {
        return request.split(" ", 3)[2];
    }

    @Test
    public void reportNeedsAScreenshotOnlyForProfiteeringAndSubmits() throws Exception {
        LanveriaKefuInformActivity screen = ChatScreenTest.openFromMenu(chat, R.id.appkefu_menubar_menubtn_2, LanveriaKefuInformActivity.class);
        View submit = screen.findViewById(R.id.lanveria_kefu_id_inform_submit);
        ((LanveriaValiditedItemLayout) screen.findViewById(R.id.lanveria_kefu_id_inform_id_value)).setEditText("888");
        ((EditText) screen.findViewById(R.id.lanveria_kefu_id_inform_content)).setText("他一直刷屏");
        View type = screen.findViewById(R.id.lanveria_kefu_id_inform_type_value);
        pick(type, 0);
        assertEquals(screen.getString(R.string.lanveria_kefu_picker_dialog_inform_type1), ((EditText) type).getText().toString());
        assertFalse(submit.isEnabled());
        pick(type, 2);
        assertTrue(submit.isEnabled());
        submit.performClick();

        JSONObject report = new JSONObject(body(api.request("POST /report")));
        assertEquals("888", report.getString("report_mid"));
        assertEquals(3, report.getInt("report_type"));
        assertEquals("他一直刷屏", report.getString("report_content"));
    }

    @Test
    public void reportHistoryShowsTheServersRecordsNewestFirst() {
        LanveriaKefuInformActivity screen = ChatScreenTest.openFromMenu(chat, R.id.appkefu_menubar_menubtn_2, LanveriaKefuInformActivity.class);
        ExpandableListView history = screen.findViewById(R.id.lanveria_kefu_id_inform_listview);
        LocalApi.await(() -> history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("广告", ((ExpandedParentEntity2) history.getExpandableListAdapter().getGroup(0)).getMsg());
        assertEquals("刷屏", ((ExpandedParentEntity2) history.getExpandableListAdapter().getGroup(1)).getMsg());
    }

    @Test
    public void adviseRefusesABadContactAndSubmits() throws Exception {
        LanveriaKefuCommentsActivity screen = ChatScreenTest.openFromMenu(chat, R.id.appkefu_menubar_menubtn_3, LanveriaKefuCommentsActivity.class);
        View submit = screen.findViewById(R.id.lanveria_kefu_id_comment_submit);
        LanveriaValiditedItemLayout contact = screen.findViewById(R.id.bvitem_control_id);
        ((EditText) screen.findViewById(R.id.lanveria_kefu_id_content_value)).setText("希望多些活动");
        pick(screen.findViewById(R.id.lanveria_kefu_id_comment_type_value), 3);
        contact.setEditText("12ab");
        assertFalse(submit.isEnabled());
        contact.setEditText("13800138000");
        assertTrue(submit.isEnabled());
        submit.performClick();

        JSONObject advise = new JSONObject(body(api.request("POST /advise")));
        assertEquals("希望多些活动", advise.getString("content"));
        assertEquals(4, advise.getInt("advise_type"));
        assertEquals("13800138000", advise.getString("phone"));
    }

    @Test
    public void adviseHistoryShowsTheServersRecords() {
        LanveriaKefuCommentsActivity screen = ChatScreenTest.openFromMenu(chat, R.id.appkefu_menubar_menubtn_3, LanveriaKefuCommentsActivity.class);
        ExpandableListView history = screen.findViewById(R.id.lanveria_kefu_id_inform_listview);
        LocalApi.await(() -> history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("加个活动", ((ExpandedParentEntity2) history.getExpandableListAdapter().getGroup(0)).getMsg());
    }
}
