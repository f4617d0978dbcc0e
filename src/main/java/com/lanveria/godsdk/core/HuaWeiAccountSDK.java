/*
 * Implements account login for the plugin protocol on top of HMS account and games services. login
 * checks the init flag, then signIn tries a silent sign-in; if that fails with an ApiException,
 * signInNewWay starts the sign-in activity, whose result loginCallBack parses. Both paths end in
 * getPlayerInfo, which saves the player's open id as the shared user id and builds the login info
 * map. Outcomes reach the stored AccountListener through responseAccountToLua on the main thread,
 * while getLoginExtraInfos answers a separate SpecialMethodListener through responseSpecialMethod.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AccountAuthResult;
import com.huawei.hms.support.account.result.AuthAccount;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 华为账户SDK登录，account登录
 */
public class HuaWeiAccountSDK implements AccountPluginProtocol {
	/**
	 * Also serves as the lock for reading and writing the shared player id, so getUserID and
	 * setUserId are serialized on this one constant.
	 */
	public static final String LOGIN_TAG = "huawei_hms_cn";
	/**
	 * Assigned only while still null, so a later login call with a different listener keeps the
	 * first one for all account callbacks.
	 */
	private AccountListener mAccountListener;
	private HuaWeiSDK mHuaWeiSDK;
	/**
	 * Player details from the last successful getPlayerInfo; null until then and reset to null by
	 * logout.
	 */
	private Map<String, Object> mLoginInfo = null;

	public HuaWeiAccountSDK(HuaWeiSDK huaWeiSDK) {
		mHuaWeiSDK = huaWeiSDK;
	}

	public String getLoginTag() {
		return LOGIN_TAG;
	}

	/**
	 * Returns the stored player open id.
	 * 
	 * @param activity
	 *            Activity context.
	 * @return String User id.
	 */
	public String getUserID(Activity activity) {
		synchronized (LOGIN_TAG) {
			return GodSDKHuaweiConstants.PLAYER_ID;
		}
	}

	public void hideFloatView(Activity activity) {
		GodSDK.getInstance().getDebugger().d("hideFloatView " + activity);
		// The float window is shown or hidden through the games buoy client obtained for the given
		// activity.
		BuoyClient buoyClient = Games.getBuoyClient(activity);
		buoyClient.hideFloatWindow();
	}

	public void showFloatView(Activity activity) {
		GodSDK.getInstance().getDebugger().d("showFloatView " + activity);
		BuoyClient buoyClient = Games.getBuoyClient(activity);
		buoyClient.showFloatWindow();
	}

	public boolean isFloatViewRequired() {
		return true;
	}

	public boolean isLogined(Activity activity) {
		GodSDK.getInstance().getDebugger().i("HuaWeiAccountSDK isLogined");
		// Logged in means the shared player id is non-empty; getPlayerInfo sets it from the open
		// id and logout sets it to an empty string.
		return !TextUtils.isEmpty(getUserID(activity));
	}

	@Override
	public boolean isSupportLogout() {
		return false;
	}

	@Override
	public boolean isSupportSwitchAccount() {
		return false;
	}

	@Override
	public void login(Activity activity, AccountListener accountListener) {
		if (mAccountListener == null) {
			mAccountListener = accountListener;
		}
		// Without a successful init this fails at once: main code 10100 makes responseAccountToLua
		// call onLoginFailed, here with sub code -4.
		if (!GodSDKHuaweiConstants.initSuccess) {
			responseAccountToLua(10100, -4, null);
			return;
		}
		signIn(activity);
	}

