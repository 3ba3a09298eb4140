/*
 * Holds one playable audio entry: the player type that decides whether LocalPlayer or NetPlayer
 * accepts it, the remote URL, and the local, cache and downloaded file paths those players read.
 * setCacheFileInfo and setLocalFileInfo fill a path and switch the type to Local in one step.
 */
package com.xz.base.core.player;

import com.xz.base.util.MD5Util;

import java.io.File;
import java.io.Serializable;

/**
 * 可以播放的对象
 */
public class PlayableItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 播放音频类型 */
	private EnumPlayerType mPlayerType;
	/** 网络上要播放的音频的地址 */
	private String mUrl;
	/** 当前播放进度 */
	private String mCurrentTime;
	private String mLocalPath;//本地文件路径
	private String mDownloadedFilePath;//已经下载到本地的文件路径
	private String mCacheFilePath;// cache的文件
	private int mProgress;// 进度
	private int mStartMills;// 开始播放的时间点

	public PlayableItem() {
	}

	/**
	 * Leaves the cache and downloaded paths null and the numeric fields at 0.
	 */
	public PlayableItem(EnumPlayerType playerType, String url, String localPath) {
		this.mPlayerType = playerType;
		this.mUrl = url;
		this.mLocalPath = localPath;
	}

	public EnumPlayerType getPlayerType() {
		return mPlayerType;
	}

	public void setPlayerType(EnumPlayerType mPlayerType) {
		this.mPlayerType = mPlayerType;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public int getStartMills() {
		return mStartMills;
	}

	public void setStartMills(int mStartMills) {
		this.mStartMills = mStartMills;
	}

	public String getCurrentTime() {
		return mCurrentTime;
	}

	public void setCurrentTime(String mCurrentTime) {
		this.mCurrentTime = mCurrentTime;
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int mProgress) {
		this.mProgress = mProgress;
	}

	public String getLocalPath() {
		return mLocalPath;
	}

	public void setLocalPath(String mLocalPath) {
		this.mLocalPath = mLocalPath;
	}

	public String getCacheFilePath() {
		return mCacheFilePath;
	}

	public void setCacheFilePath(String cacheFilePath) {
		this.mCacheFilePath = cacheFilePath;
	}

	public String getDownloadedFilePath() {
		return mDownloadedFilePath;
	}

	public void setDownloadedFilePath(String downloadedFilePath) {
		this.mDownloadedFilePath = downloadedFilePath;
	}

	public void setCacheFileInfo(String cacheFileDirPath) {
		this.mPlayerType = EnumPlayerType.Local;
		// The name comes from the current mUrl, so the same URL always maps to the same file in a
		// directory, as dir + separator + MD5Util.hashKey(url) + ".0"; set the URL before calling.
		this.mCacheFilePath = cacheFileDirPath + File.separator + MD5Util.hashKey(mUrl) + ".0";
	}
	
	public void setLocalFileInfo(String localFile) {
		// Switching to Local lets LocalPlayer accept the item, and LocalPlayer tries this path
		// before the cache path.
		this.mPlayerType = EnumPlayerType.Local;
		this.mLocalPath = localFile;
	}
}
