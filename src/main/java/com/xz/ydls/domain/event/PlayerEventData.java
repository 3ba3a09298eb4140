/*
 * The no-argument form leaves the item null. BizService reads the item only for player_play, so
 * the other tags can be sent empty.
 */
package com.xz.ydls.domain.event;

import com.xz.ydls.domain.entity.RingItem;

/**
 * Data of a player event: the ring item to play, pause or resume (none for a stop).
 */
public class PlayerEventData {

    private RingItem ringItem;

    public PlayerEventData() {
    }

    public PlayerEventData(RingItem ringItem) {
        this.ringItem = ringItem;
    }

    public RingItem getRingItem() {
        return ringItem;
    }
}
