/*
 * Bridges game requests for creating and scanning QR codes to a QR library, and reports each
 * outcome back to the game handler as a message whose payload is a JSON string. The lazily created
 * singleton builds a single creator listener in its constructor and reuses it for every createQR
 * call, which routes the library's completion callback into responseCreateQR. Scanning starts in
 * scanQR by launching the capture activity for a result, and the scan outcome is reported through
 * responseScanQR.
 */
package com.lanveria.entity.QRUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.godsdk.core.R;
import com.tallalix.zxing.activity.CaptureActivity;
import com.tallalix.zxing.createQR.IQRCreatorListener;
import com.tallalix.zxing.createQR.QRCreator;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成二维码以及二维码扫描encode/decode类
 */
public class QRUtil {
		
	private IQRCreatorListener m_IQRCreatorListener = null;
	
	private QRUtil() {
		createListener();
	}
	
	private void createListener()
	{
		// The listener only forwards the success flag, so create results carry no path or data,
		// just {"isSuccess":1} or {"isSuccess":0}.
		m_IQRCreatorListener = new IQRCreatorListener(){

			@Override
			public void onCreateQRCallBack(boolean isSuccess) {
				responseCreateQR(isSuccess);
			}			
		};
	}

	
	private static QRUtil instance = null;
	
	public static QRUtil getInstance() {
		
		if (instance == null) {
			initInstance();
		}

		return instance;
	}
	
	/**
	 * The second null check inside the lock stops two threads that both saw null in getInstance
	 * from each building an instance.
	 */
	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new QRUtil();
		}
	}


	private void responseCreateQR(boolean isSuccess)
	{
		Log.v("QRUtil", "responseCreateQR = " + isSuccess);
		JSONObject object = new JSONObject();
		try {

			int suc = isSuccess?1:0;
			object.put("isSuccess", suc);
			Message msg = Message.obtain();
			msg.what = HandlerManager.HANDLER_CREATE_QR_RESULT;
			msg.obj = object.toString();
			// handleMessage is called directly instead of posting the message, so the game handler
			// runs on whichever thread delivered this callback.
			Game.getGameHandler().handleMessage(msg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Missing keys fall back to optString "", optInt 0 and optBoolean false, and malformed JSON or
	 * any other exception is reported as a failed creation.
	 */
	public void createQR( String params )
	{
	    try {
	    	
	    	JSONObject object = new JSONObject(params);
	    	
	    	String storePath = object.optString("imagePath");
	    	String data = object.optString("extParams");
	    	
	    	int sideLength = object.optInt("sideLength");
	    	
	    	boolean needIcon = object.optBoolean("needIcon");
	    	Log.v("QRUtil", "createQR params = " + object.toString());
	    	
	    	Bitmap icon = null;
	    	if(needIcon)
	    		icon = BitmapFactory.decodeResource(Game.mActivity.getResources(), R.id.lanveria_kefu_id_screenshot_picture);
	    	
	    	QRCreator.getInstance().createQR(data, sideLength, storePath, icon , m_IQRCreatorListener);
		} catch (Exception e) {
			responseCreateQR(false);
		}
	}

	public void responseScanQR( boolean bSuccess ,String data )
	{
		Log.v("QRUtil", "responseScanQR = " + bSuccess + " data = " + data);
		
		try {
			Message msg = Message.obtain();
			msg.what = HandlerManager.HANDLER_SCAN_QR_RESULT;
			// A TreeMap keeps the keys sorted, so the JSON comes out as isSuccess before data, and
			// data is left out entirely when it is null.
			Map<String, Object> m = new TreeMap<String, Object>();
			int nSuc = bSuccess?1:0;
			m.put("isSuccess", nSuc);
			if (data != null) {
				m.put( "data" , data );
			}
							
			msg.obj = new JSONObject(m).toString();
			Game.getGameHandler().handleMessage(msg);
		} catch (Exception e) {
		}

	}
	
	public void scanQR()
	{		
        Intent intent = new Intent();  
        intent.setClass(Game.mActivity, CaptureActivity.class);
        // The result comes back to the activity under AR_SCAN_QR_REQUEST_CODE.
        Game.mActivity.startActivityForResult(intent, HandlerManager.AR_SCAN_QR_REQUEST_CODE);
		
	}
	

}
