/*
 * Location callback used by the activity's polling thread; each update result only prints one
 * fixed line to standard output.
 */
package com.pelteria.app.digispeedometer;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class LoggingLocationCallback extends LocationCallback {
  @Override
  public void onLocationResult(final LocationResult locationResult) {
    System.out.println("sono qui?");
  }
}
