package ixdebex.icetea09.com.jwcardfirebase.my;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * The first back press only shows a toast; a second one within two seconds closes the activity.
 */
public class BackPressCloseHandler {

    private static final long TIMEOUT = 2000;

    private final Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast = null;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        long now = SystemClock.uptimeMillis();
        if (toast == null || now > backKeyPressedTime + TIMEOUT) {
            backKeyPressedTime = now;
            toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        toast.cancel();
        activity.finish();
    }
}
