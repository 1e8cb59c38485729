/*
 * Answers two kinds of timing questions from values kept through PropertyUtil. CalculateTime pairs
 * a fixed delay with a stored start time in epoch milliseconds. The isPassTime overloads report
 * whether more than that delay lies between the start and now, or between the start and a given
 * end. CalculateDay names a stored JSON string: setCurrentDay writes today's year, month and date
 * into it through Moshi, and isAfterDay or isBeforeDay read it back to compare that date with
 * today. resetDay empties the string, so both checks return false until the next setCurrentDay.
 */
package jp.co.sydatra.base.ebook.util;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.Calendar;

/**
 * 時間関連管理クラス
 */
public class TimeManager {

    /** 無効値 */
    public static final long CALCULATE_TIME_NONE = -1;

    /** 時間管理 */
    public enum CalculateTime {
        /** 画面選択後 */
        SCREEN_SELECTION(60 * 60 * 1000);
        /** 開始時間 */
        public long getStartTime() {
            switch (this) {
                // The start time is read from PropertyUtil on every call, so a newly stored value
                // takes effect at once. A constant without a case here gets CALCULATE_TIME_NONE,
                // which isPassTime treats as not yet started.
                case SCREEN_SELECTION: return PropertyUtil.getScreenSelectionTime();
                default: break;
            }
            return CALCULATE_TIME_NONE;
        }
        /** 期限 */
        private final long delayTime;
        private CalculateTime(long delayTime) {
            this.delayTime = delayTime;
        }
        public long getDelayTime() {
            return this.delayTime;
        }
    }

    /**
     * 時間判定
     * 開始時間と現在時間を比較する
     * @return 期限を過ぎている場合のみtrue
     */
    public static boolean isPassTime(CalculateTime calculateTime) {
        long now = System.currentTimeMillis();
        long start = calculateTime.getStartTime();
        // CALCULATE_TIME_NONE は未設定
        if(start < 0) {
            return false;
        }
        // The elapsed time must be strictly greater than the delay. With SCREEN_SELECTION's
        // 3,600,000 ms, an elapsed 3,600,000 gives false and 3,600,001 gives true. A start in the
        // future makes the difference negative, so the result is false.
        return calculateTime.getDelayTime() < now - start;
    }

    /**
     * 時間判定
     * 引数の開始時間を使って比較する
     * @param start 開始時間
     * @return 期限を過ぎている場合のみtrue
     */
    public static boolean isPassTime(CalculateTime calculateTime, long start) {
        long now = System.currentTimeMillis();
        // CALCULATE_TIME_NONE は未設定
        if(start < 0) {
            return false;
        }
        // This is the same test as the one-argument form, but it uses the caller's start, so
        // getStartTime and PropertyUtil are not consulted.
        return calculateTime.getDelayTime() < now - start;
    }

    /**
     * 時間判定
     * 引数の開始時間を使って比較する
     * @param start 開始時間
     * @param end 終了時間
     * @return 期限を過ぎている場合のみtrue
     */
    public static boolean isPassTime(CalculateTime calculateTime, long start, long end) {
        // CALCULATE_TIME_NONE は未設定
        if(start < 0 || end < 0) {
            return false;
        }
        // No clock is read here; only the span end - start is compared. For example, start 1,000
        // and end 3,601,001 give a span of 3,600,001 ms, just over the hour, so the result is
        // true.
        return calculateTime.getDelayTime() < end - start;
    }

