/*
 * Adds no fields; a version-check reply carries only what BaseResp holds.
 */
package com.xz.base.model.net.resp;

public class CheckVersionResp extends BaseResp {
}
