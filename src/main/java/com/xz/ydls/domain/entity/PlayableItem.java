/*
 * Base type for anything the player can play, from text-to-speech and resources to URLs, local
 * files and PCM data. Subclasses report their item type and player, and may override the defaults
 * for size, duration, network or storage dependency, segmented download and caching. isTheSameItem
 * first requires equal item types and only then calls the subclass's isTheSame, so on that path an
 * implementation sees only items of its own type. RequestUrlListener lets callers follow an
 * asynchronous URL lookup.
 */
package com.xz.ydls.domain.entity;

import com.xz.ydls.domain.enums.PlayerType;

import java.io.IOException;

/**
 * 播放对象
 *
 */
public abstract class PlayableItem
{
    
    /**
     * Each subclass returns one of these from getItemType, and isTheSameItem treats different
     * values as different items.
     */
    public static enum PlayableItemType
    {
        /**
         * 文本转音频1
         */
        Type_TTS,
        
        /**
         * 文本转音频2
         */
        Type_TTS2,
        
        /**
         * 资源
         */
        Type_Res,
        
        /**
         * 网络
         */
        Type_Network,
        
        /**
         * url
         */
        Type_Url,
        
        /**
         * 本地
         */
        Type_Local,
        
        /**
         * PCM数据
         */
        Type_PCM,

        /**
         * 合并的PCM数据
         */
        Type_MultiPCM,

        /**
         * Assets 文件
         */
        Type_Assets;
    }

    /**
     * 播放标签Tag
     */
    private Object mTag;
    
    public PlayableItem()
    {
    }
    
    /**
     * 设置标签
     * 
     * @param tag 标签对象
     */
    public void setTag(Object tag)
    {
        // The tag is caller-owned data carried along with the item; nothing in this class reads
        // it.
        mTag = tag;
    }
    
    /**
     * 获取播放标签Tag
     * 
     * @return 播放标签Tag
     */
    public Object getTag()
    {
        return mTag;
    }
    
    /**
     * 接口播放类型
     */
    abstract public PlayableItemType getItemType();

    /**
     * 获取播放器ID
     */
    abstract public PlayerType getPlayerID();

    /**
     * 和另一个item是否一致
     * 
     * @param item
     * @return 是否为同一个
     */
    abstract protected boolean isTheSame(PlayableItem item);

    /**
     * ID
     */
    public String getId()
    {
        // By default an item has no id, and its size and duration are empty strings.
        return null;
    }

    /**
     * 文件大小
     */
    public String getFileSize()
    {
        return "";
    }

    /**
     * 歌曲时长
     */
    public String getDuration()
    {
        return "";
    }

    /**
     * 是否依赖网络
     */
    public boolean isDependonNetwork()
    {
        return false;
    }
    
    /**
     * 是否使用sdcard
     */
    public boolean isDependonSDCard()
    {
        return false;
    }
    
    /**
     * 是否使用分段下载(即边下载边播放)
     */
    public boolean useSegmentedDownload()
    {
        // Segmented download defaults to true, so a subclass that must download fully before
        // playing has to override this.
        return true;
    }
    
    /**
     * 是否可以使用AudioCache进行缓存播放
     */
    public boolean isSupportAudioCache()
    {
        return false;
    }
    
    /**
     * 设置缓存的文件
     * 
     * @param cacheFile
     */
    public void setCacheFile(String cacheFile)
    {
        
    }
    
    /**
     * 获取缓存的文件
     */
    public String getCacheFile()
    {
        // The cache hooks do nothing by default: setCacheFile ignores its argument and
        // getCacheFile returns null.
        return null;
    }
    
    /**
     * 同另一个item是否一样
     * 
     * @param another
     */
    public boolean isTheSameItem(PlayableItem another)
    {
        if (another == null)
            return false;
        
        if (getItemType() != another.getItemType())
            return false;
        
        return isTheSame(another);
    }
    
    /**
     * 释放资源（子类可以视情况实现）
     */
    public void close() throws IOException
    {
        
    }
    
    /**
     * Callbacks for the asynchronous URL request: start, completion with the URL, a code and an
     * error description, or cancellation.
     */
    public static interface RequestUrlListener
    {
        /**
         * 正在请求url
         */
        public void onReqeustUrlStart();
        
        /**
         * 请求url完毕
         * 
         * @param url
         * @param code
         * @param errorDesc
         */
        public void onRequestUrlComplete(String url, int code, String errorDesc);
        
        /**
         * 请求url被取消
         */
        public void onReqeustUrlCancel();
    }
}
