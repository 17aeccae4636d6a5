/*
 * Holds endpoint strings for the client's web services, most built as host plus versioned path
 * segment plus route. Host values end with a slash, Path values carry none, and each route starts
 * with one. All are constant expressions, so Java copies their values into the classes that use
 * them, and those classes need recompiling after a change. A few URLs spell their segment or whole
 * address as literals and so ignore edits to Host or Path; the video play address holds a %s
 * placeholder left for the caller to fill.
 */
package com.calbedor.tvautohome.constants;

public class URLConstant {

	/**
	 * Service hosts; each value ends with a slash so a segment can follow directly.
	 */
	public static class Host {
		/**
		 * Paired with Path.CARINFO for the series news, news type, series video and ask-price
		 * routes.
		 */
		public static final String HTTPS_CARS = "https://cars.app.calbedor.com.cn/";
		/**
		 * Used only by the article praise route, with no version segment.
		 */
		public static final String HTTPS_CMSOPEN = "https://cmsopen.api.calbedor.com.cn/";
		/**
		 * Followed by the comm segment, through Path.COMM for URL_SHARE_DUTU and as a literal for
		 * URL_AREA and URL_SHARE.
		 */
		public static final String HTTPS_COMM = "https://comm.app.calbedor.com.cn/";
		/**
		 * Paired with Path.CONT for article content, picture-story and share routes.
		 */
		public static final String HTTPS_CONT = "https://cont.app.calbedor.com.cn/";
		/**
		 * Used only by collection sync, with no version segment.
		 */
		public static final String HTTPS_I_API = "https://i.api.calbedor.com.cn/";
		/**
		 * Used only with Path.USER for the collect list.
		 */
		public static final String HTTPS_MOBILENC = "https://mobilenc.app.calbedor.com.cn/";
		/**
		 * Carries the most routes, under the news, fast-news and home-page segments, plus literal
		 * news and reply segments.
		 */
		public static final String HTTPS_NEWS = "https://news.app.calbedor.com.cn/";
		/**
		 * Serves the comment lists, fast-news content and tips, the ad video source and the
		 * original-news list.
		 */
		public static final String HTTPS_NEWSNC = "https://newsnc.app.calbedor.com.cn/";
		/**
		 * Upload and create routes follow this host directly with no versioned segment and end in
		 * .json.
		 */
		public static final String HTTPS_REPLY = "https://reply.calbedor.com.cn/";
	}

	/**
	 * Versioned path segments, each a service name, an underscore, v and the number also held in
	 * Version, with no slash at either end.
	 */
	public static class Path {
		public static final String CARINFO = "carinfo_v7.6.0";
		public static final String CARS = "cars_v7.7.0";
		/**
		 * Private, so only URLConstant's own URLs can use it; URL_AREA and URL_SHARE write the
		 * same segment out instead.
		 */
		private static final String COMM = "comm_v1.0.0";
		public static final String CONT = "cont_v7.7.0";
		public static final String NEWS = "news_v7.6.0";
		public static final String NEWSPF = "newspf_v7.6.0";
		public static final String FASTNEWS = "fastnews_v7.7.0";
		/**
		 * Joined to NEWSNC for video, article, fast-news and chat comments; the koubei,
		 * image-reply and WeChat URLs write this segment as a literal, so editing it leaves them
		 * unchanged.
		 */
		public static final String REPLY = "reply_v7.4.0";
		/**
		 * Shared by the home-page, refresh-count and navigation-metadata routes.
		 */
		public static final String SHOUYE = "shouye_v7.7.0";
		/**
		 * Private; reached only by the collect-list URL.
		 */
		private static final String USER = "user_v7.5.0";
	}
	
