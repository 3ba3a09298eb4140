/*
 * Has no fields, so subscribers react only to its type and the event's tag.
 */
package com.xz.ydls.domain.event;

/**
 * Data of a refresh event: the screen named by the event's tag reloads.
 */
public class RefreshEventData {

    public RefreshEventData() {
    }
}
