/*
 * A callback told whether creating a QR code succeeded.
 */
package com.tallalix.zxing.createQR;

public interface IQRCreatorListener {

	void onCreateQRCallBack(boolean isSuccess);
}
