package com.daltetra.mcmsdk.interfaces;

/**
 * Interface used to receive data on Campaigns ids saving completed
 * 
 * @file	IAdvertisingDoCampaignFinish.java
 * @see	com.daltetra.mcmsdk.interfaces
 */
public interface IAdvertisingDoCampaignFinish {
	
	/**
	 * On finish do campaigns method
	 * 
	 * @param result	boolean result of do campaigns tracking request
	 */
	public void onFinishDoCampaigns(Boolean result);	
	
}
