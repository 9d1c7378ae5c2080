package ixdebex.icetea09.com.jwcardfirebase.Protocol;

/**
 * The congregation's visiting event, read from <congregation>/Event. While it runs, a home counts
 * as visited only when it was met after Date_EventStart.
 */
@com.google.firebase.database.IgnoreExtraProperties
public class Event {

    public boolean isEventStarted = false;
    public String Date_EventStart = Date.NullString();

    /**
     * Needed by the database mapper to build an instance before filling the fields.
     */
    public Event() {
    }
}
