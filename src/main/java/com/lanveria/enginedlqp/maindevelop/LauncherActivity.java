/*
 * Launch screen that gates entry to the game. On first launch it shows a privacy dialog and stores
 * the answer in the "PrivacyConfig" preferences; declining saves false and kills the process.
 * After consent it warns when the "don't keep activities" developer option is on, then asks
 * PermissionUtil for permissions. It finally opens the Game activity by class name and finishes
 * itself.
 */
package com.lanveria.enginedlqp.maindevelop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.app.PrivacyDialog;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.notch.NotchUtils;
import com.lanveria.util.PermissionUtil;

public class LauncherActivity extends Activity {
	private PrivacyDialog privacyDialog;
	private void initView() {
		// A stored true skips the privacy dialog on later launches.
		if (loadPrivacyChecked()) {
			checkSettings();
		} else {
			showPrivacyDialog();
		}
	}

	private void checkSettings(){
		int always_finish=Settings.Global.getInt(this.getContentResolver(),
				Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		// A setting value of 1 means the option is on; "Cancel" dismisses the warning and
		// continues to the permission step, while "Settings" only opens developer settings and
		// does not continue the flow.
		if (always_finish==1){
			new AlertDialog.Builder(this)
					.setMessage(
							"由于您已开启“不保留活动”，导致部分功能无法正常使用，我们建议您点击左下方“设置”按钮，在“开发者选项”中关闭“不保留活动”功能")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									requestPermission();
								}
							})
					.setPositiveButton("设置",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
									startActivity(intent);
								}
							}).create().show();
		}else {
			requestPermission();
		}
	}
	private void gotoGame() {
		try {
			// The class is resolved by name at runtime; if that fails the error is printed, but
			// the launcher still finishes with no transition animation.
			Class clazz = Class.forName("com.lanveria.enginedlqp.maindevelop.Game");
			Intent intent = new Intent(this, clazz);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		overridePendingTransition(0, 0);
		finish();
	}
	private void requestPermission() {
		// A true result starts the game at once; on false, the game is started instead from
		// onRequestPermissionsResult when the request code is HandlerManager.PERMISSION_INIT.
		boolean result =PermissionUtil.getInstance().initPermissions(this);
		if(result){
			gotoGame();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == HandlerManager.PERMISSION_INIT) {
			for (int grantResult : grantResults) {
				int result = PackageManager.PERMISSION_GRANTED;
			}
			// The game is opened for that request code whatever the grant results are.
			gotoGame();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	private boolean loadPrivacyChecked() {
		SharedPreferences preferences = getSharedPreferences("PrivacyConfig", Context.MODE_PRIVATE);
		return preferences.getBoolean("checked_switch", false);
	}
	private void savePrivacyChecked(boolean checked) {
		SharedPreferences.Editor editor = getSharedPreferences("PrivacyConfig", Context.MODE_PRIVATE).edit();
		editor.putBoolean("checked_switch", checked);
		editor.commit();
	}

	private void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	public void dismissPrivacyDialog() {
		// Setting the field to null makes repeated dismiss calls harmless and lets
		// showPrivacyDialog create a new dialog.
		if (privacyDialog != null) {
			privacyDialog.dismiss();
			privacyDialog = null;
		}
	}

	public void onCancelPrivacy() {
		dismissPrivacyDialog();
		savePrivacyChecked(false);
		exit();
	}

	public void onConfirmPrivacy() {
		dismissPrivacyDialog();
		savePrivacyChecked(true);
		checkSettings();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dfqp_launcher);
		initView();
	}
	public void showPrivacyDialog() {
		// Ensures only one privacy dialog exists while one is already showing.
		if (privacyDialog == null) {
			privacyDialog = new PrivacyDialog(this);
			privacyDialog.setOnWidgetClickListener(new PrivacyDialog.OnWidgetClickListener() {
				@Override
				public void onClick(boolean confirm) {
					if (confirm) {
						onConfirmPrivacy();
					} else {
						onCancelPrivacy();
					}
				}
			});
			privacyDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissPrivacyDialog();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// System UI is hidden again each time the window regains focus.
		if(hasFocus){
			NotchUtils.getInstance().hideSystemUi(getWindow());
		}
	}
}
