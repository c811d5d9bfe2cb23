/*
 * Receives the fused location updates that MainActivity requests in onResume and removes in
 * onPause. Each non-empty result has its first location read, and an empty result is skipped.
 */
package com.pelteria.app.digispeedometer;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.List;

public final class LocationUpdateCallback extends LocationCallback {
  @Override
  public void onLocationResult(final LocationResult locationResult) {
    List<Location> locationList = locationResult.getLocations();
    if (locationList.size() != 0) {
      Location location = locationList.get(0);
    }
  }
}
