/*
 * Pairs the video row screen with its loader: the presenter fetches pages of NewsEntity and hands
 * each to View.addData, and the view reports its focused item view for preloading.
 */
package com.calbedor.tvautohome.video;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;

import java.util.ArrayList;

public interface VideoContract
{
	interface View extends BaseView<Presenter>
	{
		android.view.View getCurrentFocusView();

		void addData(ArrayList<NewsEntity> newlist);
	}

	interface Presenter extends BasePresenter
	{
		void onClick(NewsEntity entity);

		void loadData(String videoType, int pageSize, AHBaseServant.ReadCachePolicy policy, boolean isAddCache, String lastId);

		void clear();
	}
}
