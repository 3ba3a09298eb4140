/*
 * Plain data holder with getters and setters. The server fields are strings, type is a nullable
 * Integer, and the three view-state booleans start false. BizService and BizUtil read play_url to
 * choose where the ring's file lives and which player plays it. PlayerEventData carries an item to
 * BizService.
 */
package com.xz.ydls.domain.entity;

/**
 * One ring in a list: the data the server or the local clip table gives, plus the row's view
 * state (checked in edit mode, downloading, opened).
 */
public class RingItem {
    private String id;
    /*在列表中的位置*/
    private String index;
    private String name;
    private String author;
    private String description;
    /**
     * Either a remote address containing "://" or a path on the device. BizUtil.buildLocalFilePath
     * returns a device path unchanged and maps a remote one to a hashed file in the ring folder,
     * so changing this value moves the item's file.
     */
    private String play_url;
    private String create_time;
    /*所属栏目ID*/
    private String columns_id;
    /*铃音类型*/
    private Integer type;

    private boolean checked = false;
    private boolean downloading = false;
    private boolean opened = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getColumns_id() {
        return columns_id;
    }

    public void setColumns_id(String columns_id) {
        this.columns_id = columns_id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
