/*
 * A congregation record with four string fields, empty by default, stored in Firebase Realtime
 * Database and written through toMap.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

import java.util.HashMap;
import java.util.Map;

@com.google.firebase.database.IgnoreExtraProperties
public class Congregation {

    public String id_Name="";
    public String location="";
    public String telephone="";
    public String superVisiorPassword="";

    /**
     * Firebase needs this constructor to build the object on read.
     */
    public Congregation() {
    }
    public Congregation(String id_Name,
                        String location,
                        String telephone,
                        String superVisiorPassword) {

        this.id_Name = id_Name;
        this.location = location;
        this.telephone = telephone;
        this.superVisiorPassword = superVisiorPassword;
    }

    /**
     * Excluded from serialization itself. Its keys equal the field names, so the map reads back
     * into the same fields.
     */
    @com.google.firebase.database.Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("id_Name", id_Name);
        result.put("location", location);
        result.put("telephone", telephone);
        result.put("superVisiorPassword", superVisiorPassword);
        return result;
    }

}
