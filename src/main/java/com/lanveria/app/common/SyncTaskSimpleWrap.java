/*
 * Runs an OnThreadTask's work on an AsyncTask and manages an optional progress dialog around it,
 * sharing state through the task's progressDialog and backPressed fields. onPreExecute shows the
 * dialog when tips are non-empty and the activity is alive. If enableAbort is set, cancelling the
 * dialog marks backPressed and calls onUIBackPressed. doInBackground runs onThreadRun and swallows
 * any exception. onPostExecute dismisses the dialog and calls onAfterUIRun.
 */
package com.lanveria.app.common;

import android.app.Activity;
import android.os.AsyncTask;

public final class SyncTaskSimpleWrap extends AsyncTask<Void, Void, Void> {
    private Activity act;
    private OnThreadTask thread;
    private boolean enableAbort;

    public SyncTaskSimpleWrap(Activity act,
                              OnThreadTask thread, boolean enableAbort) {
        this.act = act;
        this.thread = thread;
        this.enableAbort = enableAbort;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            thread.onThreadRun();
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // After a back-out, onAfterUIRun is skipped even though onThreadRun ran to its end.
        if (thread.backPressed) {
            thread.progressDialog = null;
        } else {
            if (thread.progressDialog != null && act != null
                    && !act.isFinishing()) {
                thread.progressDialog.dismiss();
                thread.progressDialog = null;
            }

            thread.onAfterUIRun();
        }
    }

    @Override
    protected void onPreExecute() {
        if (thread.tips != null && thread.tips.length() > 0 && act != null
                && !act.isFinishing()) {
            thread.progressDialog = LanveriaProgressDialog.show(act,
                    thread.tips);

            if (!enableAbort) {
                return;
            }

            thread.progressDialog
                    .setOnCancelListener(new LanveriaProgressDialog.onCancelListener() {

                        @Override
                        public void onCancel() {
                            if (thread.progressDialog != null) {
                                thread.progressDialog.dismiss();
                                thread.progressDialog = null;
                            }

                            thread.backPressed = true;
                            thread.onUIBackPressed();
                        }
                    });
        }
    }
}
