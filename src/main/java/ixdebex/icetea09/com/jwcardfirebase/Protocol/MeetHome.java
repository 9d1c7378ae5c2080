/*
 * Records a meeting at a home: the home id, the user id and name, and a date string, with a toMap
 * view for Firebase writes.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

import java.util.HashMap;
import java.util.Map;

public class MeetHome {

    public String homeid;
    public String userid;
    public String username;
    public String date;


    /**
     * Keys match the field names, so the written map reads back into this class.
     */
    @com.google.firebase.database.Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("homeid", homeid);
        result.put("userid", userid);
        result.put("username",username);
        result.put("date",date);
        return result;
    }


    /**
     * Firebase needs this constructor to build the object on read.
     */
    public MeetHome()
    {

    }

    public MeetHome(String _homeid,String _userid,String _username,String _date )
    {
        this.homeid = _homeid;
        this.userid = _userid;
        this.username = _username;
        this.date = _date;

    }
    @Override
    public String toString() {
        return  "[ homeId:"+ homeid +
                " userId:"+ userid +
                " username:"+ username +
                " date:"+ date +
                "]" ;
    }
}
