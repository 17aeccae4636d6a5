package com.calbedor.tvautohome.mainpage;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseActivity;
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
 * The home rows page: MainPresenter's categories (MainListAdapter) on the left; focusing a
 * category shows its row on the right, and RIGHT moves into the row; BACK in a row goes to its
 * first item (doBackButtonClick), then back to the categories. Each row fragment gets its
 * presenter before it is added.
 */
public class MainListActivity extends BaseActivity {
    /** The row of each category of MainPresenter.getMainList(), in its order; 设置 has none. */
    private static final int[] ROWS = {0, R.id.video_row, R.id.picture_row, R.id.live_row, R.id.news_row};
    private VerticalGridView categories;
    private VideoPresenter videoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_list);
        categories = findViewById(R.id.main_list);
        for (int row : ROWS) if (row != 0) show(row, false);

        VideoFragment video = VideoFragment.getInstance("0");
        videoPresenter = new VideoPresenter(video);
        PictureTypeListFragment pictureTypes = PictureTypeListFragment.newInstance(null, null);
        new PictureTypeListPresenter(pictureTypes);
        LiveFragment live = LiveFragment.newInstance(null, null);
        new LivePresenter(live);
        NewsFragment news = NewsFragment.newInstance(null, null);
        new NewsPresenter(news);
        getFragmentManager().beginTransaction()
                .add(R.id.video_row, video)
                .add(R.id.picture_type_row, pictureTypes)
                .add(R.id.picture_list_row, PictureListFragment.getInstance())
                .add(R.id.live_row, live)
                .add(R.id.news_row, news)
                .commit();

        final MainListAdapter adapter = new MainListAdapter(this, MainPresenter.getMainList());
        adapter.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, int pos) {
                for (int i = 0; i < ROWS.length; i++) if (ROWS[i] != 0) show(ROWS[i], i == pos);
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
                for (int row : ROWS) if (row != 0 && findViewById(row).getVisibility() == View.VISIBLE) findViewById(row).requestFocus();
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
        // The "all" video channel's cursors start over on the next home rows page.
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
    private void show(int row, boolean shown) {
        ViewGroup view = findViewById(row);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        view.setDescendantFocusability(shown ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
}
