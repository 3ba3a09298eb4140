/*
 * Five download refresh kinds numbered 1 to 5 in declaration order, so getValue is always one more
 * than ordinal().
 */
package com.xz.ydls.domain.enums;

/**
 * 下载过程的刷新类型。
 */
public enum EnumDownloadRefreshType {
    下载前初始化(1),
    下载失败(2),
    下载成功(3),
    取消下载(4),
    铃音文件已存在(5);

    private final int value;

    EnumDownloadRefreshType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
