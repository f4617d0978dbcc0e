/*
 * Adapts a prepared list of GridView pages to a ViewPager, adding and removing the list's own
 * views as pages come and go.
 */
package com.lanveria.customer.service.adapter;

import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class EmotionPagerAdapter extends PagerAdapter{

	//界面列表
	private  ArrayList<GridView> gridViews;
 
	public EmotionPagerAdapter(ArrayList<GridView> paramArrayList) {// 构造函数
	    gridViews = paramArrayList;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so an identity comparison is enough to
		// match a page to its key.
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return gridViews.size();
	}


	@Override
	public void destroyItem(View view, int position, Object object) {// 销毁view对象
		((ViewPager) view).removeView(gridViews.get(position));
	}
	

	@Override
	public Object instantiateItem(View view, int position) {// 返回view对象
		((ViewPager) view).addView(gridViews.get(position));
		return gridViews.get(position);
	}

	
}
