/*
 * Plain holder for the client application's description, with one getter and one setter per field
 * and no checks, so every field is null until a caller sets it. The alert-version data is held as
 * a reference: the setter stores the object it is given, so later changes to that object show
 * through the getter.
 */
package com.daltetra.mcmsdk.datamodel;

/**
 * Data of the client application: SDK id, package, version, name, locale and the version alert.
 */
public class ApplicationClientData {

	private String mAppId;
	private String mAppPackage;
	private String mAppVersion;
	private String mAppName;
	/**
	 * Spelled without the "u", and its getter and setter use the same spelling, so callers must
	 * use those names.
	 */
	private String mContryCode;
	private String mLanguageCode;
	private AlertVersionData mAlertVersionData;

	public String getmAppId() {
		return mAppId;
	}

	public void setmAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getmAppPackage() {
		return mAppPackage;
	}

	public void setmAppPackage(String mAppPackage) {
		this.mAppPackage = mAppPackage;
	}

	public String getmAppVersion() {
		return mAppVersion;
	}

	public void setmAppVersion(String mAppVersion) {
		this.mAppVersion = mAppVersion;
	}

	public String getmAppName() {
		return mAppName;
	}

	public void setmAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	public String getmContryCode() {
		return mContryCode;
	}

	public void setmContryCode(String mContryCode) {
		this.mContryCode = mContryCode;
	}

	public String getmLanguageCode() {
		return mLanguageCode;
	}

	public void setmLanguageCode(String mLanguageCode) {
		this.mLanguageCode = mLanguageCode;
	}

	public AlertVersionData getmAlertVersionData() {
		return mAlertVersionData;
	}

	public void setmAlertVersionData(AlertVersionData mAlertVersionData) {
		this.mAlertVersionData = mAlertVersionData;
	}
}
