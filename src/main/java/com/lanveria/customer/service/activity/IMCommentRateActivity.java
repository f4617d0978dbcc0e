/*
 * Shows a single five-heart rating screen for one advise entry and submits the chosen score.
 * onCreate inflates the layout, styles the title bar by the conversation role, binds the hearts
 * and starts with all five selected, matching the default rating of 5. Each heart click repaints
 * the row and stores a score from 1 to 5 in rating. The submit click sends the score, with the
 * launching intent's extras, through the chat screen's API client. On a response with code 0 the
 * advise id is added to the stored list of rated advises and the comment list adapter is
 * refreshed; every other outcome just closes the screen.
 */
package com.lanveria.customer.service.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.adapter.CommentExpandedAdapter;
import com.lanveria.customer.service.main.ConversationManager;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.ConnectionReadiness;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Acts as the single click listener for the five hearts and the submit button, and tells them
 * apart by view id.
 */
public class IMCommentRateActivity extends Activity implements View.OnClickListener {

    private ImageButton heart1;
    private ImageButton heart2;
    private ImageButton heart3;
    private ImageButton heart4;
    private ImageButton heart5;
    private TextView rateText;
    private RelativeLayout heartLayout;
    /**
     * Current score, 1 to 5; it starts at 5, so submitting without touching the hearts sends the
     * full rating that the all-selected row shows.
     */
    private int rating = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lanveria_kefu_comment_kfrate);
        // The heart row must be found before bindViews, which looks each heart up inside it; the
        // caption text is looked up in the whole activity instead.
        heartLayout = (RelativeLayout)findViewById(R.id.lanveria_kefu_rate_heart);
        findViewById(R.id.lanveria_kefu_rate_submit).setOnClickListener(this);
        initTitleBar();
        bindViews();
        // Runs after bindViews because it paints the heart fields that bindViews fills.
        selectAllHearts();
    }

    private void selectAllHearts() {
        heart1.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
        heart2.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
        heart3.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
        heart4.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
        heart5.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
    }

    private void bindViews(){
        heart1 = (ImageButton) heartLayout.findViewById(R.id.lanveria_kefu_rate_heart1);
        heart2 = (ImageButton) heartLayout.findViewById(R.id.lanveria_kefu_rate_heart2);
        heart3 = (ImageButton) heartLayout.findViewById(R.id.lanveria_kefu_rate_heart3);
        heart4 = (ImageButton) heartLayout.findViewById(R.id.lanveria_kefu_rate_heart4);
        heart5 = (ImageButton) heartLayout.findViewById(R.id.lanveria_kefu_rate_heart5);
        rateText = (TextView) findViewById(R.id.lanveria_kefu_rate_show);
        heart1.setOnClickListener(this);
        heart2.setOnClickListener(this);
        heart3.setOnClickListener(this);
        heart4.setOnClickListener(this);
        heart5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each heart branch paints the hearts up to the clicked one as selected and the rest as
        // unselected, shows the matching caption and stores the score; clicking the third heart,
        // for example, selects hearts 1 to 3, clears 4 and 5 and sets rating to 3.
        if (id == R.id.lanveria_kefu_rate_heart1) {
            heart1.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart2.setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heart3.setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heart4.setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heart5.setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            rateText.setText(R.string.lanveria_kefu_rate_content1);
            rating = 1;
        } else if (id == R.id.lanveria_kefu_rate_heart2) {
            heart1.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart2.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart3.setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heart4.setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heart5.setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            rateText.setText(R.string.lanveria_kefu_rate_content2);
            rating = 2;
        } else if (id == R.id.lanveria_kefu_rate_heart3) {
            heart1.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart2.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart3.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart4.setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heart5.setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            rateText.setText(R.string.lanveria_kefu_rate_content3);
            rating = 3;
        } else if (id == R.id.lanveria_kefu_rate_heart4) {
            heart1.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart2.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart3.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart4.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart5.setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            rateText.setText(R.string.lanveria_kefu_rate_content4);
            rating = 4;
        } else if (id == R.id.lanveria_kefu_rate_heart5) {
            heart1.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart2.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart3.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart4.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heart5.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            rateText.setText(R.string.lanveria_kefu_rate_content5);
            rating = 5;
        } else if (id == R.id.lanveria_kefu_rate_submit) {
            // The launching intent carries advise_id, which is kept for marking the advise later;
            // the whole extras bundle is also passed to the API call together with the score.
            Bundle bundle = getIntent().getExtras();
            final int adviseId = bundle.getInt("advise_id");
            final BaseActivity chatContext = BaseActivity.getInstance();
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
            // the request is pending; its text comes from the chat screen's resources.
            final ProgressDialog myDialog = ProgressDialog.show(this, "", chatContext.getResources().getString(R.string.lanveria_kefu_submiting), true, false);
            StringCallback callback = new StringCallback() {
                @Override
                public void onResponse(String response) {
                    Log.d("IMFileUploadHelper","IMRateActivity submitUserRating onResponse:" + response);
                    myDialog.cancel();
                    boolean accepted = false;
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // A missing code reads as -1, so only an explicit 0 counts as accepted; a
                        // body that is not JSON lands in the catch and leaves accepted false.
                        int code = jobj.optInt("code", -1);
                        String desc = jobj.optString("desc");
                        Log.d("IMFileUploadHelper","IMCommentRateActivity submitUserRating onResponse desc:" + desc);
                        if (code == 0) {
                            Log.d("IMFileUploadHelper","IMCommentRateActivity submitUserRating success");
                            accepted = true;
                        }
                    }catch (Exception e){
                        Log.d("IMFileUploadHelper","Exception:" + e.getMessage());
                    } finally {
                        // Runs on any response, but the advise is marked as rated only when the
                        // server accepted it; otherwise the activity just closes.
                        if (accepted) {
                            markAdviseAndFinish(adviseId);
                        } else {
                            finish();
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.d("IMFileUploadHelper","IMCommentRateActivity onError submitUserRating onError:" + e);
                    myDialog.dismiss();
                    finish();
                }
            };
            // Only the score and the extras are sent; the dialog stays up until one of the
            // callbacks above closes it.
            chatContext.getApiClient().submitUserCommentRating(rating, bundle, callback);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen without submitting; false is still returned, so the key
        // event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Closes without submitting, in the same way as the back key.
     */
    public void back(View view) {
        finish();
    }

    // Appends the advise id to the stored comma-separated list of rated advises
    private void markAdviseAndFinish(int adviseId) {
        String adviseIds = ConnectionReadiness.getCommentedAdviseIds(this);
        // With a stored "12" and advise 7 the list becomes "12,7"; with an empty store it becomes
        // just "7", so no leading comma is written.
        if (!"".equals(adviseIds)) {
            adviseIds += "," + adviseId;
        } else {
            adviseIds += adviseId;
        }
        ConnectionReadiness.setCommentedAdviseIds(this, adviseIds);
        // Redraws the comment list through the adapter's static instance so it reflects the
        // updated stored ids before the screen closes.
        CommentExpandedAdapter.instance.notifyDataSetChanged();
        finish();
    }
    private void initTitleBar() {
        View titleBackBar = findViewById(R.id.lanveria_kefu_top_title_backbar);
        ImageView mBackBtn = (ImageView) titleBackBar.findViewById(R.id.lanveria_kefu_top_title_back_btn);
        TextView mBackName = (TextView) titleBackBar.findViewById(R.id.lanveria_kefu_top_title_back_txt);
        TextView mTitle = (TextView) titleBackBar.findViewById(R.id.lanveria_kefu_top_title_name);
        // The service role selects the VIP palette for the bar background, back icon and text
        // colours; otherwise the normal bar with white text is used.
        boolean isVIP = ConversationManager.getInstanceWithContext(this).isServiceRole();
        titleBackBar.setBackgroundColor(getResources().getColor(isVIP ? R.color.lanveria_kefu_top_bar_vip_bg : R.color.lanveria_kefu_top_bar_normal_bg));
        mBackBtn.setBackgroundResource(isVIP ? R.drawable.lanveria_kefu_title_vip_back : R.drawable.lanveria_kefu_title_normal_back);
        mBackName.setTextColor(isVIP ? 0xfff4c392 : 0xffffffff);
        // The title here is a fixed string drawn in fake bold, whatever the role.
        mTitle.setText(getResources().getString(R.string.lanveria_kefu_menu_bar_item3));
        mTitle.getPaint().setFakeBoldText(true);
        mTitle.setTextColor(!isVIP ? 0xffffffff : 0xfff4c392);
    }
}
