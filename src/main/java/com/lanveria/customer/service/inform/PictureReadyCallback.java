package com.lanveria.customer.service.inform;

import android.net.Uri;

import com.lanveria.customer.service.utils.ImageCompressor;

import java.io.File;

/**
 * Bridges the compressor's callback back to the fragment with the original URI.
 */
class PictureReadyCallback implements ImageCompressor.ImageCompressCallback {
    final InformFragment fragment;
    final Uri photoUri;
    PictureReadyCallback(InformFragment fragment, Uri photoUri) {
        this.fragment = fragment;
        this.photoUri = photoUri;
    }

    @Override
    public void onCompressed(File file) {
        // Assumes the fragment is still attached; getActivity() is null after detach.
        fragment.getActivity().runOnUiThread(new PictureUiTask(this, file));
    }
}
