/*
 * Supplies the comments screen's pager adapter: two tab titles from string resources go, in this
 * order, to CommentsBridge together with the support fragment manager and
 * ServiceUtils.COMMENTS_PAGES.
 */
package com.lanveria.customer.service.comments;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.CommentsBridge;
import com.lanveria.customer.service.utils.ServiceUtils;

public class LanveriaKefuCommentsActivity extends BaseComponentActivity {


    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        String tab1 = getResources().getString(R.string.lanveria_kefu_comment_tips1);
        String tab2 = getResources().getString(R.string.lanveria_kefu_comment_tips2);
        return new CommentsBridge(getSupportFragmentManager(), new String[]{tab1, tab2}, ServiceUtils.COMMENTS_PAGES);
    }
}
