/*
 * Decides whether WeChat is installed by looking up its package together with signatures and, when
 * asked, comparing each signing certificate's lowercase hex form with a fixed expected string.
 * isWXAppInstalled does the lookup and delegates to validateAppSignature. That method returns true
 * on the first matching signature, or immediately when checking is turned off.
 */
package com.lanveria.entity.godsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lanveria.app.debug.Log;

public class WeChatUtils {
    /**
     * Expected signing certificate as a lowercase hex string, the same form
     * Signature.toCharsString produces.
     */
    private static final String WX_APP_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * 检测微信客户端是否安装
     * @param checkSign if true,验证微信安装包的签名
     */
    public static boolean isWXAppInstalled(Context context, boolean checkSign) {
        //判断安装包
        String wxPackageName = "com.tencent.mm";
        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES is needed so packageInfo.signatures is filled for the comparison. A
            // missing package throws NameNotFoundException, which is handled below as not
            // installed.
            packageInfo = context.getPackageManager().getPackageInfo(wxPackageName,PackageManager.GET_SIGNATURES);
            if(packageInfo == null){
                Log.d("GodSDK"," isWXAppInstalled--------");
                return false;
            }else{//判断签名是否正确
                return validateAppSignature(context, packageInfo.signatures, checkSign);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("GodSDK","isWXAppInstalled--------- WxUtils exception");
            return false;
        }
    }

    /**
     * 验证微信安装包的签名
     */
    public static boolean validateAppSignature(Context context, Signature[] signatures, boolean checkSign) {
        // With checkSign false any installed WeChat package passes, whatever it is signed with.
        if(!checkSign){
            Log.d("GodSDK"," WxUtils ignore wechat app signature validation");
            return true;
        }else{
            for (Signature sig : signatures) {
                // toCharsString gives the hex encoding of the certificate; lowercasing lets it
                // match the all-lowercase expected literal even if the device returns uppercase
                // digits.
                String signLow = sig.toCharsString().toLowerCase();
                Log.d("GodSDK", "WxUtils check signature:" + signLow);
                // One matching signature is enough, so a package signed with several certificates
                // passes if any one of them equals the expected text.
                if (signLow.equals("308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499")) {
                    Log.d(" GodSDK ","WxUtils pass");
                    return true;
                }
            }
        }

        // Reached when no signature matches, which includes an empty signatures array.
        return false;
    }
}
