package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Stand-in for the recyclerview-animators item animator, whose served builds need AndroidX: on the
 * support RecyclerView it animates rows with the support library's own default animation.
 */
public class SlideInLeftAnimator extends DefaultItemAnimator {
}
