// Stand-in for the in-house ads library's more-apps strip: a view with its title, otherapps; with no
// server here the list itself never loads.
package com.inhouse.adslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreAppAd extends LinearLayout {
    public TextView otherapps;

    public MoreAppAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        otherapps = new TextView(context);
        otherapps.setText("More apps");
        addView(otherapps, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void load(String devName) {
    }

    public void requestandload(String packageName, String applicationId, String secretKey, String devName) {
    }

    /** Typeface of the apps' names in the list, which never loads here. */
    public void settypeface(Typeface typeface, int style) {
    }

    /** Colour of the apps' names in the list, which never loads here. */
    public void settextcolor(int color) {
    }
}
