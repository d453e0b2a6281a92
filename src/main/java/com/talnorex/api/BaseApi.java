/*
 * Stores the three server root prefixes handed to the constructor and the error code -888 that
 * subclasses use for failed calls. It derives one endpoint URL from the main root.
 */
package com.talnorex.api;

public class BaseApi {
	
	public int ERROR_CODE = -888;
	//定义ROOT变量，配置请求前缀
	private String ROOT = "";
	private String ROOT_SAFE="";
	private String ROOT_APK = "";
	public String URL_WORKEVENT_DATA;

	public BaseApi(String ROOT, String ROOT_SAFE, String ROOT_APK) {
		this.ROOT = ROOT;
		this.ROOT_SAFE = ROOT_SAFE;
		this.ROOT_APK = ROOT_APK;
		// Computed once from the root given here, so a later setROOT call leaves this URL on the
		// old prefix.
		URL_WORKEVENT_DATA = getROOT() + "workEventData";
	}

	public String getROOT() {
		return ROOT;
	}

	public void setROOT(String ROOT) {
		this.ROOT = ROOT;
	}

	public String getROOT_SAFE() {
		return ROOT_SAFE;
	}

	public void setROOT_SAFE(String ROOT_SAFE) {
		this.ROOT_SAFE = ROOT_SAFE;
	}

	public String getROOT_APK() {
		return ROOT_APK;
	}

	public void setROOT_APK(String ROOT_APK) {
		this.ROOT_APK = ROOT_APK;
	}
}
