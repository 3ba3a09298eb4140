/*
 * Client for the app server's JSON API, with one method for each call in IBizInterface. Most calls
 * build a JSON object from a fresh BaseReq, add their own fields, and pass it with an ApiUrl
 * address and a reply class to request, the one method that sends. Uploads go through FinalHttp
 * instead, which answers through a callback. resolveUrl runs on every address, so setting the
 * ydls.server system property moves all traffic, uploads included, to another server. The JSON
 * calls block on the network and so cannot run on the main thread.
 */
package com.xz.ydls.access.impls;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xz.base.model.net.req.BaseReq;
import com.xz.base.model.net.req.UserQueryReq;
import com.xz.base.model.net.resp.BaseResp;
import com.xz.base.model.net.resp.CheckVersionResp;
import com.xz.base.util.LogUtil;
import com.xz.base.util.StringUtil;
import com.xz.ydls.access.ApiUrl;
import com.xz.ydls.access.interfaces.IBizInterface;
import com.xz.ydls.access.model.req.QueryWorkListReq;
import com.xz.ydls.access.model.req.SaveLogReq;
import com.xz.ydls.access.model.req.SyncUploadMp3Req;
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the app server. Every call POSTs a JSON body (the BaseReq fields plus the call's
 * parameters, named as in IBizInterface) to its ApiUrl address and parses the JSON reply into
 * the declared response class. A failed request (no connection, a status other than 200, an
 * empty or unreadable reply) throws; callers run the calls in AsyncUtil and show their error.
 * A reply with flag false is returned as it is.
 */
public class BizInterfaceImpl implements IBizInterface {
    private static final String TAG = BizInterfaceImpl.class.getSimpleName();
    /**
     * System property that points every address at another server, e.g. http://127.0.0.1:18080.
     */
    private static final String SERVER_PROPERTY = "ydls.server";
    /**
     * Milliseconds. The read timeout limits each wait for data, not the whole reply.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /*上传文件的表单字段名*/
    private static final String UPLOAD_FIELD = "file";

    /**
     * One FinalHttp per instance, used only for uploads; BizInterfaceFactory keeps one instance
     * per process.
     */
    private FinalHttp mFinalHttp = new FinalHttp();

    /**
     * Package-private, so other code gets the instance through BizInterfaceFactory.
     */
    BizInterfaceImpl() {
    }

    /**
     * Calls with no parameters send a bare BaseReq, serialized the same way baseBody is.
     */
    @Override
    public CheckVersionResp checkVersion() {
        return request(ApiUrl.getCheckVersionUrl(), new BaseReq(), CheckVersionResp.class);
    }

    @Override
    public QueryRingChannelIndexListResp queryRingChannelIndexList() {
        return request(ApiUrl.getQueryRingChannelIndexListUrl(), new BaseReq(), QueryRingChannelIndexListResp.class);
    }

    /**
     * A null index is dropped from the body when request serializes it.
     */
    @Override
    public QueryRingChannelListResp queryRingChannelList(Integer index) {
        JSONObject body = baseBody();
        body.put("index", index);
        return request(ApiUrl.getQueryRingChannelListUrl(), body, QueryRingChannelListResp.class);
    }

    @Override
    public QueryRingInfoResp queryRingInfo(String ring_id) {
        JSONObject body = baseBody();
        body.put("ring_id", ring_id);
        return request(ApiUrl.getQueryRingInfoUrl(), body, QueryRingInfoResp.class);
    }

    @Override
    public QueryRingChannelContentResp queryRingChannelContent(String channel_id, Integer index, int pageIndex, int pageSize) {
        JSONObject body = baseBody();
        body.put("channel_id", channel_id);
        body.put("index", index);
        body.put("pageIndex", pageIndex);
        body.put("pageSize", pageSize);
        return request(ApiUrl.getQueryRingChannelContentUrl(), body, QueryRingChannelContentResp.class);
    }

    @Override
    public QueryHotWordListResp queryHotWordList() {
        return request(ApiUrl.getQueryHotWordListUrl(), new BaseReq(), QueryHotWordListResp.class);
    }

    /**
     * Either search field may be null and is then left out, while the page numbers are always
     * sent.
     */
    @Override
    public QuerySearchListResp querySearchList(String hot_word_id, String hot_word, int pageIndex, int pageSize) {
        JSONObject body = baseBody();
        body.put("hot_word_id", hot_word_id);
        body.put("hot_word", hot_word);
        body.put("pageIndex", pageIndex);
        body.put("pageSize", pageSize);
        return request(ApiUrl.getQuerySearchListUrl(), body, QuerySearchListResp.class);
    }

    @Override
    public QueryCollectListResp queryCollectList(String user_id, int pageIndex, int pageSize) {
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("pageIndex", pageIndex);
        body.put("pageSize", pageSize);
        return request(ApiUrl.getQueryCollectListUrl(), body, QueryCollectListResp.class);
    }

