/*
 * Provides an on-screen debug log overlaid on the activity: a draggable, resizable white panel
 * with a blue button bar, plus a small [o] button shown while the panel is hidden. Public entry
 * points post to the UI thread, and the static views and position state are touched there. The
 * first show(true) builds both overlays, and until then log and clear do nothing. Panel geometry
 * is set through padding on full-screen frames: originX and originY place the top-left corner and
 * scale is the fraction of the display the panel covers.
 */
package com.lanveria.engine.device;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PopupLogger {
	/**
	 * Fraction of display width and height the panel covers; [+] multiplies it by 0.9 and [-]
	 * divides by 0.9, each stopping once past its bound.
	 */
	private static final float INIT_SCALE = 0.5f;
	private static final float ZOOM_MULTIPLIER = 0.9f;
	private static final float ZOOM_MIN_VALUE = 0.2f;
	private static final float ZOOM_MAX_VALUE = 0.6f;
	/**
	 * Button bar height, converted to pixels with the horizontal dpi by inchToPixel.
	 */
	private static final float BUTTON_INCHES = 0.32f;
	/**
	 * The text keeps at most this many lines; logString drops the oldest beyond it.
	 */
	private static final int MAX_LINES = 5000;
	private static final int LOG_TYPE_INFO = 0;
	private static final int LOG_TYPE_WARNING = 1;
	private static final int LOG_TYPE_DEBUG = 2;
	private static final int LOG_TYPE_ERROR = 3;
	
	private static FrameLayout layoutMain = null;
	private static FrameLayout layoutShow = null;
	private static ScrollView scroll = null;
	private static TextView textView = null;
	private static LinearLayout layoutBar = null;
	private static Button btnClose = null;
	private static Button btnPin = null;
	private static Button btnClear = null;
	private static Button btnZoomIn = null;
	private static Button btnZoomOut = null;
	private static Button btnShow = null;
	/**
	 * When true, new lines do not scroll the view to the bottom.
	 */
	private static boolean bPin = false;
	/**
	 * Panel top-left in pixels, updated only when a drag ends.
	 */
	private static int originX = 0;
	private static int originY = 0;
	private static int dispW = 0;
	private static int dispH = 0;
	private static float scale = INIT_SCALE;
	/**
	 * Raw touch position at ACTION_DOWN; moves are measured from it, not from the previous move
	 * event.
	 */
	private static float lastTouchX;
	private static float lastTouchY;
	
	public static void Init () {
	}
	
	public static void clear() {
		Device.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doClear();
			}
		});
	}
	
	private static void doClear() {
		if (textView != null) {
			textView.setText("");
		}
	}
	
	private static void doLog(int type, String title, String msg) {
		if (textView == null)
			return;

		int textColor = 0;
		switch (type) {
		case LOG_TYPE_DEBUG:
			textColor = Color.parseColor("#0070BB");
			break;
		case LOG_TYPE_WARNING:
			textColor = Color.parseColor("#BBBB23");
			break;
		case LOG_TYPE_ERROR:
			textColor = Color.parseColor("#FF0006");
			break;
		case LOG_TYPE_INFO:
		default:
			textColor = Color.parseColor("#48BB31");
			break;
		}
		// The whole entry is one colored span: title, a space, msg and a newline.
		logString(textColor, title + " " + msg + "\n");
		
		// auto scroll
		if (!bPin) scroll.fullScroll(ScrollView.FOCUS_DOWN);
	}
	
	private static void doShow(boolean bShow) {
		if (bShow) {
			// Builds the overlay only once; when it already exists, show(true) changes nothing,
			// and a hidden panel comes back only through the [o] button.
			if (layoutMain == null) {
				layoutMain = new FrameLayout(Device.getActivity());
				
				Display disp = Device.getActivity().getWindowManager().getDefaultDisplay();
				Point realSize = new Point();
				disp.getSize(realSize);
				dispW = realSize.x;
				dispH = realSize.y;
				// Right and bottom padding leave a panel of dispW*scale by dispH*scale; for
				// example 1080 by 1920 at scale 0.5 and origin 0 gives padding 540 and 960 and a
				// 540 by 960 panel.
				layoutMain.setPadding(originX, originY, 
						(int)(dispW * (1 - scale)) - originX, (int)(dispH * (1 - scale)) - originY);
				
				Device.getActivity().addContentView(layoutMain, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				
				int btnHeight = inchToPixel(BUTTON_INCHES);
				
				scroll = new ScrollView(Device.getActivity());
				scroll.setLayoutParams(new ActionBar.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				// Top padding leaves room for the button bar, which is added later to the same
				// frame and so draws over the top of the scroll view.
				scroll.setPadding(0, btnHeight, 0, 0);
				scroll.setBackgroundColor(Color.WHITE);
				layoutMain.addView(scroll);
				
				textView = new TextView(Device.getActivity());
				textView.setLayoutParams(new ActionBar.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				textView.setBackgroundColor(Color.WHITE);
				textView.setMaxLines(MAX_LINES);
				scroll.addView(textView);

				layoutBar = new LinearLayout(Device.getActivity());
				layoutBar.setLayoutParams(new ActionBar.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, btnHeight));
				layoutBar.setOrientation(LinearLayout.HORIZONTAL);
				layoutBar.setBackgroundColor(Color.BLUE);
				layoutBar.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// During a move, left and top shift by the offset from the down point
						// while right and bottom shrink by the same amount, so the panel keeps its
						// size; only ACTION_UP writes the offset into originX and originY.
						// Example: display 1080 wide, scale 0.5, origin 0, drag 100 right, right
						// padding goes from 540 to 440.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							lastTouchX = event.getRawX();
							lastTouchY = event.getRawY();
							break;
						case MotionEvent.ACTION_MOVE:
							float dx = event.getRawX() - lastTouchX;
							float dy = event.getRawY() - lastTouchY;
							layoutMain.setPadding((int)(originX + dx), (int)(originY + dy),
									(int)(dispW * (1 - scale) - originX - dx), (int)(dispH * (1 - scale) - originY - dy));
							layoutMain.invalidate();
							break;
						case MotionEvent.ACTION_UP:
							dx = event.getRawX() - lastTouchX;
							dy = event.getRawY() - lastTouchY;
							originX += dx;
							originY += dy;
							break;
						}
						return true;
					}
				});
				
				btnClose = new Button(Device.getActivity());
				btnClose.setTextColor(Color.BLUE);
				btnClose.setText("[x]");
				btnClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doShow(false);
					}
				});
				layoutBar.addView(btnClose);
				
				btnClear = new Button(Device.getActivity());
				btnClear.setTextColor(Color.BLUE);
				btnClear.setText("[c]");
				btnClear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						textView.setText("");
					}
				});
				layoutBar.addView(btnClear);
				
				btnPin = new Button(Device.getActivity());
				btnPin.setTextColor(Color.BLUE);
				btnPin.setText(Html.fromHtml("[<u>v</u>]"));
				btnPin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bPin = !bPin;
						if (bPin) {
							btnPin.setText("[v]");
						} else {
							btnPin.setText(Html.fromHtml("[<u>v</u>]"));
						}
					}
				});
				layoutBar.addView(btnPin);
				
				btnZoomIn = new Button(Device.getActivity());
				btnZoomIn.setTextColor(Color.BLUE);
				btnZoomIn.setText("[+]");
				btnZoomIn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example: scale 0.5 becomes 0.45 and a 1080-wide display shows a
						// 486-pixel panel. The check comes before the multiply, so scale can end
						// just below 0.2.
						if (scale < ZOOM_MIN_VALUE)
							return;
						scale *= ZOOM_MULTIPLIER;
						layoutMain.setPadding(originX, originY, 
								(int)(dispW * (1 - scale)) - originX,
								(int)(dispH * (1 - scale)) - originY);
						layoutMain.requestLayout();
					}
				});
				layoutBar.addView(btnZoomIn);
				
				btnZoomOut = new Button(Device.getActivity());
				btnZoomOut.setTextColor(Color.BLUE);
				btnZoomOut.setText("[-]");
				btnZoomOut.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example: scale 0.5 becomes about 0.556. The check comes before the
						// divide, so scale can end just above 0.6.
						if (scale > ZOOM_MAX_VALUE)
							return;
						scale /= ZOOM_MULTIPLIER;
						layoutMain.setPadding(originX, originY, 
								(int)(dispW * (1 - scale)) - originX,
								(int)(dispH * (1 - scale)) - originY);
						layoutMain.requestLayout();
					}
				});
				layoutBar.addView(btnZoomOut);
				
				layoutMain.addView(layoutBar);

				// initial state is hide
				layoutShow = new FrameLayout(Device.getActivity());
				// Padding leaves only a btnHeight square at the top-left for the [o] button, since
				// the origin is still 0 when this is built.
				layoutShow.setPadding(originX, originY, dispW - btnHeight, dispH - btnHeight);
				
				Device.getActivity().addContentView(layoutShow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				
				btnShow = new Button(Device.getActivity());
				btnShow.setTextColor(Color.BLUE);
				btnShow.setText("[o]");
				btnShow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						layoutShow.setVisibility(View.INVISIBLE);
						layoutMain.setVisibility(View.VISIBLE);
					}
				});
				layoutShow.addView(btnShow);

				layoutShow.setVisibility(View.INVISIBLE);
			}
		} else {
			if (layoutMain != null) {
				// Hiding moves the [o] square to the panel's current origin before making it
				// visible.
				int btnHeight = inchToPixel(BUTTON_INCHES);

				layoutMain.setVisibility(View.INVISIBLE);

				layoutShow.setPadding(originX, originY, dispW - btnHeight - originX, dispH - btnHeight - originY);
				layoutShow.setVisibility(View.VISIBLE);
				layoutShow.requestLayout();
			}
		}
	}
	
	/**
	 * Example: 0.32 inch at an xdpi of 420 gives round(134.4) = 134 pixels.
	 */
	private static int inchToPixel(float inch) {
		DisplayMetrics dm = new DisplayMetrics();  
        Device.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        return Math.round(inch * dm.xdpi); 
	}
	
	public static void log(final int type, final String title, final String msg) {
		Device.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doLog(type, title, msg);
			}
		});
	}
	
	private static void logString(int color, String str) {
		final SpannableString ss = new SpannableString(str);
		ss.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.append(ss);
		// Trims from the top once over MAX_LINES: with 5003 lines, excess is 3 and text up to the
		// start of line index 3 is deleted, leaving the newest 5000. Counts come from the laid-out
		// text, so a wrapped entry counts as several lines.
		int excess = textView.getLineCount() - MAX_LINES;
		if (excess > 0) {
			textView.getEditableText().delete(0, textView.getLayout().getLineStart(excess));
		}
	}
	
	public static void show(final boolean bShow) {
		Device.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doShow(bShow);
			}
		});
	}
}
