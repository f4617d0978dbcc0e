/*
 * Bridges the game's Lua layer to the GodSDK modules for startup, login, payment, push, customer
 * service and activity lifecycle. Public methods called from Lua forward requests to the SDK
 * singletons using Game.mActivity. The anonymous listeners registered in init turn SDK callbacks
 * into JSON strings and post them to the Lua thread through HandlerManager.luaCallEvent. init must
 * run first: it loads channel_name, registers the listeners, starts the SDK and caches the quit
 * and float-view flags that the lifecycle methods read. Channel-specific steps go through
 * callChannelMethod, using a nested JSON envelope that names a capitalised channel, a method and
 * that method's param string.
 */
package com.lanveria.entity.godsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanveria.app.common.ByConstants;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.customer.service.R;
import com.lanveria.engine.made.Dict;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.enginedlqp.maindevelop.GameActivity;
import com.lanveria.entity.godsdk.channel.ChannelManager;
import com.lanveria.entity.godsdk.getui.GeTuiHelper;
import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.ActivityAgent;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKCService;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared helper reached through getInstance; any method that touches Game.mActivity needs
 * the game activity to exist already.
 */
public class GodSDKHelper
{
	/**
	 * Created lazily on the first getInstance call and never reset afterwards.
	 */
	private static GodSDKHelper instance;
	private String TAG = GodSDKHelper.class.getSimpleName();

	/**
	 * Fed to every SDK module's setDebugMode and to the ads helper in init, so one constant
	 * switches logging for all of them.
	 */
	private boolean mDebugSwitch = ByConstants.DEBUG;
	/**
	 * Stays false until init asks the SDK; it decides whether the SDK quit runs from quit() (true)
	 * or from onDestroy (false).
	 */
	private boolean mIsQuitRequired = false;
	/**
	 * Read from the account module in init; it gates the showing and hiding of the float view in
	 * onLoginSuccess, onResume and onPause.
	 */
	private boolean mIsFloatViewRequired = false;
	/**
	 * Last loginTag parsed by requestLogin; notifyLoginResult and the delayed re-login fall back
	 * on it.
	 */
	private String curLoginType = "";
	/**
	 * Loaded from a string resource in init; notifyChannelInitResult only acts on SDK init results
	 * whose loginTag equals it.
	 */
	private String channel_name = "";

	/**
	 * Customer-service callbacks only write to the logs; none of them forwards anything to Lua.
	 */
	private CServiceListener mCServiceListener = new CServiceListener()
	{

		@Override
		public void onError(CallbackStatus status, String extras)
		{
			if (status.getMainStatus() == 100100)
			{
			}
		}

		@Override
		public void onGetDynamicInfo(String info, String extraInfo)
		{
			if (info != null)
			{
				GodSDK.getInstance().getDebugger().d("getDynamicInfo success! info: " + info);
			}
			else
			{
				GodSDK.getInstance().getDebugger().d("getDynamicInfo fail!");
			}
		}

		@Override
		public void onGetUnreadMsgNum(int num, String extras)
		{
			Log.d(TAG, "onGetUnreadMsgNum--");
		}
	};

	/**
	 * Init success and init failure both go to notifyChannelInitResult, which only tells the
	 * channel; it never reaches Lua directly.
	 */
	private SDKListener mSDKListner = new SDKListener()
	{

		@Override
		public void onInitFailed(CallbackStatus status)
		{
			Log.v(TAG, "godSdk onInitFailed" + status.toString());
			notifyChannelInitResult(status);
		}

		@Override
		public void onInitSuccess(CallbackStatus status)
		{
			Log.v(TAG, "godSdk onInitSuccess");
			notifyChannelInitResult(status);
		}

		@Override
		public void onQuitCancel(CallbackStatus status)
		{
			Log.v(TAG, "godSdk onQuitCancel");
		}

		@Override
		public void onQuitSuccess(CallbackStatus status)
		{
			Log.v(TAG, "SDKListener.onQuitSuccess = " + status.toString());
			// Closing the game activity is the only effect of a confirmed SDK quit; a cancelled
			// quit is only logged.
			Game.mActivity.finish();
		}
	};

