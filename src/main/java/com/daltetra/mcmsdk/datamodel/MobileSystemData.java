/*
 * Holder for the device's operating system facts. The platform is the constant "Android" and has
 * no setter, while version, kernel, build and language are null until a caller sets them, because
 * nothing here reads the system itself.
 */
package com.daltetra.mcmsdk.datamodel;

/**
 * Operating system data: platform, version, kernel, build and language.
 */
public class MobileSystemData {

	private static final String OS_PLATFORM = "Android";

	private String mOSVersion;
	private String mOSKernel;
	private String mOSBuild;
	private String mOSLanguage;

	public String getmOSPlatform() {
		return OS_PLATFORM;
	}

	public String getmOSVersion() {
		return mOSVersion;
	}

	public void setmOSVersion(String mOSVersion) {
		this.mOSVersion = mOSVersion;
	}

	public String getmOSKernel() {
		return mOSKernel;
	}

	public void setmOSKernel(String mOSKernel) {
		this.mOSKernel = mOSKernel;
	}

	public String getmOSBuild() {
		return mOSBuild;
	}

	public void setmOSBuild(String mOSBuild) {
		this.mOSBuild = mOSBuild;
	}

	public String getmOSLanguage() {
		return mOSLanguage;
	}

	public void setmOSLanguage(String mOSLanguage) {
		this.mOSLanguage = mOSLanguage;
	}
}
