/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): the float window: a small "HMS" label over the activity's content. */
package com.huawei.hms.jos.games.buoy;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BuoyClient {
    private static final String TAG = "hms_buoy";
    private final Activity activity;

    public BuoyClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * This stub draws its label inside the activity's own content view, where HMS shows its buoy
     * as a separate floating window.
     */
    public void showFloatWindow() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View buoy = content.findViewWithTag(TAG);
        if (buoy == null) {
            TextView label = new TextView(activity);
            label.setText("HMS");
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(Color.RED);
            label.setTag(TAG);
            content.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buoy = label;
        }
        buoy.setVisibility(View.VISIBLE);
    }

    public void hideFloatWindow() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View buoy = content == null ? null : content.findViewWithTag(TAG);
        if (buoy != null) buoy.setVisibility(View.GONE);
    }
}
