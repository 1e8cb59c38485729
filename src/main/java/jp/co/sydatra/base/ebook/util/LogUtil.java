package jp.co.sydatra.base.ebook.util;

import android.util.Log;

/**
 * ログ出力クラス
 */
public class LogUtil {

	/**
	 * The overloads without a tag log under this tag. The overloads that take a Class use its
	 * simple name as the prefix, so an anonymous class gives an empty name and the prefix becomes
	 * "[] ". A null Class throws before any level check.
	 */
	public static final String DEFAULT_TAG = "HyBook"; 
    
    
	/* -----------------------クラス指定-------------------------*/
	
	/**
	 * verboseレベルのログ出力します 
	 * @param tag タグ
	 * @param c クラス
	 * @param format メッセージフォーマット
	 * @param args メッセージデータ
	 */
	public static void V(String tag, Class<?> c, String format, Object... args)
    {
        // The Class overloads only resolve the class name and forward to the String-name overloads
        // below. All level checks and formatting happen there.
        V(tag, c.getSimpleName(), format, args);
    }
    
    /**
     * debugレベルのログ出力します 
     * @param tag タグ
     * @param c クラス
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void D(String tag, Class<?> c, String format, Object... args)
    {
        D(tag, c.getSimpleName(), format, args);
    }
    
    /**
     * infoレベルのログ出力します 
     * @param tag タグ
     * @param c クラス
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void I(String tag, Class<?> c, String format, Object... args)
    {
        I(tag, c.getSimpleName(), format, args);
    }
    
    /**
     * warningレベルのログ出力します 
     * @param tag タグ
     * @param c クラス
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void W(String tag, Class<?> c, String format, Object... args)
    {
        W(tag, c.getSimpleName(), format, args);
    }
    
    /**
     * errorレベルのログ出力します 
     * @param tag タグ
     * @param c クラス
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void E(String tag, Class<?> c, String format, Object... args)
    {
        E(tag, c.getSimpleName(), format, args);
    }
    
    /**
     * error system exceptionログ出力します 
     * @param tag タグ
     * @param c クラス
     * @param t 例外
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void E(String tag, Class<?> c, Throwable t, String format, Object... args)
    {
        E(tag, c.getSimpleName(), t, format, args);
    }
    
    /**
     * error system exceptionログ出力します 
     * @param tag タグ
     * @param c クラス
     * @param t 例外
     */
    public static void E(String tag, Class<?> c, Throwable t)
    {
        E(tag, c.getSimpleName(), t);
    }
    
    

    /***************************
     * ログレベル必須
     ****************************/
    
    /**
	 * verboseレベルのログ出力します 
	 * @param c クラス
	 * @param format メッセージフォーマット
	 * @param args メッセージデータ
	 */
	public static void V(Class<?> c, String format, Object... args)
    {
        V(DEFAULT_TAG, c.getSimpleName(), format, args);
    }
    
    /**
     * debugレベルのログ出力します 
     * @param c クラス
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void D(Class<?> c, String format, Object... args)
    {
        D(DEFAULT_TAG, c.getSimpleName(), format, args);
    }
    
    /**
     * infoレベルのログ出力します 
     * @param c クラス
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void I(Class<?> c, String format, Object... args)
    {
        I(DEFAULT_TAG, c.getSimpleName(), format, args);
    }
    
    /**
     * warningレベルのログ出力します 
     * @param c クラス
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void W(Class<?> c, String format, Object... args)
    {
        W(DEFAULT_TAG, c.getSimpleName(), format, args);
    }
    
    /**
     * errorレベルのログ出力します 
     * @param c クラス
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void E(Class<?> c, String format, Object... args)
    {
        E(DEFAULT_TAG, c.getSimpleName(), format, args);
    }
    
    /**
     * error system exceptionログ出力します 
     * @param c クラス
     * @param t 例外
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void E(Class<?> c, Throwable t, String format, Object... args)
    {
        E(DEFAULT_TAG, c.getSimpleName(), t, format, args);
    }
    
    /**
     * error system exceptionログ出力します 
     * @param c クラス
     * @param t 例外
     */
    public static void E(Class<?> c, Throwable t)
    {
        E(DEFAULT_TAG, c.getSimpleName(), t);
    }
    
    
    
    /***************************
     * クラス + ログレベル
     ****************************/

    /**
     * verboseレベルのログ出力します 
     * @param tag タグ
     * @param className クラス名
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void V(String tag, String className, String format, Object... args)
    {
        // Each level is switched on or off by its own HyBookDefine flag. When the flag is off, the
        // format string is never built, so disabled levels cost only the check.
        if (HyBookDefine.LOG_VERBOSE) {
            // The message is "[ClassName] " followed by the format, and the whole string is
            // formatted. A className containing "%" is therefore read as a format specifier too.
            String message = "["+className+"] "+format;
            try {
                // Varargs with no arguments arrive as an empty array, not null, so String.format
                // still runs. A literal "%" in the format must be written as "%%". Otherwise
                // formatting throws and that line is never logged.
                message = (args != null ? String.format(message, args) : message);
                Log.v(tag, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * debugレベルのログ出力します 
     * @param tag タグ
     * @param className クラス名
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void D(String tag, String className, String format, Object... args)
    {
        if (HyBookDefine.LOG_DEBUG) {
            String message = "["+className+"] "+format;
            try {
                message = (args != null ? String.format(message, args) : message);
                Log.d(tag, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
   }

    /**
     * infoレベルのログ出力します 
     * @param tag タグ
     * @param className クラス名
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void I(String tag, String className, String format, Object... args)
    {
        if (HyBookDefine.LOG_INFO) {
            String message = "["+className+"] "+format;
            try {
                message = (args != null ? String.format(message, args) : message);
                Log.i(tag, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
   }

    /**
     * warningレベルのログ出力します 
     * @param tag タグ
     * @param className クラス名
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void W(String tag, String className, String format, Object... args)
    {
        if (HyBookDefine.LOG_WARNING) {
            String message = "["+className+"] "+format;
            try {
                message = (args != null ? String.format(message, args) : message);
                Log.w(tag, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
   }

    /**
     * errorレベルのログ出力します 
     * @param tag タグ
     * @param className クラス名
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void E(String tag, String className, String format, Object... args)
    {
        if (HyBookDefine.LOG_ERROR) {
            String message = "["+className+"] "+format;
            try {
                message = (args != null ? String.format(message, args) : message);
                Log.e(tag, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
   }

    /**
     * error system exceptionログ出力します 
     * @param tag タグ
     * @param className クラス名
     * @param t 例外
     * @param format メッセージフォーマット
     * @param args メッセージデータ
     */
    public static void E(String tag, String className, Throwable t, String format, Object... args)
    {
        if (HyBookDefine.LOG_ERROR) {
            String message = "["+className+"] "+format;
            try {
                message = (args != null ? String.format(message, args) : message);
                // The throwable is passed to Log.e, so its stack trace follows the formatted
                // message.
                Log.e(tag, message, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * error system exceptionログ出力します 
     * @param tag タグ
     * @param className クラス名
     * @param t 例外
     */
    public static void E(String tag, String className, Throwable t)
    {
        // Only the throwable is logged here, with an empty message. className is not included in
        // the output.
        if (HyBookDefine.LOG_ERROR) {
            try {
                Log.e(tag, "", t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
