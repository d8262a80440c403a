/*
 * Tells the request classes whether a network is connected; each of them checks this before
 * sending.
 */
package es.fenvonex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

	private static String CATTAG = "NetworkManager";

	/**
	 * True when the active network is connected.
	 */
	public static boolean is_network_available(Context context) {
		ConnectivityManager connectivity_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no active network, which makes the method return false so
		// requests report NO_NETWORK_CONNECTION.
		NetworkInfo network_info = connectivity_manager.getActiveNetworkInfo();
		return network_info != null && network_info.isConnected();
	}
}
