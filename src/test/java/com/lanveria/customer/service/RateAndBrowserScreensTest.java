package com.lanveria.customer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.activity.ChatScreenTest;
import com.lanveria.customer.service.activity.IMCommentRateActivity;
import com.lanveria.customer.service.activity.IMRateActivity;
import com.lanveria.customer.service.activity.LanveriaImageBrowser;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;
import com.lanveria.customer.service.utils.ConnectionReadiness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Both rating screens send the hearts chosen; the image browser pages through the images given. */
@RunWith(RobolectricTestRunner.class)
public class RateAndBrowserScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalApi api;
    private VipChatActivity chat;

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LanveriaCustomerServiceManager.getInstance().setEnvParams(game,
                "{\"ssl\":false,\"abroad\":false,\"model\":\"debug\",\"gameId\":\"7\",\"siteId\":\"8\",\"stationId\":\"9\"}");
        chat = ChatScreenTest.enter(game, "3");
    }

    @After
    public void tearDown() {
        api.close();
    }

    private static void heart(Activity screen, int groupId, int heartId) {
        screen.findViewById(groupId).findViewById(heartId).performClick();
    }

    @Test
    public void chatRatingSendsTheHeartsOfEachScaleAndReturnsTheEndType() throws Exception {
        Activity rate = Robolectric.buildActivity(IMRateActivity.class,
                new Intent(chat, IMRateActivity.class).putExtra("end_type", 3)).setup().get();
        heart(rate, R.id.lanveria_kefu_rate_speed_heart, R.id.lanveria_kefu_rate_heart2);
        heart(rate, R.id.lanveria_kefu_rate_feel_heart, R.id.lanveria_kefu_rate_heart4);
        rate.findViewById(R.id.lanveria_kefu_rate_submit).performClick();

        JSONObject rating = new JSONObject(api.request("POST /chat/rating").split(" ", 3)[2]);
        assertEquals(2, rating.getInt("respond_rating"));
        assertEquals(5, rating.getInt("attitude_rating"));
        assertEquals(4, rating.getInt("experience_rating"));
        LocalApi.await(rate::isFinishing);
        assertEquals(4097, shadowOf(rate).getResultCode());
        assertEquals(3, shadowOf(rate).getResultIntent().getIntExtra("end_type", 0));
    }

    @Test
    public void replyRatingSendsTheHeartsAndMarksTheAdviseRated() throws Exception {
        ChatScreenTest.openFromMenu(chat, R.id.appkefu_menubar_menubtn_3, LanveriaKefuCommentsActivity.class);
        Activity rate = Robolectric.buildActivity(IMCommentRateActivity.class, new Intent(chat, IMCommentRateActivity.class)
                .putExtra("advise_id", 12).putExtra("reply_id", 34)).setup().get();
        heart(rate, R.id.lanveria_kefu_rate_heart, R.id.lanveria_kefu_rate_heart3);
        rate.findViewById(R.id.lanveria_kefu_rate_submit).performClick();

        String request = api.request("PUT /advise/reply/feedback/12/34");
        assertEquals(3, new JSONObject(request.split(" ", 3)[2]).getInt("rating"));
        LocalApi.await(rate::isFinishing);
        assertEquals("12", ConnectionReadiness.getCommentedAdviseIds(rate));
    }

    @Test
    public void imageBrowserShowsOnePagePerImageAndCloseOnTap() throws Exception {
        String[] paths = new String[2];
        for (int i = 0; i < paths.length; i++) {
            File file = tmp.newFile("p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = file.getPath();
        }
        Activity browser = Robolectric.buildActivity(LanveriaImageBrowser.class,
                new Intent(chat, LanveriaImageBrowser.class).putExtra("imagePaths", paths)).setup().get();
        ViewPager pager = browser.findViewById(R.id.pager_image_browser);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        View page = pager.getChildAt(pager.getChildCount() - 1);
        page.performClick();
        assertTrue(browser.isFinishing());
    }
}
