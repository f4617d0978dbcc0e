/*
 * Hosts the game on top of AppActivity: static methods pass sound calls to AppSound and Lua calls
 * to Sys, so engine code can use them without an instance. At startup CreateApp records the screen
 * size and creates the shared handler and network listener. OnBeforeLuaLoad then resolves the user
 * image and audio folders. OnSetEnv writes package, path, locale, device and install-change
 * values, plus channel SDK data, into Dict tables for scripts. The static mActivity and mHandler
 * are assigned in CreateApp, and showMessageBox and the network receiver read them, so they depend
 * on CreateApp having run; onPause and onResume start and stop the background timer, the receiver
 * and the GL view.
 */
package com.lanveria.enginedlqp.maindevelop;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;


import com.lanveria.app.debug.Log;
import com.lanveria.engine.common.UploadDumpFile;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.AppGLSurfaceView;
import com.lanveria.engine.made.AppHttpGet;
import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.GhostLib;
import com.lanveria.engine.made.Sys;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.entity.godsdk.GodSDKHelper;

import java.io.File;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

public class GameActivity extends AppActivity {
    /**
     * Five minutes, 1000 * 60 * 5 = 300000 ms; onPause posts HANDLER_BACKGROUND_REMAIN with this
     * delay and onResume removes it, so it is delivered only if the activity stays paused that
     * long.
     */
    private static final int BACKGROUND_MAX_MS = 1000 * 60 * 5;
    private static final int HANDLER_SHOW_DIALOG = 0;
    /**
     * Assigned in CreateApp and static so that the static helpers, AppHandler and the NetworkType
     * receiver can reach the running activity; it is null until then.
     */
    public static GameActivity mActivity           = null;
    public static final int HANDLER_OPENGL_NOT_SUPPORT = 2;
    public static final int HANDLER_BACKGROUND_REMAIN = 3;
    public static final int HANDLER_HTTPPOST_TIMEOUT = 4;
    public static final int HANDLER_HTTPGET_UPDATE_TIMEOUT = 5;
    public static final int kFalse = 0;
    public static final int kNone = -1;
    public static final int kTrue = 1;


    /**
     * Created in CreateApp, so it stays null before that or when CreateApp returns early; onPause
     * and onResume check for null before using it.
     */
    private static Handler mHandler;
    private static NetworkType mNetworkType;
    public AppGLSurfaceView mGLView = null;
	public int  mWidth   = 0;
    public int  mHeight  = 0;
    /**
     * Field initializer, so each new activity instance gets a fresh random value; OnSetEnv
     * publishes it as android_app_info.uuid.
     */
    String mUUID = UUID.randomUUID().toString();
    
    private String mImagePath = "";
    private String mAudioPath = "";
    
    

    public static int call_lua(String script)
    {
        // Hands the script text to Sys.callLua and returns whatever int it reports.
        return Sys.callLua(script);


    }
    
	public static void end() {
		AppSound.end();
	}
	
	public static float getBackgroundMusicVolume()
	{
		return AppSound.getMusicVolume();
	}
	
	public static float getEffectsVolume()
	{
		return AppSound.getEffectVolume();
	}
	
	public static Handler getHandler() {
		return mHandler;
	}
	
	public static boolean isBackgroundMusicPlaying()
	{
		return AppSound.isMusicPlaying();
	}

	public static void pauseAllEffects()
	{
		AppSound.pauseAllEffects();
	}

	public static void pauseBackgroundMusic()
	{
		AppSound.pauseMusic();
	}

	public static void pauseEffect(int soundId)
	{
		AppSound.pauseEffect(soundId);
	}

	public static void playBackgroundMusic(String path, boolean isLoop)
	{
		AppSound.playMusic(path, isLoop);
	}

	public static int playEffect(String filename, boolean isLoop) {
		return AppSound.playEffect(filename, isLoop);
	}

	public static void preloadBackgroundMusic(String path)
	{
		AppSound.preloadMusic(path);
	}

