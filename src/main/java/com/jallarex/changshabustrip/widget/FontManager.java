/*
 * changeFonts has an empty body, so calling it changes no views.
 */
package com.jallarex.changshabustrip.widget;

import android.content.Context;
import android.view.ViewGroup;

public class FontManager {

    public static void changeFonts(final ViewGroup root, Context act) {
    }

}
