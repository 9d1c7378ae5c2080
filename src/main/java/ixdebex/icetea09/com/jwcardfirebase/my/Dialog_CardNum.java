/*
 * Dialog without a title bar, showing a card count in label_num, with an OK button that dismisses
 * it.
 */
package ixdebex.icetea09.com.jwcardfirebase.my;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ixdebex.icetea09.com.jwcardfirebase.R;

/**
 * Tells how many cards were just handed out; its button closes it.
 */
public class Dialog_CardNum extends Dialog {

    private TextView label_num;

    public Dialog_CardNum(Context context) {
        super(context);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cardnum);

        label_num = findViewById(R.id.label_num);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCardNum(int num) {
        // Replaces the whole label text with the count; it does not add to it.
        label_num.setText("카드 " + num + "장을 받았습니다");
    }
}
