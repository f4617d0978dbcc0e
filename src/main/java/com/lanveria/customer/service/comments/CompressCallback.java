package com.lanveria.customer.service.comments;

import android.app.Activity;
import android.net.Uri;

import com.lanveria.customer.service.utils.ImageCompressor;

import java.io.File;

/**
 * Carries the fragment and the source URI through compression so the upload can use the compressed
 * file.
 */
class CompressCallback implements ImageCompressor.ImageCompressCallback {
    final CommentFragment commentFragment;
    final Uri fullPhotoUri;

    CompressCallback(CommentFragment commentFragment, Uri uri) {
        this.commentFragment = commentFragment;
        fullPhotoUri = uri;
    }

    @Override
    public void onCompressed(File file) {
        // Compression may finish on a worker thread. Upload and thumbnail work touch views, so
        // they run on the UI thread, unless the fragment is no longer attached.
        Activity activity = commentFragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ShowPictureRunnable(this, file));
    }
}
