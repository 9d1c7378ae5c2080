/*
 * A stored per-card record of totals, use count, checkout state, flags and date strings in Date's
 * text form, written to Firebase through toMap. Helpers turn those strings into day counts with
 * Date.parse and Date.Now, derive a one-day use rate, and combine the rate, remaining homes and
 * days since last use into getScore. A "null" date string parses to Date's fixed default, so day
 * counts from it come out large.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@com.google.firebase.database.IgnoreExtraProperties
public class CardInfo {

    public int cardid;
    public int totalhome;
    public int remainhome = 0;
    public int useCount = 0;
    public String title;
    public double lat;
    public double lng;
    /**
     * Date strings hold "null" until set. The five-argument constructor stamps date_xmlAssign and
     * date_remainHomeLastUpdate with the current time.
     */
    public String date_LastUse = Date.NullString();
    public String date_xmlAssign = Date.NullString();
    public boolean isCheckouted = false;
    public String checkoutUserId = "null";
    public String checkoutUserName = "null";
    public String checkoutDate = Date.NullString();
    public boolean isPreferedInRainy = false;
    public boolean isStoreCard = false;
    public boolean isMaleOnly = false;
    public boolean disable = false;
    public String CardNotifyComment = "";
    public String date_remainHomeLastUpdate = Date.NullString();
    /**
     * Comma-separated integer ids read by getNerverGroup; null or empty means none.
     */
    public String neverGroup;

    public CardInfo() {

    }

    public CardInfo(int cardid_,String title_,double lat_,double lng_,int totalhome_) {

        this.cardid = cardid_;
        this.title = title_;
        this.lat = lat_;
        this.lng = lng_;
        this.totalhome = totalhome_;

        this.date_xmlAssign = Date.Now()+"";
        this.date_remainHomeLastUpdate = Date.Now()+"";
    }

    @com.google.firebase.database.Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("cardid", cardid);
        result.put("title", title);
        result.put("lat", lat);
        result.put("lng", lng);
        result.put("totalhome", totalhome);
        result.put("remainhome", remainhome);
        result.put("useCount", useCount);
        result.put("date_LastUse", date_LastUse);
        result.put("date_xmlAssign",date_xmlAssign);
        result.put("isCheckouted",isCheckouted);
        result.put("checkoutUserId",checkoutUserId);
        result.put("checkoutUserName",checkoutUserName);
        result.put("checkoutDate",checkoutDate);
        result.put("isPreferedInRainy",isPreferedInRainy);
        result.put("isStoreCard",isStoreCard);
        result.put("isMaleOnly",isMaleOnly);
        result.put("disable",disable);
        result.put("CardNotifyComment",CardNotifyComment);
        result.put("date_remainHomeLastUpdate",date_remainHomeLastUpdate);
        result.put("neverGroup",neverGroup);

        return result;
    }

    @com.google.firebase.database.Exclude
    public HashMap<Integer,Boolean> getNerverGroup()
    {
        HashMap<Integer,Boolean> ilist;
        // Null or empty gives an empty map. Otherwise "3,7,3" gives {3=true, 7=true}, with the
        // duplicate folded into one key. A non-integer item makes parseInt throw.
        if(neverGroup==null || neverGroup.length() == 0)
        {
            ilist = new HashMap<>();
        }else {
            String[] list = neverGroup.split(",");
            ilist = new HashMap<>();
            for (String str : list) {
                int id = Integer.parseInt(str);
                ilist.put(id, true);
            }
        }
        return ilist;
    }

    // Extra positions come from "%MULTIPOS%{lat,lng,...}" in the notify comment.
    @com.google.firebase.database.Exclude
    public ArrayList<LatLng> getMultipos()
    {
        // The card's own position always comes first, so the list is never empty.
        ArrayList<LatLng> list_LatLng = new ArrayList<>();
        list_LatLng.add(new LatLng(lat,lng));

        String command = CardNotifyComment;
        if(command.contains("%MULTIPOS%")) {
            // Skips the marker plus the "{" expected after it, so "%MULTIPOS%{1,2,3,4}" adds (1,2)
            // and (3,4) after the base point.
            String temp = command.substring(command.indexOf("%MULTIPOS%") + "%MULTIPOS%{".length());
            String multposstring = temp.substring(0, temp.indexOf("}"));

            String[] arg = multposstring.split(",");
            // An odd count returns only the base position.
            if (arg.length % 2 != 0)
                return list_LatLng;

            for (int ai = 0; ai < arg.length; ai += 2) {
                list_LatLng.add(new LatLng(Double.parseDouble(arg[ai]), Double.parseDouble(arg[ai + 1])));
            }
        }

        return list_LatLng;
    }


    @com.google.firebase.database.Exclude
    public double getScore()
    {

        double oneDayUseRate = getUseRateOneDay();

        // A card with no remaining homes scores 0 whatever its use.
        if(remainhome==0)
        {
            return 0.0;
        }else
        {
            // Example: 10 uses over 50 days gives a rate of 0.2 and a score of 5. A last use 3
            // days ago makes it 0.25, and a last use 40 days ago makes it 5 + 0.02*10*5 = 6.
            double score = 1.0/oneDayUseRate;
            // Dividing by a zero double gives Infinity, so a zero rate is replaced by a fixed 100.
            if(oneDayUseRate == 0)
                score = 100;

            if(getDaysFromLastVisit()<7)
            {
                score/=20.0;
            }

            if(getDaysFromLastVisit()>30)
            {
                // Each day past 30 adds 2% of the score reached so far.
                score+= 0.02*(getDaysFromLastVisit()-30.0)*score;
            }
            return score;
        }
    }


    @com.google.firebase.database.Exclude
    public int getDaysFromLastCheckout()
    {
        Date checkout = Date.parse(checkoutDate);
        Date now = Date.Now();
        // Positive when checkoutDate is in the past.
        return checkout.DayDifferent(now);
    }

    @com.google.firebase.database.Exclude
    public int getDaysFromAssgin()
    {
        Date last = Date.parse(date_xmlAssign);
        return last.DayDifferent(Date.Now());
    }

    @com.google.firebase.database.Exclude
    public int getDaysFromLastVisit()
    {
        Date last = Date.parse(date_LastUse);
        return last.DayDifferent(Date.Now());
    }

    @com.google.firebase.database.Exclude
    public double getUseRateOneDay()
    {
        int dayFromAssign = Date.parse(date_xmlAssign).DayDifferent(Date.Now());
        // Zero uses, or assignment today, gives 0 and avoids dividing by zero; 6 uses over 60 days
        // gives 0.1.
        return (useCount==0 || dayFromAssign == 0 ) ? 0 : (double)useCount/(double)dayFromAssign;
    }



    @com.google.firebase.database.Exclude
    public double getUseRateOneDay(double Avr)
    {
        int dayFromAssign = Date.parse(date_xmlAssign).DayDifferent(Date.Now());
        // Under 30 days since assignment the given average is returned instead: 6 uses after 20
        // days returns Avr, and after 60 days returns 0.1.
        return (dayFromAssign>=30) ? (double)useCount/(double)dayFromAssign : Avr;
    }


}
