package ixdebex.icetea09.com.jwcardfirebase.MarketVertion;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the app's version from its page on the store. A page that can't be fetched or read leaves
 * the listener uncalled.
 */
public class MarketVersionChecker {

    /** Setting (system property) for the store page's address; runs and tests point it here. */
    public static final String URL_SETTING = "jwcard.store.url";
    static final String DEFAULT_URL = "https://play.google.com/store/apps/details";

    static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([0-9.]+)\\s*<");

    /** Fetches on a worker thread and calls the listener on the main thread. */
    public static void getMarketVersion(final String packageName, final VersionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String version = readVersion(packageName);
                if (version == null) return;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnMarketVertion(version);
                    }
                });
            }
        }).start();
    }

    static String readVersion(String packageName) {
        try {
            URL url = new URL(System.getProperty(URL_SETTING, DEFAULT_URL) + "?id=" + URLEncoder.encode(packageName, "UTF-8") + "&hl=ko");
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = url.openStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) page.write(buffer, 0, n);
            }
            Matcher m = VERSION.matcher(page.toString("UTF-8"));
            return m.find() ? m.group(1) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
