/*
 * Shows live bulletins in a horizontal leanback grid on a TV screen. onCreateView sets up the grid
 * and asks the presenter to load the first page, so setPresenter must already have been called.
 * addData appends an "all" entry and an empty toast entry to the received list, builds a new
 * LiveAdapter over it, and handles zooming and background colour on focus, remembers the selected
 * position, and dispatches clicks. Clicking "all" opens LiveListActivity, while other items open
 * LiveActivity with their id, state, position and title. pause and resume save and restore the
 * selected grid position, and the back and left keys are intercepted at the first item.
 */
package com.calbedor.tvautohome.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.HorizontalGridView;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseFragment;
import com.calbedor.tvautohome.livelist.LiveListActivity;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class LiveFragment extends BaseFragment implements LiveContract.LiveListView, View.OnKeyListener  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private HorizontalGridView mGrid;
    private LiveAdapter adapter;
    /**
     * Static, so it is shared by every instance of this fragment and grows on each addData call;
     * nothing in this class clears it.
     */
    public static ArrayList<NewsEntity> picList = new ArrayList<>();
    /**
     * Saved by pause and restored by resume and onCreateView.
     */
    private int currentIndex;
    private View currentFocusedView;
    private LivePresenter mPresenter;
    /**
     * Updated by onItemSelected and used by back2FirstPosition to restore the selection.
     */
    private int lastPosition;

    public static LiveFragment newInstance(String param1, String param2) {
        LiveFragment fragment = new LiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_list,container,false);
        mGrid = v.findViewById(R.id.horizontal_recyclerview);
        mGrid.setClipToPadding(false);
        // A negative spacing makes neighbouring items overlap by 40 pixels.
        mGrid.setHorizontalMargin(-40);
        mGrid.getLayoutManager().setAutoMeasureEnabled(true);
        mGrid.setGravity(Gravity.CENTER_VERTICAL);
        mGrid.setOnKeyListener(this);
        mGrid.requestFocus();
        mGrid.setSelectedPosition(currentIndex);
        // Reads from the network only, without caching, starting at bulletin id "0" with family 0.
        // mPresenter is null here unless setPresenter ran earlier.
        mPresenter.loadData(AHBaseServant.ReadCachePolicy.ReadNetOnly,false,"0",0);
        return v;
    }



    @Override
    public void refresh(String value) {

    }

    /**
     * Returns true only when the selection was not on the first item, after jumping back to it. At
     * position 0 it returns false.
     */
    @Override
    public boolean doBackButtonClick() {
        boolean stopActivity = false;
        int position = mGrid.getSelectedPosition();
        if (position != 0){
            mGrid.setSelectedPosition(0);
            stopActivity = true;
        }
        return stopActivity;
    }

    @Override
    public void resume() {
        if (mGrid != null){
            mGrid.requestFocus();
            mGrid.setSelectedPosition(currentIndex);
        }
        // Requested after the grid so the item that last had focus gets it back, not just the
        // grid's selected position.
        if (currentFocusedView != null){
            currentFocusedView.requestFocus();
        }
    }

    @Override
    public void pause() {
        if (mGrid != null){
            currentIndex = mGrid.getSelectedPosition();
        }
    }

    @Override
    public void addData(final ArrayList<NewsEntity> list) {
        // picList receives only the real bulletins, because the two placeholders are appended
        // afterwards.
        picList.addAll(list);
        NewsEntity all = new NewsEntity();
        all.setTitle("全部");
        // The list is changed in place. The two appended entries take the last two positions,
        // matching LiveAdapter's rule that size-2 is ALL and size-1 is TOAST.
        list.add(all);
        NewsEntity toast = new NewsEntity();
        toast.setTitle(null);
        list.add(toast);
        // A new adapter is built on every call, so the grid shows only the latest page plus its
        // placeholders.
        adapter = new LiveAdapter(getActivity(),list);
        adapter.setmOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, int position) {
                lastPosition = position;
            }

            @Override
            public void onItemFocusChanged(View view, boolean gainFocus) {
                if (gainFocus) {
                    currentFocusedView = view;
                    zoomOut(view);
                    ImageView bg = view.findViewById(R.id.bg);
                    if (bg != null) {
                        bg.setBackgroundColor(getResources().getColor(R.color.item_bg_live_center));
                    }
                } else {
                    zoomIn(view);
                    ImageView bg = view.findViewById(R.id.bg);
                    if (bg != null) {
                        bg.setBackgroundColor(getResources().getColor(R.color.item_bg_normal));
                    }
                }
            }

            @Override
            public void onItemClick(View v) {
                Integer position = (Integer) v.getTag();
                // Example: 3 bulletins give a list of size 5, so a click on position 3 opens the
                // full list.
                if (position == list.size() - 2) {
                    startActivity(getActivity(), LiveListActivity.class);
                } else {
                    NewsEntity entity = list.get(position);
                    Intent intent = new Intent(getActivity(), LiveActivity.class);
                    // The id is sent as a string and the state as an int.
                    intent.putExtra("id", String.valueOf(entity.getBulletinId()));
                    intent.putExtra("state", entity.getBullentinState());
                    intent.putExtra("position",position);
                    intent.putExtra("title",entity.getTitle());
                    startActivity(intent);
                }
            }
        });
        mGrid.setAdapter(adapter);
        mGrid.requestFocus();
    }

    @Override
    public void back2FirstPosition() {
        if (mGrid != null){
            mGrid.requestFocus();
            mGrid.setSelectedPosition(lastPosition);
        }
    }

    @Override
    public void setPresenter(LiveContract.Presenter presenter) {
        mPresenter= (LivePresenter) presenter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A left press at position 0 is consumed after showing a toast, so focus does not leave
        // the grid's left edge.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
            int position = mGrid.getSelectedPosition();
            if (position == 0){
                showToast(getActivity(),"left already");
                return true;
            }
        }
        return false;
    }
}
