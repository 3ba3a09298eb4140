/*
 * BaseResp plus one String field; file_url stays null until setFile_url is called.
 */
package com.xz.ydls.access.model.resp;

import com.xz.base.model.net.resp.BaseResp;

/**
 * Upload result carrying the address of the stored file.
 */
public class SyncUploadResp extends BaseResp {
    private String file_url;

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }
}