	/**
	 * Bare version numbers matching the suffixes in Path. Path values are literals, not built from
	 * these, so the two must be edited together to stay in step.
	 */
	public static class Version {
		public static final String CARINFO = "7.6.0";
		public static final String CARS = "7.7.0";
		private static final String COMM = "1.0.0";
		public static final String CONT = "7.7.0";
		public static final String NEWS = "7.6.0";
		public static final String NEWSPF = "7.6.0";
		public static final String FASTNEWS = "7.7.0";
		public static final String REPLY = "7.4.0";
		public static final String SHOUYE = "7.7.0";
		private static final String USER = "7.5.0";
	}
	
	//desc: 获取视频list接口  
	//url : https://news.app.calbedor.com.cn/news_v7.6.0/news/videolist
	public static final String URL_VIDEO_NEWSLIST = Host.HTTPS_NEWS + Path.NEWS + "/news/videolist";
			
   //desc:新版广告视频  
    //url: https://newsnc.app.calbedor.com.cn/newspf_v7.6.0/newspf/npgetvideoaudiosource.ashx
    public static final String URL_AD_VIDEO = Host.HTTPS_NEWSNC+Path.NEWSPF+"/newspf/npgetvideoaudiosource.ashx";
		
    //desc:视频网页播放地址  
    //url: http://newsnc.app.calbedor.com.cn/newspf_v7.5.0/newspf/npgetvideoaudiosource.ashx
    public static final String URL_VIDEO_PLAY_PATH = "http://newsnc.app.calbedor.com.cn/newspf_v7.5.0/newspf/npgetvideoaudiosource.ashx?pm=1&network=&mids=%s&mt=1&ft=&dw=&dh=&ua=&getall=true";
	//desc: 获取视频评论列表
	//url : https://newsnc.app.calbedor.com.cn/reply_v7.4.0/news/videocomments
	public static final String URL_REPLY_VIDEO = Host.HTTPS_NEWSNC + Path.REPLY + "/news/videocomments";
		
	//desc: 获取资讯列表
	//url : https://news.app.calbedor.com.cn/news_v7.6.0/news/newslist 
	public static final String URL_NEWS_NEWSLIST = Host.HTTPS_NEWS + Path.NEWS + "/news/newslist";

	//desc: 获取图片帖的接口
	//url : https://news.app.calbedor.com.cn/news_v7.6.0/news/getimageinfo.ashx
	public static final String URL_GET_CAR_PICTURE_LIST = Host.HTTPS_NEWS + Path.NEWS + "/news/getimageinfo.ashx";
	
	//desc: 要闻列表接口
	//url : https://newsnc.app.calbedor.com.cn/news_v7.6.0/news/orinews 
	public static final String URL_ORIGINAL_LIST = Host.HTTPS_NEWSNC + Path.NEWS + "/news/orinews";
	
	//desc:获取说客头条列表
	public static final String URL_SHUOKE_NEWSLIST = Host.HTTPS_NEWS + Path.NEWS + "/news/shuokelist";
	
	//desc:说客号主图片列表
	public static final String URL_SHUOKE_IMAGE = Host.HTTPS_NEWS + Path.NEWS + "/news/ShuoKeReadImg.ashx";
	
	//desc:原创汇总接口
	//url :https://cont.app.calbedor.com.cn/cont_v7.7.0/News/ThridFinalPage.aspx 
	public static final String URL_CONTENT_THRID = Host.HTTPS_CONT + Path.CONT + "/News/ThridFinalPage.aspx";
	
	//desc:获取子品牌车型重要新闻高亮信息
	public static final String URL_SERIES_NEWS = Host.HTTPS_CARS+Path.CARINFO+"/news/seriesnews";
	
	//desc:获取分类区域的功能按钮
	public static final String URL_SERIES_NEWS_TYPE = Host.HTTPS_CARS+Path.CARINFO+"/news/seriesnewstype";
	
	//desc:获取车型视频 
	public static final String URL_SERIES_VIDEO = Host.HTTPS_CARS+Path.CARINFO+"/news/seriesvideo";
	
	//desc:获取收藏列表
	public static final String URL_COLLECT_LIST = Host.HTTPS_MOBILENC + Path.USER + "/User/GetCollectList.ashx";
	
