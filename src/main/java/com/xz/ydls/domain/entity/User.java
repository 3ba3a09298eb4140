/*
 * Two strings, id and phone, that SharePreferenceUtil turns into JSON and back through these
 * getters and setters.
 */
package com.xz.ydls.domain.entity;

/**
 * The signed-in user.
 */
public class User {
    private String id;
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
