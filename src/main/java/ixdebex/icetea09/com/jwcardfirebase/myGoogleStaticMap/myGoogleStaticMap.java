package ixdebex.icetea09.com.jwcardfirebase.myGoogleStaticMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import ixdebex.icetea09.com.jwcardfirebase.MyApplication;

/**
 * Fetches a static map image with a marker on each position and keeps it in the app's files under
 * the card id. Downloads block, so callers run them on worker threads.
 */
public class myGoogleStaticMap {

    /** Setting (system property) for the image service's address; runs and tests point it here. */
    public static final String URL_SETTING = "jwcard.staticmap.url";
    static final String DEFAULT_URL = "https://maps.googleapis.com/maps/api/staticmap";

    static myGoogleStaticMap instance = null;

    public static myGoogleStaticMap getInstance() {
        if (instance == null) {
            instance = new myGoogleStaticMap();
        }
        return instance;
    }

    public void DownloadMapImage(int id, double lat, double lng) {
        download(id, "center=" + lat + "," + lng + "&zoom=17&size=400x300&markers=" + lat + "," + lng);
    }

    /** The service frames all the markers itself. */
    public void DownloadMapImage(int id, ArrayList<LatLng> list) {
        StringBuilder markers = new StringBuilder();
        for (LatLng p : list) {
            if (markers.length() != 0) markers.append("%7C");
            markers.append(p.latitude).append(',').append(p.longitude);
        }
        download(id, "size=400x300&markers=" + markers);
    }

    /** null until the image for this id is downloaded. */
    public Bitmap getCardPictureBitmap(int id) {
        File file = mapFile(id);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void remove(int id) {
        mapFile(id).delete();
    }

    File mapFile(int id) {
        return new File(MyApplication.getContext().getFilesDir(), "map_" + id + ".png");
    }

    void download(int id, String query) {
        File file = mapFile(id);
        File part = new File(file.getPath() + ".part" + Thread.currentThread().getId());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(System.getProperty(URL_SETTING, DEFAULT_URL) + "?" + query).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // renamed only when whole, so a reader never decodes half an image
            part.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            part.delete();
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
