/*
 * Holds one parsed page of the video list: the entries in newlist, the paging cursor in lastid and
 * a load-more flag, filled by VideoServant's parser and read by VideoPresenter.
 */
package com.calbedor.tvautohome.video;

import java.util.ArrayList;

public class NewsDataResult extends CommonResultEntity 
{
	
	public ArrayList<NewsEntity> bannerList = new ArrayList<NewsEntity>();
	public ListDataResult<NewsEntity> newlist= new ListDataResult<NewsEntity>();

	public String bsdata;	
	public int newslistupcount;
	public String newslistpvid;
	public String searchhotword;
	public int mode;

	public int ratio;
	
	/**
	 * Cursor for the next page; it stays "0" when a page has no entries, which is also the
	 * first-page value.
	 */
	private String lastid = "0";
	private boolean isLoadMore= false;

	public boolean getIsLoadMore() {
		return isLoadMore;
	}
	public void setIsLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}
	public void setLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}
	public String getLastId() {
		return lastid;
	}
	public void setLastId(String lasttime) {
		this.lastid = lasttime;
	}

	
	
}
