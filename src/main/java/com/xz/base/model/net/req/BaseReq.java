/*
 * Holds the client identity fields sent with a network request. Both constructors copy the API
 * key, secret, version, IMEI and IMSI from the GlobalApp singleton and fix osid to "Android", so
 * GlobalApp.getInstance() must already return a usable object when any request is built. apn, sid
 * and last_update_time start null and change only through their setters.
 */
package com.xz.base.model.net.req;

import com.xz.ydls.GlobalApp;

public class BaseReq {
	private String api_key ;
	private String api_secret;
	/**
	 * Protected, unlike the other fields, so subclasses can assign it directly; neither
	 * constructor sets it.
	 */
	protected String last_update_time;
    /*客户端版本号*/
    private String version ;
    /*接入网络类型*/
    private String net_type ;
    /*终端IMEI号*/
    private String imei ;
    /*操作系统ID*/
    private String osid ;
    /*运营商（apn）*/
    private String apn ;
    /*移动卡号*/
    private String imsi;

    /*服务器签发的sessionId*/
    private String sid ;
    public BaseReq() {
		api_key = GlobalApp.getInstance().getApi_key();
		api_secret = GlobalApp.getInstance().getApi_secret();
		version = GlobalApp.getInstance().getVersion();
		imei = GlobalApp.getInstance().getImei();
		net_type = GlobalApp.getInstance().getNet_type();
		osid = "Android";
		imsi = GlobalApp.getInstance().getImsi();
	}
    /**
     * Same as the no-argument constructor, except that the network type comes from the caller
     * instead of GlobalApp.
     */
    public BaseReq(String pNet_type) {
		  api_key = GlobalApp.getInstance().getApi_key();
		  api_secret = GlobalApp.getInstance().getApi_secret();
		  version = GlobalApp.getInstance().getVersion();
		  imei = GlobalApp.getInstance().getImei();
		  net_type = pNet_type;
		  osid = "Android";
        imsi = GlobalApp.getInstance().getImsi();
	}
    public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getNet_type() {
		return net_type;
	}
	public void setNet_type(String net_type) {
		this.net_type = net_type;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getOsid() {
		return osid;
	}
	public void setOsid(String osid) {
		this.osid = osid;
	}
	public String getApn() {
		return apn;
	}
	public void setApn(String apn) {
		this.apn = apn;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
    public String getApi_key() {
		return api_key;
	}
	public void setApi_key(String api_key) {
		this.api_key = api_key;
	}
	public String getApi_secret() {
		return api_secret;
	}
	public void setApi_secret(String api_secret) {
		this.api_secret = api_secret;
	}
	public String getLast_update_time() {
		return last_update_time;
	}
	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}
    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
}
