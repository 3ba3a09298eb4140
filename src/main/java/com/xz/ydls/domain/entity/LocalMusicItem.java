/*
 * Playable item for an audio file on local storage, identified only by its path. It needs no URL
 * request, so the request and cancel hooks do nothing. It reports the local-music player type and
 * a dependency on the SD card.
 */
package com.xz.ydls.domain.entity;

import android.content.Context;

import com.xz.ydls.domain.enums.PlayerType;

public class LocalMusicItem extends UrlMusicItem
{
    private String mPath;


    public LocalMusicItem(String path)
    {
        mPath = path;
    }

    public void setPath(String path)
    {
        mPath = path;
    }

    @Override
	public String getUrl()
    {
        // getUrl hands back the path itself and fails fast when no path was set.
        if (mPath == null)
            throw new IllegalArgumentException("本地音乐：没有设置路径");
        
        return mPath;
    }

    @Override
    public void requestUrl(Context context, RequestUrlListener listener)
    {
       
    }

    @Override
    public void cancelReqeust()
    {
     
    }

    @Override
    public PlayerType getPlayerID()
    {
        return PlayerType.TypeLocalMusic;
    }

    @Override
    public boolean isDependonSDCard()
    {
        return true;
    }

    @Override
    public PlayableItemType getItemType()
    {
        return PlayableItemType.Type_Local;
    }

    /**
     * Two local items match when both paths are non-null and equal ignoring case after a leading
     * "/mnt" is dropped. For example, "/mnt/sdcard/a.mp3" becomes "/sdcard/a.mp3" and matches
     * "/SDCARD/A.MP3". A null path on either side never matches.
     */
    @Override
    protected boolean isTheSame(PlayableItem item)
    {
        boolean same = false;
        
        if (item != null && item instanceof LocalMusicItem)
        {
            String myPath = mPath;
            if (myPath != null)
            {
            	 // 以/mnt/开头的路径去掉此头后再比较
                if (myPath.startsWith("/mnt/"))
                    myPath = mPath.substring(4);
                
                LocalMusicItem localItem = (LocalMusicItem) item;
                String itemPath = localItem.mPath;
                if (itemPath != null)
                {
                    if (itemPath.startsWith("/mnt/"))
                        itemPath = itemPath.substring(4);
                    
                    same = myPath.equalsIgnoreCase(itemPath);
                }
            }
        }
        
        return same;
    }
}
