/*
 * Stand-in for net.tsz.afinal.http.AjaxCallBack of the afinal library (not served by the package
 * registries). FinalHttp calls these on the Android main thread; each does nothing unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** The request is about to be sent. */
    public void onStart() {
    }

    /** Progress: count is the total number of bytes (-1 when unknown), current those done so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status for an error reply, 0 when the connection itself failed. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
