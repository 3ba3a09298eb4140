/*
 * Request passed to SaveLog.save, which hands it unchanged to the biz interface's saveLog on a
 * background task. It adds seven fields to BaseReq, all Integer or String, so any field the caller
 * leaves unset stays null rather than zero or empty. Nothing here checks which fields fit the kind
 * of log, so the caller decides which ones to fill.
 */
package com.xz.ydls.access.model.req;

import com.xz.base.model.net.req.BaseReq;

/**
 * One operation log: where the ring was operated on (column or search) and what was done.
 */
public class SaveLogReq extends BaseReq {
    /*日志类型*/
    private Integer type;
    /*栏目ID*/
    private String columns_id;
    /*在列表中的位置*/
    private String position;
    /*搜索关键字*/
    private String search_keyword;
    /*铃音操作类型*/
    private Integer ring_operate_type;
    /*铃音类型*/
    private Integer ring_type;
    /*资源ID*/
    private String resource_id;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getColumns_id() {
        return columns_id;
    }

    public void setColumns_id(String columns_id) {
        this.columns_id = columns_id;
    }

    /**
     * Position is a String, so a numeric list index must be turned into text by the caller before
     * it is set.
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSearch_keyword() {
        return search_keyword;
    }

    public void setSearch_keyword(String search_keyword) {
        this.search_keyword = search_keyword;
    }

    public Integer getRing_operate_type() {
        return ring_operate_type;
    }

    public void setRing_operate_type(Integer ring_operate_type) {
        this.ring_operate_type = ring_operate_type;
    }

    public Integer getRing_type() {
        return ring_type;
    }

    public void setRing_type(Integer ring_type) {
        this.ring_type = ring_type;
    }

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }
}
