/*
 * Shows a full-screen, non-cancellable splash dialog over the activity: it plays the raw
 * "startvedio" clip when that resource exists, and otherwise shows start-screen images scaled to
 * the display and opens a loading dialog. Two events can end the splash, the end of the video's
 * entry animation and a call to dismissOnLuaLoaded. They share isLuaLoaded and isPlayingOver, so
 * whichever of them comes second dismisses the dialog (or calls the listener) and calls
 * splashScreenFinish. The activity passed in must be a Game, because it is cast to one when
 * finishing.
 */
package com.lanveria.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanveria.app.debug.Log;
import com.lanveria.customer.service.R;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.notch.NotchUtils;
import com.lanveria.widget.CustomVideoView;
import com.lanveria.widget.LoadingDialog;

public class AppStartDialog extends AlertDialog {
    /**
     * Called when the splash finishes instead of dismiss(); the caller then owns closing the
     * dialog.
     */
    public interface AppLoadingListener {
        void onFinished();
    }

    private ImageView mImageViewPicture;
    private ImageView mImageTittle, mImageDesc;
    private CustomVideoView mVideoView;
    private LoadingDialog mLoadingDialog;
    /**
     * True from the start of playback until the completion callback; stopByParent and
     * restartByParent act only while it is set.
     */
    private boolean isVideoPlaying = false;
    /**
     * Set once in playVedio and never cleared; it decides which branch dismissOnLuaLoaded takes.
     */
    private boolean isVideo = false;
    private boolean isLuaLoaded = false;
    /**
     * Set when the post-video animation ends, so a later dismissOnLuaLoaded can close the dialog
     * at once.
     */
    private boolean isPlayingOver = false;
    /**
     * Min of the width and height ratios against a 1280x720 design; it stays 1.0 until onCreate
     * computes it.
     */
    private float m_layoutScale = 1.0f;
    private Activity activity;
    private AppLoadingListener listener;


    public AppStartDialog(Activity context) {
        super(context, R.style.lanveria_loading_scene_dialog);
        this.activity = context;
    }

    //隐藏视图
    private void hideImage(ImageView iv) {
        iv.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchUtils.getInstance().setNotchEnable(getWindow(), true);
        setContentView(LayoutInflater.from(activity).inflate(com.lanveria.godsdk.core.R.string.appkefu_menu_setting, null));
        m_layoutScale = getLayoutScale();
        mImageViewPicture = (ImageView) findViewById(R.id.imageviewpicture);
        mImageTittle = (ImageView) findViewById(R.id.tittle);
        mImageDesc = (ImageView) findViewById(R.id.desc);
        mVideoView = (CustomVideoView) findViewById(R.id.startVideo);
        // getIdentifier returns 0 for a missing resource, so any positive id means the clip is
        // packaged.
        int resID = getResID("startvedio", "raw");
        if (resID > 0) {
            //播放开始启动视频
            playVedio();
        } else {
            //显示启动画面游戏中标题图片
            showStartScreenImage();
        }
    }

    @Override
    public void show() {
        //显示前暂时设置FLAG_NOT_FOCUSABLE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        //隐藏底部虚拟按键、状态栏
        NotchUtils.getInstance().hideSystemUi(getWindow());
        //重置窗口属性
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Uses real metrics, which include the system bars. For example, 2340x1080 gives 1.828 and
     * 1.5, so 1.5 is returned and a 1280x720 design fits without cropping.
     */
    private float getLayoutScale() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float a = width / 1280f;
        float b = height / 720f;
        return a < b ? a : b;
    }

