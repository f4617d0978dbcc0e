/*
 * Shows a full-screen loading dialog whose progress icon, padding and text size are scaled from
 * the screen's real pixel height, and which does not take focus while it is being shown. Callers
 * use one of the showDialog overloads, which size the window, set cancelability and then call
 * show. When the dialog is not cancelable, show schedules a dismiss on the text view. That
 * scheduled dismiss is the state show shares with onStop, which removes it.
 */
package com.lanveria.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.notch.NotchUtils;

public class LoadingDialog extends AlertDialog {
    private String mText;
    private TextView mTextView;

    /**
     * Set by each showDialog call; when it is false, show posts mAutoDismissRunnable, so a
     * non-cancelable dialog closes itself after mDisplayTime.
     */
    private boolean mUserCancelAble = true;

    private long mDisplayTime = 10000; // 默认显示10秒

    public LoadingDialog(Context context) {
        super(context, R.style.lanveria_loading_dialog);
    }

    public LoadingDialog(Context context, long disPlayTime) {
        super(context, R.style.lanveria_loading_dialog);
        // Delay in milliseconds passed to postDelayed for the auto-dismiss; it has no effect on
        // dialogs shown as cancelable or through showDialogForever.
        mDisplayTime = disPlayTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchUtils.getInstance().setNotchEnable(getWindow(),true);
        setContentView(com.lanveria.godsdk.core.R.string.appkefu_insert_sd_card);

        mTextView = (TextView) findViewById(androidx.loader.R.id.text);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm) ;
        int height = dm.heightPixels;

        // Sizes scale linearly with the real screen height against a base of 800 px; a 1600 px
        // tall screen gives an icon of 112, a text size of 64, vertical padding of 32 and a text
        // left margin of 80 px.
        int sizeIcon = 56 * height / 800;
        int size24 = 32 * height / 800;
        int size6 = 16 * height / 800;
        int margin20 = 40 * height / 800;

        View main = findViewById(R.id.main);
        ProgressBar bar = (ProgressBar) findViewById(R.id.progress);
        // 单位:px
        main.setPadding(size24, size6, sizeIcon, size6);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
        layoutParams.width = sizeIcon;
        layoutParams.height = sizeIcon;
        bar.setLayoutParams(layoutParams);

        // 从左上右下
        layoutParams = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
        layoutParams.setMargins(margin20, 0, 0, 0);

        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size24);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view exists only once onCreate has run, so a stop before creation finds it null;
        // removing the callback keeps a pending auto-dismiss from firing after the dialog has
        // stopped.
        if (null != mTextView ) {
            mTextView.removeCallbacks(mAutoDismissRunnable);
        }
    }

    private Runnable mAutoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public void setText(String text) {
        // Only stores the text; the view is updated the next time showDialog() is called.
        mText = text;
    }

    @Override
    public void show() {
        // FLAG_NOT_FOCUSABLE is held only across super.show() and hideSystemUi, then cleared.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        NotchUtils.getInstance().hideSystemUi(getWindow());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // super.show() has already run onCreate, so mTextView is set by now; each call made while
        // mUserCancelAble is false posts one more delayed dismiss.
        if ( !mUserCancelAble ) {
            mTextView.postDelayed(mAutoDismissRunnable, mDisplayTime);
        }
    }

    public void showDialog() {
        showDialog(mText);
    }

    public void showDialog(String text) {
        // Defaults to cancelable, so no auto-dismiss is scheduled.
        showDialog(text, true);
    }

    public void showDialog(String text, boolean cancleAble) {
        mText = text;

        // Window attributes are applied only before the first display; the assignment to flags
        // replaces every existing window flag with FLAG_FULLSCREEN alone.
        if (isShowing() == false) {
            Window window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            wl.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(wl);
        }

        // Must be set before show(), which reads it to decide on the auto-dismiss; on a dialog
        // that is already showing, only cancelability changes.
        mUserCancelAble = cancleAble;
        setCancelable(cancleAble);
        setCanceledOnTouchOutside(cancleAble);

        if (!isShowing()) {
            show();
        }

        // Null or empty text leaves the previous label in place.
        if (!TextUtils.isEmpty(mText)) {
            mTextView.setText(text);
        }
    }

    public void showDialogForever(String text) {
        mText = text;

        if (isShowing() == false) {
            Window window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            wl.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(wl);
        }

        // True here means no auto-dismiss is posted, while back presses and outside touches are
        // also disabled, so the dialog stays until code dismisses it.
        mUserCancelAble = true;
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (!isShowing()) {
            show();
        }

        if (!TextUtils.isEmpty(mText)) {
            mTextView.setText(text);
        }
    }
}
