package com.lanveria.customer.service.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.feedback.LostUserRecord;
import com.lanveria.customer.service.utils.DensityUtils;
import com.lanveria.customer.service.utils.UnreadMessageManager;
import com.lanveria.customer.service.widget.BadgeView;
import com.lanveria.customer.service.widget.PagerSlidingTabStrip;

/**
 * this activity is super for any components with multi-support
 *
 */
public abstract class BaseComponentActivity extends FragmentActivity {

    private PagerSlidingTabStrip tabStrip;
    private FragmentPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    protected UnreadMessageManager unreadMessageManager;

    protected BadgeView badgeView;
    protected LostUserRecord errorComplain;

    protected boolean newSubmit = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lanveria_kefu_menu_tab);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.id_pager);
        applyTitleStyle(tabStrip);
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Selecting the second tab, index 1, clears its badge.
                if (position == 1) {
                    updateBadge(0);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }


        });

        // unreadMessageManager is created after createPagerAdapter, so it is still null while that
        // method runs.
        unreadMessageManager = new UnreadMessageManager(getApplicationContext());
    }

    abstract protected FragmentPagerAdapter createPagerAdapter();

    public UnreadMessageManager getUnreadMessageManager() {
        return unreadMessageManager;
    }

    public void setCurrentPage(int pos) {
        // The bound is the number of page views the pager currently holds, not the adapter's
        // count. Out-of-range positions are ignored.
        if (pos >= 0 && pos < viewPager.getChildCount())
            viewPager.setCurrentItem(pos);
    }

    /**
     * The badge sits on tab index 1 and is created once, on first use. Zero hides it. A nonzero
     * count sets a top padding of 24dp minus dpOffsetToPx(6). The right padding is 30dp for counts
     * of 10 or more and 40dp for smaller ones.
     */
    public synchronized void updateBadge(int numbers) {
        View secondLayout = tabStrip.getTabView(1);
        if (badgeView == null) {
            badgeView = new BadgeView(this);
            badgeView.setTargetView(secondLayout);
        }
        if (numbers == 0) {
            badgeView.setShowBadge(false);
        } else {
            badgeView.setBadgeCount(numbers)
                    .setBadgePaddingTop(
                            DensityUtils.dpToPx(this, 24)
                                    - DensityUtils.dpToPx(this, 6)
                    );

            if (numbers >= 10) {
                badgeView.setBadgePaddingRight(DensityUtils.dpToPx(this, 30))
                        .setShowBadge(true);
            } else {
                badgeView.setBadgePaddingRight(DensityUtils.dpToPx(this, 40))
                        .setShowBadge(true);
            }
        }
    }

    // 针对Home Title Bar进行显示UI渲染
    protected void applyTitleStyle(PagerSlidingTabStrip mIndicator) {
        // Title and style come from the intent extras "m_menu_title_name" and
        // "m_menu_activity_type". "vip" uses gold colours; "normal" and any other value use the
        // green normal style. Casting a non-String CharSequence extra throws ClassCastException.
        if (getIntent() != null) {

            // normal or vip
            String title = (String) getIntent().getCharSequenceExtra("m_menu_title_name");
            String type = (String) getIntent().getCharSequenceExtra("m_menu_activity_type");

            View rootView = findViewById(R.id.lanveria_kefu_top_title);
            ImageView mBackBtn = (ImageView) rootView.findViewById(R.id.lanveria_kefu_top_title_back_btn);
            TextView mBackName = (TextView) rootView.findViewById(R.id.lanveria_kefu_top_title_back_txt);
            TextView mTitle = (TextView) rootView.findViewById(R.id.lanveria_kefu_top_title_name);
            mTitle.setText(title);
            mTitle.getPaint().setFakeBoldText(true);  // 加粗字体

            Log.i("lanveria_kefu", "--------initMenuView type=" + type);

            if ("normal".equals(type)) {
                rootView.setBackgroundColor(getResources().getColor(R.color.lanveria_kefu_top_bar_normal_bg));
                mTitle.setTextColor(0xffffffff);
                mBackName.setTextColor(0xffffffff);
                mBackBtn.setBackgroundResource(R.drawable.lanveria_kefu_title_normal_back);
                mIndicator.setIndicatorColor(0xff6fba2c);
                mIndicator.setUnderlineColor(0xff9b9b9b);

                mIndicator.setSelectedTxtColor(0xff6fba2c);
                mIndicator.setUnSelectedTxtColor(0xff9b9b9b);
            } else if ("vip".equals(type)) {
                rootView.setBackgroundColor(getResources().getColor(R.color.lanveria_kefu_top_bar_vip_bg));
                mTitle.setTextColor(0xfff4c392);
                mBackName.setTextColor(0xfff4c392);
                mBackBtn.setBackgroundResource(R.drawable.lanveria_kefu_title_vip_back);
                mIndicator.setIndicatorColor(0xfff4c392);
                mIndicator.setUnderlineColor(0xff9b9b9b);
                mIndicator.setSelectedTxtColor(0xfff4c392);
                mIndicator.setUnSelectedTxtColor(0xff9b9b9b);
            } else { // defualt normal
                rootView.setBackgroundColor(getResources().getColor(R.color.lanveria_kefu_top_bar_normal_bg));
                mTitle.setTextColor(0xffffffff);
                mBackName.setTextColor(0xffffffff);
                mBackBtn.setBackgroundResource(R.drawable.lanveria_kefu_title_normal_back);
                mIndicator.setIndicatorColor(0xff6fba2c);
                mIndicator.setUnderlineColor(0xff9b9b9b);
                mIndicator.setSelectedTxtColor(0xff6fba2c);
                mIndicator.setUnSelectedTxtColor(0xff9b9b9b);
            }
        }
    }

    public boolean isNewSubmit() {
        return newSubmit;
    }

    public void setNewSubmit(boolean isNewSubmit) {
        this.newSubmit = isNewSubmit;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    /**
     * 标记是否显示键盘
     */

    public void setSoftInputVisible(Context context, boolean flag) {
        InputMethodManager imm = null;

        try {

            // The hide path casts context to BaseComponentActivity. Any other context throws, and
            // that exception is caught below.
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }

            if (flag) {
                // toggleSoftInput flips the current state, so calling it while the keyboard is
                // showing hides it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                if (context != null
                        && ((BaseComponentActivity) context).getCurrentFocus() != null
                        && ((BaseComponentActivity) context).getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(((BaseComponentActivity) context).getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so callers never see a failure.
            e.printStackTrace();
        }
    }

    public LostUserRecord getErrorComplain() {
        return errorComplain;
    }

    public void setErrorComplain(LostUserRecord errorComplain) {
        this.errorComplain = errorComplain;
    }

    /**
     * Back
     */
    public void back(View view) {
        // The keyboard is hidden before finish, while the focused view still has a window token.
        setSoftInputVisible(this, false);
        finish();
    }
}
