/*
 * Six operations valued 1 to 6 through getValue. Because the ints are explicit, reordering the
 * constants keeps the logged numbers.
 */
package com.xz.ydls.domain.enums;

/**
 * 铃音操作类型（操作日志的 ring_operate_type）。
 */
public enum EnumRingOperateType {
    试听(1),
    下载(2),
    设置彩铃(3),
    设置来电(4),
    设置闹钟(5),
    设置短信(6);

    private final int value;

    EnumRingOperateType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