	public static void preloadEffect(String filename)
	{
		AppSound.preloadEffect(filename);
	}

	public static void resumeAllEffects()
	{
		AppSound.resumeAllEffects();
	}

	public static void resumeBackgroundMusic()
	{
		AppSound.resumeMusic();
	}

	public static void resumeEffect(int soundId)
	{
		AppSound.resumeEffect(soundId);
	}

	public static void rewindBackgroundMusic()
	{
		AppSound.rewindMusic();
	}
	
	public static void setBackgroundMusicVolume(float volume)
	{
		AppSound.setMusicVolume(volume);
	}
	
	public static void setEffectsVolume(float volume)
	{
		AppSound.setEffectVolume(volume);
	}

	/**
	 * Publishes channel SDK data into the "lanveria_godsdk" dictionary for Lua. It runs at the end of
	 * OnSetEnv.
	 */
	private void setGodSDKInfoForLua() {
		// Runs in this order: payment modes, then login tags, then the quit flag and channel
		// symbol; a null or empty SDK value leaves its key unwritten.
		setSupportPmodesForLua();
		setSupportLoginTagForLua();
		setOtherInfos();
	}

	private void setOtherInfos() {
		boolean quit = GodSDKHelper.getInstance().isQuitRequired();
		// Lua receives the flag as an int, 1 for true and 0 for false, and not as a boolean.
		Dict.setInt("lanveria_godsdk", "quit", quit ? 1 : 0);
		String channel_symbol = GodSDKHelper.getInstance().getChannelSymbol(this);
		// The channel symbol key is written only when the SDK returns a non-empty string.
		if (!TextUtils.isEmpty(channel_symbol)){
			Dict.setString("lanveria_godsdk","channel_symbol", channel_symbol);
		}
	}

	private void setSupportLoginTagForLua() {
		Set<String> loginTags = GodSDKHelper.getInstance().getSupportLoginTagsForLua();
		if (loginTags != null) {
			// The set is serialized as a JSON array string, for example tags a and b become
			// ["a","b"], in the set's iteration order.
			Dict.setString("lanveria_godsdk", "login_tags",
					new JSONArray(loginTags).toString());
		}

		String defaultLoginTag = GodSDKHelper.getInstance().getDefaultLoginTagsForLua();
		if (!TextUtils.isEmpty(defaultLoginTag)) {
			Dict.setString("lanveria_godsdk", "default_login_tag",
					defaultLoginTag);
		}
	}

	private void setSupportPmodesForLua() {
		Set<String> pmodes = GodSDKHelper.getInstance().getSupportingPmodesForLua();
		if (pmodes != null) {
			Dict.setString("lanveria_godsdk", "pmodes",
					new JSONArray(pmodes).toString());
		}
	}

	/**
	 * Only a title exactly equal to "FATAL" (case-sensitive compareTo) produces a dialog; any
	 * other title is dropped. Posting through mHandler moves the dialog onto the thread that
	 * created the handler, whichever thread calls this method.
	 */
	public static void showMessageBox(String title, String message)
	{
		// only fatal errors are shown as a dialog
        if(title.compareTo("FATAL") == 0)
        {
        	Message msg = new Message();
            msg.what = HANDLER_SHOW_DIALOG;
            msg.obj  = new DialogMessage(title,message);
            mHandler.sendMessage(msg);
        }
	}
	
	public static void stopAllEffects()
	{
		AppSound.stopAllEffect();
	}

	public static void stopBackgroundMusic()
	{
		
		AppSound.stopMusic(false);
	}

	public static void stopEffect(int soundId)
	{
		AppSound.stopEffect(soundId);
	}
	