    /** 時間を日で管理するためのクラス */
    public static class CalculateDayMoshi {
        /** 年 */
        private int year;
        /** 月 */
        private int month;
        /** 日付 */
        private int date;
        public CalculateDayMoshi() {
            // The month comes from Calendar.MONTH and is zero-based. The date checks pass it
            // straight back to Calendar.set, so the stored value must stay in that form.
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            date = calendar.get(Calendar.DATE);
        }
        /**
         * Only year, month and date are overwritten, so otherDay keeps now's time of day. This
         * returns true when the stored date is later than today.
         */
        private boolean isPreviousDay() {
            Calendar now = Calendar.getInstance();
            Calendar otherDay = (Calendar) now.clone();
            otherDay.set(year, month, date);
            return now.before(otherDay);
        }
        private boolean isNextDay() {
            Calendar now = Calendar.getInstance();
            Calendar otherDay = Calendar.getInstance();
            // Both calendars keep the current time of day, and otherDay is created second, so its
            // time is never earlier than now's. A stored date equal to today therefore yields
            // false, and only a date before today yields true.
            otherDay.set(year, month, date);
            return now.after(otherDay);
        }
    }

    /** 時間管理 */
    public enum CalculateDay {
        /** サンプル保存 */
        SAVE_SAMPLE,
        /** アプリ起動 */
        SAVE_LAUNCH;
        /** json取得 */
        public String getJson() {
            switch (this) {
                case SAVE_SAMPLE: return PropertyUtil.getSaveSampleFileDay();
                case SAVE_LAUNCH: return PropertyUtil.getSaveLaunchDay();
                default: break;
            }
            return "";
        }
        /** json設定 */
        public void setJson(String json) {
            switch (this) {
                case SAVE_SAMPLE: PropertyUtil.setSaveSampleFileDay(json); break;
                case SAVE_LAUNCH: PropertyUtil.setSaveLaunchDay(json); break;
                default: break;
            }
        }
    }

    /**
     * 現在日をセット
     */
    public static void setCurrentDay(CalculateDay calculateDay) {
        // The Moshi adapter maps the private year, month and date fields to JSON. The new
        // CalculateDayMoshi captures today's date when it is constructed.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<CalculateDayMoshi> adapter = moshi.adapter(CalculateDayMoshi.class);
        try {
            String json = adapter.toJson(new CalculateDayMoshi());
            calculateDay.setJson(json);
        } catch (Exception e) {
            // A failure is only logged, and the previously stored JSON stays in place.
            Log.e("json put error", "setBrowseSale: ", e);
        }
    }

    /**
     * 前回取得日時初期化
     */
    public static void resetDay(CalculateDay calculateDay) {
        // isAfterDay and isBeforeDay treat an empty string as never set.
        calculateDay.setJson("");
    }

    /**
     * 保存日が次の日か判定
     * @param calculateDay CalculateDay
     * @return boolean
     */
    public static boolean isAfterDay(CalculateDay calculateDay) {
        String json = calculateDay.getJson();
        if(json == null || json.equals("")) {
            return false;
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<CalculateDayMoshi> adapter = moshi.adapter(CalculateDayMoshi.class);
        try {
            CalculateDayMoshi calculateDayMoshi = adapter.fromJson(json);
            // Returns true when the stored date is before today, that is, the day has changed
            // since setCurrentDay. Malformed JSON is logged and falls through to false.
            return calculateDayMoshi != null && calculateDayMoshi.isNextDay();
        } catch (Exception e) {
            Log.e("json get error", "isAfterDay: ", e);
        }
        return false;
    }

    /**
     * 保存日が前の日か判定
     * @param calculateDay CalculateDay
     * @return boolean
     */
    public static boolean isBeforeDay(CalculateDay calculateDay) {
        String json = calculateDay.getJson();
        if(json == null || json.equals("")) {
            return false;
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<CalculateDayMoshi> adapter = moshi.adapter(CalculateDayMoshi.class);
        try {
            CalculateDayMoshi calculateDayMoshi = adapter.fromJson(json);
            // This mirrors isAfterDay: it returns true only when the stored date is later than
            // today.
            return calculateDayMoshi != null && calculateDayMoshi.isPreviousDay();
        } catch (Exception e) {
            Log.e("json get error", "isBeforeDay: ", e);
        }
        return false;
    }
}
