/*
 * A user record with id, name, admin and male flags and a congregation id, read from Firebase
 * Realtime Database.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

@com.google.firebase.database.IgnoreExtraProperties
public class User {

    public String id;
    public String name;
    public boolean isAdmin;
    public String congregationId;
    public boolean isMale;
    /**
     * Firebase needs this constructor to build the object on read.
     */
    public User() {
    }
    public User(String _id, String _name, boolean _isAdmin,String congregationId_,boolean ismale) {
        id = _id;
        name = _name;
        isAdmin = _isAdmin;
        congregationId = congregationId_;
        isMale = ismale;
    }

    public String getCopy()
    {
        return "ddd";
    }
}
