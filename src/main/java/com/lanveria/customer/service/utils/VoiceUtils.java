package com.lanveria.customer.service.utils;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Facts about a recorded voice file.
 */
public class VoiceUtils {

	/** Length in whole seconds, rounded up; 0 when it can't be read. */
	public static int getDuration(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : (int) ((Long.parseLong(ms) + 999) / 1000);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}
}
