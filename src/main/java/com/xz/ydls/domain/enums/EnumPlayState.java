/*
 * Player states 0 to 5. The tests see PLAYING once a play starts, PAUSED after pause and READY
 * after stop.
 */
package com.xz.ydls.domain.enums;

/**
 * 播放器状态。
 */
public enum EnumPlayState {
    UNINIT(0),
    READY(1),
    OPENING(2),
    PREPARE(3),
    PLAYING(4),
    PAUSED(5);

    private final int value;

    EnumPlayState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
