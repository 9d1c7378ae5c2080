package ixdebex.icetea09.com.jwcardfirebase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;
import ixdebex.icetea09.com.jwcardfirebase.MarketVertion.MarketVersionChecker;
import ixdebex.icetea09.com.jwcardfirebase.gps.FallbackLocationTracker;
import ixdebex.icetea09.com.jwcardfirebase.myGoogleStaticMap.myGoogleStaticMap;
import webstandin.WebStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests and the start: a fresh app on the seeded database stand-in. */
public final class AppTestSupport {
    public static final String PHONE = "01012345678";
    public static final String CONG = "seoul1";
    private static WebStandIn web;
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * Drops the process-wide singletons a former test left, loads stubs/seed.json into a new
     * database stand-in, points the app's web settings at the web stand-in and sets the device's
     * phone number to the seeded user's.
     */
    public static void startFresh() throws Exception {
        // a former test's screens would still take its late map downloads
        closeScreens();
        setStatic(FirebaseDatabase.class, "instance", null);
        setStatic(ClientAPI.class, "instance", null);
        ((Map<?, ?>) getStatic(ClientAPI.class, "hash_RecentGetMajor")).clear();
        setStatic(FallbackLocationTracker.class, "instance", null);
        setStatic(CardActivity.class, "myCard", new ArrayList<>());
        String json = new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8);
        Map<?, ?> seed = new Gson().fromJson(json, Map.class);
        for (Map.Entry<?, ?> e : seed.entrySet())
            FirebaseDatabase.getInstance().getReference((String) e.getKey()).setValue(e.getValue());
        if (web == null) web = new WebStandIn();
        WebStandIn.storeVersion = "1.2";
        System.setProperty(myGoogleStaticMap.URL_SETTING, web.staticMapUrl());
        System.setProperty(MarketVersionChecker.URL_SETTING, web.storeUrl());
        setPhoneNumber("+82" + PHONE.substring(1));
    }

    /** Pauses, stops and destroys every screen launched so far, as leaving them would. */
    public static void closeScreens() {
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        launched.clear();
    }

    /** Pauses, stops and destroys that launched screen. */
    public static void close(Activity activity) {
        for (ActivityController<?> controller : launched)
            if (controller.get() == activity) controller.pause().stop().destroy();
    }

    public static void setPhoneNumber(String number) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    /** Runs the main looper, letting worker threads finish, until done holds (10 s at most). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    public static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Writes a value into the congregation's part of the database stand-in. */
    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(CONG).child(path).setValue(value);
    }

    /** Reads a value of the congregation's part of the database stand-in, as the app's listeners do. */
    public static <T> T read(String path, final Class<T> type) throws Exception {
        final Object[] result = {null, false};
        FirebaseDatabase.getInstance().getReference(CONG).child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot.getValue(type);
                result[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idleUntil(() -> (Boolean) result[1]);
        return type.cast(result[0]);
    }

    /** Checks the card out to the seeded user at the given time (Date's text). */
    public static void holdCard(int cardid, String checkoutDate) {
        put("Cards/All/" + cardid + "/isCheckouted", true);
        put("Cards/All/" + cardid + "/checkoutUserId", PHONE);
        put("Cards/All/" + cardid + "/checkoutUserName", "김형제");
        put("Cards/All/" + cardid + "/checkoutDate", checkoutDate);
    }

    /** Now, moved by the given minutes, as Date's text. */
    public static String minutesFromNow(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    /** Creates, starts and shows the activity, as the system would for that intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Starts the app at InitActivity and waits for the seeded user's sign-in. */
    public static InitActivity signIn() throws Exception {
        InitActivity activity = launch(InitActivity.class, null);
        idleUntil(() -> ClientAPI.getInstance().auth != null);
        return activity;
    }

    /** The activity's fragment of that class once its view exists. */
    public static <T extends Fragment> T fragment(final FragmentActivity activity, final Class<T> type) throws Exception {
        final Object[] found = {null};
        idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    public static Object getStatic(Class<?> owner, String name) throws Exception {
        return get(owner, null, name);
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object get(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
