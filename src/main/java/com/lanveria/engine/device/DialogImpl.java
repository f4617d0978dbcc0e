/*
 * Shows alert dialogs requested by native code, keyed by an integer id, and reports the pressed
 * button back to it. The static show records the dialog in the map and builds it on the UI thread;
 * a click removes the entry and posts nativeEvent with index 0 or 1 on the render thread. close
 * cancels one dialog by id, and onPause dismisses all of them and blocks new ones until onResume.
 */
package com.lanveria.engine.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;

public class DialogImpl {

    private static final int BUTTON_IDX_0 = 0;
    private static final int BUTTON_IDX_1 = 1;

    /**
     * Open dialogs by caller id; a second show with the same id replaces the entry.
     */
    private static HashMap<Integer, DialogImpl> dialogs = new HashMap<Integer, DialogImpl>();
    /**
     * True between onPause and onResume; both show methods return early while it is set.
     */
    private static boolean pause = false;

    public String btn1Text;
    public String btn2Text;

    public AlertDialog dialog = null;
    public int id;
    public String message;
    public String title;

    DialogImpl() {
    }

    /**
     * The entry is removed at once and the cancel is posted to the UI thread. Unknown or already
     * clicked ids do nothing, and cancelling does not fire the button listeners, so no native
     * event is sent.
     */
    public static void close(final int id) {
        final DialogImpl dialogImpl = dialogs.get(id);

        if (dialogImpl != null) {
            dialogs.remove(dialogImpl.id);
            Device.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogImpl.dialog.cancel();
                }
            });
        }
    }

    public static void init() {
    }

    static native void nativeEvent(int id, int idx);

    /**
     * Dismissed dialogs send no button event, and clearing the map makes later close calls for
     * them no-ops.
     */
    public static void onPause() {
        pause = true;
        for (DialogImpl dialog : dialogs.values())
            if (dialog.dialog != null)
                dialog.dialog.dismiss();
        dialogs.clear();
    }

    public static void onResume() {
        pause = false;
    }

    public static void show(int id, String title, String msg, String btn1, String btn2) {
        if (pause)
            return;

        final DialogImpl dialogImpl = new DialogImpl();
        dialogImpl.id = id;
        dialogImpl.title = title;
        dialogImpl.message = msg;
        dialogImpl.btn1Text = btn1;
        dialogImpl.btn2Text = btn2;
        dialogs.put(id, dialogImpl);
        Device.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogImpl.show();
            }
        });
    }

    /**
     * Posts to the render thread so the native callback does not run on the UI thread.
     */
    private void onCloseEvent(final int idx) {
        Device.getInstance().runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                nativeEvent(id, idx);
            }
        });
    }

    public void show() {
        // Checked again on the UI thread because onPause may have run after the static show queued
        // this call.
        if (pause)
            return;

        DialogInterface.OnClickListener btn1Listener, btn2Listener;
        btn1Listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogs.remove(id);
                onCloseEvent(BUTTON_IDX_0);
            }
        };
        btn2Listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogs.remove(id);
                onCloseEvent(BUTTON_IDX_1);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(Device.getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through a button, close or onPause.
        builder.setCancelable(false);
        // Two buttons only when both texts are non-empty; with btn2 "" only btn1 is shown,
        // reporting index 0.
        if (btn1Text.length() > 0 && btn2Text.length() > 0) {
            builder.setPositiveButton(btn1Text, btn1Listener);
            builder.setNegativeButton(btn2Text, btn2Listener);
        } else
            builder.setPositiveButton(btn1Text, btn1Listener);

        dialog = builder.create();
        dialog.show();
    }
}
