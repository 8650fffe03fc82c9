/*
 * One shared listener fills the static location. startLocation seeds it with the network
 * provider's last fix, which may be null, then asks for updates at most every 60 seconds or 100
 * metres, each one replacing it.
 */
package com.mirivel.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The last known position of the device, sent with payments as "lat,lng".
 */
public class LocationHolder implements LocationListener {
	/**
	 * Read directly by other code, and stays null until a fix exists.
	 */
	public static Location location;
	private static LocationHolder instance;

	public static LocationHolder getInstance() {
		if (instance == null) {
			instance = new LocationHolder();
		}
		return instance;
	}

	public void startLocation() {
		LocationManager manager = (LocationManager) AppManager.getContext().getSystemService(Context.LOCATION_SERVICE);
		location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, this);
	}

	public void onLocationChanged(Location l) {
		location = l;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
