/*
 * Integer codes for audio formats; only the unknown code, 0, exists.
 */
package com.xz.ydls.domain.entity;

public class SPAudioFormat {
    /**
     * 未知格式
     */
    public static final int FORMAT_UNKNOWN = 0;

}