    @Override
    public QueryRecommendListResp queryRecommendList(Integer type, int pageIndex, int pageSize) {
        JSONObject body = baseBody();
        body.put("type", type);
        body.put("pageIndex", pageIndex);
        body.put("pageSize", pageSize);
        return request(ApiUrl.getQueryRecommendListUrl(), body, QueryRecommendListResp.class);
    }

    @Override
    public BaseResp sendLoginCode(String phone) {
        JSONObject body = baseBody();
        body.put("phone", phone);
        return request(ApiUrl.getSendLoginCodeUrl(), body, BaseResp.class);
    }

    @Override
    public SendSmsResp sendSms(String user_id, Integer type, String ring_id) {
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("type", type);
        body.put("ring_id", ring_id);
        return request(ApiUrl.getSendSmsUrl(), body, SendSmsResp.class);
    }

    /**
     * verifySet and openSet send the same four fields through crbtBody and differ only in address.
     */
    @Override
    public SetCrbtResp verifySet(String user_id, String phone, Integer type, String ring_id) {
        return request(ApiUrl.getVerifySetUrl(), crbtBody(user_id, phone, type, ring_id), SetCrbtResp.class);
    }

    @Override
    public SetCrbtResp openSet(String user_id, String phone, Integer type, String ring_id) {
        return request(ApiUrl.getOpenSetUrl(), crbtBody(user_id, phone, type, ring_id), SetCrbtResp.class);
    }

    /**
     * collect and unCollect post to one address and differ only in is_collect.
     */
    @Override
    public CollectResp collect(String user_id, Integer type, String ring_id) {
        return request(ApiUrl.getCollectUrl(), collectBody(user_id, type, ring_id, true), CollectResp.class);
    }

    /**
     * Same address as collect, with is_collect false.
     */
    @Override
    public CollectResp unCollect(String user_id, Integer type, String ring_id) {
        return request(ApiUrl.getCollectUrl(), collectBody(user_id, type, ring_id, false), CollectResp.class);
    }

    /**
     * The version and device fields are sent as given, alongside the BaseReq fields.
     */
    @Override
    public BaseResp submitAdvice(String user_id, String content, String mobile, Integer versionCode, String versionName, String device) {
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("content", content);
        body.put("mobile", mobile);
        body.put("versionCode", versionCode);
        body.put("versionName", versionName);
        body.put("device", device);
        return request(ApiUrl.getSubmitAdviceUrl(), body, BaseResp.class);
    }

    @Override
    public BaseResp editAvatar(String user_id, String url) {
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("url", url);
        return request(ApiUrl.getEditAvatarUrl(), body, BaseResp.class);
    }

    @Override
    public BaseResp editNickName(String user_id, String nick_name) {
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("nick_name", nick_name);
        return request(ApiUrl.getEditNickNameUrl(), body, BaseResp.class);
    }

    /**
     * UserLogin passes the phone number as user_id.
     */
    @Override
    public LoginResp login(String user_id, String vcode) {
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("vcode", vcode);
        return request(ApiUrl.getLoginUrl(), body, LoginResp.class);
    }

    /**
     * The throwable goes as its stack trace text.
     */
    @Override
    public BaseResp saveErrorLog(String user_id, Integer versionCode, String versionName, String errorMessage, Throwable throwable) {
        // Log.getStackTraceString gives "" for a null throwable, so the field is sent empty rather
        // than dropped.
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("versionCode", versionCode);
        body.put("versionName", versionName);
        body.put("errorMessage", errorMessage);
        body.put("throwable", Log.getStackTraceString(throwable));
        return request(ApiUrl.getSaveErrorLogUrl(), body, BaseResp.class);
    }

    @Override
    public QueryConfigInfoResp queryConfigInfo() {
        return request(ApiUrl.getQueryConfigInfoUrl(), new BaseReq(), QueryConfigInfoResp.class);
    }

    @Override
    public QueryHomeDataResp queryHomeData() {
        return request(ApiUrl.getQueryHomeDataUrl(), new BaseReq(), QueryHomeDataResp.class);
    }

    @Override
    public QueryRandomRingListResp queryRandomRingList() {
        return request(ApiUrl.getQueryRandomRingListUrl(), new BaseReq(), QueryRandomRingListResp.class);
    }

    /**
     * The request object is serialized as it stands; no baseBody fields are merged in here.
     */
    @Override
    public BaseResp saveLog(SaveLogReq req) {
        return request(ApiUrl.getSaveLogUrl(), req, BaseResp.class);
    }

    @Override
    public QueryUserInfoResp queryUserInfo(String user_id) {
        // Only user_id is set here; any other fields come from UserQueryReq itself.
        UserQueryReq req = new UserQueryReq();
        req.setUser_id(user_id);
        return request(ApiUrl.getQueryUserInfoUrl(), req, QueryUserInfoResp.class);
    }

    @Override
    public QuerySuggestListResp querySuggestList(String hot_word) {
        JSONObject body = baseBody();
        body.put("hot_word", hot_word);
        return request(ApiUrl.getQuerySuggestListUrl(), body, QuerySuggestListResp.class);
    }

