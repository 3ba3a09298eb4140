/*
 * Values are set by hand as 1, 4 and 5, so ordinal() (0 to 2) never matches them and cannot stand
 * in for getValue.
 */
package com.xz.ydls.domain.enums;

/**
 * 播放错误码，与 com.xz.base.core.player.EnumPlayErrorCode 的同名码取值相同。
 */
public enum EnumPlayErrorCode {
    音频文件不存在(1),
    音频格式错误(4),
    播放状态错误(5);

    private final int value;

    EnumPlayErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
