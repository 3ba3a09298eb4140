/*
 * Request for a user's work list; the one-argument constructor presets the inherited user_id.
 */
package com.xz.ydls.access.model.req;

import com.xz.base.model.net.req.UserQueryReq;

public class QueryWorkListReq extends UserQueryReq {

    public QueryWorkListReq() {
        super();
    }

    public QueryWorkListReq(String user_id) {
        super();
        this.user_id = user_id;
    }

}
