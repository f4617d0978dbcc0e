/*
 * Bridges game script requests to WeChat sharing and capability checks. Each send method reads a
 * JSON parameter string stored in HandlerManager under its own method name. It then builds a share
 * JSON with a numeric type (1 text, 2 image, 3 web page), an empty openId, circleOfFriends, and
 * scene (1 for friends circle, 0 otherwise). That JSON is posted to the game handler, which calls
 * GodSDKShareHelper.share with channel "weixin". Image variants first decode, merge or capture a
 * bitmap and save it to a file, and the merged and captured ones also attach a Base64 JPEG
 * thumbnail. Capability queries go through GodSDKIAP.callSpecialMethod with PMODE, and the ForLua
 * variants report back as script events carrying a 0/1 flag.
 */
package com.lanveria.entity.godsdk;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.R;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.ScreenShotUtil;
import com.lanveria.widget.LanveriaToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GodSDKWechatHelper {
    /**
     * Mode key passed to GodSDKIAP.callSpecialMethod so the capability queries below are routed to
     * the matching SDK handler.
     */
    public static final String PMODE = "431";

    private static String TAG = "GodSDKWechatHelper";
    /**
     * Compresses the bitmap to JPEG at quality 75 in memory and returns the bytes. When
     * needRecycle is true the bitmap is recycled right after compressing, so callers must save or
     * draw it before this call, as the send methods do.
     */
    @SuppressWarnings("resource")
    public static byte[] bmpToByteArray(Bitmap bm, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bm.compress(CompressFormat.JPEG, 75, output);
        if (needRecycle) {
            bm.recycle();
        }

        // The bytes are taken before closing the stream; a failure while closing is only printed
        // and the result is still returned.
        byte[] result = output.toByteArray();
        try {
            output.close();

        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否支持发送到朋友圈
     */
    public static boolean isSupportSendToFriendsCirCle() {
        // Stays false when the SDK call throws, including when a null result fails to unbox from
        // Boolean.
        boolean value = false;
        try {
            value  = (Boolean)GodSDKIAP.getInstance().callSpecialMethod(PMODE, "isSupportSendToFriendsCircle", null, null);
        }catch (Exception e){

        }
        return value;
    }

    public static void isSupportSendToFriendsCirCleForLua() {
        int value = 0;
        try {
            boolean isSupport = (Boolean)GodSDKIAP.getInstance().callSpecialMethod(PMODE, "isSupportSendToFriendsCircle", null, null);
            value = isSupport ?1:0;
        }catch (Exception e){

        }

        // The answer reaches the script as the weixinCheckSupportSendToFriendsCirCleForLua event
        // instead of a return value, with flag 1 or 0; a failed query still sends flag 0.
        Map<String, Object> remap = new HashMap<String, Object>();
        remap.put("flag", value);
        HandlerManager.getHandlerManager().luaCallEvent("weixinCheckSupportSendToFriendsCirCleForLua",new JsonUtil(remap).toString());
    }

    /***
     * 是否已安装签名正确的微信客户端
     */
    public static boolean isSupportWeixin() {
        try {
            // Passes checkSign true, so an installed WeChat package with a non-matching signature
            // also yields false.
            return WeChatUtils.isWXAppInstalled(Game.mActivity,true);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 微信是否支持支付
     * @return 始终返回true
     */
    public static boolean isWXAppSupportPayment() {
        return true;
    }

    public static void isWXAppSupportPaymentForLua() {
        try {
            // Unlike the friends-circle variant, an exception here skips the event entirely, so
            // the script gets no isWXAppSupportPaymentForLua callback.
            boolean flag = (Boolean)GodSDKIAP.getInstance().callSpecialMethod(PMODE, "isWXAppSupportPayment", null, null);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("flag", flag? 1:0);
            HandlerManager.getHandlerManager().luaCallEvent("isWXAppSupportPaymentForLua",new JsonUtil(map).toString());
        } catch (Exception e) {

        }
    }

    public static boolean isWechatInstalled() {
        // Scans every installed package name for WeChat without checking signatures, so it can
        // return true where isSupportWeixin returns false; a null list gives false.
        List<PackageInfo> packageInfo = Game.mActivity.getPackageManager().getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                if (packageInfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void onOpenWeiXinResult(boolean flag){
        // The not-installed toast appears only on failure, but the result message is dispatched in
        // both cases with resultCode 1 or 0.
        if (!flag) {
            LanveriaToast.getInstance().show(Game.mActivity, "你还未安装微信", Toast.LENGTH_SHORT);
        }
        Message msg = Message.obtain();
        msg.what = HandlerManager.HANDER_OPEN_SHARE_APP_RESULT;
        Bundle bundle = new Bundle();
        bundle.putString("openShareChannel", "weixin");
        bundle.putInt("resultCode", flag?1:0);
        msg.setData(bundle);
        // handleMessage is called directly rather than sent, so the result is processed
        // synchronously on the calling thread.
        Game.getGameHandler().handleMessage(msg);
    }

    //启动指定的APP
    public static void openWeiXin() {

        try {
            PackageManager pkManager = Game.mActivity.getPackageManager();
            List<PackageInfo> packageInfo = pkManager.getInstalledPackages(0);

            // Only logs each installed package name; the loop does not affect the launch.
            for(PackageInfo pack : packageInfo){
                Log.v("package = ", pack.packageName);
            }

            // getPackageInfo throws NameNotFoundException when WeChat is absent, and the catch
            // below turns that into a failed result.
            PackageInfo pi = pkManager.getPackageInfo("com.tencent.mm", 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);

            List<ResolveInfo> resolveinfoList = pkManager.queryIntentActivities(resolveIntent, 0);
            // Takes the first activity answering ACTION_MAIN in the WeChat package. An empty list
            // makes next() throw, which also ends in onOpenWeiXinResult(false).
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                String packagename = resolveinfo.activityInfo.packageName;
                String className = resolveinfo.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName(packagename, className);
                intent.setComponent(cn);
                // This path reports no result itself. The launch carries
                // AR_OPEN_WEIXIN_REQUEST_CODE so the activity result can be matched to it.
                Game.mActivity.startActivityForResult(intent, HandlerManager.AR_OPEN_WEIXIN_REQUEST_CODE);
            } else {
                onOpenWeiXinResult(false);
            }
        } catch (Exception e){
            onOpenWeiXinResult(false);
        }

    }

    public static String saveBitmap(Bitmap bitmap, String imageName, CompressFormat type) {
        // Writes into the outer storage directory under imageName, replacing any existing file
        // there. The absolute path is returned even when writing failed and the exception was only
        // printed.
        File file = new File(SystemInfo.getOuterStoragePath(), imageName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(type, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    public static void weixinMergeAndSendImage() {
        try {
            // Params need imageBgPath and a tilesets array of objects with x, y, imagePath and
            // optional width and height, plus an optional isSendToFriendsCircle.
            String params = HandlerManager.getHandlerManager().getParam("weixinMergeAndSendImage");
            JSONObject mergeObject = new JSONObject(params);
            String imageBgPath = mergeObject.getString("imageBgPath");
            JSONArray tilesetArray = mergeObject.getJSONArray("tilesets");
            boolean isSendToFriendsCircle = mergeObject.optBoolean("isSendToFriendsCircle", false);
            Bitmap mergeImage = BitmapFactory.decodeFile(imageBgPath);
            // A fresh ARGB_8888 bitmap of the background's size is the drawing target, so tile x
            // and y are pixel offsets from its top-left corner and parts of a tile past its edges
            // are clipped.
            Bitmap mergeBitmap = Bitmap.createBitmap(mergeImage.getWidth(), mergeImage.getHeight(), Config.ARGB_8888);
            Canvas mergeCanvas = new Canvas(mergeBitmap);
            mergeCanvas.drawBitmap(mergeImage, 0, 0, null);

            for (int i = 0; i < tilesetArray.length(); i++) {
                JSONObject dataObject = tilesetArray.getJSONObject(i);
                int x = dataObject.getInt("x");
                int y = dataObject.getInt("y");
                int nw = dataObject.optInt("width");
                int nh = dataObject.optInt("height");

                String dataImagePath = dataObject.getString("imagePath");
                Bitmap dataImage = BitmapFactory.decodeFile(dataImagePath);
                // Tiles are resized only when both sizes are positive. optInt gives 0 for a
                // missing key, so a tile with only width set is drawn at its decoded size.
                if(nw > 0 && nh > 0) {
                    dataImage = ScreenShotUtil.compress(dataImage, nw, nh);
                }
                mergeCanvas.drawBitmap(dataImage,x,y,null);
            }
            mergeCanvas.save();
            mergeCanvas.restore();
            // The PNG file has to be written before bmpToByteArray, because that call recycles
            // mergeBitmap.
            File mergeFile = ScreenShotUtil.saveBitmapAsFile(mergeBitmap,"weixinMergeAndSendImage.png");
            byte[] imageData = bmpToByteArray(mergeBitmap, true);
            JSONObject json = new JSONObject();
            json.put("type", 2);
            // The absolute File object is stored, and it is serialized through its string form,
            // which is the absolute path.
            json.put("imgUrl", mergeFile.getAbsoluteFile());
            json.put("openId","");
            json.put("circleOfFriends", isSendToFriendsCircle);
            if (imageData != null) {
                String imageBase64 = Base64.encodeToString(imageData, Base64.DEFAULT);
                json.put("thumbData", imageBase64);
            } else {
                json.put("thumbData", "");
            }
            json.put("scene", isSendToFriendsCircle ? 1 : 0);
            final String shareMessage = json.toString();
            // Sharing is posted to the game handler, so it runs on that handler's thread after
            // this method returns; the message string is final so the Runnable can capture it.
            Game.getGameHandler().post(new Runnable() {
                @Override
                public void run() {
                    GodSDKShareHelper.getInstance().share(shareMessage, "weixin");
                }
            });
        } catch (Exception e) {
            // Any failure, such as a missing key or an image file that does not decode, is only
            // printed and nothing is shared.
            e.printStackTrace();
        }
    }

    public static void weixinSendImage() {
        try {
            String params = HandlerManager.getHandlerManager().getParam("weixinSendImage");
            JSONObject jObject = new JSONObject(params);
            // imagePath defaults to an empty string. The literal "default" instead writes a
            // bundled resource image to weixin_share_image.jpg and shares that path.
            String imagePath = jObject.optString("imagePath", "");
            boolean isSendToFriendsCircle = jObject.optBoolean("isSendToFriendsCircle", false);
            Log.d(TAG, "weixinSendImage--" + jObject.toString());
            JSONObject json = new JSONObject();
            json.put("type", 2);
            json.put("openId", "");
            json.put("circleOfFriends", isSendToFriendsCircle);
            if (imagePath.equals("default")) {
                //把默认图片保存成文件
                Bitmap bitmap = BitmapFactory.decodeResource(Game.mActivity.getResources(), R.id.lanveria_kefu_inform_item);
                imagePath = saveBitmap(bitmap, "weixin_share_image.jpg", CompressFormat.JPEG);
                // Recycled after saving because only the file path is shared; this method never
                // sets thumbData.
                bitmap.recycle();
            }
            json.put("imgUrl", imagePath);
            Log.d(TAG, "weixinSendImage-------imagePath=" + imagePath);
            json.put("scene", isSendToFriendsCircle ? 1 : 0);
            final String shareMessage = json.toString();
            Game.getGameHandler().post(new Runnable() {
                @Override
                public void run() {
                    GodSDKShareHelper.getInstance().share(shareMessage, "weixin");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void weixinSendText() {
        try {
            String params = HandlerManager.getHandlerManager().getParam("weixinSendText");
            JSONObject jObject = new JSONObject(params);
            // text is required; a missing text or unparsable params is swallowed silently and
            // nothing is shared.
            String text = jObject.getString("text");
            boolean isSendToFriendsCircle = jObject.optBoolean("isSendToFriendsCircle", false);
            JSONObject json = new JSONObject();
            json.put("type", 1);
            json.put("text", text);
            json.put("openId","");
            json.put("circleOfFriends", isSendToFriendsCircle);
            json.put("scene", isSendToFriendsCircle ? 1 : 0);
            final String shareMessage = json.toString();
            Game.getGameHandler().post(new Runnable() {
                @Override
                public void run() {
                    GodSDKShareHelper.getInstance().share(shareMessage, "weixin");
                }
            });
        } catch (Exception e) {
        }
    }

    public static void weixinSendWebPage() {
        try {
            String params = HandlerManager.getHandlerManager().getParam("weixinSendWebPage");
            JSONObject jObject = new JSONObject(params);
            String url = jObject.getString("url");
            String title = jObject.getString("title");
            String description = jObject.getString("desc");
            // url, title and desc are required, while headPath is optional and becomes imgUrl,
            // empty when absent.
            String headPath = jObject.optString("headPath", "");
            boolean isSendToFriendsCircle = jObject.optBoolean("isSendToFriendsCircle", false);
            JSONObject json = new JSONObject();
            json.put("type", 3);
            json.put("webUrl", url);
            json.put("title", title);
            json.put("desc", description);
            json.put("imgUrl", headPath);
            json.put("openId", "");
            json.put("circleOfFriends", isSendToFriendsCircle);
            json.put("scene", isSendToFriendsCircle ? 1 : 0);
            final String shareMessage = json.toString();
            Game.getGameHandler().post(new Runnable() {
                @Override
                public void run() {
                    GodSDKShareHelper.getInstance().share(shareMessage, "weixin");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //截屏并发送图片到微信
    public static void weixinTakeScreenShotAndSendImage() {
        try {
            String jsonString = HandlerManager.getHandlerManager().getParam("weixinTakeScreenShotAndSendImage");
            JSONObject json = new JSONObject(jsonString);
            boolean isSendToFriendsCircle = json.optBoolean("isSendToFriendsCircle", false);
            // x and y default to 0, and a non-positive width or height selects the full activity
            // size, so params without a region capture the whole screen.
            int x = json.optInt("x");
            int y = json.optInt("y");
            int width = json.optInt("width");
            int height = json.optInt("height");

            //不传width,height，则取全屏
            if (width <= 0 || height <= 0) {
                width = Game.mActivity.mWidth;
                height = Game.mActivity.mHeight;
            }
            // Reads pixels from the GL surface as ARGB_8888, then passes them through
            // ScreenShotUtil.compress with 1280 and 720 before saving and thumbnailing.
            Bitmap shotBitmap = ScreenShotUtil.saveGLPixels(x, y, width, height, Config.ARGB_8888);
            shotBitmap = ScreenShotUtil.compress(shotBitmap,1280,720);

            File screenshotFile = ScreenShotUtil.saveBitmapAsFile(shotBitmap,"weixinTakeScreenShotAndSendImage.png");

            // Recycles the capture, so the file saved just above is the only remaining copy.
            byte[] imageData = bmpToByteArray(shotBitmap, true);

            final JSONObject shareJson = new JSONObject();
            shareJson.put("type", 2);
            shareJson.put("imgUrl", screenshotFile.getAbsolutePath());
            shareJson.put("openId","");
            shareJson.put("circleOfFriends", isSendToFriendsCircle);
            if (imageData != null) {
                String imageBase64 = Base64.encodeToString(imageData, Base64.DEFAULT);
                shareJson.put("thumbData", imageBase64);
            } else {
                shareJson.put("thumbData", "");
            }
            shareJson.put("scene", isSendToFriendsCircle ? 1 : 0);

            Game.getGameHandler().post(new Runnable() {
                @Override
                public void run() {
                    GodSDKShareHelper.getInstance().share(shareJson.toString(), "weixin");
                }
            });

        } catch (Exception e) {
        }
    }

    public static void weixinTakeScreenShotAndSendWebPage() {
        try {
            String params = HandlerManager.getHandlerManager().getParam("weixinTakeScreenShotAndSendWebPage");
            JSONObject json = new JSONObject(params);
            String url = json.getString("url");
            String title = json.getString("title");
            String description = json.getString("desc");
            boolean isSendToFriendsCircle = json.optBoolean("isSendToFriendsCircle", false);
            int x = json.optInt("x");
            int y = json.optInt("y");
            int width = json.optInt("width");
            int height = json.optInt("height");
            if (width <= 0 || height <= 0) {
                width = Game.mActivity.mWidth;
                height = Game.mActivity.mHeight;
            }
            // Unlike the image variant, this captures as RGB_565 and skips the 1280 by 720
            // compress step, so the thumbnail is encoded from the full captured region.
            Bitmap shotBitmap = ScreenShotUtil.saveGLPixels(x, y, width, height, Config.RGB_565);
            File screenshotFile = ScreenShotUtil.saveBitmapAsFile(shotBitmap,"weixinTakeScreenShotAndSendWebPage.png");

            byte[] imageData = bmpToByteArray(shotBitmap, true);

            final JSONObject sendJson = new JSONObject();
            sendJson.put("type", 3);
            sendJson.put("webUrl", url);
            sendJson.put("title", title);
            sendJson.put("desc", description);
            sendJson.put("imgUrl", screenshotFile.getAbsoluteFile());
            sendJson.put("openId", "");
            sendJson.put("circleOfFriends", isSendToFriendsCircle);
            // Same mapping as the other methods written inverted: friends circle gives scene 1,
            // otherwise 0.
            sendJson.put("scene", (!isSendToFriendsCircle) ? 0 : 1);
            if (imageData != null) {
                String imageBase64 = Base64.encodeToString(imageData, Base64.DEFAULT);
                sendJson.put("thumbData", imageBase64);
            } else {
                sendJson.put("thumbData", "");
            }
            Game.getGameHandler().post(new Runnable() {
                @Override
                public void run() {
                    GodSDKShareHelper.getInstance().share(sendJson.toString(), "weixin");
                }
            });
        } catch (Exception e) {
        }
    }
}
