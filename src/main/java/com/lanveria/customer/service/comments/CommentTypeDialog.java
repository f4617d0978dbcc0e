/*
 * A dialog anchored to the bottom of the screen lets the user pick one of five comment categories
 * on a WheelView. onCreate lays out the window and binds the views, then fills the wheel with five
 * localized strings. show() first tries to hide the soft keyboard. Pressing OK hands the wheel's
 * selected text, not a code, to the OnTypeSelectedListener and closes the dialog.
 */
package com.lanveria.customer.service.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.widget.WheelView;

import java.util.ArrayList;

public class CommentTypeDialog extends AlertDialog implements View.OnClickListener {

	private WheelView typePicker;

	private Button okButton;

	private TextView titleView;

	private OnTypeSelectedListener listener;

	private Activity activity;

	public CommentTypeDialog(Activity context, OnTypeSelectedListener listener) {
		// 注意此处listener上需要做判空处理
		super(context, R.style.lanveria_kefu_dialog);
		this.listener = listener;
		this.activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanveria_kefu_dialog_inform_type_picker);
		// setupViews must run first because it assigns typePicker, which populateTypes then fills.
		setupViews();
		populateTypes();
	}

	/**
	 * 显示
	 */
	@Override
	public void show() {
		try {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If the activity has no focused view, getCurrentFocus() returns null, the exception
			// is caught below, and the dialog is still shown.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.show();
	}

	/**
	 * 填充举报类别内容
	 */
	private void populateTypes() {
		ArrayList<String> titles = buildTypeList();
		typePicker.setData(titles);
	}

	private ArrayList<String> buildTypeList() {
		String category1 = activity.getResources().getString(
				R.string.lanveria_kefu_picker_dialog_comment_type1);
		String category2 = activity.getResources().getString(
				R.string.lanveria_kefu_picker_dialog_comment_type2);
		String category3 = activity.getResources().getString(
				R.string.lanveria_kefu_picker_dialog_comment_type3);
		String category4 = activity.getResources().getString(
				R.string.lanveria_kefu_picker_dialog_comment_type4);
		String category5 = activity.getResources().getString(
				R.string.lanveria_kefu_picker_dialog_comment_type5);
		// The order of the adds is the order shown on the wheel, from the first string resource to
		// the fifth.
		ArrayList<String> firstSource = new ArrayList<String>();
		firstSource.add(category1);
		firstSource.add(category2);
		firstSource.add(category3);
		firstSource.add(category4);
		firstSource.add(category5);
		return firstSource;
	}

	/**
	 * Docks the window to the bottom edge at full width and content height, with the picker
	 * animation. A touch outside cancels it without reaching onClick, so the listener is not
	 * called.
	 */
	private void setupViews() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.windowAnimations = R.style.lanveria_kefu_timer_picker;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		typePicker = (WheelView) findViewById(R.id.lanveria_kefu_dialog_inform_type);
		titleView = (TextView) findViewById(R.id.lanveria_kefu_dialog_picker_title);
		okButton = (Button) findViewById(R.id.lanveria_kefu_dialog_picker_ok_btn);
		okButton.setOnClickListener(this);

		titleView
				.setText(R.string.lanveria_kefu_picker_dialog_comment_type_title);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lanveria_kefu_dialog_picker_ok_btn) {
			if (listener != null) {
				// The listener gets whatever text the wheel reports as selected. With a null
				// listener, OK only closes the dialog.
				listener.onTypeSelected(typePicker.getSelectedText());
			}
			dismiss();
		}

	}

	/**
	 * 类型选择回调
	 */
	public interface OnTypeSelectedListener {

		/**
		 * 类型回调方法
		 *
		 * @param type 反馈类型
		 */
		public void onTypeSelected(String type);
	}
}
