/*
 * A named group of homes with its own position, -1 until set. getCopy copies each home through
 * Home.getCopy, so the copy shares no Home objects.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

import java.util.ArrayList;

public class HomeGroup {

    public String title;
    public double lat = -1;
    public double lng = -1;

    /**
     * Card.getHomeList flattens groups in this list order.
     */
    public ArrayList<Home> list_Home = new ArrayList<>();

    public HomeGroup(String _title) {
        title = _title;
    }

    public HomeGroup getCopy()
    {
        HomeGroup r = new HomeGroup(this.title);
        for(int i=0;i<list_Home.size();i++)
        {
            r.list_Home.add(list_Home.get(i).getCopy());
        }
        r.lat = lat;
        r.lng = lng;

        return r;
    }

    @Override
    public String toString() {
        return "["+"\ufffd\u05f7\ufffd"+":"+ title +
                "]";
    }
}
