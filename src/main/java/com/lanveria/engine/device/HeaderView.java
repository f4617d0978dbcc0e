package com.lanveria.engine.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Head view of a web view's pull to refresh: an arrow image beside a title and a subtitle, taken
 * from the refresh settings of its WebViewParam. While pulling it shows the "pull down" title and
 * image, once far enough the "release" ones.
 */
public class HeaderView extends LinearLayout {
	public WebViewImpl.WebViewParam param;
	private final ImageView image;
	private final TextView title;

	private HeaderView(Context context, WebViewImpl.WebViewParam p) {
		super(context);
		param = p;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		image = new ImageView(context);
		addView(image, new LayoutParams(p.refreshImageW, p.refreshImageH));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		title = new TextView(context);
		texts.addView(title);
		// The subtitle row is added only for a non-empty subtitle, and its text never changes
		// afterwards; only the title and image follow the pull state.
		if (p.refreshSubTitle != null && p.refreshSubTitle.length() > 0) {
			TextView sub = new TextView(context);
			sub.setText(p.refreshSubTitle);
			texts.addView(sub);
		}
		addView(texts);
	}

	public static HeaderView create(WebViewImpl.WebViewParam param) {
		HeaderView view = new HeaderView(Device.getActivity(), param);
		// Starts in the pulling state, so the head view never shows without a title or image.
		view.update(true);
		return view;
	}

	public void update(boolean pulling) {
		title.setText(pulling ? param.refreshTitleDown : param.refreshTitleUp);
		// createFromPath gives null for a null path or an unreadable file, which leaves the image
		// empty.
		image.setImageDrawable(Drawable.createFromPath(pulling ? param.refreshImageDown : param.refreshImageUp));
	}
}
