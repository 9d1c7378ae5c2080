package ixdebex.icetea09.com.jwcardfirebase;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;

import static ixdebex.icetea09.com.jwcardfirebase.AppTestSupport.*;

/**
 * The README's start command (not part of the test run): starts the app at InitActivity under
 * Robolectric, on the database stand-in loaded from stubs/seed.json, with the device's phone number
 * set to the seeded user's, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        startFresh();
        InitActivity activity = launch(InitActivity.class, null);
        idleUntil(() -> ClientAPI.getInstance().auth != null);
        idle();
        System.out.println("== 구역카드 started: " + activity.getClass().getSimpleName());
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("== label_bar: " + ((TextView) activity.findViewById(R.id.label_bar)).getText());
        View keypad = activity.findViewById(R.id.btn_1);
        System.out.println("== lock keypad shown: " + (keypad != null && keypad.isShown()));
    }
}
