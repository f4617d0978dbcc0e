/*
 * Collects three five-heart scores, for response speed, attitude and overall experience, and
 * submits them as one Rating before closing with a result for the caller. All fifteen heart
 * buttons are bound into one list in a fixed order. A click is resolved by finding which row holds
 * the clicked view, turning that row into an offset of 0, 5 or 10, and writing the score into the
 * matching slot of ratings. Submit copies the three slots into a Rating and sends it through the
 * chat screen's API client; whatever the server answers, the screen finishes through
 * finishWithResult. Every exit passes the incoming logout end type back, with result 4098 only for
 * the hardware back key.
 */
package com.lanveria.customer.service.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.feedback.Rating;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.main.ConversationManager;
import com.lanveria.customer.service.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class IMRateActivity extends Activity implements View.OnClickListener {

    private ImageButton speedHeart1;
    private ImageButton speedHeart2;
    private ImageButton speedHeart3;
    private ImageButton speedHeart4;
    private ImageButton speedHeart5;
    private ImageButton attitudeHeart1;
    private ImageButton attitudeHeart2;
    private ImageButton attitudeHeart3;
    private ImageButton attitudeHeart4;
    private ImageButton attitudeHeart5;
    private ImageButton feelHeart1;
    private ImageButton feelHeart2;
    private ImageButton feelHeart3;
    private ImageButton feelHeart4;
    private ImageButton feelHeart5;
    private RelativeLayout speedLayout;
    private RelativeLayout attitudeLayout;
    private RelativeLayout feelLayout;
    /**
     * Start index in heartButtons of the row that was clicked; onClick recomputes it on every
     * click, so it carries nothing from one click to the next.
     */
    private int currentGroupOffset = 0;//speed:0  attitude:5  feel:10
    /**
     * Scores for speed, attitude and feel in that order, indexed by currentGroupOffset / 5; all
     * start at 5 to match the hearts that selectAllHearts paints.
     */
    private int[] ratings = {5,5,5};

    /**
     * Holds the fifteen hearts in row order: speed at 0-4, attitude at 5-9, feel at 10-14. onClick
     * indexes into it by offset, so this order must match the add calls in bindViews.
     */
    private List<ImageButton> heartButtons;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lanveria_kefu_activity_kfrate);
        speedLayout = (RelativeLayout)findViewById(R.id.lanveria_kefu_rate_speed_heart);
        attitudeLayout = (RelativeLayout)findViewById(R.id.lanveria_kefu_rate_attitude_heart);
        feelLayout = (RelativeLayout)findViewById(R.id.lanveria_kefu_rate_feel_heart);
        findViewById(R.id.lanveria_kefu_rate_submit).setOnClickListener(this);
        initTitleBar();
        bindViews();
        // Must follow bindViews, which creates heartButtons.
        selectAllHearts();
    }

    private void selectAllHearts() {
        for(ImageButton v : heartButtons){
            v.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
        }
    }

    private void bindViews(){
        heartButtons = new ArrayList<ImageButton>();
        // The three rows reuse the same five child ids, so each heart is looked up inside its own
        // row layout rather than in the whole activity.
        speedHeart1 = (ImageButton) speedLayout.findViewById(R.id.lanveria_kefu_rate_heart1);
        speedHeart2 = (ImageButton) speedLayout.findViewById(R.id.lanveria_kefu_rate_heart2);
        speedHeart3 = (ImageButton) speedLayout.findViewById(R.id.lanveria_kefu_rate_heart3);
        speedHeart4 = (ImageButton) speedLayout.findViewById(R.id.lanveria_kefu_rate_heart4);
        speedHeart5 = (ImageButton) speedLayout.findViewById(R.id.lanveria_kefu_rate_heart5);
        attitudeHeart1 = (ImageButton) attitudeLayout.findViewById(R.id.lanveria_kefu_rate_heart1);
        attitudeHeart2 = (ImageButton) attitudeLayout.findViewById(R.id.lanveria_kefu_rate_heart2);
        attitudeHeart3 = (ImageButton) attitudeLayout.findViewById(R.id.lanveria_kefu_rate_heart3);
        attitudeHeart4 = (ImageButton) attitudeLayout.findViewById(R.id.lanveria_kefu_rate_heart4);
        attitudeHeart5 = (ImageButton) attitudeLayout.findViewById(R.id.lanveria_kefu_rate_heart5);
        feelHeart1 = (ImageButton) feelLayout.findViewById(R.id.lanveria_kefu_rate_heart1);
        feelHeart2 = (ImageButton) feelLayout.findViewById(R.id.lanveria_kefu_rate_heart2);
        feelHeart3 = (ImageButton) feelLayout.findViewById(R.id.lanveria_kefu_rate_heart3);
        feelHeart4 = (ImageButton) feelLayout.findViewById(R.id.lanveria_kefu_rate_heart4);
        feelHeart5 = (ImageButton) feelLayout.findViewById(R.id.lanveria_kefu_rate_heart5);
        speedHeart1.setOnClickListener(this);
        speedHeart2.setOnClickListener(this);
        speedHeart3.setOnClickListener(this);
        speedHeart4.setOnClickListener(this);
        speedHeart5.setOnClickListener(this);
        attitudeHeart1.setOnClickListener(this);
        attitudeHeart2.setOnClickListener(this);
        attitudeHeart3.setOnClickListener(this);
        attitudeHeart4.setOnClickListener(this);
        attitudeHeart5.setOnClickListener(this);
        feelHeart1.setOnClickListener(this);
        feelHeart2.setOnClickListener(this);
        feelHeart3.setOnClickListener(this);
        feelHeart4.setOnClickListener(this);
        feelHeart5.setOnClickListener(this);
        // The add order fixes the indices that onClick relies on; changing it would repaint and
        // score the wrong row.
        heartButtons.add(speedHeart1);
        heartButtons.add(speedHeart2);
        heartButtons.add(speedHeart3);
        heartButtons.add(speedHeart4);
        heartButtons.add(speedHeart5);
        heartButtons.add(attitudeHeart1);
        heartButtons.add(attitudeHeart2);
        heartButtons.add(attitudeHeart3);
        heartButtons.add(attitudeHeart4);
        heartButtons.add(attitudeHeart5);
        heartButtons.add(feelHeart1);
        heartButtons.add(feelHeart2);
        heartButtons.add(feelHeart3);
        heartButtons.add(feelHeart4);
        heartButtons.add(feelHeart5);
    }

    @Override
    public void onClick(View v) {
        // The row is told apart by the clicked view's direct parent, since the child ids repeat
        // across rows. Anything not in the speed or attitude row, including the submit button,
        // falls to offset 10; the submit branch never reads it.
        if(v.getParent() == speedLayout){
            currentGroupOffset = 0;
        }else if(v.getParent() == attitudeLayout){
            currentGroupOffset = 5;
        }else{
            currentGroupOffset = 10;
        }
        int id = v.getId();
        // Each branch follows the same pattern: heart 3 in the attitude row gives offset 5, so
        // entries 5 to 7 turn selected, 8 and 9 unselected, and ratings[1] becomes 3.
        if (id == R.id.lanveria_kefu_rate_heart1) {
            heartButtons.get(currentGroupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+1).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heartButtons.get(currentGroupOffset+2).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heartButtons.get(currentGroupOffset+3).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heartButtons.get(currentGroupOffset+4).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            ratings[currentGroupOffset/5] = 1;
        } else if (id == R.id.lanveria_kefu_rate_heart2) {
            heartButtons.get(currentGroupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+1).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+2).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heartButtons.get(currentGroupOffset+3).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heartButtons.get(currentGroupOffset+4).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            ratings[currentGroupOffset/5] = 2;
        } else if (id == R.id.lanveria_kefu_rate_heart3) {
            heartButtons.get(currentGroupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+1).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+2).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+3).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            heartButtons.get(currentGroupOffset+4).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            ratings[currentGroupOffset/5] = 3;
        } else if (id == R.id.lanveria_kefu_rate_heart4) {
            heartButtons.get(currentGroupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+1).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+2).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+3).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+4).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
            ratings[currentGroupOffset/5] = 4;
        } else if (id == R.id.lanveria_kefu_rate_heart5) {
            heartButtons.get(currentGroupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+1).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+2).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+3).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            heartButtons.get(currentGroupOffset+4).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
            ratings[currentGroupOffset/5] = 5;
        } else if (id == R.id.lanveria_kefu_rate_submit) {
            // Slot 0 is sent as the respond rating, slot 1 as the attitude rating and slot 2 as
            // the experience rating.
            Rating domain = new Rating();
            domain.setRespondRating(ratings[0]);
            domain.setAttitudeRating(ratings[1]);
            domain.setExperienceRating(ratings[2]);
            final BaseActivity chatContext = BaseActivity.getInstance();
            // The dialog is indeterminate and not cancelable, so it stays up until a callback
            // dismisses it; its text comes from the chat screen's resources.
            final ProgressDialog myDialog = ProgressDialog.show(this, "", chatContext.getResources().getString(R.string.lanveria_kefu_submiting), true, false);
            StringCallback callback = new StringCallback() {
                @Override
                public void onResponse(String response) {
                    Log.d("IMFileUploadHelper","IMRateActivity submitUserRating onResponse:" + response);
                    myDialog.cancel();
                    try {
                        JSONObject jobj = new JSONObject(response);
                        int code = jobj.optInt("code", -1);
                        String desc = jobj.optString("desc");
                        Log.d("IMFileUploadHelper","IMRateActivity submitUserRating onResponse desc:" + desc);
                        // Success only adds a log line; a non-zero code, a missing code (read as
                        // -1) or an unparsable body still ends in finishWithResult from the
                        // finally block.
                        if (code == 0) {
                            Log.d("IMFileUploadHelper","IMRateActivity submitUserRating success");
                        }
                    }catch (Exception e){
                        Log.d("IMFileUploadHelper","Exception:" + e.getMessage());
                    } finally {
                        finishWithResult(chatContext);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.d("IMFileUploadHelper","IMRateActivity onError submitUserRating onError:" + e);
                    myDialog.dismiss();
                    finishWithResult(chatContext);
                }
            };
            chatContext.getApiClient().submitUserRating(domain, callback);
        }
    }

    /**
     * Returns result code 4097 with the logout end type copied from the launching intent, falling
     * back to Constant.LOGOUT_TYPE_USER when it is absent. Both submit callbacks end here, so the
     * result does not show whether the rating was accepted.
     */
    private void finishWithResult(BaseActivity chatContext) {
        Log.d("IMFileUploadHelper","IMRateActivity logout chatContext" + chatContext);
        Intent intent = new Intent().putExtra(Constant.LOGOUT_END_TYPE, getIntent().getIntExtra(Constant.LOGOUT_END_TYPE, Constant.LOGOUT_TYPE_USER));
        setResult(4097, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is the only exit that returns 4098, with the logout end type
        // forwarded the same way; false is returned even after finishing, so the key is not
        // reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent().putExtra(Constant.LOGOUT_END_TYPE, getIntent().getIntExtra(Constant.LOGOUT_END_TYPE, Constant.LOGOUT_TYPE_USER));
            setResult(4098, intent);
            finish();
        }
        return false;
    }

    /**
     * Closes without submitting but returns 4097, the same code that a submit produces.
     */
    public void back(View view) {
        Intent intent = new Intent().putExtra(Constant.LOGOUT_END_TYPE, getIntent().getIntExtra(Constant.LOGOUT_END_TYPE, Constant.LOGOUT_TYPE_USER));
        setResult(4097, intent);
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
        // Unlike the comment screen, the title text itself also follows the role.
        mTitle.setText(getResources().getString(isVIP ? R.string.lanveria_kefu_chat_vip_title : R.string.lanveria_kefu_chat_normal_title));
        mTitle.getPaint().setFakeBoldText(true);
        mTitle.setTextColor(!isVIP ? 0xffffffff : 0xfff4c392);
    }

}