	//desc:新版详情页图说文章
	public static final String URL_CONTENT_DUTU = Host.HTTPS_CONT + Path.CONT + "/cars/cardutu";
	
	//desc:新版详情页图说文字
	public static final String URL_CONTENT_DUTU_TEXT = Host.HTTPS_CONT + Path.CONT + "/news/newsdetailpicarticle";
	
	//desc:详情页资讯内容
	//url ：https://cont.app.calbedor.com.cn/cont_v7.7.0/content/news/newscontent
	public static final String URL_CONTENT_NEWS = Host.HTTPS_CONT + Path.CONT + "/content/news/newscontent";
	
	//desc:新版详情页图片
	//url ：https://news.app.calbedor.com.cn/news_v7.6.0/content/news/newsimgall
	public static final String URL_NEWS_IMAGE = Host.HTTPS_NEWS + Path.NEWS + "/content/news/newsimgall";
	
	//desc:获取新版说客详情页文章
	//url ：https://cont.app.calbedor.com.cn/cont_v7.7.0/content/news/shuokecontent
	public static final String URL_CONTENT_SHUOKE = Host.HTTPS_CONT + Path.CONT + "/content/news/shuokecontent";
	
	//desc:新版详情页视频 表情文章
	//url ：https://cont.app.calbedor.com.cn/cont_v7.7.0/content/news/videopage
	public static final String URL_CONTENT_VIDEO = Host.HTTPS_CONT + Path.CONT + "/content/news/videopage";
	
	//desc:新版获取资讯分享信息
	//url ：https://cont.app.calbedor.com.cn/cont_v7.7.0/content/news/newssharedcontent
	public static final String URL_SHARE_CONTENT = Host.HTTPS_CONT + Path.CONT + "/content/news/newssharedcontent";
	
	//desc:快讯获取分享信息
	public static final String URL_SHARE_FASTNEWS = Host.HTTPS_CONT + Path.CONT + "/content/news/fastnewsdetailshared";
	
	//desc:获取读图分享信息
	public static final String URL_SHARE_DUTU = Host.HTTPS_COMM + Path.COMM + "/cars/dutusharedcontent";
	
	//desc:获取资讯评论列表
	//url:https://newsnc.app.calbedor.com.cn/reply_v7.4.0/news/comments
	public static final String URL_REPLY_NEWS = Host.HTTPS_NEWSNC + Path.REPLY + "/news/comments";

	//desc:获取快讯列表
	public static final String URL_FASTNEWS_LIST = Host.HTTPS_NEWS + Path.FASTNEWS + "/news/fastnewslist";

	//desc:获取系列快讯
	public static final String URL_FASTNEWS_SERIES = Host.HTTPS_NEWS + Path.FASTNEWS + "/news/fastnewseries";

	//desc:获取快讯内容
	//url:https://newsnc.app.calbedor.com.cn/fastnews_v7.7.0/content/News/fastnewscontent
	public static final String URL_FASTNEWS_CONTENT = Host.HTTPS_NEWSNC + Path.FASTNEWS + "/content/News/fastnewscontent";

	//desc:快讯评论
	//url:https://newsnc.app.calbedor.com.cn/reply_v7.4.0/News/fastnewscomments
	public static final String URL_REPLY_FASTNEWS = Host.HTTPS_NEWSNC + Path.REPLY + "/News/fastnewscomments";

	//desc:获取客户端配置快讯tip信息
	//url:https://newsnc.app.calbedor.com.cn/fastnews_v7.7.0/news/GetFastNewsTip.ashx
	public static final String URL_FASTNEWS_NEWSTIPS = Host.HTTPS_NEWSNC + Path.FASTNEWS + "/news/GetFastNewsTip.ashx";

