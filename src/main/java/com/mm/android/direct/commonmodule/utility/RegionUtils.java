/*
 * Reads the country of the first, preferred locale in the app's configuration.
 */
package com.mm.android.direct.commonmodule.utility;

import android.content.Context;

import java.util.Locale;

public class RegionUtils {
    /**
     * The upper-case country of the context's current locale, or null when it has none.
     */
    public static String getCountryCode(Context context) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        // Locale.ROOT makes the case mapping independent of the user's default locale.
        return country.isEmpty() ? null : country.toUpperCase(Locale.ROOT);
    }
}
