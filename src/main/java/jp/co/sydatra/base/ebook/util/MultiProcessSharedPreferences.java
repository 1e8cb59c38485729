/*
 * Wraps a SharedPreferences file so that only one holder at a time, across threads and processes,
 * has it open. The constructor blocks on a process-wide ReentrantLock and then on an exclusive
 * lock of a companion file named after the preferences plus ".lock". Both locks are held until
 * close releases them. Reads delegate to the wrapped preferences under the instance monitor, while
 * edit and listener registration delegate without it.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * マルチプロセス間でデータを共有するSharedPreferencesのラッパークラス。
 * 実際のデータはSharedPreferencesに保存する。
 * このクラスはSharedPreferencesへの排他アクセス用に提供。
 *
 */
public class MultiProcessSharedPreferences implements SharedPreferences {

    private static final boolean LOG = false;

    private final SharedPreferences mPref;
    /**
     * Static, so every instance in the process shares it and constructors on different threads
     * wait for each other before the file lock is tried.
     */
    private final static ReentrantLock mLock = new ReentrantLock();
    /** マルチプロセスのロックの対象ファイル名につける拡張子 */
    private static final String LOCK_FILE_EXTENSION = ".lock";
    private FileLock mFileLock;
    private FileOutputStream mFileStream;
    
	private String mName;

    /**
     * コンストラクタ。
     * @param context App Context
     * @param name プリファレンスのファイル名
     * @param mode SharedPreferencesのmode
     * @throws PackageManager.NameNotFoundException
     */
    public MultiProcessSharedPreferences(Context context, String name, int mode) throws PackageManager.NameNotFoundException {
    	mLock.lock();
    	
    	// ロックファイルを作成
        File lockFile = context.getFileStreamPath(name + LOCK_FILE_EXTENSION);
        try {
            if (!lockFile.exists()) {
                lockFile.createNewFile();
            }
            mFileStream = context.openFileOutput(name + LOCK_FILE_EXTENSION, Context.MODE_PRIVATE);
            // FileChannel.lock blocks until no other process holds the lock; a lock already held
            // within this process throws OverlappingFileLockException instead.
            mFileLock = mFileStream.getChannel().lock();
        } catch (IOException e) {
        	LogUtil.E(getClass(), e);
        } catch (OverlappingFileLockException e) {
        	LogUtil.E(getClass(), e);
        }
        
        // ファイルロックが取得できなかった場合はロックを解放する
        if (mFileLock == null && mLock.getHoldCount() > 0) {
        	mLock.unlock();
        }
        
        mPref = context.getSharedPreferences(name, mode);
    }

	public void close() {
        try {
			if (mFileLock != null) {
				mFileLock.release();
				mFileLock = null;
				// getHoldCount counts only the calling thread's holds, so the in-process lock is
				// released only when close runs on the thread that built the instance.
				if (mLock.getHoldCount() > 0) {
					mLock.unlock();
				}
			}
		} catch (IOException e) {
			LogUtil.E(getClass(), e);
		}
        try {
			if (mFileStream != null) {
				mFileStream.close();
				mFileStream = null;
			}
		} catch (IOException e) {
			LogUtil.E(getClass(), e);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		// close can run again here because it nulls each field after releasing it, so nothing is
		// released twice.
		close();
		super.finalize();
	}

    @Override
    public synchronized Map<String, ?> getAll() {
        return mPref.getAll();
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    @Override
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        return mPref.getStringSet(key, defValues);
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        return mPref.getLong(key, defValue);
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        return mPref.getFloat(key, defValue);
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    @Override
    public synchronized boolean contains(String key) {
        return mPref.contains(key);
    }

    @Override
    public Editor edit() {
        // The editor is the wrapped one, so its commits do not depend on whether this instance
        // still holds the locks.
        return mPref.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        mPref.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        mPref.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
