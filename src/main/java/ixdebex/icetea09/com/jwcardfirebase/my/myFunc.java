/*
 * Static helpers for clamping a float, showing short and long toasts from any thread, measuring
 * the distance in meters between two coordinates, and reading the device's phone number with a
 * leading +82 rewritten to 0.
 */
package ixdebex.icetea09.com.jwcardfirebase.my;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class myFunc {
    /**
     * If min is greater than max, the result is always min. For example, clamp(1, 5, 3) gives
     * min(3,1)=1, then max(5,1)=5.
     */
    public static float clamp(float val, float min, float max) {
        return Math.max(min, Math.min(max, val));
    }

    /**
     * runOnUiThread lets background threads call this. On the UI thread the toast is made
     * immediately.
     */
    public static void Toast(final String ss, final Activity activity) {
        activity.runOnUiThread(new Runnable() {//main_UI thread
            @Override
            public void run() {
                Toast.makeText(activity, ss, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void Toast_long(final String ss, final Activity activity) {
        activity.runOnUiThread(new Runnable() {//main_UI thread
            @Override
            public void run() {
                Toast.makeText(activity, ss, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Location.distanceTo gives the distance in meters as a float, and it is widened to double on
     * return. The provider names "p1" and "p2" play no part in the result.
     */
    public static double calculMeter(double lat_a, double lng_a, double lat_b,double lng_b)
    {

        Location p1 = new Location("p1");
        p1.setLatitude(lat_a);
        p1.setLongitude(lng_a);

        Location p2 = new Location("p2");
        p2.setLatitude(lat_b);
        p2.setLongitude(lng_b);

        return  p1.distanceTo(p2);

    }

    public static String getPhoneNumber(Context activity) {
        TelephonyManager telManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        String p = telManager.getLine1Number();
        // A SIM without a stored number gives null; "null" is no user's number, so sign-in refuses it.
        if (p == null) return "null";
        // Every occurrence of +82 is replaced, not just the prefix. For example, "+821012345678"
        // becomes "01012345678".
        p = p.replace("+82","0");//+8210***-**** , 0, 010***-****
        return p;
    }
}
