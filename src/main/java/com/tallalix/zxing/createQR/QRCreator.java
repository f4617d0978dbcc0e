/*
 * Lazily created singleton that encodes a square QR image on a new thread and reports success
 * through the listener, which is called on that worker thread rather than the caller's.
 */
package com.tallalix.zxing.createQR;

import android.graphics.Bitmap;

public class QRCreator {

	private static QRCreator instance;
	private IQRCreatorListener m_IQRCreatorListener = null;

	public static QRCreator getInstance() {
		// The check is repeated under the class lock inside initInstance.
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new QRCreator();
		}
	}

	private QRCreator() {
	}

	public void createQR(final String content, final int sideLength, final String imagePath, final Bitmap logoBmp, final IQRCreatorListener listener) {
		this.m_IQRCreatorListener = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
		        boolean isSuccess = QRCodeUtil.createQRImage(content, sideLength, sideLength, logoBmp, imagePath);
		        listener.onCreateQRCallBack(isSuccess);
			}
		}).start();
	}
}
