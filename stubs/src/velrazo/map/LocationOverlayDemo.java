/*
 * Resume shows the last GPS or network fix, then requests updates each second from GPS if enabled,
 * else network; pause unregisters; a permission or provider error shows a message instead.
 */
package velrazo.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import velrazo.main.R;

/**
 * Stand-in for the map SDK's location screen: no map is drawn. The placeholder view bmapView
 * shows the device's position from android.location.LocationManager, updated on each new fix.
 */
public class LocationOverlayDemo extends Activity implements LocationListener {
	private LocationManager locationManager;
	private TextView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationoverlay);
		mMapView = (TextView) findViewById(R.id.bmapView);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null)
				last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null)
				onLocationChanged(last);
			String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			locationManager.requestLocationUpdates(provider, 1000, 0, this);
		} catch (SecurityException e) {
			mMapView.setText("没有定位权限");
		} catch (IllegalArgumentException e) {
			mMapView.setText("无法定位");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mMapView.setText("纬度: " + location.getLatitude() + "\n经度: " + location.getLongitude());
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
