package com.calbedor.tvautohome.mainpage;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseFragment;
import com.calbedor.tvautohome.image.PictureListFragment;
import com.calbedor.tvautohome.live.LiveFragment;
import com.calbedor.tvautohome.live.LivePresenter;
import com.calbedor.tvautohome.news.NewsFragment;
import com.calbedor.tvautohome.news.NewsPresenter;
import com.calbedor.tvautohome.picturetype.PictureTypeListFragment;
import com.calbedor.tvautohome.picturetype.PictureTypeListPresenter;
import com.calbedor.tvautohome.video.VideoFragment;
import com.calbedor.tvautohome.video.VideoPresenter;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

/**
 * README example: a plain activity that hosts the home-row fragments. The category list of
 * MainPresenter (MainListAdapter) stands on the left; focusing a category shows its row on the
 * right, and RIGHT moves into the row; BACK in a row goes to its first item (doBackButtonClick),
 * then back to the categories. Each row fragment gets its presenter before it is added.
 * Start it with: mvn test -Dtest=AppHost -Dactivity=com.calbedor.tvautohome.mainpage.HomeRowsExample
 */
public class HomeRowsExample extends Activity {
    private final LinearLayout[] rows = new LinearLayout[MainPresenter.getMainList().size()];
    private VerticalGridView categories;
    private VideoPresenter videoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setBackgroundResource(R.color.screen_bg);
        categories = new VerticalGridView(this);
        page.addView(categories, new LinearLayout.LayoutParams(240, LinearLayout.LayoutParams.MATCH_PARENT));
        FrameLayout right = new FrameLayout(this);
        page.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        setContentView(page);
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new LinearLayout(this);
            rows[i].setOrientation(LinearLayout.VERTICAL);
            show(rows[i], false);
            right.addView(rows[i]);
        }

        VideoFragment video = VideoFragment.getInstance("0");
        videoPresenter = new VideoPresenter(video);
        addRow(1, video);
        PictureTypeListFragment pictureTypes = PictureTypeListFragment.newInstance(null, null);
        new PictureTypeListPresenter(pictureTypes);
        addRow(2, pictureTypes);
        addRow(2, PictureListFragment.getInstance());
        LiveFragment live = LiveFragment.newInstance(null, null);
        new LivePresenter(live);
        addRow(3, live);
        NewsFragment news = NewsFragment.newInstance(null, null);
        new NewsPresenter(news);
        addRow(4, news);

        final MainListAdapter adapter = new MainListAdapter(this, MainPresenter.getMainList());
        adapter.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, int pos) {
                for (int i = 0; i < rows.length; i++) show(rows[i], i == pos);
            }

            @Override
            public void onItemFocusChanged(View view, boolean hasFocus) {
                ((TextView) view).setTextColor(getResources().getColor(hasFocus ? R.color.title_text_focus : R.color.title_text_normal));
            }

            @Override
            public void onItemClick(View view) {
            }
        });
        adapter.setOnRightClickListener(new MainListAdapter.OnRightClickListener() {
            @Override
            public void onRightClick() {
                for (LinearLayout row : rows) if (row.getVisibility() == View.VISIBLE) row.requestFocus();
            }
        });
        categories.setAdapter(adapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The row fragments take the focus as their views are made; the page starts on the categories.
        for (Fragment row : getFragmentManager().getFragments()) row.getView().clearFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The "all" video channel's cursors start over on the next home page.
        videoPresenter.clear();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || categories.hasFocus()) return super.dispatchKeyEvent(event);
        for (Fragment row : getFragmentManager().getFragments()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && row.getView().hasFocus()
                    && !((BaseFragment) row).doBackButtonClick()) categories.requestFocus();
        }
        return true;
    }

    /** A hidden row takes no focus, not even when its fragment asks for it. */
    private static void show(LinearLayout row, boolean shown) {
        row.setVisibility(shown ? View.VISIBLE : View.GONE);
        row.setDescendantFocusability(shown ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /** Adds a row fragment under a category (设置 has none; 图片 has two). */
    private void addRow(int category, Fragment row) {
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        rows[category].addView(container);
        getFragmentManager().beginTransaction().add(container.getId(), row).commit();
    }
}
