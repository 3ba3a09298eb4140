/*
 * A single generic three-argument callback through which a helper hands its result back.
 */
package com.xz.base.core.ui.listeners;

/**
 * Callback from a business helper (download, login, ...) back to the screen that started it.
 */
public interface OnRefreshListener<A, B, C> {

    void onRefresh(A paramOne, B paramTwo, C paramThree);
}