	/**
	 * Turns account events into three Lua events: ThirdPartyLoginCallBack,
	 * ThirdPartyLogoutCallBack, and two kinds of switch-account events.
	 */
	private final AccountListener mAccountListener = new AccountListener()
	{

		@Override
		public void onLoginFailed(CallbackStatus status, String loginTag)
		{
			Log.d(TAG, "CallbackStatus------loginTag=" + loginTag + "，msg=" + status.getMsg());

			// The failure details travel to Lua as a JSON string in ExtraParams, with Flag set to
			// 0 and no Token.
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("subStatus", status.getSubStatus());
			tempHashMap.put("mainStatus", status.getMainStatus());
			tempHashMap.put("msg", status.getMsg());
			JSONObject json = new JSONObject(tempHashMap);
			loginCallLuaBack(0, loginTag, null, json.toString());
		}

		@Override
		public void onLoginSuccess(CallbackStatus status, String loginTag)
		{
			if (mIsFloatViewRequired == true)
			{
				GodSDKAccount.getInstance().showFloatView(Game.mActivity);
			}

			String userId = GodSDKAccount.getInstance().getUserId(Game.mActivity, loginTag);
			// This map is never filled, so the default path sends ExtraParams as the string "{}".
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			Log.d(TAG,
					"onLoginSuccess------loginTag=" + loginTag + "---mg="
							+ (status.getMsg() == null ? "" : status.getMsg()));

			HashMap<String, Object> channelCallMap = new HashMap<String, Object>();
			// Capitalises only the first letter, e.g. loginTag "abc" becomes channel name "Abc";
			// an empty loginTag would throw here.
			channelCallMap.put("channelName", loginTag.substring(0, 1).toUpperCase() + loginTag.substring(1));
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("loginTag", loginTag);
			paramsMap.put("userId", userId);
			HashMap<String, Object> methodMap = new HashMap<String, Object>();
			methodMap.put("method", "getLoginExtraInfos");
			methodMap.put("param", new JsonUtil(paramsMap).toString());
			channelCallMap.put("param", new JsonUtil(methodMap).toString());

			// The channel receives
			// {"channelName":"Abc","param":"{\"method\":\"getLoginExtraInfos\",\"param\":\"{...loginTag,userId}\"}"};
			// if it returns true, this listener sends nothing to Lua itself.
			boolean result = callChannelMethod(new JsonUtil(channelCallMap).toString());

			if (!result)// 默认逻辑
			{

				JSONObject json = new JSONObject(tempHashMap);
				loginCallLuaBack(1, loginTag, userId, json.toString());
			}
		}

		@Override
		public void onLogoutFailed(CallbackStatus status, String loginTag)
		{
		}

		@Override
		public void onLogoutSuccess(CallbackStatus status, String loginTag)
		{
			// Logout flag codes: 0 for a plain or SDK-started logout, -1 for SDK logout failure, 1
			// for SDK logout success; onLogoutFailed sends nothing.
			godsdkSDKLogoutCallLuaBack(loginTag, 0);
		}

		@Override
		public void onSDKLogout(CallbackStatus status, String loginTag)
		{
			godsdkSDKLogoutCallLuaBack(loginTag, 0);
		}

		@Override
		public void onSDKLogoutFailed(CallbackStatus status, String loginTag)
		{
			godsdkSDKLogoutCallLuaBack(loginTag, -1);
		}

		@Override
		public void onSDKLogoutSuccess(CallbackStatus status, String loginTag)
		{
			godsdkSDKLogoutCallLuaBack(loginTag, 1);
		}

		@Override
		public void onSDKSwitchAccount(CallbackStatus status, String loginTag)
		{
			// The godsdkSDKSwitchAccount event uses the same 0/-1/1 flags and adds userId only on
			// success.
			godsdkSDKSwitchAccountCallLuaBack(loginTag, 0, null);
		}

		@Override
		public void onSDKSwitchAccountFailed(CallbackStatus status, String loginTag)
		{
			godsdkSDKSwitchAccountCallLuaBack(loginTag, -1, null);
		}

		@Override
		public void onSDKSwitchAccountSuccess(CallbackStatus status, String loginTag)
		{
			String userId = GodSDKAccount.getInstance().getUserId(Game.mActivity, loginTag);
			godsdkSDKSwitchAccountCallLuaBack(loginTag, 1, userId);
		}

		@Override
		public void onSwitchAccountFailed(CallbackStatus status, String loginTag)
		{
			// Separate from the SDK-started switch above: this one goes to
			// ThirdPartySwitchAccountCallBack with Flag 1 or 0 and the userId as Token.
			switchAccountCallLuaback(0, loginTag, null, null);
		}

		@Override
		public void onSwitchAccountSuccess(CallbackStatus status, String loginTag)
		{
			String userId = GodSDKAccount.getInstance().getUserId(Game.mActivity, loginTag);
			switchAccountCallLuaback(1, loginTag, userId, null);
		}
	};

