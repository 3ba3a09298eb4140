/*
 * Holds the three fields common to every reply, behind plain getters and setters. The no-argument
 * constructor leaves flag and has_cache false and message null. The two-argument one sets only
 * flag and message.
 */
package com.xz.base.model.net.resp;

/**
 * Base of the network reply bodies: the success flag, the server message and whether the data
 * came from a cache.
 */
public class BaseResp {
    private boolean flag;
    private String message;
    private boolean has_cache;

    public BaseResp() {
    }

    public BaseResp(boolean isSuccess, String message) {
        this.flag = isSuccess;
        this.message = message;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Reads the has_cache field, which keeps its default false unless setHas_cache is called.
     */
    public boolean has_cache() {
        return has_cache;
    }

    public void setHas_cache(boolean has_cache) {
        this.has_cache = has_cache;
    }
}
