// Stands in for worldCountryData (not served): every country gets one plain placeholder flag.
package com.blongho.country_data;

import android.content.Context;

import com.star.link.sl.starlinkv.R;

public class World {
    public static void init(Context context) {
    }

    public static int getFlagOf(String countryCode) {
        return R.drawable.flag_placeholder;
    }
}
