/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which is not published
 * on a public repository and needs Baidu's positioning service.
 *
 * Where the fix comes from: the SharedPreferences file "baidu_location" of the application, keys
 * "latitude" and "longitude" (decimal strings, taken as already being in the coordinate system the
 * option asks for, e.g. bd09ll). When either key is missing or unparsable the fix is (0, 0), which
 * callers treat as "no location". Each requestLocation() of a started client delivers one fix,
 * asynchronously, on the main looper, to every registered listener.
 */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	/** The preferences file holding the location this stand-in reports. */
	public static final String PREFS_NAME = "baidu_location";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Asks for one fix.
	 *
	 * @return 0 when a fix will be delivered, 1 when the client is not started
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = readLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private BDLocation readLocation() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		double latitude = 0, longitude = 0;
		try {
			latitude = Double.parseDouble(prefs.getString("latitude", "0"));
			longitude = Double.parseDouble(prefs.getString("longitude", "0"));
		} catch (NumberFormatException e) {
			latitude = 0;
			longitude = 0;
		} catch (ClassCastException e) {
			latitude = 0;
			longitude = 0;
		}
		// GPS first (priority 1) with GPS allowed reports a GPS fix (type 61), otherwise a network fix.
		int type = option.openGps && option.priority == 1 ? 61 : BDLocation.TypeNetWorkLocation;
		return new BDLocation(latitude, longitude, type);
	}
}
