/*
 * Singleton that follows the device's position once init has given it the application context and
 * LocationManager. init must run before start, stop, getCurGpsState or settingsrequest, which all
 * use those fields. start registers this object with the GPS and network providers, and may seed
 * the fix from each provider's last known location. onLocationChanged keeps or drops each new fix
 * by isBetter. It stores each kept fix in lastLocation, with lastTime set to when it was kept
 * rather than when it was measured. It then hands the fix to the standing listener and to the
 * one-shot listener.
 */
package ixdebex.icetea09.com.jwcardfirebase.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Follows the device's position through the platform's LocationManager: GPS first, with the
 * network provider as the fallback while GPS gives no fix.
 */
public class FallbackLocationTracker implements LocationTracker, LocationListener {

    public enum gpsState {
        wait,
        disable,
        ready
    }

    /** A network fix replaces a GPS fix only once the GPS fix is this old. */
    private static final long GPS_PREFERRED_MS = 60 * 1000;

    /**
     * Created on first getInstance call; every later call returns the same object with its fix and
     * listeners.
     */
    static FallbackLocationTracker instance = null;

    public static FallbackLocationTracker getInstance() {
        if (instance == null) {
            instance = new FallbackLocationTracker();
        }
        return instance;
    }

    public boolean isInit = false;

    private Context context;
    private LocationManager locationManager;
    private boolean isRunning = false;
    private Location lastLocation = null;
    private long lastTime = 0;
    private LocationUpdateListener listener = null;
    private LocationUpdateListener singleListener = null;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        isInit = true;
    }

    @Override
    public void start() {
        // Keeps a second start from registering this listener with the providers twice.
        if (isRunning) return;
        isRunning = true;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Asks for an update at most every 1000 ms, with a minimum distance of 0, so
                // updates come even while standing still.
                locationManager.requestLocationUpdates(provider, 1000, 0, this);
                Location known = locationManager.getLastKnownLocation(provider);
                // Seeds the fix so getLocation can answer before the first update; no listener is
                // told of a seeded fix.
                if (known != null && isBetter(known)) {
                    lastLocation = known;
                    lastTime = System.currentTimeMillis();
                }
            } catch (IllegalArgumentException | SecurityException e) {
                // the device has no such provider, or location is not permitted
            }
        }
    }

    @Override
    public void start(LocationUpdateListener update) {
        // Replaces the listener even when already running; start() then returns at once.
        listener = update;
        start();
    }

    @Override
    public void stop() {
        if (!isRunning) return;
        // One call drops the registrations for both providers; the last fix and the listeners are
        // kept.
        locationManager.removeUpdates(this);
        isRunning = false;
    }

    /** The best fix so far, or null before any. */
    @Override
    public Location getLocation() {
        return lastLocation;
    }

    public gpsState getCurGpsState() {
        // Disabled only when both providers are off; with either on, the state is wait until some
        // fix is kept.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return gpsState.disable;
        return lastLocation == null ? gpsState.wait : gpsState.ready;
    }

    /** Called once, on the next update, then dropped. */
    public void setSigleListener(LocationUpdateListener single) {
        singleListener = single;
    }

    /** Sends the user to the location settings to turn location on. */
    public void settingsrequest() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Example: a GPS fix kept at t=0 makes a network fix at t=30 s lose, and one at t=61 s win;
     * once a network fix is kept, any fix wins.
     */
    boolean isBetter(Location newLoc) {
        return lastLocation == null
                || LocationManager.GPS_PROVIDER.equals(newLoc.getProvider())
                || !LocationManager.GPS_PROVIDER.equals(lastLocation.getProvider())
                || System.currentTimeMillis() - lastTime > GPS_PREFERRED_MS;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!isBetter(location)) return;
        Location oldLoc = lastLocation;
        long oldTime = lastTime;
        lastLocation = location;
        lastTime = System.currentTimeMillis();

        if (listener != null) listener.onUpdate(oldLoc, oldTime, lastLocation, lastTime);
        if (singleListener != null) {
            LocationUpdateListener single = singleListener;
            // Cleared before the call, so a listener that sets a new one-shot listener inside
            // onUpdate keeps it.
            singleListener = null;
            single.onUpdate(oldLoc, oldTime, lastLocation, lastTime);
        }
    }

    /**
     * Bodies are left empty; they exist because the LocationListener interface requires them.
     */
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
