/*
 * A single home on a card, with id, owning card id, title, a store flag and a position that stays
 * -1 until set. It copies itself and converts to the stored HomeInfo.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

@com.google.firebase.database.IgnoreExtraProperties
public class Home  {

    public String id;
    public int cardid;
    public String title;
    public boolean isStore = false;
    /**
     * Static, so one value is shared by every Home.
     */
    static public int eraseCheckPeriodDay = 80;
    public double lat = -1;
    public double lng = -1;


    public Home(String id_, int cardid_,String title_ ) {
        this.id = id_;
        this.cardid = cardid_;
        this.title = title_;
    }



    public boolean equals(Home inputHome) {

        // Card id and position are not compared.
        if(inputHome.id.equals(this.id) && inputHome.title.equals(this.title) && inputHome.isStore == this.isStore )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public Home getCopy()
    {
        Home tuple = new Home(this.id,this.cardid,this.title);
        tuple.isStore = this.isStore;
        tuple.lat = this.lat;
        tuple.lng = this.lng;
        return tuple;
    }

    public HomeInfo toHomeInfo()
    {
        // The visit and meet fields of the result keep their defaults.
        HomeInfo i =  new HomeInfo(id,cardid,title);
        i.isStore = isStore;
        i.lat = lat;
        i.lng = lng;
        return i;
    }


    @Override
    public String toString() {
            return "[ id:"+ id +
                    "\ttitle:"+ title +
                    "\tisStore:"+ isStore +" ]";
    }


}
