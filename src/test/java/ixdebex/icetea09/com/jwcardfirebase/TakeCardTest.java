/*
 * Tests the card-taking pages of InitActivity under Robolectric, from the button click to the
 * CardActivity that follows. Most tests choose a page, click its button, wait until the activity
 * is finishing, and then check the Intent it started and the cards read back from Cards/All. setUp
 * writes remainhome 0 for cards 1 to 6 before signing in, so every test starts from that seed.
 * myCards is the shared check for a taken card: a checkout to PHONE, the checkout fields,
 * remainhome 5 and a map bitmap. The other tests cover the paths that end without CardActivity: no
 * card left, a refused HomeInCard place, and location turned off.
 */
package ixdebex.icetea09.com.jwcardfirebase;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ixdebex.icetea09.com.jwcardfirebase.Protocol.CardInfo;
import ixdebex.icetea09.com.jwcardfirebase.fragment.TakeCardFragment_StoreOnly;
import ixdebex.icetea09.com.jwcardfirebase.fragment.TakeCardFragment_normal;
import ixdebex.icetea09.com.jwcardfirebase.fragment.TakeCardFragment_rainyDay;
import ixdebex.icetea09.com.jwcardfirebase.my.Dialog_CardNum;
import ixdebex.icetea09.com.jwcardfirebase.my.Dialog_myLoction;
import ixdebex.icetea09.com.jwcardfirebase.myGoogleStaticMap.myGoogleStaticMap;

import static ixdebex.icetea09.com.jwcardfirebase.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recommended cards and cards near me, from the card pages to CardActivity. */
@RunWith(RobolectricTestRunner.class)
public class TakeCardTest {
    /**
     * The signed-in InitActivity that setUp creates again for each test; the tests click on its
     * fragments and check whether it finishes.
     */
    private InitActivity activity;

    @Before
    public void setUp() throws Exception {
        startFresh();
        // with no home left on any card, the recommendation groups as many cards as it may (3)
        for (int id = 1; id <= 6; id++) put("Cards/All/" + id + "/remainhome", 0);
        // Sign-in comes after the remainhome writes, so the activity starts with every card at 0.
        activity = signIn();
    }

    /**
     * Clicks the button, waits for the activity to finish, and fails unless the started Intent
     * targets CardActivity. getNextStartedActivity removes the Intent from the shadow's queue, so
     * calling it a second time gives the next Intent or null.
     */
    private Intent click(Class<? extends Fragment> page, int button) throws Exception {
        fragment(activity, page).getView().findViewById(button).performClick();
        // The started Intent is read only after the activity is finishing, once the click's
        // asynchronous work has settled.
        idleUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The cards checked out to the seeded user, each with its map and its remaining homes written. */
    private Set<Integer> myCards() throws Exception {
        Set<Integer> mine = new HashSet<>();
        // The ids match the six cards seeded in setUp; cards checked out to other users are
        // skipped and not checked.
        for (int id = 1; id <= 6; id++) {
            CardInfo card = read("Cards/All/" + id, CardInfo.class);
            if (!PHONE.equals(card.checkoutUserId)) continue;
            assertTrue(card.isCheckouted);
            assertEquals("김형제", card.checkoutUserName);
            // The date is compared with the text "null", so the check also fails when the date was
            // stored as that string.
            assertNotEquals("null", card.checkoutDate);
            // setUp left remainhome at 0, so this checks that taking the card wrote 5.
            assertEquals(5, card.remainhome);
            // The lambda below needs an effectively final copy of the loop variable.
            final int cardid = id;
            // Each taken card must get its map picture in the myGoogleStaticMap singleton; the
            // loop waits for it before going on.
            idleUntil(() -> myGoogleStaticMap.getInstance().getCardPictureBitmap(cardid) != null);
            mine.add(id);
        }
        return mine;
    }

    @Test
    public void normalPageTakesRecommendedGroup() throws Exception {
        activity.setPageCardGet_NormalDay();
        Intent next = click(TakeCardFragment_normal.class, R.id.btn_best);
        // checked out (5), disabled (6) and store (4) cards are never picked; the three others
        // lie close enough to form one group
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), myCards());
        // The default -1 makes the test fail when the extra is missing; 3 is the size of the
        // group.
        assertEquals(3, next.getIntExtra("cardnum", -1));
        // myCards reads and waits again, so the taken set is checked a second time here.
        assertTrue(myCards().contains(next.getIntExtra("majorCardId", -1)));

