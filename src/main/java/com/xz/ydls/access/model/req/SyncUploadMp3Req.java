/*
 * Builds a fresh sync MP3 upload URL whose t parameter is the current time formatted as HHmmss.
 */
package com.xz.ydls.access.model.req;

import com.xz.base.util.DateTimeUtil;

import java.util.Date;

public class SyncUploadMp3Req {

    public String buildUrl(){
        return "http://fileup.app.example/upload/sync_mp3?app_key=YOUR_APP_KEY&t=" + DateTimeUtil.formatTime(new Date(), "HHmmss");
    }
}
