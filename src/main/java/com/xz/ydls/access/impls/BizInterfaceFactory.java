/*
 * Lazily creates one BizInterfaceImpl and returns it to every caller, so all requests share its
 * FinalHttp client.
 */
package com.xz.ydls.access.impls;

import android.content.Context;

import com.xz.ydls.access.interfaces.IBizInterface;

/**
 * Hands out the one IBizInterface of the process.
 */
public class BizInterfaceFactory {
    private static IBizInterface mBizInterface = null;

    /**
     * Synchronized so that two threads asking at once cannot both see null and build two
     * instances.
     */
    public static synchronized IBizInterface getBizInterface(Context context) {
        if (mBizInterface == null) {
            mBizInterface = new BizInterfaceImpl();
        }
        return mBizInterface;
    }
}
