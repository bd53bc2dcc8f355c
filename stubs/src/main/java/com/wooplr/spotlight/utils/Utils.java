// Stand-in for the wooplr Spotlight library: its dp to pixel conversion.
package com.wooplr.spotlight.utils;

import android.content.res.Resources;

public class Utils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
