/*
 * A stored per-home record of identity, position, visit and meet counts, and date strings in
 * Date's text form, written to Firebase through toMap.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

import java.util.HashMap;
import java.util.Map;

@com.google.firebase.database.IgnoreExtraProperties
public class HomeInfo {

    public String id;
    public int cardid;
    public String title;
    public double lat;
    public double lng;
    public int VisitCount = 0;
    public int MeetCount = 0;
    public boolean isStore = false;
    /**
     * Dates hold "null" until set, and Date.parse turns that into its fixed default.
     */
    public String date_LastMeet = Date.NullString();
    public String date_LastVisit = Date.NullString();
    public String date_XmlAssign = Date.NullString();
    public String Comment ="";


    /**
     * Firebase needs this constructor to build the object on read.
     */
    public HomeInfo(){}
    public HomeInfo(String id,
                    int cardid,
                    String title) {
        this.id = id;
        this.cardid = cardid;
        this.title = title;
    }

    /**
     * Excluded from serialization itself; its keys match the field names for a round trip.
     */
    @com.google.firebase.database.Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("id", id);
        result.put("cardid", cardid);
        result.put("title", title);
        result.put("lat", lat);
        result.put("lng", lng);
        result.put("VisitCount", VisitCount);
        result.put("MeetCount", MeetCount);
        result.put("isStore", isStore);
        result.put("date_LastMeet", date_LastMeet);
        result.put("date_LastVisit", date_LastVisit);
        result.put("date_XmlAssign", date_XmlAssign);
        result.put("Comment", Comment);
        return result;
    }

    @com.google.firebase.database.Exclude
    public int daysFromLastMeet()
    {
        // With no meet recorded this counts from Date's default, giving a large number of days.
        Date lastmeet = Date.parse(date_LastMeet);
        Date now = Date.Now();
        return lastmeet.DayDifferent(now);
    }

    @com.google.firebase.database.Exclude
    public int getMeetnumIn180Days()
    {

        return 0;
    }
}
