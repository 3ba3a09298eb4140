/*
 * A single constant whose explicit int, 1, comes from getValue, while its ordinal() is 0.
 */
package com.xz.ydls.domain.enums;

/**
 * 业务类型（OnRefreshListener 的第一个参数）。
 */
public enum EnumBizType {
    下载(1);

    private final int value;

    EnumBizType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
