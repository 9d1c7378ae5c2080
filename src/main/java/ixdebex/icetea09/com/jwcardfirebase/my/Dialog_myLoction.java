/*
 * A dimmed, translucent dialog that shows a map image of the device's current location, with two
 * buttons that report the choice through a YesNoCallback. The caller does not call show(). The
 * constructor first opens the BaseActivity progress dialog. It then downloads the map on a
 * background thread, and a Handler hides the progress, sets the bitmap and shows the dialog. Both
 * button handlers call the callback first and then dismiss the dialog.
 */
package ixdebex.icetea09.com.jwcardfirebase.my;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import ixdebex.icetea09.com.jwcardfirebase.BaseActivity;
import ixdebex.icetea09.com.jwcardfirebase.R;
import ixdebex.icetea09.com.jwcardfirebase.gps.FallbackLocationTracker;
import ixdebex.icetea09.com.jwcardfirebase.myGoogleStaticMap.myGoogleStaticMap;

public class Dialog_myLoction extends Dialog {

    public ImageView imgThumbnail;

    public void showDialog(double LA, double LN, YesNoCallback OnYN) {


    }

    /**
     * The context must be a BaseActivity because the constructor drives its progress-dialog
     * methods while the map downloads.
     */
    public Dialog_myLoction(final BaseActivity context, final YesNoCallback callback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        // A fresh LayoutParams replaces the window's attributes, so only the dim flag and the 0.8
        // dim amount are set explicitly here.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        this.setContentView(R.layout.dialog_mylocation);


        // The button listeners and the Handler look up views, so the content view must be set
        // before any of them.
        imgThumbnail = findViewById(R.id.image_map);

        findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                callback.OnNO();
                dismiss();
            }
        });


        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                callback.OnYes();
                dismiss();
            }
        });

        // Any progress dialog already open is closed before a new one is opened with the
        // location-search message.
        context.hideProgressDialog();
        context.showProgressDialog();
        context.setProgressDialogMessage("내 위치를 찾고있습니다");

        // shows the dialog once the map image has been downloaded
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                context.hideProgressDialog();

                // The bitmap is read with the same key, 92914, that the download on the background
                // thread used. If one key changes, the other must change with it.
                imgThumbnail.setImageBitmap(myGoogleStaticMap.getInstance().getCardPictureBitmap(92914));
                // The dialog first becomes visible here, after the download has finished.
                show();
            }
        };
        // The Handler above was created in the constructor, so its messages run on the thread that
        // built the dialog. This is what lets handleMessage touch views and call show() after the
        // download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download blocks, so it runs on this worker thread. The latitude and
                // longitude come from two separate getLocation() calls on FallbackLocationTracker.
                myGoogleStaticMap.getInstance().DownloadMapImage(92914, FallbackLocationTracker.getInstance().getLocation().getLatitude(), FallbackLocationTracker.getInstance().getLocation().getLongitude());
                // handleMessage ignores the message contents, so the empty message with what = 0
                // serves only as a "download done" signal.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }
}