        CardActivity cards = launch(CardActivity.class, next);
        // Idling lets CardActivity finish starting so that its count dialog is showing.
        idle();
        Dialog_CardNum dialog = (Dialog_CardNum) latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("카드 3장을 받았습니다", ((TextView) dialog.findViewById(R.id.label_num)).getText().toString());
        assertFalse(cards.isFinishing());
    }

    @Test
    public void nothingToTakeWhileHoldingACardSaysNoCards() throws Exception {
        activity.setPageCardGet_NormalDay();
        // With card 1 held and cards 2 and 3 disabled, and cards 4, 5 and 6 ruled out as in the
        // first test, the normal page has no card left to offer.
        holdCard(1, minutesFromNow(-30));
        put("Cards/All/2/disable", true);
        put("Cards/All/3/disable", true);
        fragment(activity, TakeCardFragment_normal.class).getView().findViewById(R.id.btn_best).performClick();
        idleUntil(() -> "카드가 없습니다".equals(ShadowToast.getTextOfLatestToast()));
        // No card means that nothing starts and the page stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homesThatCantBeReadEndTheBorrowWithTheError() throws Exception {
        // From now on the database stub fails every transaction at that place and below with
        // "Permission denied".
        FirebaseDatabase.getInstance().refuse(CONG + "/HomeInCard");
        activity.setPageCardGet_NormalDay();
        fragment(activity, TakeCardFragment_normal.class).getView().findViewById(R.id.btn_best).performClick();
        idleUntil(() -> "Permission denied".equals(ShadowToast.getTextOfLatestToast()));
        // Runs whatever is still posted after the toast, so the isFinishing check sees the state
        // after the failed borrow has settled.
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void myLocationWithoutAddressHasNoName() throws Exception {
        locationShadow().simulateLocation(here());
        idle();
        // Even after a fix is delivered and the looper is idle, the page keeps no location name.
        assertNull(fragment(activity, TakeCardFragment_normal.class).getMyLocationName());
    }

    @Test
    public void rainyPageTakesOnlyRainyCards() throws Exception {
        activity.setPageCardGet_RainyDay();
        click(TakeCardFragment_rainyDay.class, R.id.btn_rain);
        // Only cards 1 and 3 are taken; card 2 stays out even though the normal page groups it
        // with them.
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), myCards());
    }

    @Test
    public void storePageTakesOnlyStoreCards() throws Exception {
        activity.setPageCardGet_StoreOnly();
        click(TakeCardFragment_StoreOnly.class, R.id.btn_best);
        // Card 4 is the only store card, so it is taken by itself.
        assertEquals(new HashSet<>(Arrays.asList(4)), myCards());
    }

    @Test
    public void nearButtonTakesCardsAroundMe() throws Exception {
        activity.setPageCardGet_NormalDay();
        fragment(activity, TakeCardFragment_normal.class).getView().findViewById(R.id.btn_near).performClick();
        // The fix is simulated after the click. simulateLocation delivers it to the listeners
        // registered by then and records it as the last known location.
        locationShadow().simulateLocation(here());
        idleUntil(() -> latestDialog() instanceof Dialog_myLoction && latestDialog().isShowing());
        Dialog_myLoction dialog = (Dialog_myLoction) latestDialog();
        // The dialog must have a map image before OK is pressed.
        assertNotNull(((ImageView) dialog.findViewById(R.id.image_map)).getDrawable());

        dialog.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // card 2 lies where I stand, so it leads
        assertEquals(2, next.getIntExtra("majorCardId", -1));
        assertTrue(myCards().contains(2));
    }

    @Test
    public void nearButtonWithLocationOffAsksToTurnItOn() throws Exception {
        // Location is turned off before the click, so the near button must not reach the point of
        // waiting for a fix.
        locationShadow().setLocationEnabled(false);
        activity.setPageCardGet_StoreOnly();
        fragment(activity, TakeCardFragment_StoreOnly.class).getView().findViewById(R.id.btn_near).performClick();
        assertEquals("gps를 켜주세요", ShadowToast.getTextOfLatestToast());
        // The settings Intent is read from the application's shadow, not from the activity's.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertFalse(activity.isFinishing());
    }

    /**
     * A GPS fix at 37.5670, 126.9780, stamped with the current time; it is the place that puts
     * card 2 first in the near test.
     */
    private static Location here() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5670);
        here.setLongitude(126.9780);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    private static ShadowLocationManager locationShadow() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }
}
