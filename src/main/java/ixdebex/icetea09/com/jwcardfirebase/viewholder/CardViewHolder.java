/*
 * Binds one card row of a RecyclerView. The row's image, title, info text and two buttons are
 * looked up once, then bindToPost fills them from a CardInfo and a map bitmap. Whether the row can
 * be used depends on static state read from CardActivity, so a card other than the top one stays
 * locked until the top card has started.
 */
package ixdebex.icetea09.com.jwcardfirebase.viewholder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ixdebex.icetea09.com.jwcardfirebase.CardActivity;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.CardInfo;
import ixdebex.icetea09.com.jwcardfirebase.R;

public class CardViewHolder extends RecyclerView.ViewHolder {

    public ImageView imgThumbnail;
    public TextView label_title;
    public CardView cardView;

    public TextView label_cardinfo;
    public Button btn_start;
    public Button btn_returnCard;

    /**
     * Views are found once per inflated row, so each rebind only sets values.
     */
    public CardViewHolder(View itemView) {
        super(itemView);
        imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
        label_title = itemView.findViewById(R.id.label_title);
        cardView =  itemView.findViewById(R.id.card_view);

        label_cardinfo = itemView.findViewById(R.id.label_cardinfo);
        btn_start = itemView.findViewById(R.id.btn_start);
        btn_returnCard = itemView.findViewById(R.id.btn_return);

    }

    public void bindToPost(CardInfo info, Bitmap cardmap) {

        if(cardmap != null) {
            imgThumbnail.setImageBitmap(cardmap);
        } else {
            // A recycled row must not keep the former card's map.
            imgThumbnail.setImageDrawable(null);
        }
        // The title shows the id, then the title, so cardid 3 and title "Park" give "3. Park".
        label_title.setText(info.cardid+". "+info.title);

        // Only the top card may be used until it has been started
        if (info.cardid != CardActivity.getMajorCardId() ) {
            // Once the top card has started, every card falls through to the normal path below.
            if(CardActivity.isMajorStarted() == false){


                String strinfo = "맨 위에 있는 카드부터 사용 해주세요\n" +
                        "이 카드는 몇분 후 사용 가능합니다";
                label_cardinfo.setText(strinfo);
                label_cardinfo.setTextColor(Color.RED);

                btn_start.setVisibility(View.INVISIBLE);
                btn_returnCard.setVisibility(View.INVISIBLE);
                return;
            }
        }


        String strinfo;
        // Cards used fewer than 300 days ago also say how many days ago. For example, 12 gives two
        // lines, while 300 or more shows only the count of remaining homes.
        if(info.getDaysFromLastVisit()< 300)
            strinfo = info.getDaysFromLastVisit() +"일 전에 사용되었던 카드입니다" +"\n" + info.remainhome +"집을 방문 해야합니다";
        else
            strinfo = info.remainhome +"집을 방문 해야합니다";


        // Color and button visibility are reset because a recycled row may have shown the red
        // locked state.
        label_cardinfo.setTextColor(Color.BLACK);
        label_cardinfo.setText(strinfo);
        cardView.setTag(info);
        btn_start.setVisibility(View.VISIBLE);
        btn_returnCard.setVisibility(View.VISIBLE);
        // The tags carry the CardInfo, so a click handler can tell which card's button was
        // pressed.
        btn_start.setTag(info);
        btn_returnCard.setTag(info);


    }
}
