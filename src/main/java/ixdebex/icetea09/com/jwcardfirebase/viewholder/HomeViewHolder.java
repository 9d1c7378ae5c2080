/*
 * Holds the views for one home row in a list and decides whether the row's check-in controls are
 * shown. The constructor wires four listeners supplied by the caller once. bindToHomeInfo then
 * fills the row and runs two tests for whether the home should not be visited now. The first is a
 * recent-visit test, which uses the event's start time when ClientAPI holds a started event and
 * otherwise the eraseDay threshold. The second is a month-based test driven by a marker in the
 * title. A hidden home loses its checkbox and comment long-click and shows a notice instead.
 */
package ixdebex.icetea09.com.jwcardfirebase.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Date;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.HomeInfo;

public class HomeViewHolder {
    public TextView title;
    public TextView comment;
    public CheckBox checkBox;
    public HomeInfo info;

    /**
     * Day count used only when no event is running: homes met fewer than this many days ago are
     * hidden.
     */
    public int eraseDay;

    public HomeViewHolder() {
    }

    public HomeViewHolder(int eraseDay, TextView title, TextView comment, CheckBox checkBox, View.OnLongClickListener commentClickListener, View.OnClickListener checkboxClickListener, View.OnClickListener commentOnClick, View.OnLongClickListener homeLongClickListener) {
        this.eraseDay = eraseDay;
        this.title = title;
        this.comment = comment;
        this.checkBox = checkBox;

        this.comment.setOnLongClickListener(commentClickListener);
        this.comment.setOnClickListener(commentOnClick);
        this.checkBox.setOnClickListener(checkboxClickListener);
        this.title.setOnLongClickListener(homeLongClickListener);
    }

    boolean isAleadyVisit(HomeInfo info) {
        boolean ret = true;

        if (ClientAPI.getInstance().event != null &&ClientAPI.getInstance().event.isEventStarted) {

            Date startdate = Date.parse(ClientAPI.getInstance().event.Date_EventStart);
            Date lastVisit = Date.parse(info.date_LastMeet);
            // Only a positive minute difference between the event start and the last meeting marks
            // the home as already visited.
            int diff = startdate.MinuteDifferent(lastVisit);

            if (diff <= 0) ret = false;
            else ret = true;

        } else {
            // For example, with eraseDay 30, a home met 10 days ago returns true and is hidden,
            // while one met 30 days ago returns false.
            if (info.daysFromLastMeet() >= eraseDay)
                ret = false;
            else
                ret = true;
        }
        return ret;
    }

    // Title may carry "@$#RandomHide<divisor>,<value>@#": the home is shown only in months where (month % divisor) + 1 == value
    boolean isRandomAndInvisible(HomeInfo info) {
        boolean ret = true;

        if (info.title.contains("@$#RandomHide")) {
            String title = info.title;
            // For example, "Home@$#RandomHide3,2@#" yields the arguments "3" and "2". In month 4,
            // 4 % 3 + 1 = 2 matches, so the home is shown; in month 5 the result is 3 and the home
            // is hidden.
            int start = title.indexOf("@$#RandomHide") + "@$#RandomHide".length();
            String substr = title.substring(start);

            int end = substr.indexOf("@#");
            String[] arg = substr.substring(0, end).split(",");

            int arg1 = Integer.parseInt(arg[0]);
            int arg2 = Integer.parseInt(arg[1]);

            int Random = Date.Now().month % arg1;
            Random += 1;
            if (Random != arg2) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public void bindToHomeInfo(HomeInfo info, boolean checkState) {

        this.info = info;
        this.title.setText(info.title);
        this.comment.setText(info.Comment);
        this.checkBox.setChecked(checkState);

        // Everything from the first "@$#" onward is control text and is cut from the displayed
        // title.
        if (info.title.contains("@$#"))
            this.title.setText(info.title.substring(0, info.title.indexOf("@$#")));


        // A home with an empty id gets no long-click on its title or comment; a real id gets it back.
        this.comment.setLongClickable(info.id.length() != 0);
        this.title.setLongClickable(info.id.length() != 0);

        // The recent-visit test runs first, so a recently visited home gets that notice even if
        // the month rule would also hide it.
        if (isAleadyVisit(info) ) {
            checkBox.setVisibility(View.GONE);
            comment.setLongClickable(false);
            comment.setText("방문하지마세요\n" + info.daysFromLastMeet() + "일 전에 만났습니다");
            comment.setTextColor(Color.parseColor("#88b4d0"));
        } else if (isRandomAndInvisible(info)) {
            checkBox.setVisibility(View.GONE);
            comment.setLongClickable(false);
            comment.setText("방문하지마세요\n다른 날 방문할 예정입니다.");
            comment.setTextColor(Color.parseColor("#88b4d0"));

        } else {
            // The checkbox, long-click, comment text and color are restored because this holder may
            // last have shown a hidden home.
            checkBox.setVisibility(View.VISIBLE);
            comment.setLongClickable(info.id.length() != 0);
            comment.setText(info.Comment);
            comment.setTextColor(Color.BLACK);
            this.checkBox.setChecked(checkState);
        }

    }
}
