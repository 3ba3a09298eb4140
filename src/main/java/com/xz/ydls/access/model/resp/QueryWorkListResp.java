/*
 * Response for a paged work-list query: the page fields come from BasePageResp, and it adds the
 * list of RingItem entries returned.
 */
package com.xz.ydls.access.model.resp;

import com.xz.base.model.net.resp.BasePageResp;
import com.xz.ydls.domain.entity.RingItem;

import java.util.List;

public class QueryWorkListResp extends BasePageResp {
	private List<RingItem> list;

	public QueryWorkListResp() {
	}
	public QueryWorkListResp(boolean isSuccess, String message) {
		super(isSuccess, message);
	}

	public List<RingItem> getList() {
		return list;
	}

	public void setList(List<RingItem> list) {
		this.list = list;
	}
}
