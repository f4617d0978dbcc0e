/*
 * Runs on the UI thread after compression and passes the compressed file, together with the
 * originally picked URI, to the fragment's uploadPicture.
 */
package com.lanveria.customer.service.comments;

import java.io.File;

class ShowPictureRunnable implements Runnable {
    final CompressCallback compressCallback;
    final File file;

    ShowPictureRunnable(CompressCallback compressCallback, File file) {
        this.compressCallback = compressCallback;
        this.file = file;
    }

    @Override
    public void run() {
        compressCallback.commentFragment.uploadPicture(compressCallback.fullPhotoUri, file);
    }
}
