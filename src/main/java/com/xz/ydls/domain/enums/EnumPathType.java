/*
 * One path type whose getValue is 1, distinct from its ordinal 0.
 */
package com.xz.ydls.domain.enums;

/**
 * 列表的来源路径。
 */
public enum EnumPathType {
    推荐(1);

    private final int value;

    EnumPathType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
