/*
 * Checks the lock page that stands between sign-in and the card pages. Each test signs in, takes
 * the `LockFragment`, and types digits by clicking the keypad buttons. Because today's codes
 * aren't fixed, `codeOf` finds each one by asking `LockManager.Confirm` about every three-digit
 * number. The checks look at the pager page, the bar label, the digit labels and toasts.
 */
package ixdebex.icetea09.com.jwcardfirebase;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ixdebex.icetea09.com.jwcardfirebase.LockManager.LockManager;
import ixdebex.icetea09.com.jwcardfirebase.fragment.LockFragment;

import static ixdebex.icetea09.com.jwcardfirebase.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Today's code on the lock page chooses the card page. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * The array is indexed by digit, so `DIGITS[7]` is the id of the 7 button.
     */
    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    private InitActivity activity;
    private LockFragment lock;

    @Before
    public void setUp() throws Exception {
        startFresh();
        activity = signIn();
        // The fragment is fetched after sign-in, once the start screen has shown the lock page.
        lock = fragment(activity, LockFragment.class);
    }

    static String codeOf(LockManager.unlockCategory category) {
        // Only 100 to 999 are tried, so a code of fewer than three digits is never found. The
        // first match is returned, and null comes back when none matches.
        for (int i = 100; i < 1000; i++)
            if (LockManager.getInstance().Confirm("" + i) == category) return "" + i;
        return null;
    }

    private void type(String code) throws Exception {
        // Each character picks its button by `c - '0'`. For example, '5' gives `DIGITS[5]`. A
        // non-digit character would fall outside the array.
        for (char c : code.toCharArray()) lock.getView().findViewById(DIGITS[c - '0']).performClick();
        idle();
    }

    private String label(int id) {
        return ((TextView) lock.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void eachCodeOpensItsPage() throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        // The order of this array sets the expected page: normalDay opens page 1, rainyDay page 2
        // and storeOnly page 3.
        LockManager.unlockCategory[] categories = {LockManager.unlockCategory.normalDay,
                LockManager.unlockCategory.rainyDay, LockManager.unlockCategory.storeOnly};
        for (int page = 1; page <= 3; page++) {
            // The page is locked again and the fragment fetched anew before each code, so every
            // code is typed on a fresh lock page.
            activity.setPageLock();
            lock = fragment(activity, LockFragment.class);
            type(codeOf(categories[page - 1]));
            assertEquals(page, pager.getCurrentItem());
            assertEquals("구역카드선택", ((TextView) activity.findViewById(R.id.label_bar)).getText().toString());
        }
    }

    @Test
    public void wrongCodeStaysLocked() throws Exception {
        // A wrong code shows a toast, keeps the pager on page 0 and clears the first digit label.
        type(codeOf(LockManager.unlockCategory.wrong));
        assertEquals("봉사코드가 틀렸습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        assertEquals("", label(R.id.label_1));
    }

    @Test
    public void backErasesTheLastDigit() throws Exception {
        type("12");
        // Back clears only the last digit shown. The next digit then fills that freed place again.
        lock.getView().findViewById(R.id.btn_back).performClick();
        assertEquals("1", label(R.id.label_1));
        assertEquals("", label(R.id.label_2));
        type("5");
        assertEquals("5", label(R.id.label_2));
    }

    @Test
    public void tenDebugTapsOpenCards() throws Exception {
        // Ten taps on the debug button skip the code, start the card screen and finish the start
        // screen.
        for (int i = 0; i < 10; i++) lock.getView().findViewById(R.id.btn_debug).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void todayHasOneCodeOfEachKind() {
        int[] counts = new int[LockManager.unlockCategory.values().length];
        // Every number from 0 to 999 is checked as plain text with no leading zeros. Each result
        // is counted by its category's ordinal.
        for (int i = 0; i < 1000; i++) counts[LockManager.getInstance().Confirm("" + i).ordinal()]++;
        // Each of the three page categories must match exactly one number today. Wrong may match
        // any number of them.
        assertEquals(1, counts[LockManager.unlockCategory.normalDay.ordinal()]);
        assertEquals(1, counts[LockManager.unlockCategory.rainyDay.ordinal()]);
        assertEquals(1, counts[LockManager.unlockCategory.storeOnly.ordinal()]);
    }
}
