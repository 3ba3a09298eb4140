/*
 * Reply of the biz interface's login; UserLogin accepts it only when isFlag is true and the user
 * is non-null.
 */
package com.xz.ydls.access.model.resp;

import com.xz.base.model.net.resp.BaseResp;
import com.xz.ydls.domain.entity.User;

/**
 * Login result carrying the signed-in user.
 */
public class LoginResp extends BaseResp {
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
