/*
 * Supplies the tabbed pages for the complaint, report and comment screens. fragmentType is fixed
 * at construction and picks the fragment class for every page. titles sets both the page count and
 * the tab labels.
 */
package com.lanveria.customer.service.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanveria.customer.service.comments.CommentFragment;
import com.lanveria.customer.service.complain.ComplainFragment;
import com.lanveria.customer.service.inform.InformFragment;
import com.lanveria.customer.service.utils.ServiceUtils;

public class CommentsBridge extends FragmentPagerAdapter {

    public String[] titles = {"我要举报", "举报历史"};

    private int fragmentType = 0;

    public CommentsBridge(FragmentManager fm, String[] MESSAGES_TITLES, int fragmentType) {
        super(fm);
        // The passed array replaces the default titles, so its length is the page count, and an
        // empty array gives no pages.
        this.titles = MESSAGES_TITLES;
        this.fragmentType = fragmentType;
    }

    @Override
    public Fragment getItem(int pos) {
        // A type other than the three known constants falls back to InformFragment, which matches
        // the fallback in instantiateItem.
        switch (fragmentType) {
            case ServiceUtils.COMPLAIN_PAGES: {
                return ComplainFragment.newInstance(pos, fragmentType);
            }
            case ServiceUtils.INFORM_PAGES: {
                return InformFragment.newInstance(pos, fragmentType);
            }
            case ServiceUtils.COMMENTS_PAGES: {
                // Only comment pages receive this adapter itself.
                return CommentFragment.newInstance(pos, fragmentType, this);
            }
            default: {
                return InformFragment.newInstance(pos, fragmentType);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return titles[pos % titles.length];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged
        // instead of keeping the existing fragments.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The switch mirrors getItem, so each cast names the class chosen there for the same
        // fragmentType.
        switch (fragmentType) {
            case ServiceUtils.COMPLAIN_PAGES: {
                return (ComplainFragment) super.instantiateItem(container, position);
            }
            case ServiceUtils.INFORM_PAGES: {
                return (InformFragment) super.instantiateItem(container, position);
            }
            case ServiceUtils.COMMENTS_PAGES: {
                return (CommentFragment) super.instantiateItem(container, position);
            }
        }
        return (InformFragment) super.instantiateItem(container, position);
    }

}
