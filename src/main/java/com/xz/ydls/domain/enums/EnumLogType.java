/*
 * Two log types with getValue 1 and 2, one more than their ordinals 0 and 1.
 */
package com.xz.ydls.domain.enums;

/**
 * 操作日志类型。
 */
public enum EnumLogType {
    栏目操作(1),
    搜索操作(2);

    private final int value;

    EnumLogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
