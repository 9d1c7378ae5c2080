package ixdebex.icetea09.com.jwcardfirebase;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import ixdebex.icetea09.com.jwcardfirebase.Protocol.CardInfo;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.HomeInfo;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.MeetHome;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.UseCard;
import ixdebex.icetea09.com.jwcardfirebase.myFileSystem.myFileSystem;
import ixdebex.icetea09.com.jwcardfirebase.myGoogleStaticMap.myGoogleStaticMap;
import ixdebex.icetea09.com.jwcardfirebase.viewholder.CardViewHolder;

import static ixdebex.icetea09.com.jwcardfirebase.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My cards, the card map, calling the admin and returning cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class CardActivityTest {
    /**
     * Saved before any test runs, because atNoon changes the default zone for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private CardActivity activity;

    @Before
    public void setUp() throws Exception {
        startFresh();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        closeScreens();
    }

    /** Signs in holding cards 1 and 2; card 1 was last used 3 days ago, so card 2 scores higher. */
    private void openWithTwoCards(int majorCardId, String checkoutDate) throws Exception {
        // Card 1's last use is set three days back, which gives row 1 its "3일 전" note.
        put("Cards/All/1/date_LastUse", minutesFromNow(-3 * 24 * 60));
        holdCard(1, checkoutDate);
        holdCard(2, checkoutDate);
        open(majorCardId);
    }

    private void open(int majorCardId) throws Exception {
        // the day's remaining homes were already counted
        put("Cards/DateLastTotalCountUpdate", minutesFromNow(0));
        signIn();
        // Stored after sign-in and before launch; the tests that want no card gating the others
        // pass -1.
        myFileSystem.getInstance().setInt("majorCardId", majorCardId);
        activity = launch(CardActivity.class, null);
        // The list fills only after the activity's database reads come back, so the test waits for
        // its first row.
        idleUntil(() -> row(0) != null);
    }

    /**
     * Gives null for a position whose row is not laid out.
     */
    private CardViewHolder row(int position) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
        return (CardViewHolder) recycler.findViewHolderForAdapterPosition(position);
    }

    private AlertDialog clickReturn(int position) throws Exception {
        row(position).btn_returnCard.performClick();
        idleUntil(() -> shownAlert() != null);
        return shownAlert();
    }

    /** The question on screen, whether or not a map's progress dialog came up after it. */
    private static AlertDialog shownAlert() {
        // Goes through every dialog shown so far and keeps the last AlertDialog that is still
        // showing.
        AlertDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing()) shown = (AlertDialog) dialog;
        return shown;
    }

    @Test
    public void listsMyCardsByScoreWithMaps() throws Exception {
        // Both cards were checked out 20 minutes ago with no major card, so neither row is gated.
        openWithTwoCards(-1, minutesFromNow(-20));
        assertEquals("카드 : 2개", ((TextView) activity.findViewById(R.id.label_cardnum)).getText().toString());
        assertEquals("2. 동산빌라", row(0).label_title.getText().toString());
        assertEquals("5집을 방문 해야합니다", row(0).label_cardinfo.getText().toString());
        assertEquals("1. 중앙아파트", row(1).label_title.getText().toString());
        assertEquals("3일 전에 사용되었던 카드입니다\n5집을 방문 해야합니다", row(1).label_cardinfo.getText().toString());
        idleUntil(() -> row(0).imgThumbnail.getDrawable() != null && row(1).imgThumbnail.getDrawable() != null);
    }

    @Test
    public void majorCardGatesTheOthersUntilStarted() throws Exception {
        // Card 2 is the major and was checked out just now, so it is not yet started and row 1 is
        // locked.
        openWithTwoCards(2, minutesFromNow(0));
        assertEquals(View.VISIBLE, row(0).btn_start.getVisibility());
        assertTrue(row(1).label_cardinfo.getText().toString().startsWith("맨 위에 있는 카드부터 사용 해주세요"));
        assertEquals(Color.RED, row(1).label_cardinfo.getCurrentTextColor());
        assertEquals(View.INVISIBLE, row(1).btn_start.getVisibility());
        assertEquals(View.INVISIBLE, row(1).btn_returnCard.getVisibility());
    }

    @Test
    public void majorCardTakenOverAnHourAgoHasStarted() throws Exception {
        // A checkout 65 minutes back is over an hour, so the major counts as started and row 1
        // opens up.
        openWithTwoCards(2, minutesFromNow(-65));
        assertTrue(CardActivity.isMajorStarted());
        assertEquals(View.VISIBLE, row(1).btn_start.getVisibility());
    }

    @Test
    public void thumbnailOpensMapWithEveryPosition() throws Exception {
        // Adds two positions to card 2's note, so the map shows three markers in all.
        put("Cards/All/2/CardNotifyComment", "%MULTIPOS%{37.5671,126.9781,37.5672,126.9782}");
        openWithTwoCards(-1, minutesFromNow(-20));
        row(0).imgThumbnail.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());

        MapsActivity maps = launch(MapsActivity.class, intent);
        idle();
        // Reads the private mMap field by reflection and checks the markers and camera the map
        // recorded.
        com.google.android.gms.maps.GoogleMap map = (com.google.android.gms.maps.GoogleMap) get(MapsActivity.class, maps, "mMap");
        assertEquals(3, map.markers.size());
        assertEquals(37.5672, map.markers.get(2).latitude, 1e-9);
        assertEquals(37.5670, map.camera.target.latitude, 1e-9);
        assertEquals(126.9780, map.camera.target.longitude, 1e-9);
        assertEquals(17f, map.camera.zoom, 0f);
        // the my-location layer only with a location permission granted
        assertFalse(map.myLocationEnabled);
        // The same intent is launched again with the fine-location permission granted, to show the
        // layer turns on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        maps = launch(MapsActivity.class, intent);
        idle();
        assertTrue(((com.google.android.gms.maps.GoogleMap) get(MapsActivity.class, maps, "mMap")).myLocationEnabled);
    }

    @Test
    public void callsTodaysAdmin() throws Exception {
        openWithTwoCards(-1, minutesFromNow(-20));
        // The call button first asks for confirmation naming today's admin; only the positive
        // button starts the ACTION_CALL with the admin's number.
        activity.findViewById(R.id.btn_call2).performClick();
        idleUntil(() -> shownAlert() != null && dialogText(shownAlert()).contains("이인도님에게 전화합니다"));
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01099998888", call.getDataString());
    }

    @Test
    public void returningWithMetHomesRecordsTheVisit() throws Exception {
        openWithTwoCards(-1, minutesFromNow(-20));
        // Marks home c2h1 as met. The meet date it keeps on the device is the key every later
        // record is expected under.
        activity.changeCheckHome("c2h1", true);
        String meetDate = myFileSystem.getInstance().getString("c2h1_meetDate", "null");
        AlertDialog dialog = clickReturn(0);
        assertTrue(dialogText(dialog).contains("김형제님은\n총1집을 만났습니다."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The return is written asynchronously, so the test polls card 2 until it is no longer
        // checked out.
        idleUntil(() -> !read("Cards/All/2", CardInfo.class).isCheckouted);

        CardInfo card = read("Cards/All/2", CardInfo.class);
        assertEquals("", card.checkoutUserId);
        assertEquals(1, card.useCount);
        // Card 2 had 5 homes to visit; one met home leaves 4.
        assertEquals(4, card.remainhome);
        assertEquals(meetDate, card.date_LastUse);
        assertEquals(PHONE, read("MeetHomes/c2h1/" + meetDate, MeetHome.class).userid);
        for (String place : new String[]{"HomeInCard/2/c2h1", "Homes/c2h1"}) {
            HomeInfo home = read(place, HomeInfo.class);
            assertEquals(1, home.MeetCount);
            assertEquals(1, home.VisitCount);
            assertEquals(meetDate, home.date_LastMeet);
        }
        // An unmet home in the same card still gains a visit.
        assertEquals(1, read("HomeInCard/2/c2h2", HomeInfo.class).VisitCount);
        assertEquals(1, read("UseCards/2/" + meetDate, UseCard.class).visithomenumber);
        // The local check mark is cleared by the return, and card 1 stays held.
        assertFalse(myFileSystem.getInstance().getBoolean("c2h1", false));
        assertTrue(read("Cards/All/1", CardInfo.class).isCheckouted);
    }

    @Test
    public void returningTheLastCardUnmetGoesBackToStart() throws Exception {
        // Only card 2 is held and no home is met. Returning it leaves the use count at 0 and
        // date_LastUse at the text "null". It then finishes the screen and goes back to
        // InitActivity.
        holdCard(2, minutesFromNow(-20));
        open(-1);
        AlertDialog dialog = clickReturn(0);
        assertTrue(dialogText(dialog).contains("반납하시려면 '예'를 눌러주세요"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.isFinishing());

        CardInfo card = read("Cards/All/2", CardInfo.class);
        assertFalse(card.isCheckouted);
        assertEquals(0, card.useCount);
        assertEquals("null", card.date_LastUse);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void returningMajorBeforeItStartedReturnsAll() throws Exception {
        // Card 3 is held too. Card 2 is the major, checked out just now, so returning it before it
        // starts sends back all three cards.
        holdCard(3, minutesFromNow(0));
        openWithTwoCards(2, minutesFromNow(0));
        AlertDialog dialog = clickReturn(0);
        assertTrue(dialogText(dialog).contains("모든 카드가 반납됩니다."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.isFinishing());
        for (int id = 1; id <= 3; id++) assertFalse(read("Cards/All/" + id, CardInfo.class).isCheckouted);
    }

    @Test
    public void returningASecondCardBeforeTheFirstIsBackTakesTheRightOne() throws Exception {
        // Moved to noon, so the recount set below is not skipped by the hour.
        atNoon();
        holdCard(3, minutesFromNow(-20));
        openWithTwoCards(-1, minutesFromNow(-20));
        // a recount is due, so the first return's update comes back a step later
        put("Cards/DateLastTotalCountUpdate", minutesFromNow(-3 * 24 * 60));
        // Taken before any return: the third card of the list is the one returned second.
        final int last = myCards().get(2).cardid;
        AlertDialog first = clickReturn(0);
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (first.isShowing()) looper.runOneTask();
        // the second return is asked for and answered before the first one's update comes back
        activity.returnUIOpen(last);
        while (shownAlert() == null) looper.runOneTask();
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !read("Cards/All/" + last, CardInfo.class).isCheckouted);
        // Two of the three cards are returned, so exactly one is left in the list.
        assertEquals(1, myCards().size());
    }

    @Test
    public void closedListNoLongerFollowsMyCards() throws Exception {
        openWithTwoCards(-1, minutesFromNow(-20));
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        close(activity);
        // Both cards leave the user while the screen is closed; the check below asserts no screen
        // is started in reply.
        put("Cards/All/1/checkoutUserId", "");
        put("Cards/All/2/checkoutUserId", "");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedMapDownloadIsNotRetriedWithoutEnd() throws Exception {
        final AtomicInteger tries = new AtomicInteger();
        // A loopback socket on a free port that accepts and closes every connection at once. Each
        // map download fails with an IOException, and each attempt is counted.
        final ServerSocket refusing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    refusing.accept().close();
                    tries.incrementAndGet();
                }
            } catch (IOException closed) {
            }
        }).start();
        System.setProperty(myGoogleStaticMap.URL_SETTING, "http://127.0.0.1:" + refusing.getLocalPort() + "/staticmap");
        try {
            holdCard(2, minutesFromNow(-20));
            open(-1);
            // The count is taken after a second has passed, and must not grow in the next second;
            // a download retried without end would keep raising it.
            Thread.sleep(1000);
            idle();
            int settled = tries.get();
            Thread.sleep(1000);
            idle();
            assertEquals(settled, tries.get());
            assertNull(row(0).imgThumbnail.getDrawable());
        } finally {
            // Closing the socket makes accept throw, which ends the counting thread.
            refusing.close();
        }
    }

    /** A zone where it is now noon, outside the hours that skip the recount. */
    private static void atNoon() {
        // Example: at 03:xx GMT the offset is 9, so the default becomes GMT+9, where it is 12:xx.
        int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset < -12 ? offset + 24 : offset)));
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<CardInfo> myCards() throws Exception {
        // The list of held cards is a private static field, so it is read by reflection.
        return (ArrayList<CardInfo>) getStatic(CardActivity.class, "myCard");
    }

    /** Holding card 2 at noon, with the day's recount due and card 3's count out of date. */
    private void openWithRecountDue() throws Exception {
        atNoon();
        holdCard(2, minutesFromNow(-20));
        open(-1);
        // Set after open, so the launch itself does not recount; the first return finds the
        // recount three days overdue.
        put("Cards/DateLastTotalCountUpdate", minutesFromNow(-3 * 24 * 60));
        put("Cards/All/3/remainhome", 99);
        // Card 3 gets a count and update date that a recount must replace.
        put("Cards/All/3/date_remainHomeLastUpdate", "2016-01-01 00:00:00");
    }

    @Test
    public void returnOnANewDayRecountsIdleCards() throws Exception {
        openWithRecountDue();
        // Card 3's home c3h1 was met a day ago, while card 3 itself is idle.
        put("HomeInCard/3/c3h1/date_LastMeet", minutesFromNow(-24 * 60));

        clickReturn(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> read("Cards/All/3", CardInfo.class).remainhome != 99);
        assertEquals(4, read("Cards/All/3", CardInfo.class).remainhome);
        // Only the yyyy-MM-dd part is compared, since the stored time differs by seconds.
        assertEquals(minutesFromNow(0).substring(0, 10), read("Cards/DateLastTotalCountUpdate", String.class).substring(0, 10));
    }

    @Test
    public void returnGoesOnWhenACardsHomesCantBeRecounted() throws Exception {
        openWithRecountDue();
        // Reads of card 3's homes are refused, so its count stays 99 while card 2's return still
        // completes.
        FirebaseDatabase.getInstance().refuse(CONG + "/HomeInCard/3");
        clickReturn(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.isFinishing());
        assertFalse(read("Cards/All/2", CardInfo.class).isCheckouted);
        assertEquals(99, read("Cards/All/3", CardInfo.class).remainhome);
    }

    @Test
    public void noAdminToCall() throws Exception {
        // With no admin stored, the call button only shows a toast and opens no dialog.
        put("todaysAdmin", null);
        openWithTwoCards(-1, minutesFromNow(-20));
        activity.findViewById(R.id.btn_call2).performClick();
        assertEquals("인도자가 없습니다", ShadowToast.getTextOfLatestToast());
    }
}
