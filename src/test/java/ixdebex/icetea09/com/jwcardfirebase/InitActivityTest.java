/*
 * Runs the start screen through sign-in by phone number, the store version check, the hand-off to
 * the card screen and the double back press. Each test begins from fresh prepared data. It changes
 * only the phone number, the store version or the held card before launching. Results are read
 * from toasts, dialogs, the auth field of `ClientAPI` and the activity that would be started next.
 */
package ixdebex.icetea09.com.jwcardfirebase;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;
import webstandin.WebStandIn;

import static ixdebex.icetea09.com.jwcardfirebase.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, the update check and back twice, on the start screen. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Before
    public void setUp() throws Exception {
        startFresh();
    }

    @Test
    public void knownNumberIsSignedIn() throws Exception {
        InitActivity activity = launch(InitActivity.class, null);
        // The test waits for auth to be set, then idles once more so the welcome toast that
        // follows sign-in has been posted.
        idleUntil(() -> ClientAPI.getInstance().auth != null);
        idle();
        assertEquals("인증 되었습니다(김형제)", ShadowToast.getTextOfLatestToast());
        // A user holding no card stays on the start screen, with nothing started and nothing
        // finishing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unknownNumberGetsUnusableDialog() throws Exception {
        // A number not found in the data gets the unusable dialog and no auth.
        setPhoneNumber("01000000000");
        launch(InitActivity.class, null);
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(dialogText(latestDialog()).contains("사용불가"));
        assertNull(ClientAPI.getInstance().auth);
    }

    @Test
    public void simWithoutNumberGetsUnusableDialog() throws Exception {
        // A SIM that reports no number at all gets the same dialog.
        setPhoneNumber(null);
        launch(InitActivity.class, null);
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(dialogText(latestDialog()).contains("사용불가"));
    }

    @Test
    public void closedStartScreenNoLongerWaitsForCards() throws Exception {
        InitActivity activity = signIn();
        idle();
        // After the screen is closed, a card newly held by this user must not start the card
        // screen.
        close(activity);
        holdCard(2, minutesFromNow(0));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userHoldingCardGoesToCardActivity() throws Exception {
        // Setting the card's checkout flag and the user's number before launch makes the user a
        // card holder as soon as they sign in.
        put("Cards/All/2/isCheckouted", true);
        put("Cards/All/2/checkoutUserId", PHONE);
        InitActivity activity = launch(InitActivity.class, null);
        // The start screen finishes itself once it hands over to the card screen.
        idleUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerStoreVersionAsksForUpdate() throws Exception {
        // A store version of "1.3" counts as newer than the installed one.
        WebStandIn.storeVersion = "1.3";
        InitActivity activity = launch(InitActivity.class, null);
        idleUntil(() -> latestDialog() != null && dialogText(latestDialog()).contains("최신버전필요"));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The update answer opens the store page for this app's package through `ACTION_VIEW`.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=ixdebex.icetea09.com.jwcardfirebase", market.getDataString());
    }

    @Test
    public void storeVersionsAreComparedPartByPart() throws Exception {
        // as one decimal number, "1.2.10" can't be read, and 1.10 would stand below 1.2
        WebStandIn.storeVersion = "1.2.10";
        launch(InitActivity.class, null);
        idleUntil(() -> latestDialog() != null && dialogText(latestDialog()).contains("최신버전필요"));
    }

    @Test
    public void sameStoreVersionAsksNothing() throws Exception {
        launch(InitActivity.class, null);
        idleUntil(() -> ClientAPI.getInstance().auth != null);
        // The absence of a dialog can't be waited for with `idleUntil`. So a fixed half second of
        // real time passes before the last idle and the check.
        Thread.sleep(500);
        idle();
        Dialog dialog = latestDialog();
        assertTrue(dialog == null || !dialogText(dialog).contains("최신버전필요"));
    }

    @Test
    public void secondBackWithinTwoSecondsCloses() throws Exception {
        InitActivity activity = launch(InitActivity.class, null);
        // The first back press only warns with a toast. A second press right after finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
