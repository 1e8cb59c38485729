/*
 * Reads and writes typed key/value pairs through a content provider whose URI comes from
 * SharedPreferenceProvider.createQueryUri for the given authority. Each put sends the key and the
 * value as a string through update, with a one-element type name array as the selection arguments.
 * Each get queries with the key as the projection and the type name plus the default (as a string)
 * as the selection arguments, then reads the "value" column of the first row. How key and type are
 * matched is left to the provider; the wrapper caches nothing.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ContentProviderWrapper {

	/**
	 * Built once in the constructor and shared by every call.
	 */
	private Uri mQueryUri;

	private Context mContext;

	public ContentProviderWrapper(String authority, Context context) {
		mContext = context;
		mQueryUri = SharedPreferenceProvider.createQueryUri(authority);
	}

	/**
	 * Every typed put funnels here, so values always travel as strings: putInt("n", 5) sends value
	 * "5" with {"integer"}.
	 */
	private synchronized void putData(String key, String value, String[] type) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);

		mContext.getContentResolver().update(mQueryUri, values, null, type);


	}

	public void putString(String key, String value) {
		putData(key, value, new String[]{"string"});
	}

	public synchronized String getString(String key, String defValue) {
		// The methods are synchronized on this instance, so calls through one wrapper run one at a
		// time.
		String ret = defValue;

		String[] projection = new String[]{
				key
		};
		String[] whereArgs = new String[]{
				"string",
				defValue
		};

		Cursor c = mContext.getContentResolver().query(mQueryUri, projection, null, whereArgs, null, null);
		// When the cursor is null or has no rows, the default passed in is returned unchanged.
		if (c != null && c.moveToFirst()) {
			ret = c.getString(c.getColumnIndexOrThrow("value"));
			c.close();
		}

		return ret;
	}

	public void putInt(String key, int value) {
		putData(key, String.valueOf(value), new String[]{"integer"});
	}

	public synchronized int getInt(String key, int defValue) {
		int ret = defValue;

		String[] projection = new String[]{
				key
		};
		String[] whereArgs = new String[]{
				"integer",
				String.valueOf(defValue)
		};

		Cursor c = mContext.getContentResolver().query(mQueryUri, projection, null, whereArgs, null, null);
		if (c != null && c.moveToFirst()) {
			ret = c.getInt(c.getColumnIndexOrThrow("value"));
			c.close();
		}

		return ret;
	}

	public void putLong(String key, long value) {
		putData(key, String.valueOf(value), new String[]{"long"});
	}

	public synchronized long getLong(String key, long defValue) {
		long ret = defValue;

		String[] projection = new String[]{
				key
		};
		String[] whereArgs = new String[]{
				"long",
				String.valueOf(defValue)
		};

		Cursor c = mContext.getContentResolver().query(mQueryUri, projection, null, whereArgs, null, null);
		if (c != null && c.moveToFirst()) {
			ret = c.getLong(c.getColumnIndexOrThrow("value"));
			c.close();
		}

		return ret;
	}

	public void putFloat(String key, float value) {
		putData(key, String.valueOf(value), new String[]{"float"});
	}

	public synchronized float getFloat(String key, float defValue) {
		float ret = defValue;

		String[] projection = new String[]{
				key
		};
		String[] whereArgs = new String[]{
				"float",
				String.valueOf(defValue)
		};


		Cursor c = mContext.getContentResolver().query(mQueryUri, projection, null, whereArgs, null, null);
		if (c != null && c.moveToFirst()) {
			ret = c.getFloat(c.getColumnIndexOrThrow("value"));
			c.close();
		}

		return ret;
	}

	public void putBoolean(String key, boolean value) {
		putData(key, String.valueOf(value), new String[]{"boolean"});
	}

	public synchronized boolean getBoolean(String key, boolean defValue) {
		boolean ret = defValue;

		String[] projection = new String[]{
				key
		};
		String[] whereArgs = new String[]{
				"boolean",
				String.valueOf(defValue)
		};


		Cursor c = mContext.getContentResolver().query(mQueryUri, projection, null, whereArgs, null, null);
		if (c != null && c.moveToFirst()) {
			// The column is read as an integer and only 1 counts as true, while putBoolean sends
			// "true" or "false", so the stored form depends on the provider.
			ret = (c.getInt(c.getColumnIndexOrThrow("value")) == 1);
			c.close();
		}

		return ret;
	}

	public synchronized void delete(String key, String typeString) {
		// Here the key and type both go in the selection arguments, unlike the gets, where the key
		// is the projection.
		String[] whereArgs = new String[]{
				key,
				typeString
		};
		mContext.getContentResolver().delete(mQueryUri, null, whereArgs);
	}

}
