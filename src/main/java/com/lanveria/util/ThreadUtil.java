/*
 * Preloads the game's background music and sound effects listed in a JSON string on a ThreadTask,
 * then notifies the Lua side and the game handler.
 */
package com.lanveria.util;

import android.content.Context;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.enginedlqp.maindevelop.GameActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadUtil {
	public Context context;
	
	public ThreadUtil() {
		super();
	}
	public ThreadUtil(Context context) {
		super();
		this.context = context;
	}
	/**
	 * strSoundEffect must hold the arrays "music" and "effect". Entries whose text is "null",
	 * which JSONArray.getString returns for a JSON null, are skipped. A missing "music" array
	 * throws before any effect is preloaded. In onAfterUIRun, the Lua thread receives the
	 * "preloadSound" event and the game handler receives empty message 3.
	 */
	public void doPreloadSound(final String strSoundEffect)
	{
		ThreadTask.start(Game.mActivity, "", false, new OnThreadTask() {
			
			@Override
			public void onUIBackPressed() {
				
			}
			
			@Override
			public void onThreadRun() {
				try {
					JSONObject jsontable = new JSONObject(strSoundEffect);
					JSONArray array = jsontable.getJSONArray("music");
					for (int i = 0; i < array.length(); i++) {
						String f =  array.getString(i);
						if (!f.equals("null")) {
							GameActivity.preloadBackgroundMusic(f);
						}
					}
					array = jsontable.getJSONArray("effect");
					for (int i = 0; i < array.length(); i++) {
						String f =  array.getString(i);
						if (!f.equals("null")) {
							GameActivity.preloadEffect(f);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onAfterUIRun() {
				Game.mActivity.runOnLuaThread(new Runnable() {
					
					@Override
					public void run() {
						Log.i("sound", "PreloadSound finished-----");
						HandlerManager.getHandlerManager().luaCallEvent(
								"preloadSound", "");
					}
				});
				
				// 通知游戏初始化
				Game.getGameHandler().sendEmptyMessage(3);
			}
		});
	}
}
