/*
 * One head type whose getValue is 1, while its ordinal() is 0.
 */
package com.xz.ydls.domain.enums;

/**
 * 列表来源的头部类型。
 */
public enum EnumHeadType {
    搜索操作(1);

    private final int value;

    EnumHeadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
