/*
 * A set of six integer settings stored in Firebase Realtime Database, with defaults in the field
 * initializers and a toMap view for writing them back.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys in the stored object that have no matching field are ignored on read.
 */
@com.google.firebase.database.IgnoreExtraProperties
public class Args {
    public int DayOfEraseHomeCheck = 60;
    public int MaxDistanceBetweenMajor = 180;
    public int MinHomNumForOneCardMajor = 80;
    public int MinHomSumNumForCardMajor = 35;
    public int MaxHomSumNumForCardMajor = 200;
    public int RecentGetMajorCache = 2;

    /**
     * Firebase needs this constructor to build the object on read, and fields missing from the
     * database keep their initializer defaults.
     */
    public Args() {
    }
    public Args(int _DayOfEraseHomeCheck,
                int _MaxDistanceBetweenMajor,
                int _MinHomNumForOneCardMajor,
                int _MinHomSumNumForCardMajor,
                int _MaxHomSumNumForCardMajor,
                int _RecentGetMajorCache) {

        this.DayOfEraseHomeCheck = _DayOfEraseHomeCheck;
        this.MaxDistanceBetweenMajor = _MaxDistanceBetweenMajor;
        this.MinHomNumForOneCardMajor = _MinHomNumForOneCardMajor;
        this.MinHomSumNumForCardMajor = _MinHomSumNumForCardMajor;
        this.MaxHomSumNumForCardMajor = _MaxHomSumNumForCardMajor;
        this.RecentGetMajorCache = _RecentGetMajorCache;
    }

    /**
     * Excluded so Firebase does not treat it as a property itself. Its keys equal the field names,
     * so a map written from it reads back into the same fields.
     */
    @com.google.firebase.database.Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("DayOfEraseHomeCheck", DayOfEraseHomeCheck);
        result.put("MaxDistanceBetweenMajor", MaxDistanceBetweenMajor);
        result.put("MinHomNumForOneCardMajor", MinHomNumForOneCardMajor);
        result.put("MinHomSumNumForCardMajor",MinHomSumNumForCardMajor);
        result.put("MaxHomSumNumForCardMajor", MaxHomSumNumForCardMajor);
        result.put("RecentGetMajorCache", RecentGetMajorCache);
        return result;
    }


}
