/*
 * Lifecycle events drive the flow: ON_CREATE runs connect, which fetches the LocationManager and
 * then registers one shared listener with each enabled provider on the main looper, and ON_DESTROY
 * runs removeUpdates. The updatesRequested flag is shared by request and removal, so each runs at
 * most once per cycle. lastFixAt is shared by the last-known report and the listener, so a live
 * fix arriving within fastestInterval of the cached one is dropped. locationManager is kept after
 * removal, so connect does its work only once per instance.
 */
package com.norrolio.testamcatlib.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.api.GoogleApiClient;
import com.norrolio.commonslib.utils.AMLog;

/**
 * Periodic location fixes for the screens that capture the candidate's geo location, from the
 * platform location service (fused, gps and network providers). Built with Builder and added to
 * the screen's lifecycle: when the owner is created, and a location permission is held, it asks
 * for updates at the set interval and reports the last known fix at once; every fix goes to
 * EasyLocationCallback.onLocationUpdated. Updates stop with removeUpdates() or when the owner is
 * destroyed.
 */
public class LocationHelper implements LifecycleEventObserver {

    public interface EasyLocationCallback {
        /**
         * Reports the state of the location source ("Connected", "No location provider
         * enabled"); the client is null, since the platform location service needs none.
         */
        void onGoogleAPIClient(GoogleApiClient googleApiClient, String message);

        void onLocationUpdated(double latitude, double longitude);

        void onLocationUpdateRemoved();
    }

    public static class Builder {
        private final Context context;
        /**
         * Both values are in milliseconds: providers are asked for a fix about every 10 s, and the
         * listener reports fixes at least 5 s apart.
         */
        private long interval = 10000;
        private long fastestInterval = 5000;
        private EasyLocationCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setFastestInterval(long fastestInterval) {
            this.fastestInterval = fastestInterval;
            return this;
        }

        public Builder setListener(EasyLocationCallback callback) {
            this.callback = callback;
            return this;
        }

        public LocationHelper build() {
            return new LocationHelper(this);
        }
    }

    private final Context context;
    private final long interval;
    private final long fastestInterval;
    private final EasyLocationCallback callback;

    private LocationManager locationManager;
    private boolean updatesRequested;
    /**
     * The elapsedRealtime of the last reported fix; 0 means none yet, which lets the first fix
     * through.
     */
    private long lastFixAt;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            // Fixes closer together than the fastest interval are dropped.
            long now = SystemClock.elapsedRealtime();
            // With fastestInterval 5000, a fix 3000 ms after the last one is dropped and one 6000
            // ms after it is reported. All providers feed this one listener, so this also thins
            // fixes coming from several providers.
            if (lastFixAt != 0 && now - lastFixAt < fastestInterval) {
                return;
            }
            lastFixAt = now;
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    };

    private LocationHelper(Builder builder) {
        // The application context keeps the helper from holding the screen's context; it serves
        // the system service and the permission checks.
        this.context = builder.context.getApplicationContext();
        this.interval = builder.interval;
        this.fastestInterval = builder.fastestInterval;
        this.callback = builder.callback;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            connect();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            removeUpdates();
        }
    }

    private void connect() {
        // Only the first call fetches the manager, so an ON_CREATE after removeUpdates does not
        // restart updates.
        if (locationManager != null) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (callback != null) {
            // Reports Connected even when no provider turns out to be enabled;
            // requestLocationUpdates reports that case separately.
            callback.onGoogleAPIClient(null, locationManager == null ? "No location service" : "Connected");
        }
        requestLocationUpdates();
    }

    /**
     * Asks every enabled provider (fused, gps, network) for updates at the set interval; the
     * freshest last known fix, if any, is reported at once.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        if (updatesRequested || locationManager == null) {
            return;
        }
        // Either the fine or the coarse permission is enough. With neither, nothing is registered,
        // updatesRequested stays false and the callback hears nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AMLog.w("LocationHelper: no location permission, no updates requested");
            return;
        }
        Location best = null;
        // Every enabled provider is registered, not just the first. The getAllProviders check
        // keeps isProviderEnabled from being asked about a name the device does not have.
        for (String provider : new String[]{"fused", LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.getAllProviders().contains(provider) || !locationManager.isProviderEnabled(provider)) {
                continue;
            }
            // A minimum distance of 0 makes updates depend on time only. Callbacks run on the main
            // looper, so lastFixAt is only touched from one thread.
            locationManager.requestLocationUpdates(provider, interval, 0f, locationListener, Looper.getMainLooper());
            updatesRequested = true;
            Location last = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the newest time, so an older network fix does not win over a
            // newer gps one.
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (!updatesRequested && callback != null) {
            callback.onGoogleAPIClient(null, "No location provider enabled");
        }
        if (best != null) {
            // Stamping the time here makes the listener drop live fixes that arrive within
            // fastestInterval of this cached one.
            lastFixAt = SystemClock.elapsedRealtime();
            report(best);
        }
    }

    private void report(Location location) {
        if (callback != null) {
            callback.onLocationUpdated(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Stops location updates; onLocationUpdateRemoved is called if updates were running. Safe to
     * call more than once.
     */
    public void removeUpdates() {
        if (updatesRequested && locationManager != null) {
            // One call unregisters the listener from every provider it was given to.
            locationManager.removeUpdates(locationListener);
            updatesRequested = false;
            if (callback != null) {
                callback.onLocationUpdateRemoved();
            }
        }
    }
}
