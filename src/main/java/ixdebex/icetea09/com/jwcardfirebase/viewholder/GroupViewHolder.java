/*
 * Plain holder that pairs a group row's view with its title text, filled by the caller through
 * either constructor.
 */
package ixdebex.icetea09.com.jwcardfirebase.viewholder;

import android.view.View;
import android.widget.TextView;

public class GroupViewHolder {
    public View GroupView;
    public TextView grouptitle;

    public GroupViewHolder(){}

    public GroupViewHolder(View GroupView, TextView grouptitle) {
        this.GroupView = GroupView;
        this.grouptitle = grouptitle;
    }
}
