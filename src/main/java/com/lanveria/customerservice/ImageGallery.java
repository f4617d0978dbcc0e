/*
 * Opens the system image picker or the camera on behalf of a Lua caller, then hands the result
 * back to Lua. showGallery and showCapture store the target save path and retain the caller's Lua
 * callback id in static fields, replacing any request still pending. sendFileToLua later
 * compresses the chosen file into a save path on the Lua thread, passes that path to the retained
 * id, and frees it. Only one request is tracked at a time.
 */
package com.lanveria.customerservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.app.debug.Log;
import com.lanveria.customer.service.utils.BitmapUtils;
import com.lanveria.engine.device.Utils;
import com.lanveria.engine.made.GhostLib;
import com.lanveria.enginedlqp.maindevelop.Game;

import java.io.File;

public class ImageGallery {
	private static final String TAG = "ImageGallery";
	
    public static final String CALL_EVENT_REQUEST_IMAGE = "RequestImage";
    public static final String CALL_EVENT_CAPTURE_IMAGE = "CaptureImage";
    private Activity mActivity;
    /**
     * Single shared instance, bound to the Activity passed on the first getInstance call; Activity
     * arguments on later calls are ignored.
     */
    private static ImageGallery mImageGallery;
    
    /**
     * handler request code
     * */
    public static final int HANDLER_SHOW_REQUEST_IMAGE = 120;
    public static final int HANDLER_SHOW_CAPTURE_IMAGE = 121;
    
    /**
     * activity request activity code
     * */
    public static final int REQUEST_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 102;
   
    /**
     * Destination path of the most recent request, overwritten by each showGallery or showCapture
     * call.
     */
    public static String savePath = null;
    /**
     * Lua callback id currently retained, or -1 when no request is pending.
     */
    private static int lua_id = -1;
    
    private ImageGallery(Activity ac) {
        mActivity = ac;
    }
    
    public static ImageGallery getInstance(Activity ac) {
        // Unlocked fast path; initInstance checks again under the class lock so only one instance
        // is built.
        if (mImageGallery == null) {
            initInstance(ac);
        }
        return mImageGallery;
    }
    
    /**显示图库照片
     * @param Path
     * @param id
     */
    public void showGallery( String Path, int id) {
    	if (Path==null) {
			return;
		}
    	// The id is retained before the picker lookup, so it stays held even when no picker
    	// activity is started.
    	retainLuaId(id);

    	
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*"); // 相片类型
        savePath = Path;
        // resolveActivity returns null when no installed app handles ACTION_PICK for images, and
        // then nothing is launched.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivityForResult(intent,
                    REQUEST_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
    
    /**同步调用相机
     * @param path
     * @param id
     */
    public void showCapture( String path, int id) {
    	if (path==null) {
			return;
		}
    	retainLuaId(id);
    	savePath = path;
    	// savePath must be set first because the Uri is built from it; the camera app writes the
    	// full-size photo to this Uri through EXTRA_OUTPUT.
    	Uri imageUri = Utils.shareUri(mActivity, new File(savePath));
    	
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("camerasensortype", 2); // 调用前置摄像头
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", true);
        intent.putExtra("showActionIcons", false);
        intent.putExtra("android.intent.extra.screenOrientation", 0);
        mActivity.startActivityForResult(intent,
                CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }
    
    private static synchronized void initInstance(Activity ac) {
        if (mImageGallery == null) {
        	mImageGallery = new ImageGallery(ac);
        }
    }
    
    private void retainLuaId(int i) {
		// Releasing the previous id first keeps at most one Lua reference retained by this class.
		if (lua_id != -1) {

			GhostLib.releaseLuaId(lua_id);
		}
		lua_id = i;
		GhostLib.retainLuaId(lua_id);
	}
    
    /** 发送压缩后的图片到lua
     *  file:需要上传的文件
     *  savePath:保存到lua的路径
     * */
    public static void sendFileToLua(final File file, final String savePath){
		// A missing file only logs and returns, so the retained id stays pending.
		if(!file.exists()){
			Log.d("lanveria_kefu", "image file is not exist");
			return;
		}
    	
		Game.getInstance().runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if(BitmapUtils.compressImage(file.getAbsolutePath(), savePath)){
					// Lua is called only when compression succeeds; clearing lua_id afterwards
					// stops the same id from being called or released twice.
					if (lua_id != -1) {
						GhostLib.callLuaIdWithArgs(lua_id, savePath);
						GhostLib.releaseLuaId(lua_id);
						lua_id = -1;
					}
				}
			}
		});

    }

}
