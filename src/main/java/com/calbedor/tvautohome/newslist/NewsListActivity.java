/*
 * Opens the news list screen by making a news list fragment for the "0" list, tying a presenter to
 * it and placing it in the container.
 */
package com.calbedor.tvautohome.newslist;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseActivity;

/**
 * 新闻列表
 */
public class NewsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        // The presenter registers itself on the fragment, which needs it in onCreateView.
        NewsListFragment fragment = NewsListFragment.newInstance("0");
        new NewsListPresenter(fragment);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Using replace removes any fragment the container already holds, such as one restored
        // when the activity is re-created.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
