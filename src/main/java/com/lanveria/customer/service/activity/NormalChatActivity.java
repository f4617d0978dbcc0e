/*
 * Reuses the parent's chat screen and, once its layout is set, restyles the title bar. It sets the
 * normal background colour and the normal back-arrow drawable, and turns the back label and title
 * name white.
 */
package com.lanveria.customer.service.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanveria.customer.service.R;

/**
 * The chat for every role but "3": the same chat as {@link VipChatActivity} in the normal
 * (green) title style.
 */
public class NormalChatActivity extends VipChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lookups below need the content view in place by now; without it, findViewById
        // returns null and the calls on it throw.
        super.onCreate(savedInstanceState);
        View titleBar = findViewById(R.id.lanveria_kefu_top_title_backbar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.lanveria_kefu_top_bar_normal_bg));
        titleBar.findViewById(R.id.lanveria_kefu_top_title_back_btn).setBackgroundResource(R.drawable.lanveria_kefu_title_normal_back);
        ((TextView) titleBar.findViewById(R.id.lanveria_kefu_top_title_back_txt)).setTextColor(0xffffffff);
        ((TextView) titleBar.findViewById(R.id.lanveria_kefu_top_title_name)).setTextColor(0xffffffff);
    }
}
