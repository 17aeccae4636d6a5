/*
 * Shared page sizes: twenty items per list page and twenty-four for pictures.
 */
package com.calbedor.tvautohome.constants;

public interface Constants {
	
	public static final int PAGE_COUNT = 20;
	
	//图片一页最多可以加载24页
	public static final int PIC_PAGE_COUNT = 24;
	
}
