/*
 * Replaces the process-wide default uncaught exception handler with one that writes a report file
 * and posts a notification. After that it passes the crash on to the handler that was installed
 * when setup ran. The report goes to errorreport/stacktrace.log.0.txt after older reports are
 * shifted one number up. It holds a timestamp, selected package, memory, runtime, build and
 * display values read by reflection, then the stack trace. The notification opens activityClass
 * with the message, thread name and throwable as extras, and each stage swallows its own failures
 * so the crash still reaches the earlier handler.
 */
package jp.co.sydatra.base.ebook.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.sydatra.base.ebook.Application;

/**
 * 未キャッチ例外処理ユーティリティクラス
 * <p>
 * 独自の例外ハンドラを仕掛け、未処理の例外をファイルに出力する
 */
public class UncaughtExceptionHandler {

    /**
     * These are the extra keys under which the notification's Intent carries the user message, the
     * thread name and the Throwable for activityClass to read.
     */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_THREAD = "Thread";
    public static final String EXTRA_THROWABLE = "Throwable";
    private static final String CHANNEL_ID = "stacktrace";

    /**
     * 未キャッチ例外ハンドラを設定する。
     * 出力後は元のハンドラに処理を委譲する。
     * @param context アプリケーションコンテキスト
     * @param iconId アイコンID
     * @param appName アプリ名
     * @param memoryErrorText メモリエラー時のテキスト
     * @param otherErrorText その他エラー時のテキスト
     * @param activityClass ActivityClass
     */
    public static void setup(
            final Context context,
            final int iconId,
            final String appName,
            final String memoryErrorText,
            final String otherErrorText,
            final Class<? extends Activity> activityClass) {
        // The old handler is captured before replacement so the new handler can delegate to it.
        // Calling setup twice puts a second reporter in front of the first.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.UncaughtExceptionHandler reportingHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {

                    File logpath;
                    // When DirectoryUtil.isDefaultDir() returns true, the report goes to
                    // app-specific external storage; otherwise it goes to internal files storage.
                    if (DirectoryUtil.isDefaultDir()) {
                        logpath = new File(Application.getContext().getExternalFilesDir(null), "errorreport");
                    } else {
                        logpath = new File(Application.getContext().getFilesDir(), "errorreport");
                    }
                    logpath.mkdirs();
                    // Rotation must run before the new file is created, or the fresh report at
                    // index 0 would be renamed away.
                    renameOldFiles(logpath, "stacktrace.log", 5);
                    File outf = new File(logpath, String.format("%s.0.txt", "stacktrace.log"));
                    // PrintStream(File) truncates any existing file. The finally block closes the
                    // stream even if a dump step throws.
                    PrintStream ps = new PrintStream(outf);
                    try {
                        dumpEnvironment(ps, context);
                        dumpStackTrace(ps, thread, throwable);
                    } finally {
                        ps.close();
                    }
                } catch (Throwable ignore) {
                        // 出力に失敗しても元のハンドラへ処理を渡す
                }
                try {
                    // 通知をタップするとスタックトレースを表示する
                    Intent intent = new Intent(context, activityClass);
                    // OutOfMemoryError selects memoryErrorText; every other throwable selects
                    // otherErrorText. The chosen text also becomes the notification's content
                    // text.
                    intent.putExtra(EXTRA_MESSAGE, throwable instanceof OutOfMemoryError ? memoryErrorText : otherErrorText);
                    intent.putExtra(EXTRA_THREAD, thread.getName());
                    // The Throwable is passed as a Serializable extra, so the opened activity can
                    // show its trace.
                    intent.putExtra(EXTRA_THROWABLE, throwable);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Creating a channel with an ID that already exists does not add a second
                    // channel, so this runs on every crash.
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
                    // The fixed tag and ID 0 mean a newer crash notification replaces an older one
                    // instead of stacking. FLAG_UPDATE_CURRENT makes the pending intent carry the
                    // latest extras.
                    manager.notify(CHANNEL_ID, 0, returnNotificationCompatBuilder(context, CHANNEL_ID)
                            .setSmallIcon(iconId)
                            .setContentTitle(appName)
                            .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                            .setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                            .build());
                } catch (Throwable ignore) {
                }
                // Delegation comes after both best-effort stages, so the earlier handler still
                // receives the crash even if writing or notifying failed.
                defaultHandler.uncaughtException(thread, throwable);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(reportingHandler);
    }

    /**
     * NotificationCompat.Builderインスタンス取得関数
     * @param context アプリケーションコンテキスト
     * @param channelID チャンネルID
     * @return NotificationCompat.Builder
     */
    private static NotificationCompat.Builder returnNotificationCompatBuilder(Context context, String channelID) {
        return new NotificationCompat.Builder(context, channelID);
    }

    /**
     * 古いログファイルの番号を一つずつずらす
     * @param base 親ディレクトリ
     * @param name ログファイル名
     * @param rot ログ保存ファイル数
     */
    private static void renameOldFiles(File base, String name, int rot) {
        // With rot 5, the loop renames .4 to .5, then .3 to .4, down to .0 to .1, and then deletes
        // .5. That leaves .1 to .4 and a free .0 slot, so at most five reports exist once the new
        // one is written. A missing source file makes its renameTo fail quietly, and the chain
        // continues.
        File sf = new File(base, String.format(Locale.ROOT, "%s.%d.txt", name, rot));
        File target = sf;
        for (int i = rot - 1; i >= 0; i--) {
            File source = new File(base, String.format(Locale.ROOT, "%s.%d.txt", name, i));
            source.renameTo(target);
            target = source;
        }
        sf.delete();
    }

    /**
     * 環境情報出力
     * @param stream 出力ストリーム
     * @param context アプリケーションコンテキスト
     */
    private static void dumpEnvironment(PrintStream stream, Context context) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss.SSS]", Locale.US);
            stream.println(sdf.format(new Date(System.currentTimeMillis())));
        } catch (Throwable ignore) {

        }

        try {
            // Field names are given as strings and read by reflection, so a field absent on a
            // given platform version is skipped instead of breaking the report.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            dumpObject(stream, "PackageInfo",
                    new String[]{
                            "firstInstallTime",
                            "lastUpdateTime",
                            "packageName",
                            "versionCode",
                            "versionName"},
                    pi.getClass(), pi);
        } catch (Throwable ignore) {

        }

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo ami = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(ami);
            dumpObject(stream, "MemoryInfo",
                    new String[]{
                            "availMem",
                            "lowMemory",
                            "threshold"},
                    ami.getClass(), ami);
        } catch (Throwable ignore) {

        }

        try {
            stream.println("Runtime {");
            try {
                Runtime rt = Runtime.getRuntime();
                stream.printf(Locale.ROOT, "\tfreeMemory: %d%n", rt.freeMemory());
                stream.printf(Locale.ROOT, "\tmaxMemory: %d%n", rt.maxMemory());
                stream.printf(Locale.ROOT, "\ttotalMemory: %d%n", rt.totalMemory());
            } finally {
                stream.println("}");
            }
        } catch (Throwable ignore) {

        }

        try {
            // Build's fields are static, so Field.get ignores its instance argument; Build.class
            // only fills that slot.
            dumpObject(stream, "Build",
                    new String[]{
                            "BOARD", "BOOTLOADER", "BRAND", "CPU_ABI", "CPU_ABI2", "DEVICE", "DISPLAY",
                            "FINGERPRINT", "HARDWARE", "HOST", "ID", "MANUFACTURER", "MODEL", "PRODUCT",
                            "RADIO", "SERIAL", "TAGS", "TIME", "TYPE", "USER"},
                    Build.class, Build.class);
        } catch (Throwable ignore) {

        }

        try {
            dumpObject(stream, "Build.VERSION",
                    new String[]{"CODENAME", "INCREMENTAL", "RELEASE", "SDK_INT"},
                    Build.VERSION.class, Build.VERSION.class);
        } catch (Throwable ignore) {

        }

        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            dumpObject(stream, "DisplayMetrics",
                    new String[]{
                            "density", "densityDpi", "heightPixels", "scaledDensity",
                            "widthPixels", "xdpi", "ydpi"},
                    DisplayMetrics.class, dm);
        } catch (Throwable ignore) {

        }
    }

    /**
     * スタックトレース出力
     * @param stream 出力ストリーム
     * @param thread スレッド
     * @param throwable Throwable
     */
    private static void dumpStackTrace(PrintStream stream, Thread thread, Throwable throwable) {
        try {
            stream.println("Stack Trace {");
            try {
                stream.printf("Exception in thread \"%s\" ", thread.getName());
                // printStackTrace continues on the same line as the thread prefix and includes
                // causes and suppressed exceptions.
                throwable.printStackTrace(stream);
            } finally {
                stream.println("}");
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * オブジェクトダンプ
     * <p>
     * オブジェクトの指定したフィールドを出力する（取得できないフィールドは出力しない）
     * @param stream 出力ストリーム
     * @param name 名称
     * @param names フィールド名の集合
     * @param clazz クラス
     * @param instance インスタンス
     */
    private static void dumpObject(PrintStream stream, String name,
                                   String[] names, Class<?> clazz, Object instance) {
        // The output is a brace-delimited block with one tab-indented "name: value" line per
        // readable field.
        stream.println(String.format("%s {", name));
        try {
            for (String n : names) {
                try {
                    Field f = clazz.getField(n);
                    // getField finds only public fields, including inherited ones. A missing
                    // field, denied access or a null value makes this line throw, and that field
                    // is silently left out.
                    stream.println(String.format("\t%s: %s", n, f.get(instance).toString()));
                } catch (Throwable ignore) {

                }
            }
        } finally {
            stream.println("}");
        }
    }
}
