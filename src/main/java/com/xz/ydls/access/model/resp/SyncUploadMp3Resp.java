/*
 * Response for an MP3 upload: success and message come from BaseResp, and it adds the URL of the
 * uploaded MP3 file.
 */
package com.xz.ydls.access.model.resp;

import com.xz.base.model.net.resp.BaseResp;

public class SyncUploadMp3Resp extends BaseResp {
	private String mp3_file_url;

	public SyncUploadMp3Resp() {
	}
	public SyncUploadMp3Resp(boolean isSuccess, String message) {
		super(isSuccess, message);
	}

	public String getMp3_file_url() {
		return mp3_file_url;
	}

	public void setMp3_file_url(String mp3_file_url) {
		this.mp3_file_url = mp3_file_url;
	}
}
