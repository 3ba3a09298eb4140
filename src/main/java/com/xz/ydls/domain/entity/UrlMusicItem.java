package com.xz.ydls.domain.entity;

import android.content.Context;

/**
 * Playable item reached through a URL, which may first have to be requested.
 */
public abstract class UrlMusicItem extends PlayableItem
{
    /**
     * 获取播放地址
     */
    public abstract String getUrl();

    /**
     * 请求播放地址
     */
    public abstract void requestUrl(Context context, RequestUrlListener listener);

    /**
     * 取消请求
     */
    public abstract void cancelReqeust();
}
