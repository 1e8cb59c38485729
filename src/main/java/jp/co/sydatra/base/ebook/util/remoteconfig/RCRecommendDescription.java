/*
 * Holds the description fields shared by the guest and login readers. It also provides the date
 * parsing and the time-window test that the subclasses use to choose between configured and
 * default values.
 */
package jp.co.sydatra.base.ebook.util.remoteconfig;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RCRecommendDescription {
    public String text = "";
    public String color = "";
    public double fontSize = 0.0;
    Calendar startDate = null;
    Calendar endDate = null;
    public String url = "";

    Calendar toCalendar(FirebaseRemoteConfig remoteConfig, String key) {

        Calendar parsedCalendar = Calendar.getInstance();
        // "HH" is the 24-hour field, so no am/pm marker is needed. Parsing uses the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);

        String dateString = remoteConfig.getString(key);
        // An unset key comes back empty and yields null, as does a parse failure below.
        if (dateString.equals("")) {
            return null;
        }
        try {
            parsedCalendar.setTime(format.parse(dateString));
        } catch (Exception e) {
            Log.e("parse error", "RCRecommendDescription: Can not parse String to Calender: ",  e);
            return null;
        }
        return parsedCalendar;
    }

    boolean isDuring(Calendar startDate, Calendar endDate) {

        Calendar currentCalendar = Calendar.getInstance();

        // Both bounds are exclusive, and Calendar.after and before return false for a null
        // argument, so a missing start or end date always gives false.
        if (currentCalendar.after(startDate) && currentCalendar.before(endDate)) return true;
        else return false;

    }
}
