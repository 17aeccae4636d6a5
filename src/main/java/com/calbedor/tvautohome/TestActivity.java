/*
 * Shows a horizontal leanback grid filled with 23 default NewsEntity items through a VideoAdapter.
 * The adapter's item listener is attached but does nothing, so any behaviour on selection, focus
 * or click comes from the adapter itself.
 */
package com.calbedor.tvautohome;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.leanback.widget.HorizontalGridView;
import com.calbedor.tvautohome.base.BaseActivity;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.video.VideoAdapter;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class TestActivity extends BaseActivity {

    private HorizontalGridView horizontalRecyclerview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        horizontalRecyclerview= findViewById(R.id.horizontal_recyclerview);
        // With clipping off, items can draw into the grid's padding instead of being cut off at
        // the padded edge.
        horizontalRecyclerview.setClipToPadding(false);
        // The spacing between items is -40 pixels, so each item overlaps its neighbour by 40
        // pixels horizontally.
        horizontalRecyclerview.setHorizontalMargin(-40);
        // Lets the grid's layout manager measure its children when the grid's own size is taken
        // from its content.
        horizontalRecyclerview.getLayoutManager().setAutoMeasureEnabled(true);

        horizontalRecyclerview.setGravity(Gravity.CENTER_VERTICAL);
        // Each entry is a separate default-constructed NewsEntity with no fields set, so whatever
        // the items display comes from NewsEntity's defaults and VideoAdapter.
        final ArrayList<NewsEntity>list=new ArrayList<>();
        NewsEntity newsEntity1=new NewsEntity();
        NewsEntity newsEntity2=new NewsEntity();
        NewsEntity newsEntity3=new NewsEntity();
        NewsEntity newsEntity4=new NewsEntity();
        NewsEntity newsEntity5=new NewsEntity();
        NewsEntity newsEntity6=new NewsEntity();
        NewsEntity newsEntity7=new NewsEntity();
        NewsEntity newsEntity8=new NewsEntity();
        NewsEntity newsEntity9=new NewsEntity();
        NewsEntity newsEntity10=new NewsEntity();
        NewsEntity newsEntity11=new NewsEntity();
        NewsEntity newsEntity12=new NewsEntity();
        NewsEntity newsEntity13=new NewsEntity();
        NewsEntity newsEntity14=new NewsEntity();
        NewsEntity newsEntity15=new NewsEntity();
        NewsEntity newsEntity16=new NewsEntity();
        NewsEntity newsEntity17=new NewsEntity();
        NewsEntity newsEntity18=new NewsEntity();
        NewsEntity newsEntity19=new NewsEntity();
        NewsEntity newsEntity20=new NewsEntity();
        NewsEntity newsEntity21=new NewsEntity();
        NewsEntity newsEntity22=new NewsEntity();
        NewsEntity newsEntity23=new NewsEntity();


        list.add(newsEntity1);
        list.add(newsEntity2);
        list.add(newsEntity3);
        list.add(newsEntity4);
        list.add(newsEntity5);
        list.add(newsEntity6);
        list.add(newsEntity7);
        list.add(newsEntity8);
        list.add(newsEntity9);
        list.add(newsEntity10);
        list.add(newsEntity11);
        list.add(newsEntity12);
        list.add(newsEntity13);
        list.add(newsEntity14);
        list.add(newsEntity15);
        list.add(newsEntity16);
        list.add(newsEntity17);
        list.add(newsEntity18);
        list.add(newsEntity19);
        list.add(newsEntity20);
        list.add(newsEntity21);
        list.add(newsEntity22);
        list.add(newsEntity23);

        VideoAdapter newsAdapter=new VideoAdapter(this,list);
        // All three callbacks are empty, so selecting, focusing or clicking an item runs no extra
        // code here.
        newsAdapter.setmOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, int position) {

            }

            @Override
            public void onItemFocusChanged(View view, boolean hasFocus) {

            }

            @Override
            public void onItemClick(View item) {

            }
        });
        // The adapter is set last, after its list and listener are in place.
        horizontalRecyclerview.setAdapter(newsAdapter);
    }
}
