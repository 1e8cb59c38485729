/*
 * Static helpers that write to android.util.Log under a shared, replaceable tag, plus simple
 * timers whose start and previous timestamps live in static fields shared by all callers. Most
 * methods are gated by sDebug. Formatting errors are caught and their traces printed instead of
 * reaching the caller.
 */
package jp.co.sydatra.ebook.core.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * デバッグログ用クラス
 */
public class DebugUtil {

    private static String sTag = "HBVCore";
    /**
     * On by default. setDebug switches the log methods, printStackTrace and timeEnd, while logFPS
     * and timeStart ignore it.
     */
    private static boolean sDebug = true;
    private static long   sStartTime;
    private static long   sPrevTime;

    /**
     * printf形式で引数を受け取る
     * @param fmt フォーマット文字列
     * @param args 可変長引数
     */
    public static void logd(String fmt, Object... args) {
        if (sDebug) {
            try {
                String str = fmt;
                // A varargs call without arguments passes an empty array rather than null, so the
                // text is still formatted. A literal such as "100%" then throws an
                // IllegalFormatException, which is caught and its trace printed.
                if (args != null) {
                    str = String.format(fmt, args);
                }
                Log.d(sTag, str);
            } catch (Exception e) {
                printStackTrace(e);
            }
        }
    }

    public static void logv(String fmt, Object... args) {
        if (sDebug) {
            try {
                String str = String.format(fmt, args);
                Log.v(sTag, str);
            } catch (Exception e) {
                printStackTrace(e);
            }
        }
    }

    public static void loge(Exception e) {
        if (sDebug) {
            Log.e(sTag, "", e);
        }
    }

    public static void loge(Exception e, String fmt, Object... args) {
        if (sDebug) {
            try {
                // A null format logs the exception with an empty message.
                if (fmt != null) {
                    Log.e(sTag, String.format(fmt, args), e);
                } else {
                    Log.e(sTag, "", e);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void printStackTrace(Throwable e) {
        if (sDebug) {
            e.printStackTrace();
        }
    }

    public static void logFPS() {
        long current = SystemClock.uptimeMillis();
        // The first call only records the time. Later calls log the rate; for example, 16 ms since
        // the previous call logs 62.5.
        if (sPrevTime > 0) {
            long diff = current - sPrevTime;
            Log.d(sTag, Float.toString(1000.0f / diff));
        }
        sPrevTime  = current;
    }

    public static void timeStart() {
        // Uses wall-clock time, unlike the uptime used by logFPS, so a clock change between
        // timeStart and timeEnd shifts the logged span.
        sStartTime = System.currentTimeMillis();
    }

    public static void timeEnd() {
        if (sDebug) {
            long now = System.currentTimeMillis();
            Log.d(sTag, "timeLog: " + (now - sStartTime));
        }
    }

    public static void timeEnd(long term) {
        if (sDebug) {
            long now = System.currentTimeMillis();
            // Logs only slow spans: with term 100, an elapsed 120 ms logs "timeLog: 120" and 80 ms
            // logs nothing.
            if (now - sStartTime >= term) {
                Log.d(sTag, "timeLog: " + (now - sStartTime));
            }
        }
    }

    public static String getTag() {
        return sTag;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

}
