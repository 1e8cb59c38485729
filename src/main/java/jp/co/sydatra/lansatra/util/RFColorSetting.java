/*
 * Builds GradientDrawable backgrounds and picks a text colour from one theme colour string. That
 * string lives in static fields shared by every caller. The constructor stores it and saves it
 * through PreferenceStore. colorCheck reloads it from the store when the static is null, and each
 * drawable method returns null when the code is "". createTextColor chooses black or white text
 * from the colour's brightness and saturation.
 */
package jp.co.sydatra.lansatra.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import lansatra.storage.PreferenceStore;

import jp.co.sydatra.lansatra.R;

public class RFColorSetting {

    /**
     * Static, so constructing any RFColorSetting replaces the colour for every user of this class.
     */
    public static String colorCode;

    public static Context context;

    /**
     * Writes static fields, so the effect is global rather than per instance. The value is also
     * saved for later reloads by colorCheck.
     */
    public RFColorSetting(Context context, String colorCode) {
        this.colorCode = colorCode;
        this.context = context;
        PreferenceStore.setColorCordSetting(context, colorCode);
    }

    public static GradientDrawable ColorBackButton(Context context) {
        if (colorCheck(context)) {
            GradientDrawable shape = new GradientDrawable();
            // The stroke and the fill both use the theme colour, giving a solid rounded button of
            // radius 20.
            shape.setStroke(5, Color.parseColor(colorCode));
            shape.setCornerRadius(20);
            shape.setColor(Color.parseColor(colorCode));
            return shape;
        } else {
            return null;
        }
    }

    public static GradientDrawable ColorBackDetail(Context context) {
        if (colorCheck(context)) {
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(5, Color.parseColor(colorCode));
            shape.setCornerRadius(10);
            shape.setColor(ContextCompat.getColor(context, R.color.lansaTraColorDetailBackground));
            return shape;
        } else {
            return null;
        }
    }

    public static GradientDrawable ColorBackTitle(Context context) {
        if (colorCheck(context)) {
            GradientDrawable shape = new GradientDrawable();
            // "#00ffffff" has alpha 00, so this stroke is fully transparent and only the fill
            // shows.
            shape.setStroke(5, Color.parseColor("#00ffffff"));
            shape.setCornerRadius(5);
            shape.setColor(Color.parseColor(colorCode));
            return shape;
        } else {
            return null;
        }
    }

    /**
     * Reads preferences only while the static is null. After that, the cached value wins until the
     * constructor sets a new one.
     */
    public static boolean colorCheck(Context context) {
        if (colorCode == null) {
            colorCode = PreferenceStore.getColorCordSetting(context);
        }
        if (!colorCode.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects "#RRGGBB": it drops the first character and splits the rest into three hex pairs.
     * For example, "#F0F0F0" gives 240,240,240, with saturation 0 and value about 0.94, so black
     * text is chosen. This method does not call colorCheck, so a null static simply yields white.
     */
    public static String createTextColor(){
        if (colorCode != null && !colorCode.equals("")){
            String hex = colorCode.substring(1);
            int v1 = HexToInt(hex.substring(0,2));
            int v2 = HexToInt(hex.substring(2,4));
            int v3 = HexToInt(hex.substring(4));

            float[] hsv = new float[3];
            Color.RGBToHSV(v1, v2, v3,hsv);
            if(hsv[2] > 0.6 && hsv[1]< 0.50 ) {
               return "#000000";
            }else{
                return "#ffffff";
            }
        }else {
            return "#ffffff";
        }

    }

    /**
     * Converts only the first two characters. For example, "F0" gives 15*16+0 = 240, and
     * Character.digit returns -1 for a non-hex character.
     */
    public static int HexToInt(String hexDigits){
        char[] chars = hexDigits.toCharArray();
        return Character.digit(chars[0],16) *16 + Character.digit(chars[1],16);
    }

}
