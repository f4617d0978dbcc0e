/*
 * Bottom-anchored dialog that shows five report-category labels on a wheel and hands the chosen
 * label to a listener when the confirm button is pressed. onCreate runs before the dialog first
 * appears, so initViews binds the wheel before populateWheel fills it. show hides the hosting
 * activity's soft keyboard before displaying.
 */
package com.lanveria.customer.service.inform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.widget.WheelView;

import java.util.ArrayList;

public class InformTypePickerDialog extends AlertDialog implements
View.OnClickListener {
	private WheelView typeWheel;
	private Button okButton;
	private TextView titleView;
	private OnInformTypeListener listener;
	private Activity activity;

	public InformTypePickerDialog(Activity activity, OnInformTypeListener listener) {
		super(activity, R.style.lanveria_kefu_dialog);
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanveria_kefu_dialog_inform_type_picker);
		initViews();
		populateWheel();
	}

	@Override
	public void show() {
		try {
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
			// getCurrentFocus can return null when nothing has focus; the resulting exception is
			// caught and printed so the dialog still shows.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.show();
	}

	private void populateWheel() {
		typeWheel.setData(buildInformTypes());
	}

	/**
	 * Only the five resource labels type1–type5 are listed, in that order, with no entry for
	 * OTHER, so the wheel can only yield one of these five strings.
	 */
	private ArrayList<String> buildInformTypes() {
		String type1 = activity.getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type1);
		String type2 = activity.getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type2);
		String type3 = activity.getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type3);
		String type4 = activity.getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type4);
		String type5 = activity.getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type5);
		ArrayList<String> types = new ArrayList<String>();
		types.add(type1);
		types.add(type2);
		types.add(type3);
		types.add(type4);
		types.add(type5);
		return types;
	}

	/**
	 * Gravity BOTTOM with full width and wrapped height makes the dialog span the screen's bottom
	 * edge, animated with the picker style.
	 */
	private void initViews() {
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.gravity = Gravity.BOTTOM;
		wl.windowAnimations = R.style.lanveria_kefu_timer_picker;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		getWindow().setAttributes(wl);

		// Tapping outside cancels without calling the listener; only the OK button reports a
		// selection.
		setCanceledOnTouchOutside(true);
		typeWheel = (WheelView) findViewById(R.id.lanveria_kefu_dialog_inform_type);
		titleView = (TextView) findViewById(R.id.lanveria_kefu_dialog_picker_title);
		okButton = (Button) findViewById(R.id.lanveria_kefu_dialog_picker_ok_btn);
		okButton.setOnClickListener(this);
		titleView.setText(R.string.lanveria_kefu_picker_dialog_inform_type_title);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.lanveria_kefu_dialog_picker_ok_btn) { //确认
			// The listener receives the wheel's selected label text, not a numeric code; the
			// dialog is dismissed after confirm even when no listener was given.
			if (listener != null) {
				String informTypeString = typeWheel.getSelectedText();
				listener.onInformTypeSelected(informTypeString);
			}
			dismiss();
		}
	}

	/**
	 * Called once per confirm press with the label string shown on the wheel.
	 */
	public interface OnInformTypeListener {
		/**
		 * @param type the selected inform type label
		 */
		public void onInformTypeSelected(String type);
	}

}
