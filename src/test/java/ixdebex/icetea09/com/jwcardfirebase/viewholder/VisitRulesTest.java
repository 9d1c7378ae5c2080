/*
 * Tests two rules of HomeViewHolder. isAleadyVisit decides by date_LastMeet against a window of
 * eraseDay days, or against the event's start while an event is running. isRandomAndInvisible
 * decides by a RandomHide tag in the home's text.
 */
package ixdebex.icetea09.com.jwcardfirebase.viewholder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixdebex.icetea09.com.jwcardfirebase.AppTestSupport;
import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Date;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.HomeInfo;

import static org.junit.Assert.*;

/** When a home counts as visited, and when it is hidden this month. */
@RunWith(RobolectricTestRunner.class)
public class VisitRulesTest {
    /**
     * Built with the no-argument constructor; setUp gives it the day window.
     */
    private final HomeViewHolder holder = new HomeViewHolder();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startFresh();
        // 60 days, so a meeting from 59 days ago (84,960 minutes) falls inside the window and one
        // from 61 days ago falls outside.
        holder.eraseDay = 60;
    }

    /**
     * A home whose last meeting was the given number of minutes before now.
     */
    private static HomeInfo metMinutesAgo(int minutes) {
        HomeInfo home = new HomeInfo("h", 1, "101호");
        home.date_LastMeet = AppTestSupport.minutesFromNow(-minutes);
        return home;
    }

    @Test
    public void withoutEventAHomeMetWithinTheEraseDaysIsVisited() {
        assertTrue(holder.isAleadyVisit(metMinutesAgo(59 * 24 * 60)));
        assertFalse(holder.isAleadyVisit(metMinutesAgo(61 * 24 * 60)));
        // A home that has never been met is not visited.
        assertFalse(holder.isAleadyVisit(new HomeInfo("h", 1, "101호")));
    }

    @Test
    public void duringAnEventOnlyHomesMetSinceItsStartAreVisited() {
        ClientAPI.getInstance().event.isEventStarted = true;
        // The event started 3 hours ago, so 60 minutes ago falls after its start and 4 hours ago
        // before it, though both are inside the 60 days.
        ClientAPI.getInstance().event.Date_EventStart = AppTestSupport.minutesFromNow(-3 * 60);
        assertTrue(holder.isAleadyVisit(metMinutesAgo(60)));
        assertFalse(holder.isAleadyVisit(metMinutesAgo(4 * 60)));
    }

    @Test
    public void randomHideShowsAHomeOnlyInItsMonth() {
        // shown is month % 12 + 1; for example month 5 gives 6 and month 12 gives 1. The tag text
        // is used exactly as written.
        int shown = Date.Now().month % 12 + 1;
        assertFalse(holder.isRandomAndInvisible(new HomeInfo("h", 1, "101호@$#RandomHide12," + shown + "@#")));
        // shown % 12 + 1 is one further and wraps from 12 to 1, so this tag names a different
        // number from the first, and the home is hidden.
        assertTrue(holder.isRandomAndInvisible(new HomeInfo("h", 1, "101호@$#RandomHide12," + (shown % 12 + 1) + "@#")));
        assertFalse(holder.isRandomAndInvisible(new HomeInfo("h", 1, "101호")));
    }
}