	private void signIn(final Activity activity) {
		GodSDK.getInstance().getDebugger().i("普通登录");
		// The game-default auth params are kept so the interactive fallback builds its service
		// with the same request.
		final AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
		final Task<AuthAccount> at = AccountAuthManager.getService(activity, authParams).silentSignIn();

		// A silent sign-in that succeeds shows no UI and goes straight to fetching the player.
		at.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
			@Override
			public void onSuccess(AuthAccount authAccount) {
				GodSDK.getInstance().getDebugger().d("silentSignIn onSuccess");
				getPlayerInfo(activity);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Only an ApiException leads to the interactive sign-in; any other failure ends
				// here with no listener callback.
				if (e instanceof ApiException) {
					GodSDK.getInstance().getDebugger().d("silentSignIn onFailure, start getSignInIntent ");
					signInNewWay(activity, authParams);
				}
			}
		});

	}

	public void signInNewWay(Activity activity, AccountAuthParams authParams) {
		GodSDK.getInstance().getDebugger().d("signInNewWay...");
		Intent intent = AccountAuthManager.getService(activity, authParams).getSignInIntent();
		// The outcome comes back as an activity result with request code REQUEST_SIGN_IN_LOGIN,
		// the code loginCallBack checks for.
		activity.startActivityForResult(intent, GodSDKHuaweiConstants.REQUEST_SIGN_IN_LOGIN);
	}

	private void signOut() {
		setUserId("");
	}
	
	public SpecialMethodListener getSpecialMethodListener() {
		return specialMethodListener;
	}
	/**
	 * Receives the reply to getLoginExtraInfos; responseSpecialMethod clears it after one reply.
	 */
	public SpecialMethodListener specialMethodListener;
	
	@Override
	public void logout(Activity activity, AccountListener accountListener) {
		// Clears the player id and login info only; no account listener callback is made here.
		signOut();
		setUserId("");
		mLoginInfo = null;
	}

	@Override
	public void switchAccount(Activity activity, AccountListener accountListener) {

	}

	public void loginCallBack(Activity activity, int requestCode, int resultCode, Intent data) {	
		// Returns without notifying the listener when there is no intent, the request code
		// differs, the sign-in extra is empty or its JSON cannot be parsed.
		if (data == null) {
			GodSDK.getInstance().getDebugger().i("loginCallBack signIn intent is null");
			return;
		}
		if (requestCode == GodSDKHuaweiConstants.REQUEST_SIGN_IN_LOGIN) {
			String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
			if (TextUtils.isEmpty(jsonSignInResult)) {
				GodSDK.getInstance().getDebugger().d("loginCallBack SignIn result is empty");
				return;
			}
			try {
				AccountAuthResult signInResult = new AccountAuthResult().fromJson(jsonSignInResult);
				// Status code 0 is success; any other code becomes the sub code of a 10100
				// failure, e.g. a status of 7 gives onLoginFailed with message "account code
				// main:10100;sub:7".
				if (0 == signInResult.getStatus().getStatusCode()) {
					GodSDK.getInstance().getDebugger().d("loginCallBack SignIn success");
					getPlayerInfo(activity);
				} else {
					GodSDK.getInstance().getDebugger().e("loginCallBack Sign in failed: " + signInResult.getStatus().getStatusCode());
					responseAccountToLua(10100, signInResult.getStatus().getStatusCode(), null);
				}
			} catch (JSONException json) {
				GodSDK.getInstance().getDebugger().e("loginCallBack, Failed to convert json from signInResult.");
			}
		}
	}

	private void getPlayerInfo(Activity activity) {
		GodSDK.getInstance().getDebugger().i("登录成功，获取用户信息 ... ");
		Task<Player> task = Games.getPlayersClient(activity).getGamePlayer(true);
		task.addOnSuccessListener(new OnSuccessListener<Player>() {
			@Override
			public void onSuccess(Player player) {
				String playerId = player.getPlayerId();
				String displayName = player.getDisplayName();
				String accessToken = player.getAccessToken();
				String unionId = player.getUnionId();
				String openId = player.getOpenId();
				// The open id, not the player id, becomes the shared user id that isLogined and
				// getUserID read.
				setUserId(openId);
				int playerLevel = player.getLevel();
				String playerSign = player.getSignTs();
				String playerSignStr = player.getPlayerSign();
				// Image URIs default to empty strings so the map holds no null for them.
				String iconUri ="";
				if (player.getIconImageUri() != null) {
					iconUri = player.getIconImageUri().toString();
				}
				String hiResUri = "";
				if (player.getHiResImageUri() != null) {
					hiResUri = player.getHiResImageUri().toString();
				}
				
				// A fresh map with ten keys replaces any earlier one; it goes out as extras with
				// main and sub code 10000, which calls onLoginSuccess.
				mLoginInfo = new HashMap<String, Object>();
				mLoginInfo.put("displayName", displayName);
				mLoginInfo.put("playerId", playerId);
				mLoginInfo.put("playerLevel", playerLevel);
				mLoginInfo.put("iconImageUri", iconUri);
				mLoginInfo.put("signTs", playerSign);
				mLoginInfo.put("hiResImageUri", hiResUri);
				mLoginInfo.put("playerSign", playerSignStr);
				mLoginInfo.put("openId", openId);
				mLoginInfo.put("unionId", unionId);
				mLoginInfo.put("accessToken", accessToken);
				GodSDK.getInstance().getDebugger().i("getPlayerInfo Success, playerId: " + playerId);
				responseAccountToLua(10000, 10000, mLoginInfo);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Failures that are not an ApiException produce no callback.
				if (e instanceof ApiException) {
					GodSDK.getInstance().getDebugger().e("getPlayerInfo failed, status: " + ((ApiException) e).getStatusCode());
					GodSDK.getInstance().getDebugger().i("hsm_cn sign in fail.");
					// these two codes mean HMS must be initialized again before retrying
					if (7400 == ((ApiException) e).getStatusCode() || 7018 == ((ApiException) e).getStatusCode()) {
						// No login failure is reported on this branch; the re-init is started with
						// the listener HuaWeiSDK already holds.
						mHuaWeiSDK.initHmsSDK(activity, mHuaWeiSDK.getInitListener());
					} else {
						// Any other status code reports a 10100 login failure carrying the HMS
						// code as sub status.
						responseAccountToLua(10100, ((ApiException) e).getStatusCode(), null);
					}
				}
			}
		});
	}
	
	/**
	 * Posts the reply to the main thread; statusTag is used as both main and sub status, and 30000
	 * calls onCallSuccess while any other tag calls onCallFailed.
	 */
	public void responseSpecialMethod(final int statusTag, final String msg,final Map<String, Object> result) {
		GodSDK.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (specialMethodListener != null) {
					 CallbackStatus callbackStatus = CallbackStatus.obtain();
					 callbackStatus.setMainStatus(statusTag);
					 callbackStatus.setSubStatus(statusTag);
					 callbackStatus.setMsg(msg);
					 if(result != null) {
						 callbackStatus.setExtras(result);
					 }
					 if (statusTag == 30000) {
					     specialMethodListener.onCallSuccess(callbackStatus, result);
					} else {
					     specialMethodListener.onCallFailed(callbackStatus, result);
					}
				}
				// Cleared whether or not it was set, so each listener handed to getLoginExtraInfos
				// is answered at most once.
				specialMethodListener = null;
			}
		});
	}
	
	/**
	 * Posts to the main thread and turns mainCode into one AccountListener callback; a null
	 * listener or a code not in the switch produces nothing.
	 */
	public void responseAccountToLua(final int mainCode, final int subCode, final Map<String, Object> loginInfo) {
		GodSDK.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				if (mAccountListener != null) {
					CallbackStatus callbackStatus = CallbackStatus.obtain();
					callbackStatus.setMainStatus(mainCode);
					callbackStatus.setSubStatus(subCode);
					// For mainCode 10000 and subCode 10000 the message reads "account code
					// main:10000;sub:10000".
					callbackStatus.setMsg("account code main:" + mainCode + ";" + "sub:" + subCode);
					if (loginInfo != null) {
						callbackStatus.setExtras(loginInfo);
					}
					switch (mainCode) {
					case 10000:
						mAccountListener.onLoginSuccess(callbackStatus, getLoginTag());
						break;
					case 10100:
						mAccountListener.onLoginFailed(callbackStatus, getLoginTag());
						break;
					case 10200:
						mAccountListener.onLogoutSuccess(callbackStatus, getLoginTag());
						break;
					case 10300:
						mAccountListener.onLogoutFailed(callbackStatus, getLoginTag());
						break;
					case 10400:
						mAccountListener.onSwitchAccountSuccess(callbackStatus, getLoginTag());
						break;
					case 10500:
						mAccountListener.onSwitchAccountFailed(callbackStatus, getLoginTag());
						break;
					case 10600:
						mAccountListener.onSDKLogout(callbackStatus, getLoginTag());
						break;
					case 10700:
						mAccountListener.onSDKLogoutSuccess(callbackStatus, getLoginTag());
						break;
					case 10800:
						mAccountListener.onSDKLogoutFailed(callbackStatus, getLoginTag());
						break;
					case 11000:
						mAccountListener.onSDKSwitchAccountSuccess(callbackStatus, getLoginTag());
						break;
					case 11100:
						mAccountListener.onSDKSwitchAccountFailed(callbackStatus, getLoginTag());
						break;
					}
				}
			}
		});
	}

	/**
	 * Static, so it writes the process-wide id in GodSDKHuaweiConstants for every instance, under
	 * the same lock as getUserID.
	 */
	public static void setUserId(String userId) {
		synchronized (LOGIN_TAG) {
			GodSDKHuaweiConstants.PLAYER_ID = userId;
		}
	}	

	public Map<String, Object> getLoginExtraInfos(Map<String, Object> loginInfos, SpecialMethodListener listener) {
		GodSDK.getInstance().getDebugger().d("HuaWeiAccountSDK special getLoginExtraInfos mLoginInfo="+(mLoginInfo == null ? null : mLoginInfo.keySet()));
		// Returns the live map, not a copy. It is null before a successful login and after logout.
		// The listener gets a copy with the method name, or a failure before login.
		specialMethodListener = listener;
		// Copying first means adding the method key leaves mLoginInfo unchanged; before login the
		// reply holds only that key and status 30100 makes it go to onCallFailed.
		Map<String, Object> result = mLoginInfo == null ? new HashMap<String, Object>() : new HashMap<String, Object>(mLoginInfo);
		result.put("method", "getLoginExtraInfos");
		responseSpecialMethod(mLoginInfo == null ? 30100 : 30000, "getLoginExtraInfos", result);
		return mLoginInfo;
	}

	/**
	 * Plain accessor with no listener reply; returns the same live map as the other overload.
	 */
	public Map<String, Object> getLoginExtraInfos(Activity activity) {
		GodSDK.getInstance().getDebugger().d("HuaWeiAccountSDK getLoginExtraInfos mLoginInfo="+(mLoginInfo == null ? null : mLoginInfo.keySet()));
		return mLoginInfo;
	}

	/**
	 * Writes the stack trace of e and then that of each cause in turn, following getCause until
	 * null, into one string.
	 */
	public String printExceptionMsg(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		Throwable cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		return sw.toString();
	}
}
