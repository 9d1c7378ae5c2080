/*
 * Checks that binding a row again clears state left from its previous home or card: the long-click
 * flags on a home row's title and comment, and a card row's thumbnail.
 */
package ixdebex.icetea09.com.jwcardfirebase.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixdebex.icetea09.com.jwcardfirebase.AppTestSupport;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.CardInfo;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.HomeInfo;
import ixdebex.icetea09.com.jwcardfirebase.R;

import static org.junit.Assert.*;

/** A row bound again to another home or card shows nothing of the former one. */
@RunWith(RobolectricTestRunner.class)
public class RowRebindTest {
    /**
     * The application context, used to create the views and to inflate the card row.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startFresh();
    }

    @Test
    public void homeRowOfAPlaceholderReboundToARealHomeGetsItsLongClicks() {
        // The holder is built directly from plain views, with long-click handlers that return
        // true.
        HomeViewHolder holder = new HomeViewHolder(60, new TextView(context), new TextView(context), new CheckBox(context),
                v -> true, null, null, v -> true);
        // After the first bind the title and comment refuse long clicks; this is the state the
        // second bind must reset.
        holder.bindToHomeInfo(new HomeInfo("", 1, "공터"), false);
        assertFalse(holder.title.isLongClickable());
        assertFalse(holder.comment.isLongClickable());
        // Binding the same holder to home "h" must make both views long-clickable again.
        holder.bindToHomeInfo(new HomeInfo("h", 1, "101호"), false);
        assertTrue(holder.title.isLongClickable());
        assertTrue(holder.comment.isLongClickable());
    }

    @Test
    public void cardRowReboundWithoutAMapShowsNoFormerMap() {
        CardViewHolder holder = new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_view_card_item, null));
        // A 4x4 bitmap gives the thumbnail a drawable.
        holder.bindToPost(new CardInfo(1, "중앙아파트", 37.5665, 126.978, 5), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertNotNull(holder.imgThumbnail.getDrawable());
        // A null bitmap on the rebind must clear that drawable rather than keep the previous
        // card's map.
        holder.bindToPost(new CardInfo(2, "동산빌라", 37.567, 126.978, 5), null);
        assertNull(holder.imgThumbnail.getDrawable());
    }
}
