/*
 * Hosts the horizontal grid of picture categories on a TV screen. When its view is created, it
 * asks the presenter to load categories. addData later appends an "all" entry and a trailing toast
 * entry, then builds the adapter. Grid events drive the fragment's state: the last selected
 * position is remembered for back2FirstPosition, a click opens PictureListActivity with the
 * entry's type and position, and pressing left on the first cell or back away from it is handled
 * here. setPresenter must run before onCreateView, because loadData is called there.
 */
package com.calbedor.tvautohome.picturetype;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseFragment;
import com.calbedor.tvautohome.picturelist.PictureListActivity;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class PictureTypeListFragment extends BaseFragment implements PictureTypeListContract.PictureTypeListView, View.OnKeyListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static instance returned by getInstance, separate from the instances newInstance creates.
     */
    private static PictureTypeListFragment fragment;
    private String mParam1;
    private String mParam2;
    private HorizontalGridView mGrid;
    private PictureTypeListPresenter mPresenter;
    private PictureTypeListAdapter adapter;
    private int currentIndex;
    private View currentFocusedView;
    private int lastPosition;

    public PictureTypeListFragment() {
    }

    public static PictureTypeListFragment newInstance(String param1, String param2) {
        PictureTypeListFragment fragment = new PictureTypeListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static PictureTypeListFragment getInstance() {
        if (fragment == null)
            fragment = new PictureTypeListFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_picture_type, container, false);
        mGrid = view.findViewById(R.id.horizontal_recyclerview);
        mGrid.setClipToPadding(false);
        // The negative margin makes neighbouring cells overlap by 40 pixels.
        mGrid.setHorizontalMargin(-40);
        mGrid.getLayoutManager().setAutoMeasureEnabled(true);
        mGrid.setGravity(Gravity.CENTER_VERTICAL);
        // Needs mPresenter from setPresenter; the data comes back later through addData.
        mPresenter.loadData();
        mGrid.setOnKeyListener(this);
        mGrid.requestFocus();
        mGrid.setSelectedPosition(currentIndex);
        return view;
    }

    @Override
    public void refresh(String param) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public boolean doBackButtonClick() {
        boolean toReturn = false;
        if (mGrid.getSelectedPosition() != 0) {
            mGrid.setSelectedPosition(0);
            toReturn = true;
        }
        return toReturn;
    }

    @Override
    public void addData(ArrayList<TabEntity> list) {
        // The list is changed in place: with n loaded entries, positions n and n+1 become the all
        // and toast cells, which matches the adapter's last-two view types.
        TabEntity tab = new TabEntity();
        tab.setName("全部");
        tab.setValue("0");
        list.add(tab);
        TabEntity toast = new TabEntity();
        toast.setName(null);
        list.add(toast);
        adapter = new PictureTypeListAdapter(getActivity(), list);
        adapter.setmOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View v, int pos) {
                lastPosition = pos;
            }

            @Override
            public void onItemFocusChanged(View v, boolean isFocus) {
                if (isFocus) {
                    currentFocusedView = v;
                    zoomOut(v);
                } else {
                    zoomIn(v);
                }
            }

            @Override
            public void onItemClick(View v) {
                int pos= (int) v.getTag();
                String type=list.get(pos).getValue();
                // An entry without a value, such as the appended toast entry, opens the list with
                // type "0".
                if (type==null) {
                    type="0";
                }
                // A click on the all cell opens the list at position 0, while other cells pass
                // their own position; the third cell, for example, sends 2.
                if (pos==adapter.getItemCount()-2)
                    pos=0;
                Intent intent = new Intent(getActivity(), PictureListActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("position",pos);
                startActivity(intent);
            }
        });
        mGrid.setAdapter(adapter);
    }

    @Override
    public void back2FirstPosition() {
        // Restores focus to the last position reported as selected, which need not be position 0.
        if (mGrid != null) {
            mGrid.requestFocus();
            mGrid.setSelectedPosition(lastPosition);

        }
    }

    @Override
    public void setPresenter(PictureTypeListContract.Presenter presenter) {
        // The cast requires the presenter to be a PictureTypeListPresenter, the type that provides
        // loadData.
        mPresenter = (PictureTypeListPresenter) presenter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handle=false;
        // Pressing left on the first cell is consumed and shows a toast instead of moving focus
        // out of the grid, in the same way the adapter blocks right on the all cell.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mGrid.getSelectedPosition() == 0) {
            showToast(getActivity(),"left already");
            handle=true;
        }
        return handle;
    }
}
