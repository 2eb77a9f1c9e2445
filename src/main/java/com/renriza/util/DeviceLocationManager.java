/*
 * Finds the device's location and reverse-geocodes it into a country code. getDeviceLocation picks
 * the network provider, or GPS if network is off, and returns that provider's last known fix. If
 * there is no such fix, it registers a one-shot listener on the main looper and blocks on a latch,
 * which either the first fix or a five-second timer releases. The listener, the timer and the
 * waiting call share lastLocation, the latch and the timer through fields. getDeviceCountryCode
 * passes the location to Geocoder and returns the first address's country code, or null.
 */
package com.renriza.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class DeviceLocationManager {
	
	private Location	lastLocation = null;
	private LocationManager locationManager;
	/**
	 * Handles only the first fix: it cancels the timeout, stores the fix, unregisters itself and
	 * releases the waiting caller.
	 */
	private LocationListener locationListener =  new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (locationTimer != null) {
				locationTimer.cancel();
			}

			lastLocation = location;
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
			
			if (locationLatch != null) {
				locationLatch.countDown();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}};
	private Timer locationTimer;
	private CountDownLatch locationLatch;
	
	/**
	 * Blocks the calling thread for up to about five seconds when no last known fix exists.
	 * Updates arrive on the main looper, so if this is called on the main thread the listener
	 * cannot run while await blocks, and only the timer ends the wait.
	 */
	public Location getDeviceLocation() {
		
		Location deviceLocation = null;
		try {
			if(SdkConfig.getAppContext() != null) {
				locationManager = (LocationManager) SdkConfig.getAppContext().getSystemService(Context.LOCATION_SERVICE);
				
				String provider = null;

			    // The network provider is preferred over GPS; if neither is enabled, null is
			    // returned at once without waiting.
			    if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			    	provider = LocationManager.NETWORK_PROVIDER;
			    else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			    	provider = LocationManager.GPS_PROVIDER;
			    else
			    	return null;
			    
	            LogUtils.println("===== the location provider: " + provider);
			    
				deviceLocation = locationManager
						.getLastKnownLocation(provider);
				
				if (deviceLocation == null) {
					locationLatch = new CountDownLatch(1);
					Looper looper = Looper.getMainLooper();
					locationManager.requestLocationUpdates(provider, 10000000, (float)10000000.0, locationListener, looper);
					
					// Gives up waiting for a location update after five seconds.
					TimerTask timerTask = new TimerTask() {

						@Override
						public void run() {
							if (locationManager != null) {
								locationManager.removeUpdates(locationListener);
							}
							
							if (locationLatch != null) {
								locationLatch.countDown();
							}
						}
						
					};
					
					locationTimer = new Timer();
					locationTimer.schedule(timerTask, 5000);
					
					try {
						locationLatch.await();
					} catch (InterruptedException ie) {
						// On interrupt, updates are unregistered and the thread's interrupt flag
						// is set again so callers can still see it.
						locationManager.removeUpdates(locationListener);
						Thread.currentThread().interrupt();
					}
					locationTimer.cancel();
					
					deviceLocation = lastLocation;
				}
			}
		} catch (NullPointerException ex) {
			deviceLocation = null;
		}
		
		return deviceLocation;
	}

    public String getDeviceCountryCode(Location curLocation) {

        String countryCode = null;
        List<Address> addresses;
        
        if(curLocation != null && SdkConfig.getAppContext() != null)
        {
            Geocoder geocoder = new Geocoder(SdkConfig.getAppContext(),Locale.getDefault());

            try {
            	
                double curLatitude = curLocation.getLatitude();
                double curLongitude = curLocation.getLongitude();
                
                LogUtils.println("====== curLatitude=" + curLatitude + "; curLongitude" + curLongitude);
                // Asks for at most one address; an empty or null list, or any exception, leaves
                // countryCode null.
                addresses = geocoder.getFromLocation(curLatitude,curLongitude, 1); // 1 represents max location result to returned

                if (addresses != null && addresses.size() != 0) {
                    countryCode = addresses.get(0).getCountryCode();
                }
            } catch(Exception ex) {
            	
            }
        }
        
        return countryCode;
    }

    /**
     * May block just as getDeviceLocation does, and returns null when no location is found.
     */
    public String getDeviceCountryCode() {
    	Location curLocation = getDeviceLocation();
    	return getDeviceCountryCode(curLocation);
    }

}
