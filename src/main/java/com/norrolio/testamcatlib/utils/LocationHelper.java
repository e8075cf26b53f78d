package com.norrolio.testamcatlib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.norrolio.commonslib.utils.AMLog;

/**
 * Periodic location fixes from the fused location provider for the screens that capture the
 * candidate's geo location. Built with Builder and added to the screen's lifecycle: when the
 * owner is created it connects a GoogleApiClient and, once connected and a location permission is
 * held, requests updates at the set interval; every fix goes to
 * EasyLocationCallback.onLocationUpdated. Updates stop with removeUpdates() or when the owner is
 * destroyed.
 */
public class LocationHelper implements LifecycleEventObserver {

    public interface EasyLocationCallback {
        /**
         * Reports the state of the Google API client connection ("Connected", "Connection
         * suspended", "Connection failed: …").
         */
        void onGoogleAPIClient(GoogleApiClient googleApiClient, String message);

        void onLocationUpdated(double latitude, double longitude);

        void onLocationUpdateRemoved();
    }

    public static class Builder {
        private final Context context;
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

    private GoogleApiClient googleApiClient;
    private FusedLocationProviderClient fusedLocationClient;
    private boolean updatesRequested;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            Location location = locationResult.getLastLocation();
            if (location != null && callback != null) {
                callback.onLocationUpdated(location.getLatitude(), location.getLongitude());
            }
        }
    };

    private LocationHelper(Builder builder) {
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
        if (googleApiClient != null) {
            return;
        }
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        if (callback != null) {
                            callback.onGoogleAPIClient(googleApiClient, "Connected");
                        }
                        requestLocationUpdates();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        if (callback != null) {
                            callback.onGoogleAPIClient(googleApiClient, "Connection suspended: " + cause);
                        }
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        if (callback != null) {
                            callback.onGoogleAPIClient(googleApiClient, "Connection failed: " + connectionResult.getErrorMessage());
                        }
                    }
                })
                .build();
        googleApiClient.connect();
    }

    private void requestLocationUpdates() {
        if (updatesRequested) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AMLog.w("LocationHelper: no location permission, no updates requested");
            return;
        }
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(interval)
                .setFastestInterval(fastestInterval);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        updatesRequested = true;
    }

    /**
     * Stops location updates and disconnects; onLocationUpdateRemoved is called if updates were
     * running. Safe to call more than once.
     */
    public void removeUpdates() {
        if (updatesRequested && fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            updatesRequested = false;
            if (callback != null) {
                callback.onLocationUpdateRemoved();
            }
        }
        if (googleApiClient != null) {
            if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                googleApiClient.disconnect();
            }
            googleApiClient = null;
        }
    }
}
