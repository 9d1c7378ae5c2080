/*
 * Checks how the card recommendation groups cards and how the convex hull finds a group's centre.
 * Each test builds cards a set number of metres north of one place and runs
 * `JwCardAlgolithmSimple` on them. It then compares the ids in the returned `major` group against
 * the expected set, so the order of the result never matters.
 */
package ixdebex.icetea09.com.jwcardfirebase.CardFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ixdebex.icetea09.com.jwcardfirebase.AppTestSupport;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.CardInfo;

import static org.junit.Assert.*;

/** The recommendation's grouping rules and the convex hull behind a group's centre. */
@RunWith(RobolectricTestRunner.class)
public class CardFilterTest {
    /**
     * One degree of latitude is about 111 km, so `METRE` is one metre in degrees. For example, 500
     * metres north adds about 0.0045 degrees to `LAT`.
     */
    private static final double LAT = 37.5665, LNG = 126.9780, METRE = 1 / 111000.0;

    /** A card some metres north of the pivot's place; used 3 days ago, so it scores low. */
    private static CardInfo card(int id, int remain, int metresNorth) {
        CardInfo c = new CardInfo(id, "c" + id, LAT + metresNorth * METRE, LNG, remain);
        c.remainhome = remain;
        // Every card from this helper carries the same last use, three days back. Only the pivot's
        // own change lifts it above the others.
        c.date_LastUse = AppTestSupport.minutesFromNow(-3 * 24 * 60);
        return c;
    }

    /** The pivot: never used, so it scores highest. */
    private static CardInfo pivot(int remain) {
        CardInfo c = card(1, remain, 0);
        // The "null" text is what the pivot's date is set to so that its score comes out above the
        // other cards'.
        c.date_LastUse = "null";
        return c;
    }

    private static Set<Integer> recommend(CardInfo... cards) {
        Set<Integer> ids = new HashSet<>();
        // The cards are copied into a fresh `ArrayList`, so any change the filter makes to its
        // list leaves the varargs array alone. Only the ids of `major` are kept.
        for (CardInfo c : new CardFilter().JwCardAlgolithmSimple(new ArrayList<>(Arrays.asList(cards)), 180, 80, 35, 200).major)
            ids.add(c.cardid);
        return ids;
    }

    @Test
    public void groupHoldsAtMostThreeNearCards() {
        // Cards 4 and 5 lie only 30 and 40 metres away, yet the group stops at the pivot and the
        // two nearest cards, three cards in all.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)),
                recommend(pivot(5), card(2, 5, 10), card(3, 5, 20), card(4, 5, 30), card(5, 5, 40)));
    }

    @Test
    public void farAndNeverGroupedCardsStayOut() {
        CardInfo pivot = pivot(5);
        // A `neverGroup` of "2" on the pivot keeps card 2 out even though it is the nearest. Card
        // 4 stays out because it is 500 metres away.
        pivot.neverGroup = "2";
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), recommend(pivot, card(2, 5, 10), card(3, 5, 20), card(4, 5, 500)));
    }

    @Test
    public void pivotWithManyHomesGoesAlone() {
        // With 81 remaining homes the pivot is recommended on its own, even with a card only 10
        // metres away.
        assertEquals(new HashSet<>(Arrays.asList(1)), recommend(pivot(81), card(2, 5, 10)));
    }

    @Test
    public void groupSumStaysBelowMaximumAndStopsPastMinimum() {
        // 20 + 190 would reach the maximum of 200; 20 + 30 passes the minimum of 35, so 4 stays out
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), recommend(pivot(20), card(2, 190, 10), card(3, 30, 20), card(4, 30, 30)));
    }

    @Test
    public void noCardsGiveAnEmptyGroup() {
        assertTrue(recommend().isEmpty());
        // The variant that takes an explicit position gives an empty group for an empty list too.
        assertTrue(new CardFilter().JwCardAlgolithmSimple_near2(new ArrayList<CardInfo>(), 180, 80, 35, 200, LAT, LNG).major.isEmpty());
    }

    @Test
    public void hullLeavesInnerPointsOutAndCentresOnItsCorners() {
        List<QuickHull.Point> points = Arrays.asList(new QuickHull.Point(0, 0), new QuickHull.Point(4, 0),
                new QuickHull.Point(1, 1), new QuickHull.Point(4, 4), new QuickHull.Point(2, 4), new QuickHull.Point(0, 4));
        // The hull comes back as a list whose order isn't checked. Its points are turned into
        // "x,y" text and gathered in a set.
        List<QuickHull.Point> hull = QuickHull.quickHull(points);
        Set<String> corners = new HashSet<>();
        for (QuickHull.Point p : hull) corners.add(p.x + "," + p.y);
        // (2,4) lies on an edge and (1,1) inside
        assertEquals(new HashSet<>(Arrays.asList("0.0,0.0", "4.0,0.0", "4.0,4.0", "0.0,4.0")), corners);
        // The centroid of the square (0,0), (4,0), (4,4), (0,4) is (2,2).
        QuickHull.Point centre = QuickHull.getCentroidOfHull(hull);
        assertEquals(2.0, centre.x, 1e-9);
        assertEquals(2.0, centre.y, 1e-9);
        // The midpoint of (0,0) and (2,6) is ((0+2)/2, (6+0)/2) = (1,3).
        QuickHull.Point middle = QuickHull.getCenterOfTwoPoint(new QuickHull.Point(0, 0), new QuickHull.Point(2, 6));
        assertEquals(1.0, middle.x, 1e-9);
        assertEquals(3.0, middle.y, 1e-9);
    }
}
