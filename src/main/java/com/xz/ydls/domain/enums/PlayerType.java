/*
 * One player type whose explicit int, 1, stays the same if constants are added before it.
 */
package com.xz.ydls.domain.enums;

/**
 * 播放项所用的播放器。
 */
public enum PlayerType {
    TypeLocalMusic(1);

    private final int value;

    PlayerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