    @Override
    public QueryWorkListResp queryWorkList(String user_id, int pageIndex) {
        // QueryWorkListReq supplies user_id; pageIndex is added afterwards, and no pageSize is
        // sent.
        JSONObject body = (JSONObject) JSON.toJSON(new QueryWorkListReq(user_id));
        body.put("pageIndex", pageIndex);
        return request(ApiUrl.getQueryWorkListUrl(), body, QueryWorkListResp.class);
    }

    @Override
    public BaseResp saveWork(String user_id, String work_id, String work_name, String work_url, String manuscript_id) {
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("work_id", work_id);
        body.put("work_name", work_name);
        body.put("work_url", work_url);
        body.put("manuscript_id", manuscript_id);
        return request(ApiUrl.getQuerySaveWorkUrl(), body, BaseResp.class);
    }

    /**
     * work_id holds the ids to delete, comma-separated.
     */
    @Override
    public BaseResp deleteWork(String user_id, String work_id) {
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("work_id", work_id);
        return request(ApiUrl.getDeleteWorkUrl(), body, BaseResp.class);
    }

    /**
     * upload and uploadRing take the same path and post to the same address.
     */
    @Override
    public void upload(String filePath, AjaxCallBack<String> ajaxCallBack) {
        uploadFile(filePath, ajaxCallBack);
    }

    @Override
    public void uploadRing(String filePath, AjaxCallBack<String> ajaxCallBack) {
        uploadFile(filePath, ajaxCallBack);
    }

    /**
     * Posts the file as multipart under "file" to the upload address; FinalHttp hands the reply
     * text (or the failure) to the callback on the main thread.
     */
    private void uploadFile(String filePath, AjaxCallBack<String> ajaxCallBack) {
        // The address comes from SyncUploadMp3Req and goes through resolveUrl, like every JSON
        // call.
        String url = resolveUrl(new SyncUploadMp3Req().buildUrl());
        LogUtil.debug(TAG, "上传文件：" + filePath + " -> " + url);
        // Returns at once; the reply or the failure reaches ajaxCallBack later.
        mFinalHttp.postFile(url, UPLOAD_FIELD, new File(filePath), ajaxCallBack);
    }

    /**
     * The BaseReq fields as a JSON object, to which a call adds its parameters.
     */
    private JSONObject baseBody() {
        // A fresh object for each call, so fields added by one call never carry over into another.
        return (JSONObject) JSON.toJSON(new BaseReq());
    }

    private JSONObject crbtBody(String user_id, String phone, Integer type, String ring_id) {
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("phone", phone);
        body.put("type", type);
        body.put("ring_id", ring_id);
        return body;
    }

    private JSONObject collectBody(String user_id, Integer type, String ring_id, boolean isCollect) {
        JSONObject body = baseBody();
        body.put("user_id", user_id);
        body.put("type", type);
        body.put("ring_id", ring_id);
        body.put("is_collect", isCollect);
        return body;
    }

    /**
     * With the ydls.server property set, its value replaces the scheme and host (and port) of
     * url; path and query stay. E.g. http://gw.app.example/client/log/save with
     * http://127.0.0.1:18080 gives http://127.0.0.1:18080/client/log/save.
     */
    private static String resolveUrl(String url) {
        // Read on every call, so the property can be set or cleared while the app runs.
        String server = System.getProperty(SERVER_PROPERTY);
        if (StringUtil.isBlank(server)) {
            return url;
        }
        server = server.trim();
        // One trailing slash is removed so that joining with the path does not double it.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    /**
     * The one place that sends: POSTs body as JSON (null values left out) to the resolved url
     * and parses the reply into respClass. Throws when the request fails.
     */
    private <T> T request(String url, Object body, Class<T> respClass) {
        String address = resolveUrl(url);
        // Serialized once, so the logged text is exactly what is sent.
        String json = JSON.toJSONString(body);
        LogUtil.debug(TAG, "请求：" + address + " " + json);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Caching is off so that every call reaches the server.
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            // The length is known up front, so the body goes out with a Content-Length header
            // rather than being buffered or chunked by the connection.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                // Closing the output ends the body before the reply is read.
                out.close();
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success; a 201 or 204 fails just like a 500.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            String text = readText(conn.getInputStream());
            LogUtil.debug(TAG, "响应：" + address + " " + text);
            if (StringUtil.isBlank(text)) {
                throw new IOException("empty reply");
            }
            // A reply that is not valid JSON makes fastjson throw its own runtime exception. That
            // exception is not an IOException, so it leaves without the log line below.
            T resp = JSON.parseObject(text, respClass);
            // A reply that parses to null is treated like a blank one.
            if (resp == null) {
                throw new IOException("empty reply");
            }
            return resp;
        } catch (IOException e) {
            LogUtil.error(TAG, "请求失败：" + address, e);
            throw new RuntimeException("请求失败：" + address, e);
        } finally {
            if (conn != null) {
                // Runs on success and on failure alike, releasing the connection.
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the whole reply into memory and decodes it as UTF-8 whatever charset the server names.
     * The stream is closed even when reading fails.
     */
    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