	//desc:获取直播tips信息
	//url:https://news.app.calbedor.com.cn/fastnews_v7.7.0/news/LiveTips.ashx
	public static final String URL_FASTNEWS_LIVETIPS = Host.HTTPS_NEWS + Path.FASTNEWS + "/news/LiveTips.ashx";


	//desc:快讯评论详情对话
	//url:https://newsnc.app.calbedor.com.cn/reply_v7.4.0/news/chatdetail.ashx
	public static final String URL_REPLY_CHAT_HISTORY  = Host.HTTPS_NEWSNC + Path.REPLY +  "/news/chatdetail.ashx";
	   
	/**
	 * The segment is a literal with no leading slash, because the host already ends with one.
	 */
	public static final String URL_REPLY_KOUBEI = Host.HTTPS_NEWSNC + "reply_v7.4.0/news/koubeicomments";
	
	/**
	 * Uses the same literal comm segment as URL_SHARE; it matches Path.COMM but is not built from
	 * it.
	 */
	public static final String URL_AREA = Host.HTTPS_COMM + "comm_v1.0.0/news/province";
	
	//分享跳转页
	public static final String URL_SHARE = Host.HTTPS_COMM + "comm_v1.0.0/static/sharejump.html?p=1&pm=2";

	//询价信息
	public static final String URL_GET_PRICE_INFO = Host.HTTPS_CARS + Path.CARINFO + "/cars/getaskpriceinfo";

	/**
	 * 主站评论新接口
	 */
	public static final String URL_REPLY_IMAGE_LIST = Host.HTTPS_NEWSNC + "reply_v7.4.0/news/imgreplylist";
	/**
	 * Unlike the other reply routes, this one sits on the NEWS host rather than NEWSNC.
	 */
	public static final String URL_REPLY_WECHAT_COMMENT = Host.HTTPS_NEWS + "reply_v7.4.0/news/wechatcomments";
	//评论上传
	public static final String URL_COMMENT_POST = Host.HTTPS_REPLY + "2/api/comments/upcommentapp.json";
	/**
	 * No version segment: the api path follows the REPLY host directly.
	 */
	public static final String URL_REPLY_CAR_POST = Host.HTTPS_REPLY + "api/createapp.json";
	//文章点赞
	public static final String URL_BULLETIN_UP_COUNT = Host.HTTPS_CMSOPEN + "api/MessagePraise/Add";
	//首页推荐【头条/重磅】
	public static final String URL_SHOUYE_INTELL = Host.HTTPS_NEWS + Path.SHOUYE + "/news/shouye.ashx";
	/**
	 * Uses the same SHOUYE segment as the home-page routes around it, so all of them move together
	 * when Path.SHOUYE changes.
	 */
	public static final String URL_SHOUYE_REFRESH_NUM = Host.HTTPS_NEWS + Path.SHOUYE + "/news/getrefreshnumber.ashx";
	//首页推荐【要闻/视频】 
	public static final String URL_SHOUYE = Host.HTTPS_NEWS + Path.SHOUYE + "/news/shouye";
	/**
	 * Writes the news segment literally; it matches Path.NEWS but will not follow a change to it.
	 */
	public static final String URL_SUBJECT_INFO = Host.HTTPS_NEWS + "news_v7.6.0/news/subjectinfo";

	//首页导航信息
	public static final String URL_SHOUYE_DAOHANG = Host.HTTPS_NEWS + Path.SHOUYE + "/mobile/metadata.ashx";
	//获取用户信息
	public static final String URL_GET_USERINFO = Host.HTTPS_NEWS + "news_v7.6.0/user/GetUserInfo.ashx";
	//同步收藏夹
	public static final String URL_SYNC_COLLECTION = Host.HTTPS_I_API + "api/collection/AppSyncCollection";
	/**
	 * A full literal address over plain http, like the video play address, so edits to Host do not
	 * reach it.
	 */
	public static final String URL_VIDEO_CHECK = "http://comm.app.calbedor.com.cn/comm_v1.0.0/ashx/tvswitch.ashx";

}
