/*
 * An in-memory card that holds groups of homes, plus a position and flags. It flattens or counts
 * its homes and parses extra positions packed into the title. It deep-copies itself through
 * HomeGroup and Home, and converts to the stored CardInfo form, which takes its home total from
 * getTotalHome.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

import com.google.maps.model.LatLng;

import java.util.ArrayList;

public class Card  {
    public int id;
    public String title;
    public double lat;
    public double lng;
    public boolean isPreferedInRainy = false;
    public boolean isStoreCard = false;
    public boolean isMaleOnly = false;

    public ArrayList<HomeGroup> list_HomeGroup = new ArrayList<>();

    public Card(int id_,String title_,double gpsLat,double gpsLong)
    {
        this.id = id_;
        this.title = title_;
        this.lat = gpsLat;
        this.lng = gpsLong;
    }

    /**
     * Copies the full title, markers included, and sets totalhome to the count of homes with
     * non-empty ids only.
     */
    public static CardInfo card2CardInfo(Card card)
    {
        CardInfo ci = new CardInfo(card.id,card.title,card.lat,card.lng,card.getTotalHome());
        ci.isPreferedInRainy = card.isPreferedInRainy;
        ci.isStoreCard = card.isStoreCard;
        ci.isMaleOnly = card.isMaleOnly;
        return ci;
    }


    // Extra positions are stored in the title as "@$#multiPos" followed by "lat,lng,..." up to "@#".
    public ArrayList<LatLng> getMultipos()
    {
        // Returns null when the marker is absent or the value count is odd, and "@#" must follow
        // the marker. For example, "Park@$#multiPos1.5,2.5,3,4@#" gives (1.5,2.5) and (3,4). Uses
        // the com.google.maps LatLng, not the Android one that CardInfo uses.
        ArrayList<LatLng> list_LatLng = null;
        if(title.contains("@$#multiPos")) {
            list_LatLng = new ArrayList<>();
            String tempt = title.substring(title.indexOf("@$#multiPos") + "@$#multiPos".length());
            String multposstring =  tempt.substring(0,(tempt.indexOf("@#")));
            String[] arg = multposstring.split(",");

            if (arg.length % 2 != 0) {
                list_LatLng = null;
                return list_LatLng;
            } else {
                for (int ai = 0; ai < arg.length; ai += 2) {
                    list_LatLng.add(new LatLng(Double.parseDouble(arg[ai]), Double.parseDouble(arg[ai + 1])));
                }
            }
        }
        return list_LatLng;
    }

    public String getTitle()
    {
        String str = title;
        // Cuts at the first "@$#", so "Park@$#multiPos..." yields "Park"; a title without it is
        // returned whole.
        if(title.contains("@$#"))
        {
            str = title.substring(0,title.indexOf("@$#"));
        }
        return str;
    }


    public CardInfo toCardInfo()
    {
        return card2CardInfo(this);
    }

    public ArrayList<Home> getHomeList()
    {
        // Unlike getTotalHome, homes with empty ids are kept.
        ArrayList<Home> list_home = new ArrayList<>();
        for(int j=0;j<list_HomeGroup.size();j++)
        {
            ArrayList<Home> list_Home = list_HomeGroup.get(j).list_Home;
            for(int k=0;k<list_Home.size();k++){
                list_home.add(list_Home.get(k));
            }
        }
        return list_home;
    }

    public int getTotalHome()
    {
        int m=0;
        for(int j=0;j<list_HomeGroup.size();j++)
        {
            ArrayList<Home> list_Home = list_HomeGroup.get(j).list_Home;
            for(Home h : list_Home)
            {
                // Homes with empty ids are skipped, so a group with ids "a", "" and "b" counts 2.
                if(h.id.length()!=0)
                    m+=1;
            }
        }
        return m;
    }

    public Card getCopy()
    {
        // Each group and home is copied, so changes to the copy's lists leave this card untouched.
        Card card = new Card(id,title,lat,lng);
        card.isPreferedInRainy = isPreferedInRainy;
        card.isStoreCard = isStoreCard;
        card.isMaleOnly = isMaleOnly;

        for(int i=0;i<list_HomeGroup.size();i++)
        {
            card.list_HomeGroup.add(list_HomeGroup.get(i).getCopy());
        }
        return card;
    }

    public boolean equals(Card t) {

        // Compares id, title and exact position only; flags and home groups are ignored.
        if(t.id==id && t.title.equals(title) && t.lat==lat && t.lng==lng)
        {
            return true;
        }
        return false;

    }

    @Override
    public String toString() {
        return  "[ id:"+ id +
                "\ttitle:"+ title +
                "\tgpsLat:("+ lat +","+lng+") ]";
    }
}