	/**
	 * Runs the activity's pre-kill hook and finish when an activity exists, stops all sound, then
	 * kills the current process, so nothing after this call runs.
	 */
	public static void terminateProcess()
	{
		if (GameActivity.mActivity != null) {
			GameActivity.mActivity.onBeforeKillProcess();
        		GameActivity.mActivity.finish();
		}
		
		
		AppSound.end();
		
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static void unloadEffect(String filename)
	{
		AppSound.unloadEffect(filename);
	}


	/**
	 * Returns false while the keyguard restricts input, before the handler and network listener
	 * exist; those then stay null, which is why later code null-checks them. getRealMetrics
	 * reports the full display size, including system bar areas.
	 */
	public boolean CreateApp(Bundle savedInstanceState) {
		
		mActivity = this;
		KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);  
        if (km.inKeyguardRestrictedInputMode()) {  
            return false;  
        }
        
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        mWidth   = dm.widthPixels;
        mHeight  = dm.heightPixels;
         
        mHandler = new AppHandler(); 
        
        mNetworkType = new NetworkType(this);
        return true;
        
	}
    
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		// fullscreen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature and fullscreen flags are set before super.onCreate, because a window
        // feature must be requested before content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
 		super.onCreate(savedInstanceState);
		mGLView = getGLView();

