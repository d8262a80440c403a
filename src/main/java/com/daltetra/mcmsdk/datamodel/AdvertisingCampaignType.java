/*
 * Advertising networks in a fixed order; AdvertisingProvider.setModel picks the constant at
 * position id - 1.
 */
package com.daltetra.mcmsdk.datamodel;

public enum AdvertisingCampaignType {
	MADVERTISE, //1
	MEDIA_SMART, //2
	ADFONIC, //3
	ADSMOBI, //4
	PUBLEAD, //5
	ORANGEADVERTISING, //6
	MATOMY, //7
	MOBPARTER, //8
	SWELEN, //9
	MOBALOO, //10
	FLURRY, //11
	TAPTAP, //12
	FACEBOOK, //13
	GOOGLE, //14
	PLEAD //15
}
