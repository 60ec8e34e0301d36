/*
 * Reports whether the default locale's language is exactly "ar".
 */
package com.garbelix.wrapper.sdk.utils.common;

import java.util.Locale;

public class GPCLocalizationHelper {

    public static boolean isArabic() {
        return "ar".equals(Locale.getDefault().getLanguage());
    }
}
