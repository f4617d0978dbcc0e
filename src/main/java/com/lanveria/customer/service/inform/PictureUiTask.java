/*
 * Runs on the UI thread and passes the compressed file and the picked URI from
 * PictureReadyCallback into InformFragment.uploadPicture.
 */
package com.lanveria.customer.service.inform;

import java.io.File;

class PictureUiTask implements Runnable {
    final PictureReadyCallback callback;
    final File file;
    PictureUiTask(PictureReadyCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        callback.fragment.uploadPicture(callback.photoUri, file);
    }
}
