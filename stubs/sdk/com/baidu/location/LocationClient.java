// Stand-in for the Baidu location SDK: no positioning device here; a run or test gives the device's fix with giveLocation.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** The device's current fix, or null while it has none. */
	private static BDLocation fix;
	private static final List<LocationClient> started = new ArrayList<>();

	private final List<BDLocationListener> listeners = new ArrayList<>();

	public LocationClient(Context context) {
	}

	/** The device now stands at this fix (null: it has none); started clients are told of it. */
	public static void giveLocation(BDLocation location) {
		fix = location;
		for (LocationClient client : new ArrayList<>(started)) {
			client.requestLocation();
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (!started.contains(this)) {
			started.add(this);
		}
	}

	public void stop() {
		started.remove(this);
	}

	/** A started client with a known fix tells its listeners on the main thread. */
	public int requestLocation() {
		final BDLocation location = fix;
		if (location == null || !started.contains(this)) {
			return 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started.contains(LocationClient.this)) {
					for (BDLocationListener listener : new ArrayList<>(listeners)) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
		return 0;
	}
}
