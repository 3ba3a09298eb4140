/*
 * Sends the log and does not wait for it: the biz interface is obtained on the calling thread,
 * saveLog runs in AsyncUtil's work step, and the reply is only written to the log. No result
 * reaches the caller, and a failed save is not retried.
 */
package com.xz.ydls.domain.biz;

import android.content.Context;

import com.xz.base.core.AsyncUtil;
import com.xz.base.model.net.resp.BaseResp;
import com.xz.base.util.LogUtil;
import com.xz.ydls.access.impls.BizInterfaceFactory;
import com.xz.ydls.access.interfaces.IBizInterface;
import com.xz.ydls.access.model.req.SaveLogReq;

/**
 * Sends an operation log to the server in the background; the outcome is only logged.
 */
public class SaveLog {

    private static final String TAG = "SaveLog";

    public static void save(Context context, final SaveLogReq req) {
        final IBizInterface bizInterface = BizInterfaceFactory.getBizInterface(context);
        AsyncUtil.invoke(new AsyncUtil.SyncTask() {
            BaseResp resp = null;

            @Override
            public void work() throws Exception {
                resp = bizInterface.saveLog(req);
            }

            @Override
            public void onTaskComplete() {
                // A null reply or a false flag counts as failure; the server message is printed
                // only when a reply exists.
                if (resp != null && resp.isFlag()) {
                    LogUtil.debug(TAG, "日志保存成功");
                } else {
                    LogUtil.info(TAG, "日志保存失败：" + (resp != null ? resp.getMessage() : null));
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.error(TAG, "日志保存出错", e);
            }
        });
    }
}
