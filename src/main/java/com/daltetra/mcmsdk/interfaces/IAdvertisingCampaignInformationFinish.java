package com.daltetra.mcmsdk.interfaces;

/**
 * Interface used to receive data on Campaigns Information generation completed
 * 
 * @file	IAdvertisingCampaignInformationFinish.java
 * @see	com.daltetra.mcmsdk.interfaces
 */
public interface IAdvertisingCampaignInformationFinish {
	
	/**
	 * On finish campaigns information parse method
	 * 
	 * @param result    boolean result of the campaigns information generation
	 */
	public void onFinishCampaignInformation(Boolean result);	
	
}
