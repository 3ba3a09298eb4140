/*
 * Extends BaseReq with one user_id string, read and written through plain accessors.
 */
package com.xz.base.model.net.req;

/**
 * Request that names the user it is about.
 */
public class UserQueryReq extends BaseReq {
    protected String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
