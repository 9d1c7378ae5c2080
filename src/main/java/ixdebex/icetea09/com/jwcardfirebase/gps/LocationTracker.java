/*
 * Contract for a location source that can be started, optionally with an update listener, stopped,
 * and queried for its latest fix.
 */
package ixdebex.icetea09.com.jwcardfirebase.gps;

import android.location.Location;

public interface LocationTracker {

    interface LocationUpdateListener {

        void onUpdate(Location oldLoc, long oldTime, Location newLoc, long newTime);

    }

    void start();

    void start(LocationUpdateListener update);

    void stop();

    Location getLocation();

}
