/*
 * Five ring types valued 1 to 5. The explicit ints stay fixed even if the constants are reordered.
 */
package com.xz.ydls.domain.enums;

/**
 * 铃音类型。
 */
public enum EnumRingtoneType {
    彩铃(1),
    来电(2),
    闹铃(3),
    短信(4),
    剪辑(5);

    private final int value;

    EnumRingtoneType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
