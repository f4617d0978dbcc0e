/*
 * Shows a dialog with the agent's name as its title and the work group as its message. Its three
 * buttons submit a rating of 5, 3 or 1 through the API client of BaseActivity's instance. Each
 * button is labelled with the text of its level: positive with the fifth, neutral with the third
 * and negative with the first. Every submission fills all three scales of one Rating with the
 * chosen level.
 */
package com.lanveria.customer.service.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseActivity;
import com.lanveria.customer.service.feedback.Rating;
import com.lanveria.customer.service.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Rates the agent of the running chat on one scale of five: the chosen level is sent for all
 * three of the chat rating's scales.
 */
public class RateDialog extends AlertDialog {

    public RateDialog(String workGroupName, String agentName, boolean cancelable, Activity activity) {
        super(activity);
        setTitle(agentName);
        setMessage(workGroupName);
        setCancelable(cancelable);
        // Indices 0 to 4 hold the texts of levels 1 to 5, so levels[n - 1] labels level n.
        final int[] levels = {R.string.lanveria_kefu_rate_content1, R.string.lanveria_kefu_rate_content2,
                R.string.lanveria_kefu_rate_content3, R.string.lanveria_kefu_rate_content4, R.string.lanveria_kefu_rate_content5};
        // AlertDialog dismisses itself after a button's listener has run, so each click submits
        // once and closes the dialog.
        setButton(BUTTON_POSITIVE, activity.getString(levels[4]), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit(5);
            }
        });
        setButton(BUTTON_NEUTRAL, activity.getString(levels[2]), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit(3);
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(levels[0]), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit(1);
            }
        });
    }

    private void submit(int level) {
        // One level fills the respond, attitude and experience ratings alike; for example, the
        // neutral button sends 3 for each.
        Rating rating = new Rating();
        rating.setRespondRating(level);
        rating.setAttitudeRating(level);
        rating.setExperienceRating(level);
        // The client comes from BaseActivity.getInstance(), which must be set by the time a button
        // is pressed.
        BaseActivity.getInstance().getApiClient().submitUserRating(rating, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }
}
