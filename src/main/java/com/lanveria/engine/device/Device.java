/*
 * Exposes device features to native code through static methods, most of which read the Activity
 * stored by init, so init must run before them. Queries such as display size, memory, storage,
 * locale and telephony are answered on the calling thread, while window changes and the user-agent
 * lookup are posted to the UI thread. The last camera or gallery request is kept in a static field
 * so onActivityResult can route results back to it. Lifecycle and permission callbacks are
 * forwarded to the helper classes, and step counter readings flow from the sensor listener into
 * nativeStepCounterEvent.
 */
package com.lanveria.engine.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lanveria.engine.made.AppActivity;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Device {
    /**
     * Single instance handed out by getInstance; its instance methods (init, lifecycle, result
     * routing) still write only static state.
     */
    private static Device device = new Device();
    /**
     * Assigned only in init and null before it; getActivity and getContext both return this same
     * object, so calls made earlier throw NullPointerException.
     */
    private static Activity activity = null;
    /**
     * Created lazily by getTelephonyManager and reused afterwards.
     */
    private static TelephonyManager telephonyManager = null;
    private static Vibrator vibrator = null;
    /**
     * Holds only the most recent camera request; a new openCamera replaces it, and the earlier
     * request then no longer receives results.
     */
    private static CameraImpl camera = null;
    private static GalleryImpl gallery = null;

    /**
     * Storage type codes accepted by getStorageAvailable and getStorageMax; any other value makes
     * them return 0.
     */
    private static final int STORAGE_INTERNAL = 1;
    private static final int STORAGE_EXTERNAL = 2;
    private static SensorManager sensorManager = null;
    /**
     * Non-null exactly while the step listener is registered, which keeps enableStepCounterEvent
     * from registering twice or unregistering when nothing is registered.
     */
    private static Sensor stepCounterSensor = null;
    /**
     * Last count passed to native code; reset to 0 each time step counting is enabled.
     */
    static int stepNum = 0;
    /**
     * Cached by getUserAgent after the first lookup so the WebView is created only once.
     */
    private static String userAgent = null;

    public static void Beep() {
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone mRingtone = RingtoneManager.getRingtone(Device.getActivity(), ringtone);
        mRingtone.play();
    }

    /**
     * Negative durations are ignored, zero cancels any vibration in progress and a positive value
     * vibrates for that many milliseconds; nothing happens on hardware without a vibrator.
     */
    public static void Vibrate(int milliseconds) {
        if (milliseconds < 0)
            return;

        // Reads the activity field directly, so init must have run first.
        if (vibrator == null)
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator.hasVibrator()) {
            if (milliseconds == 0)
                vibrator.cancel();
            else
                vibrator.vibrate(milliseconds);
        }
    }

    /**
     * sampleRate is passed unchanged to ShakeImpl and is only used when enabling.
     */
    public static void enableShakeEvent(boolean enable, int sampleRate) {
        if (enable)
            ShakeImpl.startAccelerometer(sampleRate);
        else
            ShakeImpl.stopAccelerometer();
    }

    /**
     * Does nothing below API 19. Enabling registers only when the step counter feature exists and
     * no sensor is registered yet; disabling when nothing is registered is a no-op.
     */
    public static void enableStepCounterEvent(boolean enable) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (sensorManager == null)
                sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

            PackageManager packageManager = getContext().getPackageManager();
            boolean hasStepCounter = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
            if (enable) {
                if (hasStepCounter && stepCounterSensor == null) {
                    stepNum = 0;
                    stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                    // Readings arrive through sensorListener, which forwards each one to native
                    // code.
                    sensorManager.registerListener(sensorListener, stepCounterSensor, SensorManager.SENSOR_DELAY_GAME);
                }
            } else {
                if (stepCounterSensor != null) {
                    sensorManager.unregisterListener(sensorListener, stepCounterSensor);
                    stepCounterSensor = null;
                }
            }
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity;
    }

    /**
     * Country code of the current configuration locale, which can be an empty string.
     */
    public static String getCurrentCountry() {
        Locale locale = getActivity().getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    public static String getCurrentLanguage() {
        Locale locale = getActivity().getResources().getConfiguration().locale;
        // From Lollipop a language tag is returned; older builds join language and country with a
        // hyphen, e.g. "en" and "US" give "en-US".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return locale.toLanguageTag();
        } else {
            StringBuilder ret = new StringBuilder(locale.getLanguage());
            if (locale.getCountry() != null)
                ret.append("-").append(locale.getCountry());
            return ret.toString();
        }
    }

    /**
     * Returns the Bluetooth adapter name, or "" when there is no adapter or the call throws.
     */
    public static String getDeviceName() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null)
                return mBluetoothAdapter.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Diagonal in inches from pixel counts over density: 1080x1920 pixels at 480 dpi give 2.25 by
     * 4.0 inches, so sqrt(5.0625 + 16) ≈ 4.59.
     */
    public static double getInches() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        return Math.sqrt(xInches * xInches + yInches * yInches);
    }

    public static Device getInstance() {
        return device;
    }

    /**
     * Bytes the system reports as currently available, not the limit of this process.
     */
    public static long getMemoryAvailable() {
        ActivityManager actManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    /**
     * totalMem needs Jelly Bean; older builds get the fixed value 1048576 (1024 * 1024).
     */
    public static long getMemoryMax() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager actManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            return memInfo.totalMem;
        } else {
            return 1024 * 1024;
        }
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * Returns "" when the line number is null or reading it throws.
     */
    public static String getPhoneNumber() {
        TelephonyManager tManager = getTelephonyManager();
        String phoneNumber = null;
        try {
            phoneNumber = tManager.getLine1Number();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (phoneNumber != null)
            return phoneNumber;
        else
            return "";
    }

    /**
     * Bytes = block size × available blocks. On older builds the int block size is cast to long
     * before multiplying, so 4096 × 1,000,000 = 4,096,000,000 does not overflow int.
     */
    public static long getStorageAvailable(int storageType) {
        long retVal = 0;
        if (storageType == STORAGE_EXTERNAL) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                retVal = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            else
                retVal = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
        if (storageType == STORAGE_INTERNAL) {
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                retVal = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            else
                retVal = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
        return retVal;
    }

    /**
     * Same computation as getStorageAvailable but with the total block count, giving the volume
     * size in bytes.
     */
    public static long getStorageMax(int storageType) {
        long retVal = 0;
        if (storageType == STORAGE_EXTERNAL) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                retVal = stat.getBlockSizeLong() * stat.getBlockCountLong();
            else
                retVal = (long) stat.getBlockSize() * stat.getBlockCount();
        }
        if (storageType == STORAGE_INTERNAL) {
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                retVal = stat.getBlockSizeLong() * stat.getBlockCountLong();
            else
                retVal = (long) stat.getBlockSize() * stat.getBlockCount();
        }
        return retVal;
    }

    /**
     * Synchronized so concurrent first callers create only one instance.
     */
    public static synchronized TelephonyManager getTelephonyManager() {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Blocks the caller until the UI thread creates a WebView and reads its user agent. Posting
     * while holding sync means the runnable cannot enter its synchronized block, and so cannot
     * notify, until wait() releases the lock. If interrupted, the flag is restored and the
     * possibly still null field is returned. The method itself is synchronized, so later callers
     * get the cached value.
     */
    public static synchronized String getUserAgent() {
        if (userAgent != null)
            return userAgent;

        final Object sync = new Object();
        synchronized (sync) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (sync) {
                        userAgent = new WebView(getContext()).getSettings().getUserAgentString();
                        sync.notify();
                    }
                }
            });
            try {
                sync.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return userAgent;
    }

    public static String getVersionCode() {
        PackageManager pManager = getContext().getPackageManager();
        try {
            // Takes the package name from AppActivity rather than the stored activity; returns ""
            // if the package is not found.
            return Integer.toString(pManager.getPackageInfo(AppActivity.getInstance().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when the package info cannot be found.
     */
    public static String getVersionName() {
        PackageManager pManager = getContext().getPackageManager();
        try {
            return pManager.getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Always false below API 19, where the feature constant cannot be queried.
     */
    public static boolean hasStepCounter() {
        if (Build.VERSION.SDK_INT >= 19) {
            PackageManager packageManager = getContext().getPackageManager();
            return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        } else {
            return false;
        }
    }

    /**
     * Same diagonal as getInches; only a diagonal strictly above 6.9 inches counts as a tablet, so
     * the 4.59-inch example gives false.
     */
    public static boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        double inches = Math.sqrt(xInches * xInches + yInches * yInches);

        return inches > 6.9;
    }

    /**
     * Window flags are changed on the UI thread; enable adds FLAG_KEEP_SCREEN_ON and false clears
     * it.
     */
    public static void keepScreenOn(final boolean enable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable)
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static native void nativeAccelerometerEvent(float x, float y, float z, double timestamp);

    public static native void nativeAlloc();

    public static native void nativeStepCounterEvent(int step);

    /**
     * Each call builds a fresh CameraImpl, configures it and opens it; the result comes back
     * through onActivityResult.
     */
    public static void openCamera(int id, int width, int height, int format, int quality, String path, boolean needCrop) {
        camera = new CameraImpl();
        camera.id = id;
        camera.path = path;
        camera.edit = needCrop;
        camera.format = format;
        camera.quality = quality;
        camera.width = width;
        camera.height = height;
        camera.open();
    }

    public static void openDialer(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in without placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        getActivity().startActivity(intent);
    }

    public static void openGallery(int width, int height, int format, int quality, String path, boolean needCrop, String name) {
        gallery = new GalleryImpl();
        gallery.path = path;
        gallery.title = name;
        gallery.edit = needCrop;
        gallery.width = width;
        gallery.height = height;
        gallery.format = format;
        gallery.quality = quality;
        gallery.open();
    }

    public static void openSms(String number, String body) {
        Uri smsToUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // Extras that SMS apps read for the message text and compose mode.
        intent.putExtra("sms_body", body);
        intent.putExtra("compose_mode", true);
        getActivity().startActivity(intent);
    }

    public static void openUrl(String url) {
        String destUrl = url;
        String destUrlLower = destUrl.toLowerCase();
        if (!destUrlLower.startsWith("http://") && !destUrlLower.startsWith("https://"))
            destUrl = "http://" + url;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destUrl));
        getActivity().startActivity(intent);
    }

    /**
     * Reads, changes and writes back the window attributes on the UI thread; level becomes the
     * window's screenBrightness, where 0 to 1 is a fraction of full brightness and a negative
     * value defers to the user setting.
     */
    public static void setBrightness(final float level) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.screenBrightness = level;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    public static void showToast(String text, int duration, int gravity) {
        ToastImpl.showToast(text, duration, gravity);
    }

    /**
     * Accuracy changes are ignored. A step counter reports a cumulative count as a float, which is
     * truncated to int, stored in stepNum and sent to native code.
     */
    private static final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            stepNum = (int) event.values[0];
            nativeStepCounterEvent(stepNum);
        }
    };

    /**
     * Reserves four consecutive request codes from requestCode, e.g. 100 gives camera 100, camera
     * crop 101, gallery 102, gallery crop 103, so the caller must keep that range free. It then
     * initialises the helper classes; permissions use their own base code.
     */
    public void init(final Activity app, int requestCode, int permissionRequestCodeBase) {
        Device.activity = app;
        int idx = 0;
        CameraImpl.REQ_ID_CAMERA = requestCode + idx++;
        CameraImpl.REQ_ID_CROP = requestCode + idx++;
        GalleryImpl.REQ_ID_GALLERY = requestCode + idx++;
        GalleryImpl.REQ_ID_CROP = requestCode + idx++;

        ContactsImpl.init();
        PowerInfoImpl.init();
        NetworkInfoImpl.init();
        DialogImpl.init();
        SensorImpl.init();
        ShakeImpl.init();
        ClipboardImpl.init();
        GeoLocationImpl.init();
        MemoryInfoImpl.init();
        WebViewImpl.Init();
        PopupLogger.Init();
        RawAudioRecorder.Init();
        RawAudioPlayer.Init();

        PermissionsImpl.init(permissionRequestCodeBase);
    }

    /**
     * Offers the result first to the camera, then to the gallery; true means one of them claimed
     * it and the caller can stop dispatching.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (camera != null && camera.onActivityResult(requestCode, resultCode, data))
            return true;
        if (gallery != null && gallery.onActivityResult(requestCode, resultCode, data))
            return true;
        return false;
    }

    public void onPause() {
        DialogImpl.onPause();
        SensorImpl.onPause();
        ShakeImpl.onPause();
        PowerInfoImpl.onPause();
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return PermissionsImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume() {
        DialogImpl.onResume();
        SensorImpl.onResume();
        ShakeImpl.onResume();
        PowerInfoImpl.onResume();
    }

    /**
     * Runs r on the thread served by runOnLuaThread; DialogImpl uses this to deliver button events
     * to native code.
     */
    public void runOnRenderThread(Runnable r) {
        AppActivity.getInstance().runOnLuaThread(r);
    }
}
