/*
 * Records one use of a card: the card id, the number of homes visited, the user id and name, and a
 * date string, written to Firebase through toMap.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

import java.util.HashMap;
import java.util.Map;

@com.google.firebase.database.IgnoreExtraProperties
public class UseCard {

    public int cardid;
    public int visithomenumber;
    public String userid;
    public String username;
    public String date;


    public UseCard(int cardId_,int visicthomenumber_,String userId_,String username_,String date_)
    {
        this.cardid = cardId_;
        this.visithomenumber = visicthomenumber_;
        this.userid = userId_;
        this.username = username_;

        // date_ must not be null, since toString is called on it.
        this.date = date_.toString();
    }

    /**
     * Firebase needs this constructor to build the object on read.
     */
    public UseCard()
    {
    }

    @Override
    public String toString() {
        return "[cardId:"+ cardid +
                " visitNum:"+ visithomenumber +
                " userId:"+ userid +
                " username:"+ username +
                " date:"+ date +
                "]" ;
    }

    public UseCard getCopy()
    {
        // All fields are ints or strings, so rebuilding through the constructor gives an
        // independent copy.
        UseCard r = new UseCard(cardid,visithomenumber,userid,username,date);
        return r;
    }

    @com.google.firebase.database.Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("cardid", cardid);
        result.put("visithomenumber", visithomenumber);
        result.put("userid",userid);
        result.put("username",username);
        result.put("date",date);
        return result;
    }

}
