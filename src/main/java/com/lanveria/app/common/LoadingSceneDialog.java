/*
 * A full-screen modal loading dialog built on AlertDialog with a fixed style. onCreate sets its
 * content from a resource id. show() stretches the window to the screen, sets the fullscreen flag
 * and turns off cancelling. onKeyDown swallows a fresh back press, so in practice the dialog is
 * closed from code.
 */
package com.lanveria.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.customer.service.R;

public class LoadingSceneDialog extends AlertDialog {

    public LoadingSceneDialog(Context context) {
        super(context, R.style.lanveria_loading_scene_dialog);
    }

    public LoadingSceneDialog(Context context, String title) {
        super(context, R.style.lanveria_loading_scene_dialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lanveria.godsdk.core.R.string.appkefu_leavemsg_failed);
    }

    /**
     * A back press with repeat count zero is consumed by returning true; held-down repeats and all
     * other keys fall through to AlertDialog's default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        Window window = getWindow();

        WindowManager.LayoutParams attr = window.getAttributes();
        // The window fills the screen in both directions.
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Plain assignment replaces every existing window flag with FLAG_FULLSCREEN alone rather
        // than adding it to them.
        attr.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The attributes are written back before super.show() so the window opens at full size.
        window.setAttributes(attr);
        // Together with the back-key override, this stops outside taps and back presses from
        // closing the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();

    }
}