		// queueEvent runs the orientation call on the GL render thread instead of the UI thread.
		getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				GhostLib.setOrientation(2);
			}
		});

 	}
 	
 	
 	@Override
    public void OnBeforeLuaLoad() {
        super.OnBeforeLuaLoad();
        
        UploadDumpFile.getInstance().execute(this,"1");
        
        mImagePath = Sys.getString("storage_user_images");
		// A separator is added only to a non-empty path, so a null or empty setting stays as it is
		// instead of becoming a bare separator.
		if ((mImagePath != null) && (mImagePath.length() > 0)) {
            mImagePath += File.separator;
        }
        mAudioPath = Sys.getString("storage_user_audio");
        if ((mAudioPath != null) && (mAudioPath.length() > 0)) {
            mAudioPath += File.separator;
        }
        
    }
 	
 	@Override
    public void OnSetEnv() {
        super.OnSetEnv();

        ApplicationInfo applicationInfo = null;
        PackageInfo packageInfo = null;
        String packages = getPackageName();
        PackageManager pm = getApplication().getPackageManager();
        try {
            applicationInfo = pm.getApplicationInfo(packages, 0);
            packageInfo = pm.getPackageInfo(packages, 0);
            
        } catch (PackageManager.NameNotFoundException e) {
            
        }

        // Reads from the PackageInfo and ApplicationInfo looked up just above for this package
        // name.
        int    nVersionCode         = packageInfo.versionCode;
        String sVersionName         = packageInfo.versionName;
        String sApkFilePath         = applicationInfo.sourceDir;
        String sLibraryPath         = getApplicationInfo().nativeLibraryDir;
        String sFilesPath           = getApplication().getFilesDir().toString();
        String sSdPath              = SystemInfo.getOuterStoragePath();
        String sOSLanguage          = Locale.getDefault().getLanguage();
        String sOSCountry           = Locale.getDefault().getCountry();
        
        // Install-change code for Lua: 0 when the APK byte size matches the stored size; otherwise
        // 1, 2 or 3 when the stored version code is lower than, equal to or higher than the
        // current one. On first run the stored values default to 0, so with versionCode 12 the
        // sizes differ, 0 < 12 holds, and the result is 1.
        int replaceInstallValue = 0;
       try {
    	   SharedPreferences settings = getSharedPreferences("apkChanged", Context.MODE_PRIVATE);
    	   long oldApkLength = settings.getLong("apkSize", 0);
    	   int oldApkVersionCode = settings.getInt("apkVersionCode", 0);
    	   
    	   File apkFile = new File(getApplication().getPackageResourcePath());
    	   long newApkLength = apkFile.length();

    	   // Detection uses only the APK file length, so an update of identical size is reported
    	   // as 0. The new size and version are saved, so the next launch of the same APK also
    	   // reports 0.
    	   if(oldApkLength != newApkLength)
    	   {
    		   SharedPreferences.Editor editor = settings.edit();
    		   editor.putLong("apkSize", newApkLength);
    		   editor.putInt("apkVersionCode", nVersionCode);
    		   editor.commit();
    		   
    		   if(oldApkVersionCode < nVersionCode)
    		   {
    			   replaceInstallValue = 1;
    		   }
    		   else if(oldApkVersionCode == nVersionCode)
    		   {
    			   replaceInstallValue = 2;
    		   }
    		   else if(oldApkVersionCode > nVersionCode)
    		   {
    			   replaceInstallValue = 3;
    		   }
    	   }

    	   // Written inside the try block, so the key is not set if reading the preferences or the
    	   // file throws first.
    	   Dict.setInt("android_app_info", "replaceInstall", replaceInstallValue);

    	   Log.v("AppActivity.OnSetEnv","oldApkLength："+oldApkLength + ",newApkLength："+newApkLength);
    	   Log.v("AppActivity.OnSetEnv","oldApkVersionCode："+oldApkVersionCode + ",newApkVersionCode："+nVersionCode);
    	   Log.v("AppActivity.OnSetEnv","replaceInstallValue："+replaceInstallValue);

       }catch(Exception ex) {
    	   ex.printStackTrace();
       }

        String cache = getCacheDir().getAbsolutePath();
    	 // A hidden folder named after the package, under the outer storage path.
    	 String rootPath = SystemInfo.getOuterStoragePath() + "/." + getPackageName();;
       String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
         String phoneModel=Build.MODEL;
        
        Dict.setInt("android_app_info", "version_code", nVersionCode);
        Dict.setString("android_app_info", "version_name", sVersionName);
        Dict.setString("android_app_info", "packages", packages);
        Dict.setString("android_app_info", "apk_path", sApkFilePath);
        Dict.setString("android_app_info", "lib_path", sLibraryPath);
        Dict.setString("android_app_info", "files_path", sFilesPath);
        Dict.setString("android_app_info", "sd_path", sSdPath);
        Dict.setString("android_app_info", "lang", sOSLanguage);
        Dict.setString("android_app_info", "country", sOSCountry);
        Dict.setString("android_app_info", "uuid", mUUID);
        Dict.setString("android_app_info", "device_id", "");
        Dict.setString("android_app_info", "cache", cache);
        Dict.setString("android_app_info", "rootPath", rootPath);

        Dict.setString("android_app_info", "imsi", "");
        Dict.setString("android_app_info", "imei", "");
        Dict.setString("android_app_info", "iccid", "");
        Dict.setString("android_app_info", "phoneNumber", "");
        Dict.setString("android_app_info", "androidId", androidId);
        Dict.setString("android_app_info", "phoneModel", phoneModel);

        // Storage cleanup runs after all android_app_info keys are set, and the SDK data is
        // published last.
        clearAllExternalStorageWhenInstall();
		setGodSDKInfoForLua();
    }


	@Override
	public void clearAllExternalStorageWhenInstall() {
		super.clearAllExternalStorageWhenInstall();
	}

	public String getAudioPath() {
        return mAudioPath;
    }
    
	public String getImagePath() {
        return mImagePath;
    }
	

	@Override
	protected void onPause() {
		super.onPause();
		if (mHandler != null) {
			// Each pause queues another delayed message; onResume removes every pending message
			// with this code.
			mHandler.sendEmptyMessageDelayed(HANDLER_BACKGROUND_REMAIN, BACKGROUND_MAX_MS);
		}
		
		if (mNetworkType != null) {
			// The connectivity receiver is unregistered while paused and registered again in
			// onResume.
			mNetworkType.onPause();
		}
		
		if (mGLView != null) {
			mGLView.onPause();
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		
		if (mHandler != null) {
			mHandler.removeMessages(HANDLER_BACKGROUND_REMAIN);
		}
		
		if (mNetworkType != null) {
			mNetworkType.onResume();
		}
		if (mGLView != null) {
			mGLView.onResume();
		}
	}

  /**
   * Carries a title and message in Message.obj from showMessageBox to AppHandler.
   */
  public static class DialogMessage 
   {
   	public String title;
   	public String message;
   	
   	public DialogMessage(String title,String message)
   	{
   		this.message = message;
   		this.title   = title;
   		
   	}
   }

    /**
     * Dispatches by msg.what: show-dialog calls mActivity.showDialog, OpenGL-not-supported shows
     * an alert whose button ends the process, and the HTTP GET update timeout goes to AppHttpGet.
     * Any other code, including HANDLER_BACKGROUND_REMAIN and HANDLER_HTTPPOST_TIMEOUT, falls to
     * default and is only passed to super.
     */
    public static class AppHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_SHOW_DIALOG:
                mActivity.showDialog(((DialogMessage)msg.obj).title, ((DialogMessage)msg.obj).message);
                break;

            case HANDLER_OPENGL_NOT_SUPPORT: {
           	
					new AlertDialog.Builder(GameActivity.mActivity).setTitle("message")
					.setMessage("device not support!")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("ok",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// Pressing ok finishes the activity and kills the process.
										terminateProcess();
									}
								}).create().show();
					
            }
                break;
	        case HANDLER_HTTPGET_UPDATE_TIMEOUT:
	        	{
		     		AppHttpGet.HandleTimeout(msg);
	        	}
		        break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }
    
    
    /**
     * Wraps a receiver for connectivity-change broadcasts that copies the network type into the
     * network_info Dict table. The owner calls onResume to register the receiver and onPause to
     * unregister it.
     */
    public static class NetworkType
    {
    	/**
    	 * Prevents onPause from unregistering a receiver that is not registered;
    	 * unregisterReceiver throws IllegalArgumentException in that case.
    	 */
    	private volatile boolean isRegistered;
    	private BroadcastReceiver receiver = null;
    	
    	public NetworkType(Context context)
    	{
    	 
    		receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The NetworkInfo is read from the broadcast's "networkInfo" extra, and its
					// strings are copied into final locals for the Lua-thread runnable.
					NetworkInfo ni = intent.getParcelableExtra("networkInfo");
					final String typeName = ni.getTypeName();  
					final String subTypeName = ni.getSubtypeName();
					final String extraInfo = ni.getExtraInfo(); 
					
					// Dict is written on the Lua thread, and each null or empty string is replaced
					// by "0", so all three keys always get a non-empty value; for example a null
					// subtype name is stored as "0".
					mActivity.runOnLuaThread(new Runnable() {
						
						@Override
						public void run() {
							
							String type_name = typeName;
							if (typeName == null || typeName.length() == 0) {
								type_name = "0";
							}
							
							String type_sub_name = subTypeName;
							if (subTypeName == null || subTypeName.length() == 0) {
								type_sub_name = "0";
							}
							
							String extra_info = extraInfo;
							if (extraInfo == null || extraInfo.length() == 0) {
								extra_info = "0";
							}
							
							Dict.setString("network_info", "type_name", type_name);
							Dict.setString("network_info", "type_sub_name", type_sub_name);
							Dict.setString("network_info", "extra_info", extra_info);
							
						}
					});
				}
			};
    	}
    	
    	public void onPause()
    	{
			if (receiver != null&&isRegistered) {
				mActivity.unregisterReceiver(receiver);
				isRegistered = false;
			}
    	}
    	
    	public void onResume()
    	{
			// Registers on every resume and sets the flag, so the next onPause unregisters once.
			if (receiver != null) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				mActivity.registerReceiver(receiver, intentFilter);
				isRegistered = true;
			}
    	}
    	
    }
    
    /**
     * The Ok button has an empty listener, so clicking it only closes the dialog, which
     * AlertDialog buttons do by default.
     */
    protected void showDialog(String title, String message){
    	new AlertDialog.Builder(this)
		    .setTitle(title)
		    .setMessage(message)
		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
			    })
			    .create().show(); 
    }
}
