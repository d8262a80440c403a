/*
 * Holds hardware and network identifiers of the device. Setting the raw UDID, MAC or device id
 * also fills its MD5 and SHA-1 forms through Utils, while the hash setters overwrite one form
 * alone; brand, model, SIM serial, network interface, MCC and MNC are stored as given.
 */
package com.daltetra.mcmsdk.datamodel;

import com.daltetra.mcmsdk.utils.Utils;

public class DeviceFeaturesData {

	private String mDeviceUDID; // udid
	private String mDeviceUDIDSHA1;
	private String mDeviceUDIDMD5;
	private String mDeviceBrand;
	private String mDeviceManufacturer;
	private String mDeviceModel;
	private String mDeviceMAC;
	private String mDeviceMACSHA1;
	private String mDeviceMACMD5;
	private String mDeviceId;
	private String mDeviceIdMD5;
	private String mDeviceIdSHA1;
	private String mSIMSerial;
	private String mNetworkInterface;
	private String mMCC;
	private String mMNC;

	public String getmDeviceUDID() {
		return mDeviceUDID;
	}

	/**
	 * Both hashes are recomputed from the new value, so a hash set earlier through
	 * setmDeviceUDIDMD5 or setmDeviceUDIDSHA1 is replaced; set such a hash afterwards if it must
	 * be kept.
	 */
	public void setmDeviceUDID(String mDeviceUDID) {
		this.mDeviceUDID = mDeviceUDID;
		this.mDeviceUDIDMD5 = Utils.md5(this.mDeviceUDID);
		this.mDeviceUDIDSHA1 = Utils.sha1(this.mDeviceUDID);
	}

	public String getmDeviceBrand() {
		return mDeviceBrand;
	}

	public void setmDeviceBrand(String mDeviceBrand) {
		this.mDeviceBrand = mDeviceBrand;
	}

	public String getmDeviceManufacturer() {
		return mDeviceManufacturer;
	}

	public void setmDeviceManufacturer(String mDeviceManufacturer) {
		this.mDeviceManufacturer = mDeviceManufacturer;
	}


	public String getmDeviceModel() {

		return mDeviceModel;
	}

	public void setmDeviceModel(String mDeviceModel) {
		this.mDeviceModel = mDeviceModel;
	}

	public String getmDeviceUDIDSHA1() {
		return mDeviceUDIDSHA1;
	}

	/**
	 * Sets only the SHA-1 form; mDeviceUDID and its MD5 stay unchanged, so the three can disagree.
	 */
	public void setmDeviceUDIDSHA1(String mDeviceUDIDSHA1) {
		this.mDeviceUDIDSHA1 = mDeviceUDIDSHA1;
	}

	public String getmDeviceUDIDMD5() {
		return mDeviceUDIDMD5;
	}

	public void setmDeviceUDIDMD5(String mDeviceUDIDMD5) {
		this.mDeviceUDIDMD5 = mDeviceUDIDMD5;
	}

	public String getmDeviceMAC() {
		return mDeviceMAC;
	}

	/**
	 * Like setmDeviceUDID, this refreshes both MAC hashes from the new value.
	 */
	public void setmDeviceMAC(String mDeviceMAC) {
		this.mDeviceMAC = mDeviceMAC;
		this.mDeviceMACSHA1 = Utils.sha1(this.mDeviceMAC);
		this.mDeviceMACMD5 = Utils.md5(this.mDeviceMAC);
	}

	public String getmDeviceMACSHA1() {
		return mDeviceMACSHA1;
	}

	/**
	 * Overrides the MAC's SHA-1 form only; the next setmDeviceMAC call recomputes it.
	 */
	public void setmDeviceMACSHA1(String mDeviceMACSHA1) {
		this.mDeviceMACSHA1 = mDeviceMACSHA1;
	}

	public String getmDeviceMACMD5() {
		return mDeviceMACMD5;
	}

	public void setmDeviceMACMD5(String mDevideMACMD5) {
		this.mDeviceMACMD5 = mDevideMACMD5;
	}

	public String getmDeviceId() {
		return mDeviceId;
	}

	/**
	 * Refreshes both device-id hashes from the new value, SHA-1 first, then MD5.
	 */
	public void setmDeviceId(String mDeviceId) {
		this.mDeviceId = mDeviceId;
		this.mDeviceIdSHA1 = Utils.sha1(this.mDeviceId);
		this.mDeviceIdMD5 = Utils.md5(this.mDeviceId);
	}


	public String getmDeviceIdMD5() {
		return mDeviceIdMD5;
	}

	/**
	 * Overrides only the MD5 form of the device id until setmDeviceId runs again.
	 */
	public void setmDeviceIdMD5(String mDeviceIdMD5) {
		this.mDeviceIdMD5 = mDeviceIdMD5;
	}

	public String getmDeviceIdSHA1() {
		return mDeviceIdSHA1;
	}

	public void setmDeviceIdSHA1(String mDeviceIdSHA1) {
		this.mDeviceIdSHA1 = mDeviceIdSHA1;
	}

	public String getmSIMSerial() {
		return mSIMSerial;
	}

	public void setmSIMSerial(String mSIMSerial) {
		this.mSIMSerial = mSIMSerial;
	}

	public String getmNetworkInterface() {
		return mNetworkInterface;
	}

	public void setmNetworkInterface(String mNetworkInterface) {
		this.mNetworkInterface = mNetworkInterface;
	}

	public String getmMCC() {
		return mMCC;
	}

	public void setmMCC(String mMCC) {
		this.mMCC = mMCC;
	}

	public String getmMNC() {
		return mMNC;
	}

	public void setmMNC(String mMNC) {
		this.mMNC = mMNC;
	}


}
