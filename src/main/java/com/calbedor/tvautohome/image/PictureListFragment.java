/*
 * Shows a horizontal row of pictures and hands loading and clicks to a PictureListPresenter.
 * Creating the view starts the first request, and each page the presenter delivers comes back
 * through addData. The refresh method clears the presenter and then loads another type id. A click
 * reads the item view's position tag, finds that entry in the delivered list and passes it to the
 * presenter's onClick.
 */
package com.calbedor.tvautohome.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseFragment;
import com.calbedor.tvautohome.constants.Constants;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class PictureListFragment extends BaseFragment implements PictureListContract.PictureListView {

    /**
     * Created on the first getInstance call and then returned to every later caller.
     */
    private static PictureListFragment fragment;

    /**
     * The field initializer runs before the constructor body, so the constructor's setPresenter
     * call gets this same presenter and assigns it back to the field.
     */
    private PictureListPresenter mPresenter = new PictureListPresenter(this);

    private HorizontalGridView mGrid;

    public static PictureListFragment getInstance() {

        if (fragment == null) {
            fragment = new PictureListFragment();
        }
        return fragment;
    }

    public PictureListFragment() {
        setPresenter(mPresenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image_list, container, false);
        mGrid = view.findViewById(R.id.horizontal_recyclerview);
        mGrid.setHorizontalMargin(20);
        // The first page of the "0" (all) pictures.
        mPresenter.requestData();
        return view;
    }

    /**
     * Shows the pictures in the row; a click opens the picture's gallery through the presenter.
     */
    @Override
    public void addData(final ArrayList<PictureEntity.ItemEntity> result) {
        // A new adapter is built for every delivered page, so the grid shows only the latest list
        // rather than adding it to the previous one.
        PictureListItemAdapter adapter = new PictureListItemAdapter(getActivity(), result);
        adapter.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, int pos) {
            }

            @Override
            public void onItemFocusChanged(View view, boolean hasFocus) {
            }

            @Override
            public void onItemClick(View view) {
                // The tag is the adapter position set in onBindViewHolder, so it indexes the same
                // list the adapter was built from.
                mPresenter.onClick(result.get((Integer) view.getTag()));
            }
        });
        mGrid.setAdapter(adapter);
    }

    @Override
    public void setPresenter(PictureListContract.PictureListPresenter presenter) {
        mPresenter = (PictureListPresenter) presenter;
    }

    @Override
    public boolean doBackButtonClick() {
        return false;
    }

    @Override
    public void refresh(String specId) {
        // clear sets the presenter's page counter back to 1 before loadData, so the new type
        // starts on its first page; the last id "0" passed here is dropped by the servant for any
        // type other than "0".
        mPresenter.clear();
        mPresenter.loadData(specId, Constants.PAGE_COUNT, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, "0");
    }
}