	/**
	 * Both outcomes reach Lua as the payResult event; "ret" is a string on failure but the integer
	 * 0 on success.
	 */
	private IAPListener mIAPListener = new IAPListener()
	{

		@Override
		public void onPayFailed(CallbackStatus status, String pmode)
		{
			Log.v(TAG, "godSdk onPayFailed pmode = " + pmode + " status = " + status);
			Map<String, Object> resultHashMap = new HashMap<String, Object>();
			resultHashMap.put("subStatus", status.getSubStatus());
			if (status.getExtras() != null)
			{
				resultHashMap.put("extras", new JsonUtil(status.getExtras()).toString());// json格式的透传参数
			}
			resultHashMap.put("msg", status.getMsg() == null ? "" : status.getMsg());
			// Only subStatus 20101 maps to "2"; 20100 and every other code map to "1".
			if (status.getSubStatus() == 20100)
			{
				resultHashMap.put("ret", "1");
			}
			else if (status.getSubStatus() == 20101)
			{
				resultHashMap.put("ret", "2");
			}
			else
			// 其他返回1
			{
				resultHashMap.put("ret", "1");
			}
			payResultCallLua(new JsonUtil(resultHashMap).toString());
		}

		@Override
		public void onPaySuccess(CallbackStatus status, String pmode)
		{
			Log.v(TAG, "godSdk onPaySuccess pmode = " + pmode + " status = " + status);
			try
			{
				Map<String, Object> resultHashMap = new HashMap<String, Object>();
				// putAll runs after ret is set, so an extras entry keyed "ret" would replace the
				// 0.
				resultHashMap.put("ret", 0);

				Map<String, Object> extrasMap = status.getExtras();
				if (extrasMap != null)
				{
					Log.v(TAG, "godSdk onPaySuccessextras = " + extrasMap);
					resultHashMap.putAll(extrasMap);
				}
				payResultCallLua(new JsonUtil(resultHashMap).toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Every push callback is empty; registering this listener in init is all that happens with it.
	 */
	private PushListener mPushListener = new PushListener()
	{

		@Override
		public void onAddAliasFailed(CallbackStatus status, String pushSDK)
		{
		}

		@Override
		public void onAddAliasSuccess(CallbackStatus status, String pushSDK)
		{
		}

		@Override
		public void onRemoveAliasFailed(CallbackStatus status, String pushSDK)
		{
		}

		@Override
		public void onRemoveAliasSuccess(CallbackStatus status, String pushSDK)
		{
		}

		@Override
		public void onRemoveTagsFailed(CallbackStatus status, String pushSDK)
		{
		}

		@Override
		public void onRemoveTagsSuccess(CallbackStatus status, String pushSDK)
		{
		}

		@Override
		public void onSetTagsFailed(CallbackStatus status, String pushSDK)
		{
		}

		@Override
		public void onSetTagsSuccess(CallbackStatus status, String pushSDK)
		{
		}

	};

	private GodSDKHelper()
	{

	}

	/**
	 * Only meaningful after init, because only init calls this.
	 */
	private void checkIsFloatViewRequired()
	{
		mIsFloatViewRequired = GodSDKAccount.getInstance().isFloatViewRequired();
	}

	/**
	 * SDK退出设置
	 */
	private void checkIsQuitRequired()
	{
		mIsQuitRequired = GodSDK.getInstance().isQuitRequired();
	}

	/**
	 * The first null check skips the lock once the instance exists; initInstance repeats the check
	 * under the class lock, so two callers that race past the first check still create one
	 * instance.
	 */
	public static GodSDKHelper getInstance()
	{
		if (instance == null)
		{
			initInstance();
		}

		return instance;
	}

	/**
	 * The map is filled on the calling thread and serialised on the Lua thread, so it is final and
	 * is not changed after posting.
	 */
	private void godsdkSDKLogoutCallLuaBack(final String loginTag, final int flag)
	{
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginTag", loginTag);
		params.put("flag", flag);
		// SDK callbacks may arrive on any thread; luaCallEvent is always run through
		// runOnLuaThread here so Lua is entered from its own thread.
		Game.mActivity.runOnLuaThread(new Runnable()
		{
			@Override
			public void run()
			{
				HandlerManager.getHandlerManager().luaCallEvent("ThirdPartyLogoutCallBack",
						new JsonUtil(params).toString());
			}
		});
	}

	/**
	 * Same delivery as the logout callback, with lowercase keys; an empty or null userId is left
	 * out rather than sent as "".
	 */
	private void godsdkSDKSwitchAccountCallLuaBack(final String loginTag, final int flag, final String userId)
	{
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginTag", loginTag);
		params.put("flag", flag);
		if (!TextUtils.isEmpty(userId))
		{
			params.put("userId", userId);
		}
		Game.mActivity.runOnLuaThread(new Runnable()
		{
			@Override
			public void run()
			{
				HandlerManager.getHandlerManager().luaCallEvent("godsdkSDKSwitchAccount",
						new JsonUtil(params).toString());
			}
		});
	}

	/**
	 * Synchronized on the class so that only one constructor call can win.
	 */
	private static synchronized void initInstance()
	{
		if (instance == null)
		{
			instance = new GodSDKHelper();
		}
	}

	/**
	 * Lua reads capitalised keys Flag, LoginTag, Token and ExtraParams; Token and ExtraParams are
	 * left out when they are null or empty.
	 */
	private void loginCallLuaBack(int flag, String loginTag, String token, String extraParams)
	{
		// 传给lua的数据
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("Flag", flag);
		params.put("LoginTag", loginTag);
		if (!TextUtils.isEmpty(token))
		{
			params.put("Token", token);
		}
		if (extraParams != null && !extraParams.isEmpty())
		{
			params.put("ExtraParams", extraParams);
		}
		Game.mActivity.runOnLuaThread(new Runnable()
		{
			@Override
			public void run()
			{
				HandlerManager.getHandlerManager().luaCallEvent("ThirdPartyLoginCallBack",
						new JsonUtil(params).toString());
			}
		});
	}

	/**
	 * Status extras must carry "loginTag" and "result"; with no extras the channel is never told
	 * about init.
	 */
	private void notifyChannelInitResult(CallbackStatus status)
	{
		Map<String, Object> ret = status.getExtras();
		if (ret == null)
		{
			Log.d(TAG, "notifyChannelInitResult  ret is null ");
			return;
		}
		String loginTag = (String) ret.get("loginTag");
		// Filters out init results reported for other login tags.
		if ((loginTag != null) && loginTag.equals(channel_name))
		{
			int status_code = status.getSubStatus();
			String initResult = (String) ret.get("result");
			GodSDK.getInstance().getDebugger().i("logintag: " + loginTag + " ; result:  " + initResult);

			HashMap<String, Object> channelCallMap = new HashMap<String, Object>();
			// Because loginTag equals channel_name here, this capitalises the channel name just as
			// onLoginSuccess does, and forwards subStatus as errorCode with the SDK's result
			// string to the channel's onInitSDK.
			channelCallMap.put("channelName", channel_name.substring(0, 1).toUpperCase() + loginTag.substring(1));
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("errorCode", status_code);
			paramsMap.put("result", initResult);
			HashMap<String, Object> methodMap = new HashMap<String, Object>();
			methodMap.put("method", "onInitSDK");
			methodMap.put("param", new JsonUtil(paramsMap).toString());
			channelCallMap.put("param", new JsonUtil(methodMap).toString());

			Log.d(TAG, "notifyChannelInitResult  tempMap= " + channelCallMap.toString());
			callChannelMethod(new JsonUtil(channelCallMap).toString());
		}
		else
		{
			Log.d(TAG, "notifyChannelInitResult  channel_name is null ");
		}
	}

	/**
	 * The JSON is already serialised, so the Runnable captures just the string.
	 */
	private void payResultCallLua(final String ret)
	{
		Game.mActivity.runOnLuaThread(new Runnable()
		{
			@Override
			public void run()
			{
				HandlerManager.getHandlerManager().luaCallEvent("payResult", ret);
			}
		});
	}

	/**
	 * Unlike loginCallLuaBack, ExtraParams comes in as a map and is turned into JSON here; every
	 * current caller passes null, so it is always left out.
	 */
	private void switchAccountCallLuaback(int flag, String loginTag, String token,
										  HashMap<String, Object> extraParams)
	{
		// 传给lua的数据
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("Flag", flag);
		params.put("LoginTag", loginTag);
		if (!TextUtils.isEmpty(token))
		{
			params.put("Token", token);
		}
		if (extraParams != null && !extraParams.isEmpty())
		{
			params.put("ExtraParams", new JSONObject(extraParams).toString());
		}
		Game.mActivity.runOnLuaThread(new Runnable()
		{
			@Override
			public void run()
			{
				HandlerManager.getHandlerManager().luaCallEvent("ThirdPartySwitchAccountCallBack",
						new JsonUtil(params).toString());
			}
		});
	}

	/**
	 * 查询支付宝账户状态，结果写入 Lua 字典 _AlixCheckAccountResult
	 */
	public void AlipaySimpleCheckAccount(Activity activity)
	{
		// Does nothing unless the IAP module reports that pmode "265" supports checkAccount; a
		// failed call leaves the Lua dictionary unchanged as well.
		boolean isImplemented = GodSDKIAP.getInstance().isSupportMethod("265", "checkAccount");
		if (isImplemented == true)
		{
			// 可实现该方法
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("activity", activity);
			GodSDKIAP.getInstance().callSpecialMethod("265", "checkAccount", params, new SpecialMethodListener()
			{

				@Override
				public void onCallFailed(CallbackStatus status, Map<String, Object> params)
				{
				}

				@Override
				public void onCallSuccess(CallbackStatus status, Map<String, Object> params)
				{
					try
					{
						// A missing or non-Boolean result throws here and is swallowed, so nothing
						// is written.
						boolean b = (Boolean) params.get("result");
						final String ret = b ? "1" : "0";
						GameActivity.mActivity.runOnLuaThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Lua reads the outcome by polling this dictionary entry ("1" or
								// "0") instead of receiving an event.
								Dict.setString("_AlixCheckAccountResult", "result", ret);
							}
						});
					}
					catch (Exception e)
					{
					}

				}
			});
		}
	}

	/**
	 * Returns the channel manager's answer; onLoginSuccess treats false as "no channel handled
	 * it".
	 */
	public boolean callChannelMethod(String params)
	{
		ChannelManager manager = ChannelManager.getInstance();
		return manager.callChannelMethod(params);
	}

	/**
	 * 调用增值渠道特殊方法
	 */
	public void callSpecialMethod(String jsonStr)
	{
		// The SDK gets the activity plus the raw JSON string; the method name is parsed out of the
		// same string to choose what to call.
		Map<String, Object> tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("activity", Game.mActivity);

		tempHashMap.put("params", jsonStr);
		// 解析参数 包括 渠道参数和 method字段
		String flag = "";
		if (!TextUtils.isEmpty(jsonStr))
		{
			try
			{
				JSONObject params = new JSONObject(jsonStr);
				flag = params.optString("method", "");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// 有method字段时才调用并回调lua
		if (!"".equals(flag))
		{
			// Runs only when jsonStr parses and has a non-empty "method"; empty or malformed input
			// calls nothing and tells Lua nothing.
			GodSDKAccount.getInstance().callSpecialMethod(flag, tempHashMap, new SpecialMethodListener()
			{

				@Override
				public void onCallFailed(CallbackStatus status, Map<String, Object> params)
				{
					String methodName = (String) params.get("method");
					GodSDK.getInstance().getDebugger()
							.d("---- godsdkHelper-------->callSpecialMethod failed content:" + ";methodName:"
									+ methodName);

				}

				@Override
				public void onCallSuccess(CallbackStatus status, Map<String, Object> params)
				{
					String methodName = (String) params.get("method");
					GodSDK.getInstance().getDebugger()
							.d("---- godsdkHelper---->callSpecialMethod suc content:" + ";methodName:" + methodName);
					// Only success reaches Lua, as godsdkSDKSpecialMethodCall carrying the SDK's
					// result map as JSON; failure is only logged.
					Game.mActivity.runOnLuaThread(new Runnable()
					{
						@Override
						public void run()
						{
							HandlerManager.getHandlerManager().luaCallEvent("godsdkSDKSpecialMethodCall",
									new JsonUtil(params).toString());
						}
					});
				}
			});
		}
	}

	/**
	 * Sets the service environment first and then opens the chat; malformed jsonStr only prints a
	 * stack trace and opens nothing.
	 */
	public void enterKeFuSystem(String jsonStr)
	{
		try
		{
			JSONObject jsonForGodsdk = new JSONObject(jsonStr);

			// 设置环境参数
			JSONObject object = new JSONObject();
			// Every field falls back to a default when absent, e.g. missing gameId gives "10" and
			// missing siteId gives "0".
			object.put("gameId", jsonForGodsdk.optString("gameId", "10"));
			object.put("siteId", jsonForGodsdk.optString("siteId", "0"));
			object.put("stationId", jsonForGodsdk.optString("stationId", "0"));
			GodSDKCService.getInstance().setEnvParams(Game.mActivity, object.toString(), "byCService");

			JSONObject object2 = new JSONObject();
			object2.put("nickname", jsonForGodsdk.optString("nickName", "游客"));
			object2.put("accountType", jsonForGodsdk.optString("accountType", "游客"));
			object2.put("client", jsonForGodsdk.optString("gameName", "示例娱乐"));
			object2.put("role", jsonForGodsdk.optString("role", "2"));
			object2.put("vipLevel", jsonForGodsdk.optString("vipLevel", "0"));
			object2.put("avatarUri", jsonForGodsdk.optString("avatarUri", ""));
			object2.put("gameName", jsonForGodsdk.optString("gameName", ""));
			// userID is taken from stationId, and both client and gameName come from the same
			// gameName key but with different defaults.
			object2.put("userID", jsonForGodsdk.optString("stationId", "0"));
			object2.put("deviceType", jsonForGodsdk.optString("deviceType", "Android"));
			object2.put("connectivity", jsonForGodsdk.optString("connectivity", "wifi"));
			object2.put("OSVersion", jsonForGodsdk.optString("OSVersion", ""));
			object2.put("permissionControl", true);
			GodSDKCService.getInstance().enterChat(Game.mActivity, object2.toString(), "byCService");
			Log.d(TAG, "enterKeFuSystem---" + jsonStr);
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}
	}

	public String getChannelSymbol(Context context)
	{
		return GodSDK.getChannelSymbol(context);
	}

	public String getDefaultLoginTagsForLua()
	{
		return GodSDKAccount.getInstance().getDefaultLoginTag();
	}

	public Set<String> getSupportLoginTagsForLua()
	{
		return GodSDKAccount.getInstance().getSupportLoginTags();
	}

	public Set<String> getSupportingPmodesForLua()
	{
		return GodSDKIAP.getInstance().getSupportingPmodes();
	}

	/**
	 * Call once before the other methods; getInstance does not trigger it.
	 */
	public void init()
	{
		// Read before initSDK, so init callbacks compare against the real channel name rather than
		// "".
		channel_name = Game.mActivity.getResources().getString(R.string.lanveria_channel_name);
		Log.d(TAG, "channel_name=" + channel_name);

		// Listeners are registered before initSDK so that callbacks raised during startup are not
		// lost.
		GodSDK.getInstance().setSDKListener(mSDKListner);
		GodSDKIAP.getInstance().setIAPListener(mIAPListener);
		GodSDKAccount.getInstance().setAccountListener(mAccountListener);
		GodSDKPush.getInstance().setPushListener(mPushListener);
		GodSDKAdsHelper.getInstance().initAds(mDebugSwitch);
		GodSDKCService.getInstance().setCServiceListener(mCServiceListener);
		// 增加日志输出
		GodSDK.getInstance().setDebugMode(mDebugSwitch);
		GodSDKIAP.getInstance().setDebugMode(mDebugSwitch);
		GodSDKAccount.getInstance().setDebugMode(mDebugSwitch);
		GodSDKPush.getInstance().setDebugMode(mDebugSwitch);
		GodSDKShare.getInstance().setDebugMode(mDebugSwitch);
		GodSDKCService.getInstance().setDebugMode(mDebugSwitch);

		// The returned flag is only logged; the caches below are filled whether startup succeeded
		// or not.
		boolean b = GodSDK.getInstance().initSDK(Game.mActivity, new GodSDK.IGodSDKIterator<Integer>()
		{
			// next pre-increments, so the iterator yields 20001 through 20100, 100 values, and
			// hasNext turns false once i reaches 20100.
			private final int end = 20000 + 100;

			private int i = 20000;

			@Override
			public boolean hasNext()
			{
				if (i < end)
				{
					return true;
				}
				return false;
			}

			@Override
			public Integer next()
			{
				return ++i;
			}
		});
		Log.v(TAG, "initSDK b = " + b);
		// Run after initSDK because both flags come from the started SDK.
		checkIsQuitRequired();
		checkIsFloatViewRequired();
		// 启动个推服务
		GeTuiHelper.loadLastClientId(Game.mActivity);
		GodSDKPush.getInstance().turnOnPush(Game.mActivity);
	}

	public boolean isQuitRequired()
	{
		return mIsQuitRequired;
	}

	public void isSupportQuitForLua()
	{
		int isSupport = isQuitRequired() ? 1 : 0;
		// Delivered straight through luaCallEvent on the calling thread, not posted to the Lua
		// thread like the callbacks are.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("isSupport", isSupport);
		HandlerManager.getHandlerManager()
				.luaCallEvent("isGodSDKSupportQuit", new JsonUtil(params).toString());
	}

	/**
	 * Answers through the isThirdPartySupportSwitchAccount event with 1 or 0 rather than a return
	 * value.
	 */
	public void isSupportSwitchAccountForLua(String loginTag)
	{
		boolean isSupport = GodSDKAccount.getInstance().isSupportSwitchAccount(loginTag);
		int result = isSupport ? 1 : 0;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("isSupport", result);
		Log.v(TAG, "isSupportSwitchAccountForLua = " + (result != 0 ? "true" : "false"));
		HandlerManager.getHandlerManager().luaCallEvent("isThirdPartySupportSwitchAccount", new JsonUtil(params).toString());
	}

	/**
	 * Lets Lua or channel code finish a login; an empty loginTag falls back to the tag of the last
	 * requestLogin, and a null one would throw.
	 */
	public void notifyLoginResult(int isSucceed, final String loginTag, String loginToken, String extraInfo)
	{
		loginCallLuaBack(isSucceed, loginTag.isEmpty() ? curLoginType : loginTag, loginToken, extraInfo);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ActivityAgent.onActivityResult(Game.mActivity, requestCode, resultCode, data);
	}

	public void onCreate()
	{
		ActivityAgent.onCreate(Game.mActivity);
	}

	/**
	 * When the SDK does not require an explicit quit, it is quit here, before the agent, channel
	 * manager and SDK release teardown.
	 */
	public void onDestroy()
	{
		if (!mIsQuitRequired)
		{
			GodSDK.getInstance().quit(Game.mActivity);
		}
		ActivityAgent.onDestroy(Game.mActivity);
		ChannelManager.getInstance().onDestroy();
		GodSDK.getInstance().release(Game.mActivity);
	}

	/**
	 * Whatever the channel manager returns is passed on unchanged.
	 */
	public boolean onExit()
	{
		return ChannelManager.getInstance().onExit();
	}

	public void onNewIntent(Intent intent)
	{
		ActivityAgent.onNewIntent(Game.mActivity, intent);
	}

	/**
	 * Hides the float view while paused; onResume shows it again under the same flag.
	 */
	public void onPause()
	{
		ActivityAgent.onPause(Game.mActivity);
		if (mIsFloatViewRequired)
		{
			GodSDKAccount.getInstance().hideFloatView(Game.mActivity);
		}
		ChannelManager.getInstance().onPause();
		GodSDKAdsHelper.getInstance().onPause();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		ActivityAgent.onRequestPermissionsResult(Game.mActivity, requestCode, permissions, grantResults);
	}

	public void onRestart()
	{
		ActivityAgent.onRestart(Game.mActivity);
		ChannelManager.getInstance().onRestart();
	}

	public void onResume()
	{
		ActivityAgent.onResume(Game.mActivity);
		if (mIsFloatViewRequired)
		{
			GodSDKAccount.getInstance().showFloatView(Game.mActivity);
		}
		ChannelManager.getInstance().onResume();
		GodSDKAdsHelper.getInstance().onResume();
	}

	public void onStart()
	{
		ActivityAgent.onStart(Game.mActivity);
		ChannelManager.getInstance().onStart();
	}

	public void onStop()
	{
		ActivityAgent.onStop(Game.mActivity);
		ChannelManager.getInstance().onStop();
	}

	/**
	 * No-op unless the SDK requires quitting; in that case onDestroy skips its own quit call.
	 */
	public void quit()
	{
		if (mIsQuitRequired)
		{
			GodSDK.getInstance().quit(Game.mActivity);
		}
	}

	public void requestGodSDKPay(String pmode, String payInfo)
	{
		GodSDKIAP.getInstance().requestPay(Game.mActivity, pmode, payInfo);
	}

	/**
	 * Quits without checking mIsQuitRequired, unlike quit().
	 */
	public void requestGodSDKQuit()
	{
		GodSDK.getInstance().quit(Game.mActivity);
	}

	public void requestLogin(String jsonStr)
	{
		// 解析参数 包括 渠道参数
		try
		{
			// Any parse failure jumps to the catch below, which reports a failed login to Lua.
			JSONObject params = new JSONObject(jsonStr);
			// Stored in a field so notifyLoginResult and the delayed thread below can use it.
			curLoginType = params.optString("loginTag", "");
			boolean logout = params.optBoolean("logout", false);
			@SuppressWarnings("unused")
			boolean lifecycle = params.optBoolean("lifecycle", false);
			Log.d(TAG, "requestLogin===" + jsonStr);
			if (logout)// 是否调登出
			{
				GodSDKAccount.getInstance().requestLogout(Game.mActivity);
				Log.d(TAG, "requestLogin-----------logout");
				
				// After a logout, login is retried about 500 ms later on a new thread; it reads
				// curLoginType when it runs, so a newer requestLogin within that gap changes the
				// tag used.
				new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(500);
							Log.d(TAG, "requestLogin-----------1");
							// An interrupted sleep still proceeds to login in the catch below.
							GodSDKAccount.getInstance().requestLogin(Game.mActivity, curLoginType);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							Log.d(TAG, "requestLogin-----------2");
							GodSDKAccount.getInstance().requestLogin(Game.mActivity, curLoginType);
						}
					}
				}.start();
				
			}
			else
			{
				GodSDKAccount.getInstance().requestLogin(Game.mActivity, curLoginType);
			}
		}
		catch (JSONException e)
		{
			// 解析出错 通知lua代码
			e.printStackTrace();
			// With no parsed tag, the raw input string is sent as LoginTag with Flag 0.
			loginCallLuaBack(0, jsonStr, null, null);
		}
	}

	/**
	 * The outcome comes back through onSwitchAccountSuccess or onSwitchAccountFailed.
	 */
	public void requestSwitchAccount(String loginTag)
	{
		GodSDKAccount.getInstance().requestSwitchAccount(Game.mActivity, loginTag);
	}
	
	
}
