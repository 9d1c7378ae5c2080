/*
 * Checks the plain protocol types against fixed values: `Date`'s text form and its day and minute
 * differences, the card XML parser, and `CardInfo`'s score and position list. Dates are built from
 * their own "yyyy-MM-dd HH:mm:ss" text. `CardInfo` times are set relative to now, so the score
 * cases hold on any day the tests run.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ixdebex.icetea09.com.jwcardfirebase.AppTestSupport;
import ixdebex.icetea09.com.jwcardfirebase.CardXmlParser.CardXmlParser;

import static org.junit.Assert.*;

/** Date's text and arithmetic, the card XML, and CardInfo's score and positions. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Test
    public void dateParsesItsOwnTextAndFallsBackForNull() {
        assertEquals("2026-03-04 05:06:07", Date.parse("2026-03-04 05:06:07").toString());
        // Both "null" and the empty text parse to the same fixed fallback date rather than
        // failing.
        assertEquals("2016-01-01 01:01:01", Date.parse("null").toString());
        assertEquals("2016-01-01 01:01:01", Date.parse("").toString());
    }

    @Test
    public void dayDifferenceIgnoresTimeOfDay() {
        // Only calendar days count. From 23:59 on the 1st to 00:01 on the 3rd is 2 days, though
        // barely over 24 hours pass.
        assertEquals(2, Date.parse("2026-12-01 23:59:00").DayDifferent(Date.parse("2026-12-03 00:01:00")));
        // October 31 is 30 November days plus one before December 1, so the result is -31.
        assertEquals(-31, Date.parse("2026-12-01 00:00:00").DayDifferent(Date.parse("2026-10-31 12:00:00")));
    }

    @Test
    public void minuteDifferenceCountsWholeMinutes() {
        // From 10:00 to 12:05:30 is 125 minutes. The 30 seconds are dropped.
        assertEquals(125, Date.parse("2026-12-01 10:00:00").MinuteDifferent(Date.parse("2026-12-01 12:05:30")));
        assertEquals(-120, Date.parse("2026-12-01 10:00:00").MinuteDifferent(Date.parse("2026-12-01 08:00:00")));
        // The difference carries across the year's end. One day later is 1440 minutes.
        assertEquals(24 * 60, Date.parse("2026-12-31 23:00:00").MinuteDifferent(Date.parse("2027-01-01 23:00:00")));
    }

    @Test
    public void cardXmlGivesGroupsAndHomes() throws Exception {
        // The card title carries a hidden "@$#multiPos…@#" suffix. The second group has no
        // position, and one home has an empty id.
        Card card = CardXmlParser.OneCardXmlParse("<card id=\"7\" title=\"언덕@$#multiPos37.1,127.2@#\" gpslat=\"37.5\" gpslong=\"127.0\">"
                + "<group title=\"1동\" gpslat=\"37.6\" gpslng=\"127.1\"><home id_address=\"a\" title=\"101호\"/>"
                + "<home id_address=\"\" title=\"빈집\"/></group>"
                + "<group title=\"상가\"><home id_address=\"b\" title=\"약국\" gpslat=\"37.7\" gpslng=\"127.3\" isstore=\"true\"/></group></card>");
        assertEquals(7, card.id);
        // `getTitle` drops the suffix, and `getMultipos` reads its first position from it.
        assertEquals("언덕", card.getTitle());
        assertEquals(37.1, card.getMultipos().get(0).lat, 1e-9);
        assertEquals(2, card.list_HomeGroup.size());
        assertEquals(37.6, card.list_HomeGroup.get(0).lat, 1e-9);
        // A group with no position attributes gets -1.
        assertEquals(-1, card.list_HomeGroup.get(1).lat, 1e-9);
        assertEquals(3, card.getHomeList().size());
        // `getHomeList` counts all three homes, while `getTotalHome` leaves out the one whose id
        // is empty.
        assertEquals(2, card.getTotalHome());
        Home store = card.list_HomeGroup.get(1).list_Home.get(0);
        assertTrue(store.isStore);
        // A home takes the card's id from the enclosing card element.
        assertEquals(7, store.cardid);
        assertEquals(127.3, store.lng, 1e-9);
        assertFalse(card.list_HomeGroup.get(0).list_Home.get(0).isStore);
    }

    @Test
    public void scoreFollowsRemainingHomesAndLastUse() {
        CardInfo card = new CardInfo(1, "c", 37.5, 127.0, 10);
        card.remainhome = 10;
        card.date_LastUse = AppTestSupport.minutesFromNow(-20 * 24 * 60);
        // Ten remaining homes give 100 at 20 days since last use, 5 at 3 days and 120 at 40 days.
        // With no remaining homes the score is 0.
        assertEquals(100.0, card.getScore(), 1e-9);
        card.date_LastUse = AppTestSupport.minutesFromNow(-3 * 24 * 60);
        assertEquals(5.0, card.getScore(), 1e-9);
        card.date_LastUse = AppTestSupport.minutesFromNow(-40 * 24 * 60);
        assertEquals(120.0, card.getScore(), 1e-9);
        card.remainhome = 0;
        assertEquals(0.0, card.getScore(), 1e-9);
    }

    @Test
    public void multiposAddsTheCommentsPositionsAfterTheCards() {
        CardInfo card = new CardInfo(1, "c", 37.5, 127.0, 10);
        // With no comment, the list holds only the card's own position.
        assertEquals(1, card.getMultipos().size());
        // The four numbers in the comment become two more positions, placed after the card's own.
        card.CardNotifyComment = "주의 %MULTIPOS%{37.6,127.1,37.7,127.2}";
        ArrayList<com.google.android.gms.maps.model.LatLng> list = card.getMultipos();
        assertEquals(3, list.size());
        assertEquals(37.5, list.get(0).latitude, 1e-9);
        assertEquals(127.2, list.get(2).longitude, 1e-9);
        // An odd count of numbers adds no position, leaving only the card's own.
        card.CardNotifyComment = "%MULTIPOS%{37.6,127.1,37.7}";
        assertEquals(1, card.getMultipos().size());
    }
}
