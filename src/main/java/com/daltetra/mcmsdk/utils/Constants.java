/*
 * Holds the constants shared across the SDK, grouped in nested interfaces whose fields are
 * implicitly public, static and final. TYPE_REQUEST holds integer codes that tell request kinds
 * apart; for example, AdvertisingInformationTask passes ADV_PROVIDER together with its provider
 * list. URL holds endpoint prefixes, and PARAMS_URL holds the query fragments appended after them.
 * CONFIGURATION and SHARED_PREFERENCES_MCM hold key names and file names, not values.
 */
package com.daltetra.mcmsdk.utils;

public class Constants
{
	public static final String ENCODING = "UTF-8";
	public static final int    TIMEOUT_CONNECT_MO2O = 240000; //4 minutes
	public static final String FIRST_RUN     = "isFirstRun";
	public static final String SDK_VERSION   = "3.3.2";
	public static final String DEFAULT_CURRENCY = "EUR";
	public static final float  MIN_TABLET_INCHES = 6.5F;
	
	/**
	 * The codes run from 0 to 5 and are all distinct; a new code needs a value not already used,
	 * or two request kinds become indistinguishable.
	 */
	public interface TYPE_REQUEST 
	{	
		int MO2O_TRACK   = 0;
		int EXCEPTION    = 1;
		int GCM_REGISTER = 2;
		int GCM_RECEIVE	 = 3;
		int ADV_CONFIG	= 4;
		int ADV_PROVIDER = 5;
	}

	/**
	 * Every endpoint ends in '?', so a query built from PARAMS_URL fragments can be appended
	 * directly.
	 */
	public interface URL
	{
		String MO2O_STATISTICS_URL          = "https://metrics.adsdk.example/app/?";
		String MO2O_ADV_CONFIG_URL          = "https://api3.adsdk.example/apps/config/?";
		String MO2O_ADV_URL                 = "http://api2.adsdk.example/dashboard/log.php?";
		String MO2O_CRASH_REPORT_URL        = "http://api.adsdk.example/apps/exceptions/?";
		String REGISTER_ID_SERVICE          = "https://api3.adsdk.example/appPushNotifications/register-device.php?";
	}
	
	/**
	 * Each entry is the name of a setting, not the setting itself.
	 */
	public interface CONFIGURATION
	{
		public interface NOTIFICATIONS
		{
			String ENQUEUE   	  	= "mo2o_notifications_enqueue";
			String LAUNCH_ACTIVITY	= "notification_activity_2_launch";
			String LAUNCH_PACKAGE	= "notification_activity_2_launch_package";
			String API_KEYS         = "mo2o_api_keys";
			String API_SELECTED_KEY = "mo2o_api_selected_key";
			String API_KEY_GOOGLE   = "mo2o_api_google_key";
			String API_KEY_SAMSUNG  = "mo2o_api_samsung_key";
			String API_KEY_AMAZON   = "mo2o_api_amazon_key";
    	}
		public interface DEBUG
		{
			String MO2O_DEBUG		= "mo2o_debug";
		}
		public interface TRACKING 
        {
            String FLURRY_ENABLE	= "flurry_tracking_enabled";
            String MO2O_ENABLE		= "mo2o_tracking_enabled";
            String GA_ENABLE		= "ga_tracking_enabled";
            String GA_API_KEY		= "ga_trackingId";
            String FLURRY_API_KEY	= "flurry_api_key";

        }
	 }
	/**
	 * The two file names differ, so settings stored under ADVERTISING_FILE are kept apart from
	 * those under MO2O_FILE.
	 */
	public interface SHARED_PREFERENCES_MCM 
	{
		public String MO2O_FILE = "mo2o_config";
		public String ADVERTISING_FILE = "mo2o_adv_config";
	}
	
	/**
	 * In each group the first key has no leading '&' and the rest do, so concatenating them in
	 * order builds a query; for example, ID + "42" + DEVICE + "x" gives "id=42&device=x".
	 */
	public interface PARAMS_URL 
	{
		public interface NOTIFICACIONES
		{
			public static final String UDID       = "udid=";
			public static final String APP_ID     = "&appId=";
			public static final String TOKEN      = "&token=";
			public static final String NOTIFICATION_ID = "&notificationId=";
			public static final String BRAND      = "&brand=";
			public static final String MODEL      = "&model=";
			public static final String DEVICE_OS  = "&deviceOS=";
			public static final String DEVICE_OS_VERSION = "&deviceOSVersion=";
			public static final String LATITUDE   = "&latitude=";
			public static final String LONGITUDE  = "&longitude=";
			public static final String COUNTRY    = "&country=";
			public static final String LANGUAGE   = "&language=";
			public static final String ISTABLET   = "&isTablet=";
			public static final String SDK_VERSION = "&SDKVersion=";
			public static final String APP_VERSION = "&appVersion=";
			public static final String TRACKING_ID = "&trackingId=";
		}
		public interface MO2O
    	{
    		public static final String ID     			  = "id=";
    		public static final String DEVICE    		  = "&device=";
    		public static final String UDID   		  	  = "&udid=";
    		public static final String SHA_UDID   		  = "&MS_SHA_UDID=";
    		public static final String STATUS      		  = "&status=";
    		public static final String RUNNING_SECS       = "&runningSecs=";
    		public static final String JSON       		  = "&json=";
    		public static final String VERSION    		  = "&version=";
    		public static final String MODEL  						  = "&model=";
    		public static final String APP_VERSION						= "&appVersion=";
    	}
		public interface EXCEPTIONS
		{
			public static final String EXCEPTION_XML	= "e=";
		}
		/**
		 * This group mixes fragments that carry separators (ID, LANG, FORMAT) with bare names that
		 * have neither '&' nor '=', so any caller adding a bare name to a query must supply both.
		 */
		public interface ADVERTISING
		{
			public static final String ID     		= "id=";
			public static final String UDID   		= "udid";
			public static final String MAC    		= "mac";
			public static final String SHA1_UDID	= "sha1_udid";
			public static final String SHA1_MAC		= "sha1_mac";
			public static final String MD5_UDID     = "md5_udid";
			public static final String MD5_MAC      = "md5_mac";
			public static final String LANG		    = "&language=";
			public static final String FORMAT		= "&format=";
			public static final String ADV_NETWORKS_ID= "id";
			public static final String APPID = "appId"; 
		}
	}
	
	public interface GPS
	{
		/**
		 * Both values are longs; MIN_TIME_BW_UPDATES evaluates to 1000 * 60 * 1 = 60000.
		 */
		public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES     = 10; 
		public static final long MIN_TIME_BW_UPDATES 				 = 1000 * 60 * 1; 
	}
	/**
	 * These are the standard utm_ campaign parameter names used by Google Analytics campaign
	 * tracking.
	 */
	public interface CAMPANA
	{
		public static final String CAMPAIGN_SOURCE 		= "utm_source";
		public static final String CAMPAIGN_MEDIUM 		= "utm_medium";
		public static final String CAMPAIGN_CAMPAIGN 	= "utm_campaign";
		public static final String CAMPAIGN_CONTENT 	= "utm_content";
		public static final String CAMPAIGN_TERM 		= "utm_term";
	}
}
