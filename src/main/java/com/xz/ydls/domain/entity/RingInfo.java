package com.xz.ydls.domain.entity;

/**
 * 铃音信息
 *
 */
public class RingInfo {

    /**
     * 铃音名称
     */
    public String mName;

    /**
     * 铃音路径
     */
    public String mPath;
    
}
