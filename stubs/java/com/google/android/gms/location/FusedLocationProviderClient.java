// Stand-in for Google Play services location (the fused provider needs the Play services app,
// which is not here): the platform LocationManager's GPS provider serves the last fix and the
// updates.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public final class FusedLocationProviderClient {

    private final LocationManager locationManager;
    /** One platform listener per callback, so that a repeated request replaces the earlier one. */
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        // Here the GPS provider's last known fix is read at once, whereas Play services answers
        // with the fused provider's last location.
        return new Task<>(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    /**
     * A null looper delivers on the calling thread's looper, as the platform does.
     */
    public synchronized void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = listeners.get(callback);
        if (listener == null) {
            listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            listeners.put(callback, listener);
        }
        // The request's priority and fastest interval never reach the platform here, whereas Play
        // services uses both.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.interval, 0f, listener, looper != null ? looper : Looper.myLooper());
    }

    /** Ends the updates requested with this callback; one that has none is left as it is. */
    public synchronized void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
