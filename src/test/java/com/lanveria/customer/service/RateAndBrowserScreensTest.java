/*
 * Starts screens on intents built from Screens' chat context, drives them by clicking views by id,
 * and waits through MainThread.await until they finish. Results are then read back from the
 * csbackend.HttpApi backend, Screens.history and ConnectionReadiness. Two tests cover the chat and
 * reply rating screens; the third covers the image browser's paging and tap-to-close.
 */
package com.lanveria.customer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.activity.IMCommentRateActivity;
import com.lanveria.customer.service.activity.IMRateActivity;
import com.lanveria.customer.service.activity.LanveriaImageBrowser;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.utils.ConnectionReadiness;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import csbackend.HttpApi;

/** Both rating screens send the hearts chosen; the image browser pages through the images given. */
@RunWith(RobolectricTestRunner.class)
public class RateAndBrowserScreensTest extends Screens {

    /**
     * A fresh folder for each test holds the image files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();


    /**
     * Heart ids repeat in every scale, so the search starts from the scale's group.
     */
    private static void heart(Activity screen, int groupId, int heartId) {
        screen.findViewById(groupId).findViewById(heartId).performClick();
    }

    @Test
    public void chatRatingSendsTheHeartsOfEachScaleAndReturnsTheEndType() throws Exception {
        Activity rate = Robolectric.buildActivity(IMRateActivity.class,
                new Intent(chat, IMRateActivity.class).putExtra("end_type", 3)).setup().get();
        // Picks speed's second heart and feel's fourth heart; the attitude scale is left
        // untouched.
        heart(rate, R.id.lanveria_kefu_rate_speed_heart, R.id.lanveria_kefu_rate_heart2);
        heart(rate, R.id.lanveria_kefu_rate_feel_heart, R.id.lanveria_kefu_rate_heart4);
        rate.findViewById(R.id.lanveria_kefu_rate_submit).performClick();

        MainThread.await("the screen to close", rate::isFinishing);
        // The rating is picked, among all ratings the backend recorded, by client_id matching
        // Screens.station; get() fails the test if there is none.
        JSONObject rating = HttpApi.ratings().stream()
                .filter(r -> Screens.station.equals(r.optString("client_id"))).findFirst().get();
        // Speed gives respond_rating 2 and feel gives experience_rating 4; the untouched attitude
        // scale is expected at 5.
        assertEquals(2, rating.getInt("respond_rating"));
        assertEquals(5, rating.getInt("attitude_rating"));
        assertEquals(4, rating.getInt("experience_rating"));
        // The screen finishes with result code 4097 and hands back the end_type it was given, 3.
        assertEquals(4097, shadowOf(rate).getResultCode());
        assertEquals(3, shadowOf(rate).getResultIntent().getIntExtra("end_type", 0));
    }

    @Test
    public void replyRatingSendsTheHeartsAndMarksTheAdviseRated() throws Exception {
        LanveriaKefuCommentsActivity advises = Screens.openFromMenu(chat, R.id.appkefu_menubar_menubtn_3, LanveriaKefuCommentsActivity.class);
        ((EditText) advises.findViewById(R.id.lanveria_kefu_id_content_value)).setText("建议");
        ((EditText) advises.findViewById(R.id.lanveria_kefu_id_comment_type_value)).setText(advises.getString(R.string.lanveria_kefu_picker_dialog_comment_type1));
        advises.findViewById(R.id.lanveria_kefu_id_comment_submit).performClick();
        MainThread.await("the advise in the history", () -> {
            try {
                return Screens.history("advise").getJSONArray("data").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        int adviseId = Screens.history("advise").getJSONArray("data").getJSONObject(0).getInt("id");
        // The backend answers the advise, adding the reply whose reply_id the rating screens then
        // use.
        HttpApi.answerAdvise(adviseId, "收到");
        JSONObject reply = Screens.history("advise").getJSONArray("data").getJSONObject(0).getJSONArray("replies").getJSONObject(0);

        // A rating that the server turns down leaves the advise unrated.
        Activity rejected = Robolectric.buildActivity(IMCommentRateActivity.class, new Intent(chat, IMCommentRateActivity.class)
                .putExtra("advise_id", adviseId).putExtra("reply_id", reply.getInt("reply_id") + 1)).setup().get();
        rejected.findViewById(R.id.lanveria_kefu_rate_submit).performClick();
        MainThread.await("the screen to close", rejected::isFinishing);
        assertEquals("", ConnectionReadiness.getCommentedAdviseIds(rejected));

        Activity rate = Robolectric.buildActivity(IMCommentRateActivity.class, new Intent(chat, IMCommentRateActivity.class)
                .putExtra("advise_id", adviseId).putExtra("reply_id", reply.getInt("reply_id"))).setup().get();
        // The third heart gives rating 3. The accepted rating also marks the reply resolved and
        // records the advise id.
        heart(rate, R.id.lanveria_kefu_rate_heart, R.id.lanveria_kefu_rate_heart3);
        rate.findViewById(R.id.lanveria_kefu_rate_submit).performClick();

        MainThread.await("the screen to close", rate::isFinishing);
        assertEquals(String.valueOf(adviseId), ConnectionReadiness.getCommentedAdviseIds(rate));
        reply = Screens.history("advise").getJSONArray("data").getJSONObject(0).getJSONArray("replies").getJSONObject(0);
        assertEquals(3, reply.getInt("rating"));
        assertEquals(1, reply.getInt("is_resolved"));
    }

    @Test
    public void imageBrowserShowsOnePagePerImageAndCloseOnTap() throws Exception {
        String[] paths = new String[2];
        for (int i = 0; i < paths.length; i++) {
            File file = tmp.newFile("p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Widths 40 and 41 make the two files differ.
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = file.getPath();
        }
        Activity browser = Robolectric.buildActivity(LanveriaImageBrowser.class,
                new Intent(chat, LanveriaImageBrowser.class).putExtra("imagePaths", paths)).setup().get();
        ViewPager pager = browser.findViewById(R.id.pager_image_browser);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // The pager's last child is taken as the page just selected; a tap on it finishes the
        // browser at once.
        View page = pager.getChildAt(pager.getChildCount() - 1);
        page.performClick();
        assertTrue(browser.isFinishing());
    }
}
