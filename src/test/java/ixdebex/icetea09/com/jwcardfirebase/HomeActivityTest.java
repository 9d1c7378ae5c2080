/*
 * Drives the screen that lists the homes of card 1, against data prepared by the shared test
 * support before each test. Each test finds a home's row through the activity's private
 * `homeitems` map, keyed by home id. It acts on that row or on the dialog it opens, then idles the
 * main looper until the stored data or the view shows the expected result. Writes are checked both
 * in the database paths the screen uses and in the local store behind `myFileSystem`.
 */
package ixdebex.icetea09.com.jwcardfirebase;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ixdebex.icetea09.com.jwcardfirebase.Protocol.Date;
import ixdebex.icetea09.com.jwcardfirebase.myFileSystem.myFileSystem;
import ixdebex.icetea09.com.jwcardfirebase.viewholder.HomeViewHolder;

import static ixdebex.icetea09.com.jwcardfirebase.AppTestSupport.*;
import static org.junit.Assert.*;

/** The homes of a card, their comments and renaming, corrections, copying the card, and no admin to call. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the same prepared data, so what one test writes can't leak into
        // the next.
        startFresh();
        // The signed-in user holds card 1 from 20 minutes ago, so this card's screen opens for
        // them.
        holdCard(1, minutesFromNow(-20));
        // Home c1h2 is marked as met three days ago. Later tests rely on this to see the "met"
        // line and the closed menus.
        put("HomeInCard/1/c1h2/date_LastMeet", minutesFromNow(-3 * 24 * 60));
        signIn();
        Intent intent = new Intent().putExtra("cardid", 1).putExtra("eraseDay", 60);
        activity = launch(HomeActivity.class, intent);
        // Setup waits until c1h5, one of the rows checked later, has its stored info. Before that
        // a test could see a half-filled list.
        idleUntil(() -> home("c1h5") != null && home("c1h5").info != null);
    }

    @SuppressWarnings("unchecked")
    private HomeViewHolder home(String id) throws Exception {
        // The map is read by reflection through the support helper. A missing id gives null rather
        // than an error.
        return ((Map<String, HomeViewHolder>) get(HomeActivity.class, activity, "homeitems")).get(id);
    }

    private AlertDialog shownDialog() throws Exception {
        // Dialogs are shown through posted work, so the test idles until the latest one is
        // actually on screen.
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        return (AlertDialog) latestDialog();
    }

    private void answer(String input) throws Exception {
        AlertDialog dialog = shownDialog();
        // The text goes into the `EditText` that `findView` finds in the dialog's window. The
        // positive button then submits it, and the final idle lets the resulting writes run.
        findView(dialog.getWindow().getDecorView(), EditText.class).setText(input);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsHomesWithTheirStateAndStoresAMeeting() throws Exception {
        assertEquals("중앙아파트", ((TextView) activity.findViewById(R.id.label_cardtitle)).getText().toString());
        assertEquals(3, ((ListView) activity.findViewById(R.id.list_homes)).getAdapter().getCount());
        // A recently met home shows its stored comment, and on a new line how many days ago it was
        // met. Its check box is hidden.
        assertEquals("방문하지마세요\n3일 전에 만났습니다", home("c1h2").comment.getText().toString());
        assertEquals(View.GONE, home("c1h2").checkBox.getVisibility());
        assertEquals("2동 105호", home("c1h5").title.getText().toString());
        assertEquals("방문하지마세요\n다른 날 방문할 예정입니다.", home("c1h5").comment.getText().toString());

        HomeViewHolder first = home("c1h1");
        assertEquals(View.VISIBLE, first.checkBox.getVisibility());
        // Clicking an unchecked home's box asks for a confirmation first. Only the positive answer
        // stores the meeting.
        first.checkBox.performClick();
        AlertDialog dialog = shownDialog();
        assertTrue(dialogText(dialog).contains("만났습니까?"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(myFileSystem.getInstance().getBoolean("c1h1", false));
        // Only the first 10 characters, the "yyyy-MM-dd" part of `Date`'s text, are compared. This
        // keeps the test from failing when the minute changes between the write and the check.
        assertEquals(Date.Now().toString().substring(0, 10), myFileSystem.getInstance().getString("c1h1_meetDate", "null").substring(0, 10));
        assertTrue(first.checkBox.isChecked());
    }

    @Test
    public void commentMenuWritesTheComment() throws Exception {
        home("c1h1").comment.performLongClick();
        ListView items = shownDialog().getListView();
        // The click goes to the menu's first entry.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        String year = ("" + Date.Now().year).substring(2);
        // The year is cut to two digits and the month is added as a plain int with no zero
        // padding. For example, March 2026 gives "방문금지(26.3)".
        String expected = "방문금지(" + year + "." + Date.Now().month + ")";
        // The stored comment is awaited first, then the row's text, since the view only changes
        // after the database write comes back.
        idleUntil(() -> expected.equals(read("HomeInCard/1/c1h1/Comment", String.class)));
        idleUntil(() -> expected.equals(home("c1h1").comment.getText().toString()));
    }

    @Test
    public void commentMenuIsClosedForRecentlyMetHomes() throws Exception {
        // A home met three days ago has no comment menu at all.
        assertFalse(home("c1h2").comment.isLongClickable());
    }

    @Test
    public void renameKeepsTheHiddenSuffix() throws Exception {
        home("c1h5").title.performLongClick();
        answer("새이름");
        // Renaming replaces only the visible part of the title. The hidden "@$#…@#" suffix stays
        // on the new name.
        idleUntil(() -> "새이름@$#RandomHide1,2@#".equals(read("HomeInCard/1/c1h5/title", String.class)));
        // The same new title is also written under `Homes`, not only under the card's own homes.
        assertEquals("새이름@$#RandomHide1,2@#", read("Homes/c1h5/title", String.class));
    }

    @Test
    public void homeWithNoStoredInfoIsNotRenamed() throws Exception {
        String xml = read("CardXml/1", String.class);
        // A home is added to card 1's XML with no entry under `HomeInCard`, so its row exists but
        // has no info.
        put("CardXml/1", xml.replace("</group></card>", "<home id_address=\"c1h6\" title=\"2동 106호\"/></group></card>"));
        idleUntil(() -> home("c1h6") != null);
        // Without info, the long click reports it was not handled and opens no dialog.
        assertFalse(home("c1h6").title.performLongClick());
        idle();
        assertTrue(latestDialog() == null || !latestDialog().isShowing());
    }

    @Test
    public void closedScreenNoLongerFollowsTheHomes() throws Exception {
        // Once the screen is closed, later database changes must not reach its rows.
        close(activity);
        put("HomeInCard/1/c1h1/Comment", "새 비고");
        idle();
        assertNotEquals("새 비고", home("c1h1").comment.getText().toString());
    }

    @Test
    public void correctionIsSentOnlyWhenLongEnough() throws Exception {
        activity.findViewById(R.id.btn_map).performClick();
        // A two-character correction is rejected with a toast and leaves `Cards/UserRequest`
        // empty.
        answer("짧다");
        assertEquals("너무 짧게 입력하셨습니다. 잘못 입력하신 것 같아요", ShadowToast.getTextOfLatestToast());
        assertNull(read("Cards/UserRequest", Map.class));

        activity.findViewById(R.id.btn_map).performClick();
        answer("새 건물이 생겼습니다");
        // The longer correction adds exactly one request entry under `Cards/UserRequest`.
        Map<?, ?> requests = read("Cards/UserRequest", Map.class);
        assertEquals(1, requests.size());
        String request = (String) requests.values().iterator().next();
        // The request text starts with the card's number and name. It ends with the author and the
        // content the user typed.
        assertTrue(request.startsWith("카드번호:1 카드이름:중앙아파트"));
        assertTrue(request.endsWith("작성인:김형제 \n내용:새 건물이 생겼습니다"));
    }

    @Test
    public void copiesTheCardAsText() throws Exception {
        activity.findViewById(R.id.btn_kakao).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text starts with a header line and the card title. Then each group follows,
        // with its homes indented by seven spaces. A recently met home carries a note after its
        // title.
        assertTrue(text.startsWith("카드정보\n중앙아파트\n1동\n       1동 101호\n       1동 102호 몇칠 전 방문함\n"));
        assertTrue(text.contains("\n2동\n"));
        // Home c1h5 carries its do-not-visit note in the copy.
        assertTrue(text.contains("       2동 105호 방문하지 마세요\n"));
    }

    @Test
    public void callWithoutAdminSaysSo() throws Exception {
        // Clearing `todaysAdmin` and idling lets the screen see that no leader is set before the
        // call button is pressed.
        put("todaysAdmin", null);
        idle();
        activity.findViewById(R.id.btn_call).performClick();
        assertEquals("인도자가 없습니다", ShadowToast.getTextOfLatestToast());
    }
}