    private void showStartScreenImage() {
        // If a drawable is missing the id is 0, and adapterScreen below needs a BitmapDrawable
        // background.
        int resID = getResID("start_screen_pricture", "drawable");
        mImageViewPicture.setBackgroundResource(resID);
        mImageViewPicture.setVisibility(View.VISIBLE);

        resID = getResID("tittle", "drawable");
        mImageTittle.setBackgroundResource(resID);
        mImageTittle.setVisibility(View.VISIBLE);
        adapterScreen(mImageTittle);

        resID = getResID("game_desc", "drawable");
        mImageDesc.setBackgroundResource(resID);
        mImageDesc.setVisibility(View.VISIBLE);
        adapterScreen(mImageDesc);

        // A 1 ms timer, so showLoading runs from a timer callback shortly after onCreate rather
        // than directly inside it.
        new CountDownTimer(1, 1) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                showLoading();
            }
        }.start();
    }

    //按屏幕缩放比例调整图片尺寸和边距
    private void adapterScreen(ImageView view) {
        // Requires the background to be a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
        float density = activity.getResources().getDisplayMetrics().density;
        // Turns pixels into dp so the image is sized as if drawn at 1x, and then scaled. For
        // example, a 600 px bitmap at density 3 gives 200, and with a scale of 1.5 the width
        // becomes 300 px.
        int _width = (int) (bitmap.getWidth() / density);
        int _height = (int) (bitmap.getHeight() / density);
        Log.v("splash_debug", "width:" + _width + "height:" + _height + "scale:" + m_layoutScale);
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Compound assignment on int truncates, so a 25 px margin at a scale of 1.5 becomes
            // 37.
            params.leftMargin *= m_layoutScale;
            params.rightMargin *= m_layoutScale;
            params.topMargin *= m_layoutScale;
            params.bottomMargin *= m_layoutScale;
            params.width = (int) (_width * m_layoutScale);
            params.height = (int) (_height * m_layoutScale);
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
            view.requestLayout();
        }
    }

    private void showLoading() {
        // The finishing check runs only when creating a dialog; an existing one is reused and
        // shown again.
        if (mLoadingDialog == null) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            mLoadingDialog = new LoadingDialog(activity);
        }
        mLoadingDialog.showDialogForever("游戏玩命加载中，请稍等片刻~");
    }

    /**
     * Nulls the field so that the next showLoading builds a fresh dialog; exceptions from dismiss
     * are ignored.
     */
    private void closeLoadingDialog() {
        try {
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mLoadingDialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks names up in this app's package; returns 0 when nothing matches.
     */
    public int getResID(String resName, String type) {
        return activity.getResources().getIdentifier(resName, type, getContext().getPackageName());
    }

    private void playVedio() {
        isVideo = true;
        isVideoPlaying = true;
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isVideoPlaying = false;
                onVideoOver();
            }
        });
        int resID = getResID("startvedio", "raw");
        String videoPath = "android.resource://" + getContext().getPackageName() + "/" + resID;
        mVideoView.setVideoPath(videoPath);
        mVideoView.start();
    }

    //视频播放完毕回调
    private void onVideoOver() {
        // Runs the entry animation on the video view after playback; the end of this animation,
        // not of the clip, counts as the video being over.
        Animation videoAnimIn = AnimationUtils.loadAnimation(getContext(), com.lanveria.godsdk.core.R.anim.lanveria_kefu_push_top_in2);
        videoAnimIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isPlayingOver = true;
                // If Lua already loaded, dismissOnLuaLoaded returned false earlier, so the finish
                // has to happen here. Otherwise the loading dialog waits for dismissOnLuaLoaded,
                // which will now see isPlayingOver set.
                if (isLuaLoaded) {
                    if (listener != null) {
                        listener.onFinished();
                    } else {
                        dismiss();
                    }
                    ((Game)activity).splashScreenFinish();
                } else {
                    showLoading();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mVideoView.startAnimation(videoAnimIn);
    }

    /**
     * Pauses only while the video is in progress; after completion isVideoPlaying is false, so
     * neither this nor restartByParent touches the view.
     */
    public void stopByParent() {
        if (mVideoView != null && isVideo && isVideoPlaying) {
            mVideoView.pause();
        }
    }

    public void restartByParent() {
        if (mVideoView != null && isVideo && isVideoPlaying) {
            mVideoView.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the first Back press so the splash cannot be cancelled; repeat events from a
        // held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Closes the loading dialog whenever this dialog stops, so it does not outlive the splash.
        closeLoadingDialog();
        super.onStop();
    }

    /**
     * Calls the superclass dismiss directly, skipping this class's override.
     */
    public void dimissDialogImmediately() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    //检测是否需要lua加载成功后消失
    public boolean dismissOnLuaLoaded() {
        isLuaLoaded = true;
        if (isVideo) {
            if (isPlayingOver) {
                dismiss();
                ((Game)activity).splashScreenFinish();
                return true;
            }
            return false;
        } else {
            dismiss();
            ((Game)activity).splashScreenFinish();
            return true;
        }
    }

    /**
     * Plays the title's exit animation and the description's entry animation at the same time, and
     * hides each view when its own animation ends.
     */
    private void playTittleAnim() {
        Animation titleAnimOut = AnimationUtils.loadAnimation(getContext(), com.lanveria.godsdk.core.R.anim.lanveria_kefu_push_top_out2);
        mImageTittle.startAnimation(titleAnimOut);
        titleAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideImage(mImageTittle);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation descAnimIn = AnimationUtils.loadAnimation(getContext(), com.lanveria.godsdk.core.R.anim.lanveria_kefu_push_top_in);
        mImageDesc.startAnimation(descAnimIn);
        descAnimIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideImage(mImageDesc);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    //关闭加载框并播放进入游戏的动画
    private void toGameAndPlayAnim() {
        // Closes the loading dialog first so that it does not cover the exit animation. When the
        // picture's slide-out ends, the listener (or dismiss) and splashScreenFinish run, the same
        // as in the video path.
        closeLoadingDialog();
        Animation out = AnimationUtils.loadAnimation(getContext(), com.lanveria.godsdk.core.R.anim.lanveria_kefu_slide_out_to_left);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onFinished();
                } else {
                    dismiss();
                }
                ((Game)activity).splashScreenFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mImageViewPicture.startAnimation(out);
        playTittleAnim();
    }

    /**
     * Set this before the splash finishes; if it is null, the dialog dismisses itself.
     */
    public void setLoadingListener(AppLoadingListener listener) {
        this.listener = listener;
    }
}
