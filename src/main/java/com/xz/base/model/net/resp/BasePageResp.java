/*
 * Adds two paging fields to BaseResp. Neither constructor sets them, so record_count stays 0 and
 * has_more false until the setters run.
 */
package com.xz.base.model.net.resp;

/**
 * Reply of a paged query: the total record count and whether more pages follow.
 */
public class BasePageResp extends BaseResp {
    private int record_count;
    private boolean has_more;

    public BasePageResp() {
    }

    public BasePageResp(boolean isSuccess, String message) {
        super(isSuccess, message);
    }

    public int getRecord_count() {
        return record_count;
    }

    public void setRecord_count(int record_count) {
        this.record_count = record_count;
    }

    /**
     * Reads the has_more field; it is named after the field rather than in isX form.
     */
    public boolean has_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }
}
