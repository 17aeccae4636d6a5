/*
 * Fills a grid with tabs through TabPresenter and hands the clicked one back to the calling
 * activity. The activity's "tag" extra is read once in onCreateView. It picks both which list the
 * presenter loads and which static position a click updates. The presenter receives this view and
 * reaches the grid through getGridView, so the grid must exist before the load starts.
 */
package com.calbedor.tvautohome.tab;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calbedor.tvautohome.R;

/**
 * The channel picker of TabActivity: the video channels, or the picture categories when the
 * activity is started with the extra tag=image. A click keeps its position for the next opening
 * and returns the channel's value and position under TabActivity.RESULT_CODE.
 */
public class TabFragment extends Fragment implements TabListContract.TagView {
    /**
     * Static, so the last clicked position outlives this fragment and is shared by every instance
     * in the process; there is one for each list, and both start at 0.
     */
    public static int videoPosition = 0;
    public static int picturePosition = 0;

    private GridView mGridView;
    private TabListContract.Presenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGridView = (GridView) inflater.inflate(R.layout.fragment_tag, container, false);
        final boolean image = "image".equals(getActivity().getIntent().getStringExtra("tag"));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (image) {
                    picturePosition = position;
                } else {
                    videoPosition = position;
                }
                TabEntity tab = (TabEntity) parent.getItemAtPosition(position);
                getActivity().setResult(TabActivity.RESULT_CODE, new Intent().putExtra("type", tab.getValue()).putExtra("position", position));
                getActivity().finish();
            }
        });
        // The presenter must be set before the load call below, which would otherwise hit a null
        // mPresenter.
        setPresenter(new TabPresenter(this));
        if (image) {
            mPresenter.getImageTagData();
        } else {
            mPresenter.getVideoTagData();
        }
        return mGridView;
    }

    @Override
    public GridView getGridView() {
        return mGridView;
    }

    @Override
    public void setPresenter(TabListContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
