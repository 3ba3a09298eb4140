/*
 * Immutable tag-and-data pair. BizService tests the data's class before the tag, so a known tag
 * carrying other data does nothing.
 */
package com.xz.ydls.domain.event;

/**
 * An EventBus event: subscribers tell events apart by tag and read data.
 */
public class EventObject<T> {

    private String tag;
    private T data;

    public EventObject(String tag, T data) {
        this.tag = tag;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public T getData() {
        return data;
    }
}
