package com.daltetra.mcmsdk.interfaces;

import com.daltetra.mcmsdk.datamodel.AdvertisingConfiguration;

/**
 * Interface used to receive data on Advertising Configuration JSON parse completed
 * 
 * @file	IAdvertisingConfigurationFinish.java
 * @see	com.daltetra.mcmsdk.interfaces
 */
public interface IAdvertisingConfigurationFinish {
	
	/**
	 * On finish configuration parse method
	 * 
	 * @param adverConfiguration    return AdvertisingConfiguration data model object after JSON parser execution
	 */
	public void onFinishParseConfiguration(AdvertisingConfiguration adverConfiguration);
	
}
