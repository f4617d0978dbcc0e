/*
 * Opens the system dialer with numbers given as JSON strings. autoDial reads "tel" from an object,
 * and autoSelectDial reads an array and shows a chooser when it has more than one number. Both end
 * in dial, which strips hyphens and starts ACTION_DIAL; that shows the number in the dialer
 * without placing the call.
 */
package com.lanveria.extension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Telephone {

	/**
	 * Holds the chooser last shown, so a second one is not opened while it is still visible.
	 */
	static Dialog dialog;
	
	public static void autoDial(final Activity act, final String jsonStr) {
		if("".equals(jsonStr)){
			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optString returns "" when "tel" is missing, so the dialer opens with an empty
			// number.
			String phoneNum = jsonObject.optString("tel");
			dial(act, phoneNum);
		} catch (JSONException e) {
			e.printStackTrace();
			// Text that fails to parse still opens the dialer, with "0".
			String phoneNum = "0";
			dial(act, phoneNum);
		}
	}

	public static void autoSelectDial(final Activity act, final String jsonStr) {
		
		if("".equals(jsonStr)){
			return;
		}
		
		try {
			JSONArray jsonArr = new JSONArray(jsonStr);
			final String[] numList = new String[jsonArr.length()];
			for(int i = 0; i < jsonArr.length(); i++){
				numList[i] = jsonArr.getString(i);
			}
			 
			// An empty array matches neither branch and does nothing.
			if(numList.length > 1){
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle("选择号码");  

                builder.setItems(numList, new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) { 
                    	Telephone.dial(act, numList[which]);
                        dialog.dismiss();  
                    }  
                }); 
                
                if(dialog == null || !dialog.isShowing()){
                	dialog = builder.show();
                }

			}else if(numList.length == 1){
				String phoneNum = jsonArr.getString(0);
				dial(act, phoneNum);
			}
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public static void dial(final Activity act, String phoneStr) {
		Intent intent = new Intent(Intent.ACTION_DIAL); 
        // "010-1234-5678" becomes "tel:01012345678"; other characters pass through unchanged.
        Uri data = Uri.parse("tel:" + phoneStr.replace("-", "")); 
        intent.setData(data); 
        act.startActivity(intent);
	}

}
