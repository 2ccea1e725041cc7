/*
 * Finds the device location from three sources and reports each through GetLocationCallback: the
 * last known fix, live provider updates and a cell-tower lookup. getLocationAsync returns the last
 * known fix from the best enabled provider at once, or a fixed point on an emulator. It then
 * registers a LocationListener and a PhoneStateListener and starts a thread that resolves the
 * current GSM cell through a JSON POST. Cell results are stored in curLocation and posted through
 * handler to the thread that built the CellLocationListener. Each call replaces the previous
 * call's listeners, and the static cellLocation is shared by all instances.
 */
package com.soltenex.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GalLocationFinder {
	
	/**
	 * Written by the startup thread and by cell-change callbacks; the lookup threads read the
	 * tower ids back from it.
	 */
	public static CellLocation cellLocation;
	
	final static int LOCATION_GPS = 1;
	final static int LOCATION_GSM = 2;
	final static int LOCATION_CDMA = 3;
	
	public interface GetLocationCallback{
		public void updateWithNewLocation(Location location, int LocationType);
	}

	/**
	 * Last cell-tower result, null if the lookup failed or has not run; onProviderDisabled reports
	 * it.
	 */
	Location curLocation;

	TelephonyManager telephonyManager;

	Context context;
	GetLocationCallback callback;

	/**
	 * Assigned when a CellLocationListener is constructed; the lookup threads post through it so
	 * callbacks run on that constructing thread.
	 */
	Handler handler;

	/**
	 * The listeners of the last getLocationAsync call, removed when this finder is asked again.
	 */
	LocationListener locationListener;
	PhoneStateListener cellListener;

	public GalLocationFinder(Context context){
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns the last known fix at once (possibly null) while later fixes arrive through
	 * locationCallback. Any exception in the setup skips the remaining steps, so an early failure
	 * leaves no listener registered and no lookup started.
	 */
	public Location getLocationAsync(GetLocationCallback locationCallback){
		if(context == null)
			return null;
		Location location = null;
		try{
			this.callback = locationCallback;
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			String provider = locationManager.getBestProvider(criteria, true);
			location = locationManager.getLastKnownLocation(provider);
			// Unregistering the previous call's listeners first keeps repeated calls from stacking
			// GPS and cell listeners.
			if (locationListener != null)
				locationManager.removeUpdates(locationListener);
			if (cellListener != null)
				telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);
			locationListener = new MyLocationListener(locationCallback);
			// Updates come at most every 2000 ms and only after a move of at least 10 m.
			locationManager.requestLocationUpdates(provider, 2000, 10, locationListener);
			// Building this listener also creates handler, which must exist before the thread
			// below posts through it.
			cellListener = new CellLocationListener(locationCallback);
			telephonyManager.listen(cellListener, CellLocationListener.LISTEN_CELL_LOCATION);

			new Thread(new Runnable() {
				@Override
				public void run() {
					cellLocation = telephonyManager.getCellLocation();
					// Network operator is read as MCC (first 3 digits) then MNC (the rest, 2 or 3
					// digits); without one (no service) there is no tower to look up.
					if(cellLocation instanceof GsmCellLocation && telephonyManager.getNetworkOperator().length() >= 5){
						GsmCellLocation gcl = (GsmCellLocation)cellLocation;
						int cid = gcl.getCid();
						int lac = gcl.getLac();
						// For an operator string "31026" this gives mcc 310 and mnc 26; a leading
						// zero in the MNC part is lost by Integer.valueOf.
						int mcc = Integer.valueOf(telephonyManager.getNetworkOperator().substring(0, 3));
						int mnc = Integer.valueOf(telephonyManager.getNetworkOperator().substring(3));
						final Location found = getLocationByGoolge(cid,lac,mcc,mnc);
						curLocation = found;
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// Uses the instance's callback field, which a later
								// getLocationAsync call replaces, whereas the listeners keep the
								// callback they were built with.
								callback.updateWithNewLocation(found, LOCATION_GSM);
							}
						});
					}
				}
			}).start();
		}catch(Exception e){
			LogUtil.e(e.getMessage());
		}
		// On an emulator with no fix, callers still get a point at latitude 23, longitude 110.
		if(location == null && GalPhoneStateUtil.isEmulator(context)){
			location = new Location("");
			location.setLatitude(23);
			location.setLongitude(110);
		}
		return location;
	}

	private class MyLocationListener implements LocationListener{

		private GetLocationCallback callback;

		public MyLocationListener(GetLocationCallback callback) {
			super();
			this.callback = callback;
		}


		@Override
		public void onLocationChanged(Location location) {
			if(callback != null)
				callback.updateWithNewLocation(location, LOCATION_GPS);
		}

		@Override
		public void onProviderDisabled(String provider) {		
			// Falls back to the last cell-tower result, which is null when no lookup has
			// succeeded.
			if(callback != null)
				callback.updateWithNewLocation(curLocation, LOCATION_GSM);
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	private class CellLocationListener extends PhoneStateListener{
		private GetLocationCallback callback;

		public CellLocationListener(GetLocationCallback callback) {
			super();
			this.callback = callback;
			// new Handler() binds to the current thread's Looper. If that thread has none it
			// throws, and getLocationAsync's catch then skips the cell listener and lookup thread.
			handler = new Handler();
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
			// Stored in the static field before the thread starts, because the thread reads the
			// tower ids from that field, not from the parameter.
			cellLocation = location;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(cellLocation instanceof GsmCellLocation && telephonyManager.getNetworkOperator().length() >= 5){
						GsmCellLocation gcl = (GsmCellLocation)cellLocation;
						int cid = gcl.getCid();
						int lac = gcl.getLac();
						int mcc = Integer.valueOf(telephonyManager.getNetworkOperator().substring(0, 3));
						int mnc = Integer.valueOf(telephonyManager.getNetworkOperator().substring(3));
						final Location found = getLocationByGoolge(cid,lac,mcc,mnc);
						curLocation = found;
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								callback.updateWithNewLocation(found, LOCATION_GSM);
							}
						});
					}
				}
			}).start();			
		}
	}
	
	/**
	 * Sends one cell tower (cid, lac, mcc, mnc) as a JSON POST and reads coordinates from the
	 * reply. Only the reply's first line is parsed. Any failure, including a reply without a
	 * "location" object, returns null. Missing latitude or longitude becomes 0.
	 */
	private Location getLocationByGoolge(int cid, int lac, int mcc, int mnc){
		Location lc;
		try{
			
			JSONObject data,holder;
			JSONArray array;
			DefaultHttpClient client;
			HttpPost post;
			StringEntity se;
			HttpEntity entity;
			String result;

			holder = new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address",true);			
			array = new JSONArray();
			data = new JSONObject();
			data.put("cell_id",cid);
			data.put("location_area_code",lac);
			data.put("mobile_country_code",mcc);
			data.put("mobile_network_code",mnc);
			array.put(data);
			holder.put("cell_towers", array);
			client = new DefaultHttpClient();
			post = new HttpPost("http://www.google.com/loc/json");
			se = new StringEntity(holder.toString());
			post.setEntity(se);
			entity = client.execute(post).getEntity();
			
	        BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
	        new StringBuffer();
	        result = br.readLine();
	        br.close();
	        client.getConnectionManager().shutdown();


			lc = new Location("");
			JSONObject root = new JSONObject(result);
			JSONObject location = root.getJSONObject("location");
			double lat = GalJsonUtil.getDoubleFromJsonObject(location, "latitude", 0);
			double lot = GalJsonUtil.getDoubleFromJsonObject(location, "longitude", 0);
			lc.setLatitude(lat);
			lc.setLongitude(lot);
		}catch(Exception e){			
			lc = null;
		}
		return lc;
	}
}
