/*
 * Location listener that, once constructed, registers itself with whichever of the network and GPS
 * providers are enabled and takes its first fix from their last known locations. Later updates
 * from either provider overwrite that fix. Callers read the coordinates as text and must call
 * stopUsingGPS to end the registration; until then the location manager keeps delivering updates
 * to this object. Setup failures are only logged, which leaves the location unknown.
 */
package com.daltetra.mcmsdk.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.daltetra.mcmsdk.utils.Constants;
import com.daltetra.mcmsdk.utils.Log;

/**
 * Keeps the device's location: the last known one at creation, then the updates received until
 * stopUsingGPS is called.
 */
public class GPSService implements LocationListener {

	public static final String TAG = GPSService.class.getSimpleName();

	private Context mContext;
	private LocationManager mLocationManager;
	private Location mLocation;

	public GPSService(Context context) {
		mContext = context;
		startLocation();
	}

	/**
	 * Asks the enabled providers for updates and takes their last known location. Without a
	 * provider, permission or looper nothing is known and the coordinates stay empty.
	 */
	private void startLocation() {
		try {
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// Network is read before GPS, so when both have a last known location the GPS one,
			// taken second, wins even if it is older.
			for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
				if (mLocationManager.isProviderEnabled(provider)) {
					mLocationManager.requestLocationUpdates(provider, Constants.GPS.MIN_TIME_BW_UPDATES,
							Constants.GPS.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					Location lastLocation = mLocationManager.getLastKnownLocation(provider);
					if (lastLocation != null) {
						mLocation = lastLocation;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Location not available: " + e.getMessage());
		}
	}

	/**
	 * @return the latitude as text, or "" when no location is known
	 */
	public String getLatitude() {
		// String.valueOf of the double keeps the sign and decimals, e.g. -3.7038 gives "-3.7038".
		return mLocation != null ? String.valueOf(mLocation.getLatitude()) : "";
	}

	/**
	 * @return the longitude as text, or "" when no location is known
	 */
	public String getLongitude() {
		return mLocation != null ? String.valueOf(mLocation.getLongitude()) : "";
	}

	public void stopUsingGPS() {
		if (mLocationManager != null) {
			// Guarded because the manager stays null when reading the location service failed
			// during setup.
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every update replaces the stored fix, whatever provider sent it, with no comparison of
		// accuracy or age.
		mLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
