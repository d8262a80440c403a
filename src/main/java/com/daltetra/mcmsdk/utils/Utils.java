/*
 * Static helpers shared across the SDK. Resource readers look up a resource by name in the app's
 * own package and fall back to a default or null when the app does not define it. Device and
 * network readers wrap each system call so that missing permissions, radios or data end as ""
 * after a log line. md5, sha1 and randomHash all go through one hex-encoding digest routine.
 * mergeJSONs and encode prepare request data.
 */
package com.daltetra.mcmsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers: resources read by name, device and network facts, hashes and JSON merging.
 * Device facts that cannot be read (no permission, no radio) come back as "".
 */
public final class Utils {

	public static final String TAG = Utils.class.getSimpleName();

	/**
	 * Private so the class is never instantiated; it only holds static methods.
	 */
	private Utils() {
	}

	// RESOURCES BY NAME

	/**
	 * @return the id of the resource of that name and type in the app's package, 0 if none
	 */
	private static int getResourceId(Context context, String resName, String resType) {
		// getIdentifier returns 0 when no resource matches, and every caller below treats 0 as
		// "not defined".
		return context.getResources().getIdentifier(resName, resType, context.getPackageName());
	}

	public static String getString(Context context, String resName, String defaultValue) {
		int id = getResourceId(context, resName, "string");
		// Example: getString(context, "app_key", "x") gives "x" when the app defines no string
		// named app_key.
		return id != 0 ? context.getString(id) : defaultValue;
	}

	/**
	 * @return the string array of that name, or null when the app does not define it
	 */
	public static String[] getStringArray(Context context, String resName) {
		int id = getResourceId(context, resName, "array");
		// Unlike the other readers, there is no default here; callers must handle null.
		return id != 0 ? context.getResources().getStringArray(id) : null;
	}

	public static int getInteger(Context context, String resName, int defaultValue) {
		int id = getResourceId(context, resName, "integer");
		return id != 0 ? context.getResources().getInteger(id) : defaultValue;
	}

	public static boolean getBoolean(Context context, String resName, boolean defaultValue) {
		int id = getResourceId(context, resName, "bool");
		return id != 0 ? context.getResources().getBoolean(id) : defaultValue;
	}

	public static String getApplicationName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	// DEVICE FACTS

