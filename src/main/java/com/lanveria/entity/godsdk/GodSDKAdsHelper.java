/*
 * Bridges ad requests from the game script, given as JSON strings, to the GodSDKAds singleton, and
 * sends SDK callbacks back to the Lua side as "showADS" events. initAds must run first: it
 * registers mAdsListener, records the screen size and adds an overlay layout whose banner, native
 * and native-banner containers are handed out as numbered slots tracked in viewList. showADS
 * checks a request, claims a slot, caches its parameters in paramMap under the request tag and
 * asks the SDK to preload. preloadedList tracks each ad_id's load state so that duplicate loads
 * are skipped. The listener updates that state, shows preloaded ads through onPreloaded, preloads
 * a failed video once more and forwards results under curVedioTag; splash ads take a separate path
 * through notifyLuaDone and callSpecialMethod.
 */
package com.lanveria.entity.godsdk;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.AdsType;
import com.lanveria.godsdk.core.GodSDKAds;
import com.lanveria.godsdk.core.R;
import com.lanveria.util.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GodSDKAdsHelper {
    private final String TAG = GodSDKAdsHelper.class.getSimpleName();
    /**
     * Real display size in pixels, filled by initAds; mWidth is the default container width in
     * initAdsView.
     */
    private  int mWidth = 0;
    private  int mHeight = 0;

    /**
     * Set by each showADS request that is not preload-only; the listener reports every SDK event
     * under this tag rather than under a tag read from the event itself.
     */
    private  String curVedioTag = null; //当前广告的tag
    /**
     * Request parameters keyed by tag, added only for requests that are not preload-only; the same
     * map object is later serialised for showAds and changed in place by rePreloadAds and
     * setAdsVisible.
     */
    private Map<String, Map<String, Object>> paramMap = new HashMap<String, Map<String, Object>>();
    /**
     * Keyed by ad_id rather than tag, so requests with different tags but the same ad_id share one
     * load state.
     */
    private Map<String, String> preloadedList = new HashMap<String, String>();//记录广告的预加载状态：0未加载，1加载中，2加载成功
    /**
     * Set by the 50504 and 50507 callbacks and cleared before each showAds call and in
     * removeAllAdsView; a 50506 close that arrives while it is false is reported as -3.
     */
    private boolean isVideoAdPlayEnd = false;
    /**
     * Maps an ad type code to slot names and their in-use flags; initAdsView fills it with 20
     * slots each for banner, native and native banner. It has no entry for reward video, so those
     * requests never get a container.
     */
    private Map<Integer, Map<String, Boolean>> viewList = new HashMap<Integer, Map<String, Boolean>>();

    private static GodSDKAdsHelper instance;
    /**
     * Lazily creates the single shared helper; all ad state lives in this one instance.
     */
    public static GodSDKAdsHelper getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    /**
     * The repeated null check under the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new GodSDKAdsHelper();
        }
    }
    /**
     * Must run before showADS, with Game.mActivity already set. Without it viewList stays empty,
     * so every request that needs a container finds no slot and gets state -1, and no SDK
     * callbacks reach mAdsListener.
     */
    public void initAds(boolean isDebug) {
        GodSDKAds.getInstance().setAdsListener(mAdsListener);
        GodSDKAds.getInstance().setDebugMode(isDebug);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // getRealMetrics counts system decoration areas too, so these are the full physical
        // display dimensions.
        Game.mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        mWidth = mDisplayMetrics.widthPixels;
        mHeight = mDisplayMetrics.heightPixels;
        //banner
        initAdsView();
    }

    private boolean hasShowAds = false;
    //热启动广告
    public void notifyLuaDone(String str, boolean force) {
        // hasShowAds is set even when the splash request is rejected or its JSON fails to parse,
        // so only force=true can trigger another attempt.
        if (hasShowAds && !force) return;
        showSplashADS(str);
        hasShowAds = true;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Inflates the overlay and adds it over the game view at full size. Each call adds another
     * overlay and replaces the slot maps, which frees every slot.
     */
    private void initAdsView() {
        //添加顶部扩展页，用于添加广告
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(Game.mActivity).inflate(R.string.appkefu_hours_ago, null);
        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Game.mActivity.addContentView(root, pm);

        //初始化 viewList //dfqp_banner_ad_area1
        viewList.put(AdsType.AD_TYPE_BANNER.getType(), getViewMap("dfqp_banner_ad_area"));
        // Keys are the SDK type codes that showADS's switch treats as 0 for banner, 4 for native
        // and 5 for native banner. getViewId resolves the slot names to view ids by name in the
        // inflated layout.
        viewList.put(AdsType.AD_TYPE_NATIVE.getType(), getViewMap("dfqp_native_ad_area"));
        viewList.put(AdsType.AD_TYPE_NATIVE_BANNER.getType(), getViewMap("dfqp_native_banner_ad_area"));
    }

    /**
     * Handles one JSON request. It checks the request, claims a container, caches the parameters
     * under the tag, then starts or skips a preload depending on the ad_id's load state.
     * Rejections before the preload answer the tag with state -1.
     */
    public void showADS(String str) {
        Log.d(TAG, "showADS str : " + str);
        String tag = "";
        try {
            JSONObject jsonObject = new JSONObject(str);
            // -1 when absent, which getAdType maps to null, so the request is rejected below.
            int ad_type = jsonObject.optInt("ad_type", -1);
            Map<String, Object> map = new HashMap<String, Object>();
            String ad_id = jsonObject.optString("ad_id", "");
            String adsChannel = jsonObject.optString("adsChannel", "topon");
            boolean singleTask = jsonObject.optBoolean("singleTask", false);

            boolean is_ad_timeout = jsonObject.optBoolean("ad_timeout", false);//广告加载是否超时

            map.put("ad_id", ad_id);
            map.put("AdsChannel", adsChannel);
            boolean isPreload = jsonObject.optBoolean("isPreload", false);//仅预加载
            boolean isShow = jsonObject.optBoolean("isShow", true);//显示后是否需要隐藏
            boolean show_video_ad_direct = jsonObject.optBoolean("show_video_ad_direct", false);//激励视频 预加载完成后，是否立即播放
            map.put("isShow", isShow);
            // Derived from isPreload rather than from the request's show_video_ad_direct field:
            // true unless the request is preload-only.
            map.put("show_video_ad_direct", !isPreload);

            tag = jsonObject.optString("tag", "");
            //加载广告view
            AdsType ads_type = getAdType(ad_type);
            String ad_container_name = "";

            // An empty tag also suppresses the -1 reply, because showAdlResult ignores empty tags.
            if (ad_id.isEmpty() || (tag.isEmpty()) || ads_type == null) {
                showAdlResult(-1, str, tag, "");
                Log.d(TAG, "showADS str---------------------2");
                return;
            }

            // Claims a free slot of this type and positions it, hidden. Returns "" when no slot is
            // free or the type has none.
            ad_container_name = initAdsView(str, ad_type);
            // Reward videos are exempt because viewList holds no slots for them, so their
            // container name is always empty.
            if (ad_container_name.isEmpty() && ads_type != AdsType.AD_TYPE_REWARD_VIDEO) {
                showAdlResult(-1, str, tag, "");
                Log.d(TAG, "showADS str---------------------1");
                return;
            }
            String scenario_id;
            JsonUtil adConfig;
            // Adds type-specific sizing. Example: a banner request without "h" gets banner_height
            // 300, while a native request without "w" and "h" gets image size 0 x 0.
            switch (ad_type) {
                case 4: // AD_TYPE_NATIVE
                    map.put("ad_container_name", ad_container_name);
                    map.put("native_ad_image_width", jsonObject.optInt("w", 0));//原生广告--图片适应view的width
                    map.put("native_ad_image_height", jsonObject.optInt("h", 0));
                    break;
                case 5: // NATIVE_BANNER
                    map.put("ad_container_name", ad_container_name);
                    map.put("native_banner_wh_ratio_type", jsonObject.optInt("native_type", 0));
                    map.put("native_banner_width", jsonObject.optInt("w", 0));
                    map.put("native_banner_height", jsonObject.optInt("h", 0));
                    break;

                case 0://		AD_TYPE_BANNER
                    int banner_height = jsonObject.optInt("h", 300);
                    map.put("banner_height", banner_height);
                    map.put("ad_container_name", ad_container_name);
                    break;

                case 3://AD_TYPE_REWARD_VIDEO
                    scenario_id = jsonObject.optString("scenario_id", ""); //topon 该字段用于区分激励广告的场景
                    map.put("scenario_id", scenario_id);
                    break;
                default:
                    break;
            }

            // adConfig becomes the "extra" string sent to the SDK; the 50000 callback checks for
            // its tag before calling onPreloaded.
            adConfig = new JsonUtil();
            // Always true here, since a null type already returned above; every path inside this
            // block ends in a return.
            if (ads_type != null) {
                map.put("ad_type", ads_type);
                map.put("preloadNum", 1);
                map.put("isPreload", isPreload);
                adConfig.put("tag", tag);
                adConfig.put("adsChannel", adsChannel);
                if (isPreload) {
                    //仅预加载，不需要以下逻辑
                    Log.d(TAG, "showADS str---------------------3");
                } else {
                    // For a reward video the name is empty, so getIdentifier yields 0, which
                    // removeAds treats as having no slot.
                    int id = getViewId(ad_container_name);
                    adConfig.put("id", id);
                    map.put("view_id", id);
                    //如果tag在paramMap中，清理之前的数据
                    if (paramMap.containsKey(tag)) {
                        // Reusing a tag frees its earlier slot and view before the new parameters
                        // replace them. removeAds reads the same tag from str and skips entries
                        // whose view_id is 0.
                        removeAds(str);
                    }
                    //缓存 ad tag param
                    paramMap.put(tag, map);
                    // Preload-only requests never update curVedioTag, so their callbacks are
                    // reported under the last displaying request's tag.
                    curVedioTag = tag;
                }

                map.put("extra", adConfig.toString());
                JsonUtil jsonUtil = new JsonUtil(map);
                // A timeout clears a stale "1" so the check below does not treat the ad as still
                // loading and drop this request.
                if (is_ad_timeout) {
                    //广告加载超时，需要重置广告加载状态
                    updatePreloadStatus(ad_id, "0");
                }

                final AdsType adType = ads_type;
                // Unknown ad_ids are registered as "0". Example: the first request for an id sees
                // "0" and preloads, and a second request during loading sees "1" and returns
                // silently. After 50000 sets "2", a preload-only request returns, a singleTask
                // request shows at once, and any other request preloads again.
                String preloadStatus = getPreloadStatus(ad_id);
                if (preloadStatus.equals("0")) {
                    Log.d(TAG, "广告未加载");
                } else if (preloadStatus.equals("1")) {
                    Log.d(TAG, "广告正在加载");
                    return;
                } else if (preloadStatus.equals("2")) {
                    Log.d(TAG, "广告已经加载成功");

                    if (isPreload) return;
                    if (singleTask) { //已加载成功时直接显示
                        Log.d(TAG, "预加载成功了，直接调用显示接口----1:" + jsonUtil.toString());
                        // Reset before every showAds so the later close event is judged only
                        // against this playback.
                        isVideoAdPlayEnd = false;
                        GodSDKAds.getInstance().showAds(Game.mActivity, adType, jsonUtil.toString());
                        return;
                    }
                }
                Log.d(TAG, "调用预加载接口:" + jsonUtil.toString());
                //更新广告状态为加载中
                updatePreloadStatus(ad_id, "1");
                // The SDK preload call is queued on the GL view instead of being made on the
                // calling thread.
                Game.mActivity.getGLView().post(new Runnable() {
                    @Override
                    public void run() {
                        GodSDKAds.getInstance().preloadAds(Game.mActivity, adType, jsonUtil.toString());
                    }
                });
                return;
            }

        } catch (JSONException e) {
            // Only a malformed JSON string reaches this catch; all other paths through the try
            // return earlier.
            Log.d(TAG, "showADS str---------------------4");
            e.printStackTrace();
        }

        Log.d(TAG, "showADS str---------------------5");
        // If parsing failed on the first line, tag is still empty and showAdlResult sends nothing.
        showAdlResult(-1, str, tag, "");
    }

    /**
     * 找到一个可用的view
     *
     * @param param
     */
    private String initAdsView(String param, int type) {
        // getViewName marks the slot in use as it returns it; removeAds, an emptied paramMap or
        // removeAllAdsView frees it again.
        String name = getViewName(type);
        try {
            if (!name.isEmpty()) {
                JSONObject jsonObject = new JSONObject(param);

                // Width defaults to the screen width and height to 0. Example:
                // {"w":600,"h":200,"x":60,"y":40} gives a 600 x 200 box placed 60 px from the left
                // and 40 px from the top of the overlay.
                int width = jsonObject.optInt("w", mWidth);//原生广告--容器view的width
                int height = jsonObject.optInt("h", 0);
                int x = jsonObject.optInt("x", 0);
                int y = jsonObject.optInt("y", 0);
                RelativeLayout.LayoutParams PM = new RelativeLayout.LayoutParams(width, height);
                PM.leftMargin = x;
                PM.topMargin = y;

                int id = getViewId(name);
                FrameLayout view = (FrameLayout) Game.mActivity.findViewById(id);
                view.setLayoutParams(PM);
                // Kept invisible until onPreloaded makes it visible after the SDK reports the
                // load.
                view.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            name = "";
        }
        return name;
    }

    /**
     * Codes 1, 2 and any value other than 0, 3, 4 or 5 return null, which showADS rejects with
     * state -1.
     */
    public AdsType getAdType(int ad_type) {
        AdsType ads_type = null;
        switch (ad_type) {
            case 3:
                ads_type = AdsType.AD_TYPE_REWARD_VIDEO;
                break;
            case 4:
                ads_type = AdsType.AD_TYPE_NATIVE;
                break;
            case 5:
                ads_type = AdsType.AD_TYPE_NATIVE_BANNER;
                break;
            case 0:
                ads_type = AdsType.AD_TYPE_BANNER;
                break;
            default:
                break;
        }

        return ads_type;
    }

    private HashMap<String, Boolean> getViewMap(String layoutName) {
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();

        // Example: "dfqp_banner_ad_area" yields dfqp_banner_ad_area1 to dfqp_banner_ad_area20, all
        // free.
        for (int i = 1; i <= 20; i++) {
            map.put(layoutName + i, false);
        }
        return map;
    }

    private int getViewId(String name) {
        if (Game.mActivity != null) {
            // getIdentifier returns 0 when no id resource has that name.
            return Game.mActivity.getResources().getIdentifier(name, "id", Game.mActivity.getPackageName());
        } else {
            return 0;
        }
    }

    private String getViewName(int adType) {
        String name = "";
        Map<String, Boolean> map = viewList.get(adType);
        if (map != null) {
            // HashMap iteration is not in numeric order, so the slot taken is the first free one
            // in hash order, not necessarily area1.
            for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                if (!entry.getValue()) {
                    name = entry.getKey();
                    map.put(entry.getKey(), true);
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Retries the preload of a failed request that is not preload-only, at most once. It returns
     * true after resending, and false for unknown tags, preload-only entries or a used-up retry.
     */
    private boolean rePreloadAds(String tag,String msg) {

        Log.d(TAG, "rePreloadAds-----tag=" + tag + "----paramMap=" + paramMap);
        if (paramMap.size() > 0 && !tag.isEmpty() && paramMap.containsKey(tag)) {
            Map<String, Object> param = paramMap.get(tag);
            Log.d(TAG, "rePreloadAds-----param=" + param.toString());

            if (param != null && param.containsKey("ad_id")) {
                Log.d(TAG, "rePreloadAds-----------1");
                boolean isPreload = (boolean) param.get("isPreload");
                String ad_id = (String) param.get("ad_id");

                if (!isPreload) {
                    Log.d(TAG, "rePreloadAds-----------2");

                    int num = (int) param.get("preloadNum");
                    // Example: the first failure sees 1, stores 2 and preloads again; a second
                    // failure sees 2 and reports instead.
                    if (num < 2) { //最多预加载2次
                        Log.d(TAG, "rePreloadAds-----------3");
                        //重新设置preloadNum 预加载
                        param.put("preloadNum", 2);
                        param.put("show_video_ad_direct", true);
                        AdsType ads_type = (AdsType) param.get("ad_type");
                        JsonUtil jsonUtil = new JsonUtil(param);
                        Log.d(TAG, "rePreloadAds--------" + jsonUtil.toString());
                        // Called directly on the listener's thread, unlike showADS, which queues
                        // its preload on the GL view.
                        GodSDKAds.getInstance().preloadAds(Game.mActivity, ads_type, jsonUtil.toString());
                        return true;
                    } else {
                        // This reply carries an empty errMsg; the listener then sees false and
                        // sends its own 50501 with the SDK's message.
                        showAdlResult(50501,msg,curVedioTag,"");
                    }
                }
            }
        }

        return false;
    }


    /**
     * Empties and hides every cached container, drops all cached parameters and frees every slot.
     */
    private void removeAllAdsView() {
        Log.v(TAG, "removeAllAdsView");
        int viewId;
        Map<String, Object> map;
        for (Map.Entry<String, Map<String, Object>> entry : paramMap.entrySet()) {
            map = entry.getValue();
            if (map != null && map.containsKey("view_id")) {
                viewId = (int) map.get("view_id");
                delAdsView(viewId);
            }
        }
        isVideoAdPlayEnd = false;
        paramMap.clear();
        // viewId 0 selects the branch that frees every slot of every type.
        resetViewList(0, 0);
    }

    /**
     * With a positive viewId, frees the one slot of adsType whose resource id matches it;
     * otherwise frees all slots. Changing values of existing keys is not a structural change, so
     * these entry-set loops do not throw ConcurrentModificationException.
     */
    private void resetViewList(int viewId, int adsType) {
        Map<String, Boolean> map;
        if (viewId > 0) {
            map = viewList.get(adsType);
            if (map != null) {
                for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                    if (getViewId(entry.getKey()) == viewId) {
                        map.put(entry.getKey(), false);
                        break;
                    }
                }
            }
        } else {
            for (Map.Entry<Integer, Map<String, Boolean>> target : viewList.entrySet()) {
                map = target.getValue();
                for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                    map.put(entry.getKey(), false);
                }
            }
        }
    }

    /**
     * Removes whatever the SDK placed in the container and hides it, leaving the container in the
     * overlay for reuse. Returns false when no view has that id.
     */
    private boolean delAdsView(int viewId) {
        boolean flag = false;
        FrameLayout lay = (FrameLayout) Game.mActivity.findViewById(viewId);
        if (lay != null) {
            lay.removeAllViews();
            lay.setVisibility(View.INVISIBLE);
            flag = true;
        }
        return flag;
    }

    /**
     * @param state 广告当前的状态结果
     */
    private void showAdlResult(int state, String param, String tag, String errStr) {
        // Without a tag the Lua side has nothing to match the reply to, so rejections of tagless
        // requests stay silent.
        if (tag == null || tag.isEmpty()) return;
        Log.v(TAG, "showAdlResult state= " + state + "---tag=" + tag + "---param=" + param + "---------paramMap=" + paramMap.toString());
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("state", state);
        map.put("tag", tag);
        map.put("param", (param == null ? "{}" : param));
        map.put("errMsg", (errStr == null ? "" : errStr));

        // Delivered on the Lua thread as the "showADS" event with state, tag, the request or SDK
        // JSON (or "{}") and errMsg.
        Game.mActivity.runOnLuaThread(new Runnable() {
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent("showADS", new JsonUtil(map).toString());
            }
        });
    }

    /**
     * An empty or missing tag removes all ads. Tags without a view_id (0 for a reward video) or
     * preload-only requests are left in paramMap untouched.
     */
    public void removeAds(String str) {
        try {
            JSONObject jo = new JSONObject(str);
            String tag = jo.optString("tag","");
            Log.d(TAG, "removeAds----tag:" + tag);
            if (tag.isEmpty()) {
                Log.d(TAG, "removeAds----fail");
                removeAllAdsView();
                curVedioTag = null;
                return;
            }

            Map<String, Object> param = paramMap.get(tag);
            // A reward video has no slot: its view_id is 0.
            if (param != null && param.containsKey("view_id") && (int) param.get("view_id") != 0) {
                Log.d(TAG, "removeAds----param=" + param.toString());
                AdsType ads_type = (AdsType) param.get("ad_type");
                //清除广告
                int viewId = (int) param.get("view_id");
                // Frees the slot before the view is emptied so the same container can be claimed
                // by the next request of this type.
                resetViewList(viewId, ads_type.getType());
                delAdsView(viewId);
                paramMap.remove(tag);
                Log.d(TAG, "removeAds----paramMap=" + paramMap.toString());
                //当列表为空时，重置viewlist
                if (paramMap.size() == 0) {
                    // Once no tag is cached, every slot is freed, including slots claimed by
                    // preload-only requests that never entered paramMap.
                    resetViewList(0, 0);
                }

                // Clears curVedioTag only if it points at the removed ad, so later events for
                // another ad keep their tag.
                if (curVedioTag != null && curVedioTag.equals(tag)) {
                    curVedioTag = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "removeAds----剩余的广告配置paramMap=" + paramMap.toString());

    }

    /**
     * Shows or hides one cached ad's container, or every cached one with tag "all"; visible
     * defaults to true and unknown tags are ignored. The value is also stored as isShow, which
     * onPreloaded reads, so hiding an ad before its preload completes keeps it from being shown
     * then.
     */
    public void setAdsVisible(String str) {
        try {
            JSONObject jo = new JSONObject(str);
            String tag = jo.optString("tag","");
            Log.d(TAG, "setAdsVisible----tag:" + tag);
            if (tag.isEmpty()) {
                return;
            }

            Boolean visible = jo.optBoolean("visible",true);
            FrameLayout view;
            int viewId;
            Map<String, Object> param;
            if (tag.equals("all")) {

                for (Map.Entry<String, Map<String, Object>> entry : paramMap.entrySet()) {
                    param = entry.getValue();
                    if (param != null && param.containsKey("view_id")) {
                        viewId = (int) param.get("view_id");
                        view = (FrameLayout) Game.mActivity.findViewById(viewId);
                        if (view != null) {
                            if (visible) {
                                view.setVisibility(View.VISIBLE);
                            } else {
                                view.setVisibility(View.INVISIBLE);
                            }
                            param.put("isShow", visible);
                        }
                    }
                }
            } else {
                //设置某个广告的可见性
                param = paramMap.get(tag);
                if (param != null && param.containsKey("view_id")) {
                    viewId = (int) param.get("view_id");
                    view = (FrameLayout) Game.mActivity.findViewById(viewId);

                    if (view != null) {
                        if (visible) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }

                        param.put("isShow", visible);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends user attributes as strings, with a default for each missing field, to the channel's
     * initCustomMap method. Nothing is sent when the SDK reports that method unsupported, and the
     * outcome is only logged.
     */
    public void reportCustomConfig(String str) {
        try {
            Log.d(TAG, "reportCustomConfig==" + str);
            JSONObject jsonObject = new JSONObject(str);
            Map<String, Object> map = new HashMap<String, Object>();
            String adsChannel = jsonObject.optString("adsChannel", "topon");
            map.put("is_pay", jsonObject.optString("is_pay", "0"));
            map.put("sex", jsonObject.optString("sex", "male"));
            map.put("is_vip", jsonObject.optString("is_vip", "0"));
            map.put("age", jsonObject.optString("age", ":0"));
            map.put("login_day", jsonObject.optString("login_day", "1"));
            map.put("bankruptcy_num", jsonObject.optString("bankruptcy_num", "0"));
            map.put("is_new", jsonObject.optString("is_new", "0"));
            map.put("user_type", jsonObject.optString("user_type", "0"));
            map.put("real_name", jsonObject.optString("real_name", "0"));
            map.put("is_recall", jsonObject.optString("is_recall", "0"));
            map.put("vip_user", jsonObject.optString("vip_user", "0"));

            // Checked after the map is built, so an unsupported SDK just discards it.
            if (!GodSDKAds.getInstance().isSupportMethod("initCustomMap")) return;


            GodSDKAds.getInstance().callSpecialMethod(adsChannel, "initCustomMap", map, new SpecialMethodListener() {
                @Override
                public void onCallSuccess(CallbackStatus status, Map param) {
                    Log.d(TAG, "上报成功--" + status.getSubStatus() + (status.getMsg() == null ? "" : status.getMsg()));
                }

                @Override
                public void onCallFailed(CallbackStatus status, Map param) {
                    Log.d(TAG, "上报失败--" + status.getSubStatus() + (status.getMsg() == null ? "" : status.getMsg()));

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tag "native" selects the native splash; any other tag, including a missing one, selects the
     * standard splash.
     */
    private void showSplashADS(String str) {
        try {
            JSONObject joData = new JSONObject(str);
            String localTag = joData.optString("tag","");
            if (localTag.equals("native")) {
                showNativeSplash(str);
            } else {
                showSplash(str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取原生开屏广告
     *
     * @param str
     */
    private void showNativeSplash(String str) {
        // The map is empty when ad_id is missing or the JSON fails to parse before any entry is
        // added.
        Map<String, Object> map = getSplashParam(str);
        //必须包含ad_id
        if (map.isEmpty()) return;
        map.put("activity", Game.mActivity);
        // methodName and the channel are taken out so that the SDK receives only the typed data
        // values plus the activity.
        String methodName = (String) map.remove("methodName");
        String adsChannel = (String) map.remove("AdsChannel");
        Log.d(TAG, "showNativeSplash-----map=" + map.toString());
        Log.d(TAG, "showNativeSplash-----adsChannel=" + adsChannel);
        Log.d(TAG, "showNativeSplash-----methodName=" + methodName);

        GodSDKAds.getInstance().callSpecialMethod(adsChannel, methodName, map, new SpecialMethodListener() {
            @Override
            public void onCallFailed(CallbackStatus status, Map param) {
                Log.d(TAG, "showNativeSplash-------onCallFailed==" + (param == null? "" : param.toString()));
            }

            @Override
            public void onCallSuccess(CallbackStatus status, Map param) {
                Log.d(TAG, "showNativeSplash-------onCallSuccess==" + (param == null? "" : param.toString()));
            }
        });
    }

    /**
     * 拉开屏广告 显示
     */
    private void showSplash(String str) {

        // Requires app_id and ad_id; height_ratio 1.0 and use_template false are fixed here rather
        // than read from the request.
        if (str.isEmpty()) return;
        try {
            JSONObject joData = new JSONObject(str);
            final Map<String, Object> map = new HashMap<>();
            //---------------------------------
            String platform = joData.optString("platform", "Pangle");
            String app_id = joData.optString("app_id", "");
            String ad_id = joData.optString("ad_id", "");
            String ad_source_id = joData.optString("ad_source_id", "");
            String adsChannel = joData.optString("adsChannel", "topon");

            if (app_id.isEmpty() || ad_id.isEmpty()) {
                return;
            }
            double height_ratio = 1.0;
            boolean use_template = false;

            //--------------各个平台统一字段名称------------------------
            map.put("platform", platform);
            map.put("app_id", app_id);
            map.put("ad_id", ad_id);
            map.put("ad_source_id", ad_source_id);
            map.put("height_ratio", height_ratio);//（广告内容h/屏幕总高度h）
            map.put("use_template", use_template);
            map.put("activity", Game.mActivity);
            //-----------end--------------------------------

            Log.d(TAG, "-------showFlash");

            GodSDKAds.getInstance().callSpecialMethod(adsChannel,"startADSplashActivity",map, new SpecialMethodListener() {
                @Override
                public void onCallSuccess(CallbackStatus status, Map param) {
                    Log.d(TAG, "-------onCallSuccess" + (param == null? "" : param.toString()));
                }

                @Override
                public void onCallFailed(CallbackStatus status, Map param) {
                    Log.d(TAG, "-------onCallFailed==" + (param == null? "" : param.toString()));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every SDK ad callback. The main status code picks the handling, the ad_id parsed
     * from msg keys the load-state update, and every reply goes to curVedioTag.
     */
    private AdsListener mAdsListener = new AdsListener() {

        @Override
        public void onCallBack(CallbackStatus status, final String param) {
            Log.d(TAG, " main status : " + status.getMainStatus() +
                    "--getMsg === " + (status.getMsg() == null ? "null" : status.getMsg()) +
                    "--getExtras === " + (status.getExtras() == null ? "null" : status.getExtras() + "---errMsg=" + (param == null ? "" : param)) +
                    "--curVedioTag === " + (curVedioTag != null? curVedioTag : "null"));

            // The main status is what gets forwarded to Lua, apart from the -3 substitution for
            // early closes.
            int subStatus = status.getMainStatus();
            String msg = status.getMsg();
            // "" when msg is null or not JSON, in which case state updates go under the key "".
            String adId = getAdId(msg);

            switch (subStatus) {

                // These codes are forwarded unchanged and do not change any state.
                case -2:
                case 50100:
                case 50502:
                case 50600:
                case 50700:
                    showAdlResult(subStatus, msg, curVedioTag, param);
                    break;
                // Preload finished: the state becomes "2" and 50000 is forwarded before any
                // display.
                case 50000:
                    //預加載完成
                    updatePreloadStatus(adId, "2");
                    showAdlResult(subStatus, msg, curVedioTag, param);
                    if (msg != null && !msg.isEmpty()) {
                        try {
                            String extra = new JSONObject(msg).optString("extra", "{}");
                            JSONObject jo = new JSONObject(extra);
                            String adsChannel = jo.optString("adsChannel", "");
                            boolean hasTag = jo.has("tag");

                            // Requests built by showADS always carry a tag in extra, so they stop
                            // here. onPreloaded runs only for the listed channels; other channels
                            // return without showing anything.
                            if (hasTag) {
                                if (adsChannel.equals("donews")) {
                                    onPreloaded(curVedioTag);
                                } else if (adsChannel.equals("tradplus") || adsChannel.equals("topon")) {
                                    onPreloaded(curVedioTag);
                                }
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached when msg is empty, unparseable, or has no tag in its extra; this -1
                    // follows the 50000 already sent.
                    showAdlResult(-1, msg, curVedioTag, param);

                    break;
                case 50501:
                    Log.d(TAG, "视频广告播放失败-------------1");
                    if (curVedioTag != null) {
                        // A successful retry keeps the failure from Lua, which hears again when
                        // the new preload reports.
                        boolean success = rePreloadAds(curVedioTag,msg);
                        if (success) {
                            //预加载的状态切换为加载中
                            updatePreloadStatus(adId, "1");
                            return;
                        }
                    }
                    //将预加载状态切换为未加载
                    updatePreloadStatus(adId, "0");
                    showAdlResult(subStatus, msg, curVedioTag, param);
                    break;
                case 50504:
                case 50507:
                    // Either code marks playback as completed for the 50506 that follows.
                    isVideoAdPlayEnd = true;
                    showAdlResult(subStatus, msg, curVedioTag, param);
                    break;
                case 50505:

                    Log.d(TAG, "点击了广告");
                    showAdlResult(subStatus, msg, curVedioTag, param);

                    break;
                case 50506:


                    Log.d(TAG, "关闭广告");
                    // Example: a 50506 with no 50504 or 50507 since the last showAds is sent as
                    // -3; after either of them it is sent as 50506.
                    if (!isVideoAdPlayEnd) {
                        //播放未完成广告就关闭
                        subStatus = -3;
                    }
                    showAdlResult(subStatus, msg, curVedioTag, param);

                    break;

                case 50800:
                    //预加载失败，重置预加载状态
                    updatePreloadStatus(adId, "0");
                    Log.d(TAG, "通知业务预加载失败");
                    showAdlResult(subStatus, msg, curVedioTag, param);
                    break;

                // Other codes are ignored and nothing is sent to Lua.
                default:
                    break;

            }
        }
    };

    /**
     * Builds the native splash arguments: AdsChannel and methodName, with defaults, plus every key
     * from the optional type_int, type_string and type_Long sections of data, converted to
     * Integer, String or Long. ad_id is checked but not copied into the map.
     */
    public Map<String, Object> getSplashParam(String str) {
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            Log.d(TAG, "getSplashParam-----str=" + str);
            JSONObject jo = new JSONObject(str);
            String ad_id = jo.optString("ad_id","");
            if (ad_id.isEmpty()) {
                Log.d(TAG, "getSplashParam-----ad_id is empty");
                return map;
            }

            String adsChannel = jo.optString("adsChannel", "topon");
            String methodName = jo.optString("methodName", "startADNativeSplashActivity");
            map.put("AdsChannel", adsChannel);
            map.put("methodName", methodName);

            // data and its sections may each be a nested object or a JSON string, since optString
            // returns the object's text either way and it is parsed again.
            String data = jo.optString("data","{}");
            JSONObject jsonObj = new JSONObject(data);


            if (jsonObj.has("type_int")) {
                JSONObject type_int = new JSONObject(jsonObj.optString("type_int","{}"));
                for (Iterator<?> it = type_int.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    // Example: {"timeout":"5000"} and {"timeout":5000} both store Integer 5000. A
                    // non-numeric value throws NumberFormatException, caught below, which keeps
                    // only the keys added so far.
                    map.put(key, Integer.parseInt(type_int.getString(key)));
                }
            }

            if (jsonObj.has("type_string")) {
                JSONObject type_string = new JSONObject(jsonObj.optString("type_string","{}"));
                for (Iterator<?> it = type_string.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    map.put(key, type_string.getString(key));
                }
            }

            if (jsonObj.has("type_Long")) {
                JSONObject type_Long = new JSONObject(jsonObj.optString("type_Long","{}"));
                for (Iterator<?> it = type_Long.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    map.put(key, Long.parseLong(type_Long.getString(key)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Always reports the splash as finished; no state is consulted.
     */
    public boolean isSplashFinish() {
        return true;
    }


    /**
     * Returns the tag stored in an SDK message's extra, or "" when the message, its extra or the
     * tag is absent or unparseable.
     */
    private String getCurTag(String param) {
        String tag = "";
        try {
            if (param != null && !param.isEmpty()) {
                JSONObject jo = new JSONObject(param);
                String extra = jo.optString("extra", "{}");
                JSONObject joJSONObject = new JSONObject(extra);
                boolean hasTag = joJSONObject.has("tag");
                if (hasTag) {
                    tag = joJSONObject.optString("tag","");
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tag;
    }

    /**
     * Reads ad_id from an SDK message, giving "" for null, empty or non-JSON input.
     */
    private String getAdId(String msg) {
        String adId = "";
        try {
            if (msg != null && !msg.isEmpty()) {
                JSONObject jo = new JSONObject(msg);
                adId = jo.optString("ad_id","");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adId;
    }

    /**
     * Also registers an unseen ad_id as "0", so this lookup writes to preloadedList.
     */
    private String getPreloadStatus(String adId) {
        String status = "0";
        if (preloadedList.containsKey(adId)) {
            status = preloadedList.get(adId);
            if (status.equals("0")) {
            } else if (status.equals("1")) {

            } else if (status.equals("2")) {

            }
        } else {
            preloadedList.put(adId, "0");
        }

        return status;
    }

    private void updatePreloadStatus(String adId, String status) {
        preloadedList.put(adId, status);
    }

    /**
     * Displays a freshly preloaded ad for tag when its cached isShow is true. A reward video is
     * played at once; other types have their container made visible and showAds fills it. Unknown
     * tags and entries without ad_type are ignored.
     */
    private void onPreloaded(String tag) {
        Log.d(TAG, "onPreloaded tag : " + (tag == null ? "null" : tag));
        if (tag == null || paramMap.size() == 0 || tag.isEmpty()) return;
        Map<String, Object> adsParam = paramMap.get(tag);
        if (adsParam == null || !adsParam.containsKey("ad_type")) {
            return;
        }
        AdsType ads_type = (AdsType) adsParam.get("ad_type");
        JsonUtil jsonUtil = new JsonUtil(adsParam);

        Log.d(TAG, "显示广告的参数 adsParam:" + jsonUtil.toString());
        boolean isShow = (boolean) adsParam.get("isShow");//预加载之后 是否需要显示接口
        if (isShow) {
            if (ads_type == AdsType.AD_TYPE_REWARD_VIDEO) {
                Log.d(TAG, "激励视频，预加载完成后立即播放");
                // With the entry gone, a later 50501 for this video finds no cached parameters, so
                // rePreloadAds does not retry it.
                paramMap.remove(tag);
                Log.d(TAG, "onPreloaded" + paramMap.toString());

                isVideoAdPlayEnd = false;
                GodSDKAds.getInstance().showAds(Game.mActivity, ads_type, jsonUtil.toString());
            } else {
                int viewId = (int) adsParam.get("view_id");
                FrameLayout view = (FrameLayout) Game.mActivity.findViewById(viewId);
                Log.d(TAG, "onPreloaded view  ");
                if (view != null) {
                    Log.d(TAG, "adsParam: 找到对应的view，显示广告内容");
                    view.setVisibility(View.VISIBLE);
                    GodSDKAds.getInstance().showAds(Game.mActivity, ads_type, jsonUtil.toString());
                } else {
                    Log.d(TAG, "adsParam: 找不到对应的view");
                }
            }
        }
    }


}
