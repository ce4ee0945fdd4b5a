/*
 * Shared color constants parsed from hex strings once, when the class loads. GREEN_BLURRED uses
 * the eight-digit #AARRGGBB form, so 11 is its alpha, making it the GREEN value nearly
 * transparent.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.graphics.Color;

public class MrColor {
    public static final int YELLOW = Color.parseColor("#c9a70f");
    public static final int BLUE = Color.parseColor("#3382dc");
    public static final int GREEN = Color.parseColor("#08BD80");
    public static final int RED = Color.parseColor("#EE5B6D");
    public static final int WHITE = Color.parseColor("#ffffff");
    public static final int BLACK = Color.parseColor("#000000");
    public static final int GREY = Color.parseColor("#616770");
    public static final int GREEN_BLURRED = Color.parseColor("#1108BD80");
    public static final int BLUE_FAINT = Color.parseColor("#D3F1F9");
    public static final int RED_FAINT = Color.parseColor("#FEECEC");
    public static final int GREEN_FAINT = Color.parseColor("#E7F5E8");
}