	public static String getMacAddress(Context context) {
		try {
			// The Wi-Fi service is taken from the application context rather than from the context
			// passed in.
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifiManager.getConnectionInfo().getMacAddress();
			return mac != null ? mac : "";
		} catch (Exception e) {
			Log.e(TAG, "getMacAddress: " + e.getMessage());
			return "";
		}
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getDeviceId(Context context) {
		try {
			// Reading the device id needs the phone-state permission; without it the
			// SecurityException falls to the catch and "" is returned.
			String deviceId = getTelephonyManager(context).getDeviceId();
			return deviceId != null ? deviceId : "";
		} catch (Exception e) {
			Log.e(TAG, "getDeviceId: " + e.getMessage());
			return "";
		}
	}

	public static String getSimSerialNumber(Context context) {
		try {
			String simSerial = getTelephonyManager(context).getSimSerialNumber();
			return simSerial != null ? simSerial : "";
		} catch (Exception e) {
			Log.e(TAG, "getSimSerialNumber: " + e.getMessage());
			return "";
		}
	}

	/**
	 * @return the type of the active network, such as "WIFI" or "MOBILE", or "" when none
	 */
	public static String getNetwork(Context context) {
		try {
			// A device with no active network gives null NetworkInfo, mapped to "".
			NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return networkInfo != null ? networkInfo.getTypeName() : "";
		} catch (Exception e) {
			Log.e(TAG, "getNetwork: " + e.getMessage());
			return "";
		}
	}

	/**
	 * @return the mobile country code: the first 3 digits of the network operator ("21407" gives
	 * "214"), or "" when there is no operator
	 */
	public static String getMCC(Context context) {
		try {
			// An operator string shorter than 3 characters, such as "" with no SIM, makes
			// substring throw, and the catch returns "".
			return getTelephonyManager(context).getNetworkOperator().substring(0, 3);
		} catch (Exception e) {
			Log.e(TAG, "getMCC: " + e.getMessage());
			return "";
		}
	}

	/**
	 * @return the mobile network code: the digits after the MCC ("21407" gives "07"), or "" when
	 * there is no operator
	 */
	public static String getMNC(Context context) {
		try {
			String operator = getTelephonyManager(context).getNetworkOperator();
			// "214" alone has length 3, so no MNC follows and "" comes back.
			return operator.length() > 3 ? operator.substring(3) : "";
		} catch (Exception e) {
			Log.e(TAG, "getMNC: " + e.getMessage());
			return "";
		}
	}

	/**
	 * @return the first IPv4 address of the device that is not a loopback one, or "" when none
	 */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are taken in the order the system lists them, so with Wi-Fi
			// and mobile data both up, which address is returned depends on that order; IPv6
			// addresses are skipped by the instanceof test.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getLocalIpAddress: " + e.getMessage());
		}
		return "";
	}

	/**
	 * @return the user agent of the system HTTP stack
	 */
	public static String getUA() {
		// No default is supplied: a missing http.agent property returns null.
		return System.getProperty("http.agent");
	}

	/**
	 * @return true when the screen diagonal is at least Constants.MIN_TABLET_INCHES
	 */
	public static boolean isTablet(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixels divided by the float dpi give inches with no integer truncation: 1080 by 1920
		// pixels at 480 dpi is 2.25 by 4 inches, a diagonal of about 4.59.
		double widthInches = metrics.widthPixels / metrics.xdpi;
		double heightInches = metrics.heightPixels / metrics.ydpi;
		return Math.sqrt(widthInches * widthInches + heightInches * heightInches) >= Constants.MIN_TABLET_INCHES;
	}

	/**
	 * @param useAndroidId	true for Settings.Secure.ANDROID_ID, false for the telephony device id
	 * @param hashed		true for the SHA-1 of that id, false for the id as it is
	 * @return the device id sent to Swelen
	 */
	public static String getSwelenUDID(Context context, boolean useAndroidId, boolean hashed) {
		// An Android id read as null makes sha1 return null, while a device id that cannot be read
		// arrives as "" and is hashed like any other text.
		String udid = useAndroidId
				? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
				: getDeviceId(context);
		return hashed ? sha1(udid) : udid;
	}

	public static boolean hasNetworkConnection(Context context) {
		// No try block here, so an exception from the connectivity service reaches the caller
		// instead of becoming false.
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	// TEXT

	public static String md5(String text) {
		return hash(text, "MD5");
	}

	public static String sha1(String text) {
		return hash(text, "SHA-1");
	}

	/**
	 * @return the digest of the UTF-8 bytes of text as lower-case hex, null for a null text
	 */
	private static String hash(String text, String algorithm) {
		if (text == null) {
			return null;
		}
		try {
			// Constants.ENCODING fixes the bytes hashed, so the same text gives the same digest on
			// every device.
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(Constants.ENCODING));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two hex digits: the signed byte -1 prints as "ff" and 10 as
				// "0a", giving 32 characters for MD5 and 40 for SHA-1.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			Log.e(TAG, algorithm + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return a new object with the keys of both; on a key held by both, the value of first wins.
	 * A null second gives a copy of first.
	 */
	public static JSONObject mergeJSONs(JSONObject first, JSONObject second) throws JSONException {
		// Copied through its JSON text, so puts into merged never change first; a null first
		// throws here.
		JSONObject merged = new JSONObject(first.toString());
		if (second != null) {
			Iterator<String> keys = second.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Keys already present keep first's value: first {"a":1} and second {"a":2,"b":3}
				// give {"a":1,"b":3}.
				if (!merged.has(key)) {
					merged.put(key, second.get(key));
				}
			}
		}
		return merged;
	}

	/**
	 * @return value URL-encoded as UTF-8
	 */
	public static String encode(String value) {
		try {
			// Form encoding turns spaces into "+": "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(value, Constants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "encode: " + e.getMessage());
			// If the encoding is unavailable the value goes back unencoded.
			return value;
		}
	}

	/**
	 * @return a new random 32-character lower-case hex string
	 */
	public static String randomHash() {
		return md5(UUID.randomUUID().toString());
	}
}
