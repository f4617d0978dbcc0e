/*
 * Report screen with two tabs, whose pager adapter pairs the two string-resource tab labels with
 * ServiceUtils.INFORM_PAGES through CommentsBridge.
 */
package com.lanveria.customer.service.inform;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.CommentsBridge;
import com.lanveria.customer.service.utils.ServiceUtils;

public class LanveriaKefuInformActivity extends BaseComponentActivity {
	@Override
	protected FragmentPagerAdapter createPagerAdapter() {
		String tabLabel1 = getResources().getString(R.string.lanveria_kefu_inform_tips1);
		String tabLabel2 = getResources().getString(R.string.lanveria_kefu_inform_tips2);
		// Label order sets tab order, so it must line up with the page order in
		// ServiceUtils.INFORM_PAGES.
		String[] tabLabels = { tabLabel1, tabLabel2 };
		return new CommentsBridge(getSupportFragmentManager(), tabLabels, ServiceUtils.INFORM_PAGES);
	}

	/**
	 * Returns the same string resource the picker dialog lists first, the type1 label.
	 */
	public String getDefaultInformType() {
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type1);
	}
}
