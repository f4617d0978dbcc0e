/*
 * Runs a QR scanner screen that shows the camera preview on a SurfaceView and asks for one frame
 * at a time with a one-shot callback. Each frame is decoded on a separate HandlerThread.
 * handleMessage serves both the main-thread handler and the decode handler and branches on the
 * message id, so decoding runs on the worker while camera and result steps run on the main thread.
 * The camera opens only once the surface exists, the permission is granted and the activity isn't
 * finishing.
 */
package com.tallalix.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanveria.app.debug.Log;
import com.tallalix.zxing.R;

import java.io.IOException;

/**
 * 二维码扫描：相机预览帧在解码线程中用 ZXing 解码，成功后响一声并把文字以 RESULT_OK 和 extra "result" 返回。
 * 返回键取消（RESULT_CANCELED）。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, Handler.Callback {

    public static final String EXTRA_RESULT = "result";
    private static final String TAG = "CaptureActivity";

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Created while the activity is constructed on the main thread, so its messages run there.
     */
    private final Handler handler = new Handler(this);
    private HandlerThread decodeThread;
    /**
     * Shares handleMessage with the main handler but runs it on the decode thread.
     */
    private Handler decodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The scan line slides from the top to 95% of its parent's height every 2 seconds,
        // repeating forever.
        TranslateAnimation scan = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.95f);
        scan.setDuration(2000);
        scan.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.capture_scan_line).startAnimation(scan);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this);
        // On API 23 and later startCamera refuses to open until the permission result arrives and
        // calls it.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result from a cancelled request, closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The pending one-shot callback is cleared before release; nulling the field lets
            // startCamera open the camera again on resume.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quit is queued as a message, so any frame already queued is decoded before the looper
        // stops.
        decodeHandler.sendEmptyMessage(R.id.quit);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Keeps startCamera from opening the camera on a surface that is gone, until
        // surfaceCreated gives a new one.
        surfaceHolder = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface outlived the pause, surfaceCreated won't come again, so the camera
        // restarts here; the camera != null check makes the repeated calls from here,
        // surfaceCreated and the permission result harmless.
        if (surfaceHolder != null) {
            startCamera();
        }
    }

    private void startCamera() {
        if (camera != null || surfaceHolder == null || isFinishing()
                || Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Asks for the first frame; later frames are asked for only after a decode fails, so
            // at most one frame is in flight.
            handler.sendEmptyMessage(R.id.restart_preview);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera: " + e);
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Width goes in arg1, height in arg2 and the frame bytes in obj for the decode thread.
        decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == R.id.decode) {
            // 解码线程：NV21 帧的前 width*height 字节是亮度
            Result result = null;
            try {
                // The whole frame is the crop area (0, 0, width, height), not mirrored; the reader
                // throws when no code is found.
                result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false))));
            } catch (Exception e) {
                // 本帧没有可读的二维码
            }
            if (result != null) {
                handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
            } else {
                handler.sendEmptyMessage(R.id.decode_failed);
            }
        } else if (msg.what == R.id.quit) {
            decodeThread.quit();
        } else if (msg.what == R.id.decode_failed || msg.what == R.id.restart_preview) {
            // After onPause the camera is null, so a late failure asks for no further frame.
            if (camera != null) {
                camera.setOneShotPreviewCallback(this);
            }
        } else if (msg.what == R.id.decode_succeeded) {
            beep();
            // The result is posted as a further main-thread message rather than finishing in this
            // step.
            handler.obtainMessage(R.id.return_scan_result, new Intent().putExtra(EXTRA_RESULT, (String) msg.obj)).sendToTarget();
        } else if (msg.what == R.id.return_scan_result) {
            setResult(RESULT_OK, (Intent) msg.obj);
            finish();
        }
        return true;
    }

    private void beep() {
        // create returns null when the sound can't be prepared; the player releases itself once it
        // finishes.
        MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
