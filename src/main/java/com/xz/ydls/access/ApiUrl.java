package com.xz.ydls.access;

/**
 * Holds no state, so any getter can be called at any time without setup or an instance.
 */
public class ApiUrl {
	/**
	 * 获取版本信息
	 */
	public static final String getCheckVersionUrl() {
		// Sits under common/ with the config-info and error-log endpoints rather than under a
		// feature area.
		return "http://gw.app.example/client/common/check_version";
	}

	/**
	 * 查询排行榜列表
	 */
	public static final String getQueryRingRankUrl() {
		// The rank list and rank content endpoints differ only in the last segment, query_list
		// versus query_content. The same list/content pairing repeats for ring channels and the
		// work square.
		return "http://gw.app.example/client/ring/rank/query_list";
	}

	/**
	 * 查询排行榜内容
	 */
	public static final String getQueryRingRankContentUrl() {
		return "http://gw.app.example/client/ring/rank/query_content";
	}

	/**
	 * 查询频道索引列表
	 */
	public static final String getQueryRingChannelIndexListUrl() {
		return "http://gw.app.example/client/ring/channel/query_index_list";
	}

	/**
	 * 查询频道列表
	 */
	public static final String getQueryRingChannelListUrl() {
		return "http://gw.app.example/client/ring/channel/query_list";
	}

	/**
	 * 查询铃声信息
	 */
	public static final String getQueryRingInfoUrl() {
		return "http://gw.app.example/client/ring/query_info";
	}

	/**
	 * 查询频道内容
	 */
	public static final String getQueryRingChannelContentUrl() {
		return "http://gw.app.example/client/ring/channel/query_content";
	}

	/**
	 * 查询音乐频道内容
	 */
	public static final String getQueryMusicChannelContentUrl() {
		return "http://gw.app.example/client/music/channel/query_content";
	}

	/**
	 * 查询热门音乐列表
	 */
	public static final String getQueryMusicHotListUrl() {
		return "http://gw.app.example/client/music/query_hot_list";
	}

	/**
	 * 查询音乐频道列表
	 */
	public static final String getQueryMusicChannelListUrl() {
		return "http://gw.app.example/client/music/channel/query_list";
	}

	/**
	 * 查询热词列表
	 */
	public static final String getQueryHotWordListUrl() {
		return "http://gw.app.example/client/search/query_hot_word_list";
	}

	/**
	 * 查询搜索列表
	 */
	public static final String getQuerySearchListUrl() {
		return "http://gw.app.example/client/search/query_list";
	}

	/**
	 * 查询作品广场列表
	 */
	public static final String getQuerySquareListUrl() {
		return "http://gw.app.example/client/work/square/query_list";
	}

	/**
	 * 查询广场作品内容
	 */
	public static final String getQuerySquareContentUrl() {
		return "http://gw.app.example/client/work/square/query_content";
	}

	/**
	 * 查询用户收藏列表
	 */
	public static final String getQueryCollectListUrl() {
		return "http://gw.app.example/client/user/query_collect_list";
	}

	/**
	 * 查询推荐列表
	 */
	public static final String getQueryRecommendListUrl() {
		// The collect and recommend lists are under user/, while getQueryRingRecommendListUrl
		// returns a separate recommend list under ring/.
		return "http://gw.app.example/client/user/query_recommend_list";
	}

	/**
	 * 发送登录验证码
	 */
	public static final String getSendLoginCodeUrl() {
		return "http://gw.app.example/client/biz/send_login_code";
	}
	/**
	 * 查询铃声推荐列表
	 */
	public static final String getQueryRingRecommendListUrl() {
		return "http://gw.app.example/client/ring/query_recommend_list";
	}


	/**
	 * 发送短信
	 */
	public static final String getSendSmsUrl() {
		return "http://gw.app.example/client/biz/send_sms";
	}

	/**
	 * 彩铃校验
	 */
	public static final String getVerifySetUrl() {
		// The verify and open endpoints share the biz/ path and differ only in the final segment.
		// In IBizInterface, verifySet and openSet take identical arguments.
		return "http://gw.app.example/client/biz/verify_set";
	}

	/**
	 * 开通彩铃
	 */
	public static final String getOpenSetUrl() {
		return "http://gw.app.example/client/biz/open_set";
	}

	/**
	 * 收藏
	 */
	public static final String getCollectUrl() {
		return "http://gw.app.example/client/biz/collect";
	}

	/**
	 * 分享
	 */
	public static final String getShareUrl() {
		return "http://gw.app.example/client/biz/share";
	}

	/**
	 * 提交意见
	 */
	public static final String getSubmitAdviceUrl() {
		return "http://gw.app.example/client/user/submit_adivce";
	}

	/**
	 * 编辑昵称
	 */
	public static final String getEditNickNameUrl() {
		return "http://gw.app.example/client/user/edit_nick_name";
	}

	/**
	 * 编辑头像
	 */
	public static final String getEditAvatarUrl() {
		return "http://gw.app.example/client/user/edit_avatar";
	}

	/**
	 * 登录
	 */
	public static final String getLoginUrl() {
		// Login is under user/, while the code it checks is requested from biz/send_login_code.
		return "http://gw.app.example/client/user/login";
	}

	/**
	 * 保存错误日志
	 */
	public static final String getSaveErrorLogUrl() {
		return "http://gw.app.example/client/common/save_error_log";
	}

	/**
	 * 查询配置信息
	 */
	public static final String getQueryConfigInfoUrl() {
		return "http://gw.app.example/client/common/query_config_info";
	}

	/**
	 * 查询首页数据
	 */
	public static final String getQueryHomeDataUrl() {
		return "http://gw.app.example/client/ring/query_home_data";
	}

	/**
	 * 随机查询铃声列表
	 */
	public static final String getQueryRandomRingListUrl() {
		return "http://gw.app.example/client/ring/query_random_list";
	}

	/**
	 * 保存日志
	 */
	public static final String getSaveLogUrl() {
		// Operation logs go to log/save, which is separate from error logs at
		// common/save_error_log.
		return "http://gw.app.example/client/log/save";
	}

	/**
	 * 查询用户信息
	 */
	public static final String getQueryUserInfoUrl() {
		return "http://gw.app.example/client/user/query_info";
	}

	/**
	 * 查询联想列表
	 */
	public static final String getQuerySuggestListUrl() {
		return "http://gw.app.example/client/search/query_suggest_list";
	}

	/**
	 * 查询作品列表
	 */
	public static final String getQueryWorkListUrl() {
		return "http://gw.app.example/client/user/query_work_list";
	}

	/**
	 * 保存作品
	 */
	public static final String getQuerySaveWorkUrl() {
		// Despite the Query prefix in the getter name, this returns the save_work action endpoint
		// under user/.
		return "http://gw.app.example/client/user/save_work";
	}

	/**
	 * 删除作品
	 */
	public static final String getDeleteWorkUrl() {
		return "http://gw.app.example/client/user/delete_work";
	}

	/**
	 * 获取版权信息
	 */
	public static final String getCpyrightUrl() {
		// Unlike the other getters, this one returns a URL with api_key and api_secret parameters
		// already appended. Callers adding more parameters must join them with '&', not a second
		// '?'.
		return "http://gw.app.example/client/view/copyright?api_key=xxxx&api_secret=yyyy";
	}

}
