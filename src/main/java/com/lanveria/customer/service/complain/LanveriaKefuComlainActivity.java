package com.lanveria.customer.service.complain;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.CommentsBridge;
import com.lanveria.customer.service.utils.ServiceUtils;

public class LanveriaKefuComlainActivity extends BaseComponentActivity {
	@Override
	protected FragmentPagerAdapter createPagerAdapter() {
		String tab1 = getResources().getString(R.string.lanveria_kefu_complain);
		String tab2 = getResources().getString(R.string.lanveria_kefu_complain_history);
		return new CommentsBridge(getSupportFragmentManager(), new String[]{tab1, tab2}, ServiceUtils.COMPLAIN_PAGES);
	}
}
