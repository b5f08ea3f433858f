// Stand-in for android-viewbadger's BadgeView: a text view shown and hidden as a badge.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(Animation animation) {
        setVisibility(VISIBLE);
        startAnimation(animation);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** The fade-out is not played: the badge goes at once. */
    public void hide(boolean animate) {
        hide();
    }
}
