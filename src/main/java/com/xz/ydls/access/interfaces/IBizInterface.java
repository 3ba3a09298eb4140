/*
 * Declares the client's server operations: version check, ring and channel catalog, search,
 * collections, recommendations, login, ring setting, user profile and works, logs, and file
 * upload. Each query or action method returns its typed response object, or BaseResp where no
 * specific type exists, so the caller gets the result as the call's return value. The two upload
 * methods instead return void and hand their outcome to an AjaxCallBack<String>. Nothing in the
 * interface links calls together; state such as the current user is passed in on every call as
 * user_id.
 */
package com.xz.ydls.access.interfaces;

import com.xz.base.model.net.resp.BaseResp;
import com.xz.base.model.net.resp.CheckVersionResp;
import com.xz.ydls.access.model.req.SaveLogReq;
import com.xz.ydls.access.model.resp.CollectResp;
import com.xz.ydls.access.model.resp.LoginResp;
import com.xz.ydls.access.model.resp.QueryCollectListResp;
import com.xz.ydls.access.model.resp.QueryConfigInfoResp;
import com.xz.ydls.access.model.resp.QueryHomeDataResp;
import com.xz.ydls.access.model.resp.QueryHotWordListResp;
import com.xz.ydls.access.model.resp.QueryRandomRingListResp;
import com.xz.ydls.access.model.resp.QueryRecommendListResp;
import com.xz.ydls.access.model.resp.QueryRingChannelContentResp;
import com.xz.ydls.access.model.resp.QueryRingChannelIndexListResp;
import com.xz.ydls.access.model.resp.QueryRingChannelListResp;
import com.xz.ydls.access.model.resp.QueryRingInfoResp;
import com.xz.ydls.access.model.resp.QuerySearchListResp;
import com.xz.ydls.access.model.resp.QuerySuggestListResp;
import com.xz.ydls.access.model.resp.QueryUserInfoResp;
import com.xz.ydls.access.model.resp.QueryWorkListResp;
import com.xz.ydls.access.model.resp.SendSmsResp;
import com.xz.ydls.access.model.resp.SetCrbtResp;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Paged queries take pageIndex and pageSize as primitive ints, while type, index and versionCode
 * are Integer, so their signatures allow null; queryWorkList takes only pageIndex. Ring actions
 * identify content by type plus ring_id: sendSms, collect and unCollect take user_id, type and
 * ring_id, and verifySet and openSet add the phone number and share the SetCrbtResp result.
 * collect and unCollect return the same CollectResp type. saveLog takes a prebuilt SaveLogReq,
 * while saveErrorLog takes the Throwable itself alongside the message and version fields.
 */
public interface IBizInterface {

    /**
     * 校验版本信息
     */
    public CheckVersionResp checkVersion();

    /**
     * 查询频道索引列表
     */
    public QueryRingChannelIndexListResp queryRingChannelIndexList();

    /**
     * 查询频道列表
     */
    public QueryRingChannelListResp queryRingChannelList(Integer index);

    /**
     * 查询铃声信息
     */
    public QueryRingInfoResp queryRingInfo(String ring_id);

    /**
     * 查询频道内容
     */
    public QueryRingChannelContentResp queryRingChannelContent(String channel_id, Integer index, int pageIndex, int pageSize);

    /**
     * 查询热词列表
     */
    public QueryHotWordListResp queryHotWordList();

    /**
     * 查询搜索列表
     */
    public QuerySearchListResp querySearchList(String hot_word_id, String hot_word, int pageIndex, int pageSize);

    /**
     * 查询用户收藏列表
     */
    public QueryCollectListResp queryCollectList(String user_id, int pageIndex, int pageSize);

    /**
     * 查询推荐列表
     */
    public QueryRecommendListResp queryRecommendList(Integer type, int pageIndex, int pageSize);

    /**
     * 发送登录验证码
     */
    public BaseResp sendLoginCode(String phone);

    /**
     * 发送短信
     */
    public SendSmsResp sendSms(String user_id, Integer type, String ring_id);

    /**
     * 彩铃校验
     */
    public SetCrbtResp verifySet(String user_id, String phone, Integer type, String ring_id);

    /**
     * 开通彩铃
     */
    public SetCrbtResp openSet(String user_id, String phone, Integer type, String ring_id);

    /**
     * 收藏
     */
    public CollectResp collect(String user_id, Integer type, String ring_id);

    /**
     * 取消收藏
     */
    public CollectResp unCollect(String user_id, Integer type, String ring_id);

    /**
     * 提交意见
     */
    public BaseResp submitAdvice(String user_id, String content, String mobile, Integer versionCode, String versionName, String device);

    /**
     * 编辑头像
     */
    public BaseResp editAvatar(String user_id, String url);

    /**
     * 编辑昵称
     */
    public BaseResp editNickName(String user_id, String nick_name);

    /**
     * 登录
     */
    public LoginResp login(String user_id, String vcode);

    /**
     * 保存错误日志
     */
    public BaseResp saveErrorLog(String user_id, Integer versionCode, String versionName, String errorMessage, Throwable throwable);

    /**
     * 查询配置信息
     */
    public QueryConfigInfoResp queryConfigInfo();

    /**
     * 查询首页数据
     */
    public QueryHomeDataResp queryHomeData();

    /**
     * 随机查询铃声列表
     */
    public QueryRandomRingListResp queryRandomRingList();

    /**
     * 保存日志
     */
    public BaseResp saveLog(SaveLogReq req);

    /**
     * 查询用户信息
     */
    public QueryUserInfoResp queryUserInfo(String user_id);

    /**
     * 查询联想列表
     */
    public QuerySuggestListResp querySuggestList(String hot_word);

    /**
     * 查询作品列表（pageIndex从1开始）
     */
    public QueryWorkListResp queryWorkList(String user_id, int pageIndex);

    /**
     * 保存作品
     */
    public BaseResp saveWork(String user_id, String work_id, String work_name, String work_url, String manuscript_id);

    /**
     * 删除作品
     */
    public BaseResp deleteWork(String user_id, String work_id);

    /**
     * 上传文件
     */
    public  void upload(String filePath, AjaxCallBack<String> ajaxCallBack);

    /**
     * 上传铃声
     */
    public  void uploadRing(String filePath, AjaxCallBack<String> ajaxCallBack);
}
