package com.xz.ydls.access;

public class ApiUrl {
	/**
	 * 获取版本信息
	 */
	public static final String getCheckVersionUrl() {
		String url = "http://gw.app.example/client/common/check_version";
		return url;
	}

	/**
	 * 查询排行榜列表
	 */
	public static final String getQueryRingRankUrl() {
		String url = "http://gw.app.example/client/ring/rank/query_list";
		return url;
	}

	/**
	 * 查询排行榜内容
	 */
	public static final String getQueryRingRankContentUrl() {
		String url = "http://gw.app.example/client/ring/rank/query_content";
		return url;
	}

	/**
	 * 查询频道索引列表
	 */
	public static final String getQueryRingChannelIndexListUrl() {
		String url = "http://gw.app.example/client/ring/channel/query_index_list";
		return url;
	}

	/**
	 * 查询频道列表
	 */
	public static final String getQueryRingChannelListUrl() {
		String url = "http://gw.app.example/client/ring/channel/query_list";
		return url;
	}

	/**
	 * 查询铃声信息
	 */
	public static final String getQueryRingInfoUrl() {
		String url = "http://gw.app.example/client/ring/query_info";
		return url;
	}

	/**
	 * 查询频道内容
	 */
	public static final String getQueryRingChannelContentUrl() {
		String url = "http://gw.app.example/client/ring/channel/query_content";
		return url;
	}

	/**
	 * 查询音乐频道内容
	 */
	public static final String getQueryMusicChannelContentUrl() {
		String url = "http://gw.app.example/client/music/channel/query_content";
		return url;
	}

	/**
	 * 查询热门音乐列表
	 */
	public static final String getQueryMusicHotListUrl() {
		String url = "http://gw.app.example/client/music/query_hot_list";
		return url;
	}

	/**
	 * 查询音乐频道列表
	 */
	public static final String getQueryMusicChannelListUrl() {
		String url = "http://gw.app.example/client/music/channel/query_list";
		return url;
	}

	/**
	 * 查询热词列表
	 */
	public static final String getQueryHotWordListUrl() {
		String url = "http://gw.app.example/client/search/query_hot_word_list";
		return url;
	}

	/**
	 * 查询搜索列表
	 */
	public static final String getQuerySearchListUrl() {
		String url = "http://gw.app.example/client/search/query_list";
		return url;
	}

	/**
	 * 查询作品广场列表
	 */
	public static final String getQuerySquareListUrl() {
		String url = "http://gw.app.example/client/work/square/query_list";
		return url;
	}

	/**
	 * 查询广场作品内容
	 */
	public static final String getQuerySquareContentUrl() {
		String url = "http://gw.app.example/client/work/square/query_content";
		return url;
	}

	/**
	 * 查询用户收藏列表
	 */
	public static final String getQueryCollectListUrl() {
		String url = "http://gw.app.example/client/user/query_collect_list";
		return url;
	}

	/**
	 * 查询推荐列表
	 */
	public static final String getQueryRecommendListUrl() {
		String url = "http://gw.app.example/client/user/query_recommend_list";
		return url;
	}

	/**
	 * 发送登录验证码
	 */
	public static final String getSendLoginCodeUrl() {
		String url = "http://gw.app.example/client/biz/send_login_code";
		return url;
	}
	/**
	 * 查询铃声推荐列表
	 */
	public static final String getQueryRingRecommendListUrl() {
		String url = "http://gw.app.example/client/ring/query_recommend_list";
		return url;
	}


	/**
	 * 发送短信
	 */
	public static final String getSendSmsUrl() {
		String url = "http://gw.app.example/client/biz/send_sms";
		return url;
	}

	/**
	 * 彩铃校验
	 */
	public static final String getVerifySetUrl() {
		String url = "http://gw.app.example/client/biz/verify_set";
		return url;
	}

	/**
	 * 开通彩铃
	 */
	public static final String getOpenSetUrl() {
		String url = "http://gw.app.example/client/biz/open_set";
		return url;
	}

	/**
	 * 收藏
	 */
	public static final String getCollectUrl() {
		String url = "http://gw.app.example/client/biz/collect";
		return url;
	}

	/**
	 * 分享
	 */
	public static final String getShareUrl() {
		String url = "http://gw.app.example/client/biz/share";
		return url;
	}

	/**
	 * 提交意见
	 */
	public static final String getSubmitAdviceUrl() {
		String url = "http://gw.app.example/client/user/submit_adivce";
		return url;
	}

	/**
	 * 编辑昵称
	 */
	public static final String getEditNickNameUrl() {
		String url = "http://gw.app.example/client/user/edit_nick_name";
		return url;
	}

	/**
	 * 编辑头像
	 */
	public static final String getEditAvatarUrl() {
		String url = "http://gw.app.example/client/user/edit_avatar";
		return url;
	}

	/**
	 * 登录
	 */
	public static final String getLoginUrl() {
		String url = "http://gw.app.example/client/user/login";
		return url;
	}

	/**
	 * 保存错误日志
	 */
	public static final String getSaveErrorLogUrl() {
		String url = "http://gw.app.example/client/common/save_error_log";
		return url;
	}

	/**
	 * 查询配置信息
	 */
	public static final String getQueryConfigInfoUrl() {
		String url = "http://gw.app.example/client/common/query_config_info";
		return url;
	}

	/**
	 * 查询首页数据
	 */
	public static final String getQueryHomeDataUrl() {
		String url = "http://gw.app.example/client/ring/query_home_data";
		return url;
	}

	/**
	 * 随机查询铃声列表
	 */
	public static final String getQueryRandomRingListUrl() {
		String url = "http://gw.app.example/client/ring/query_random_list";
		return url;
	}

	/**
	 * 保存日志
	 */
	public static final String getSaveLogUrl() {
		String url = "http://gw.app.example/client/log/save";
		return url;
	}

	/**
	 * 查询用户信息
	 */
	public static final String getQueryUserInfoUrl() {
		String url = "http://gw.app.example/client/user/query_info";
		return url;
	}

	/**
	 * 查询联想列表
	 */
	public static final String getQuerySuggestListUrl() {
		String url = "http://gw.app.example/client/search/query_suggest_list";
		return url;
	}

	/**
	 * 查询作品列表
	 */
	public static final String getQueryWorkListUrl() {
		String url = "http://gw.app.example/client/user/query_work_list";
		return url;
	}

	/**
	 * 保存作品
	 */
	public static final String getQuerySaveWorkUrl() {
		String url = "http://gw.app.example/client/user/save_work";
		return url;
	}

	/**
	 * 删除作品
	 */
	public static final String getDeleteWorkUrl() {
		String url = "http://gw.app.example/client/user/delete_work";
		return url;
	}

	/**
	 * 获取版权信息
	 */
	public static final String getCpyrightUrl() {
		String url = "http://gw.app.example/client/view/copyright?api_key=xxxx&api_secret=yyyy";
		return url;
	}

}
