package com.xz.ydls.access.model.resp;

import com.xz.base.model.net.resp.BaseResp;

/**
 * Adds nothing to BaseResp; instances hold only the inherited state.
 */
public class QueryRingInfoResp extends BaseResp {
}
