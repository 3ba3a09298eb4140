/*
 * Stand-in for net.tsz.afinal.http.HttpHandler of the afinal library (not served by the package
 * registries): the handle FinalHttp.download returns.
 */
package net.tsz.afinal.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {
    private volatile boolean mStopped = false;
    private volatile HttpURLConnection mConnection;

    /** Cancels the request; no callback follows and a partly written file is removed. */
    public void stop() {
        mStopped = true;
        HttpURLConnection conn = mConnection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public boolean isStop() {
        return mStopped;
    }

    /** FinalHttp hands over the open connection so that stop() can cut it. */
    public void setConnection(HttpURLConnection conn) {
        mConnection = conn;
        if (mStopped) {
            conn.disconnect();
        }
    }
}
