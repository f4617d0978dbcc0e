/*
 * Receives the compressed file from ImageCompressor on Android Q and passes it to the fragment's
 * upload on the UI thread together with the originally picked URI; nothing is delivered once the
 * fragment has lost its activity.
 */
package com.lanveria.customer.service.inform;

import android.app.Activity;
import android.net.Uri;

import com.lanveria.customer.service.utils.ImageCompressor;

import java.io.File;

class PictureReadyCallback implements ImageCompressor.ImageCompressCallback {
    final InformFragment fragment;
    final Uri photoUri;
    PictureReadyCallback(InformFragment fragment, Uri photoUri) {
        this.fragment = fragment;
        this.photoUri = photoUri;
    }

    @Override
    public void onCompressed(File file) {
        // Skips delivery if the fragment is no longer attached; getActivity() is null after detach.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new PictureUiTask(this, file));
    }
}
