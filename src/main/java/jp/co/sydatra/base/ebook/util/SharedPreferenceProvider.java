/*
 * Serves typed reads, writes and removals of single preference values. Every call opens a
 * MultiProcessSharedPreferences for the uri's authority, does one operation, and closes the file
 * in a finally block even when parsing throws. The type string picks the getter or putter, and any
 * unrecognised type falls back to strings. insert and getType are not supported and return null.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Shares preferences between processes. ContentProviderWrapper addresses a preference file by
 * the authority of the query uri (the file name, e.g. "account" or the default preferences
 * name); each access takes the MultiProcessSharedPreferences lock on that file.
 *
 * query: projection[0] is the key, selectionArgs = {type, default value}; the answer is one row
 * with the column "value" (booleans as 1 or 0).
 * update: values "key" and "value", selectionArgs[0] is the type.
 * delete: selectionArgs = {key, type}.
 */
public class SharedPreferenceProvider extends ContentProvider {

	public static Uri createQueryUri(String authority) {
		return Uri.parse("content://" + authority);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private MultiProcessSharedPreferences open(Uri uri) {
		try {
			return new MultiProcessSharedPreferences(getContext(), uri.getAuthority(), Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.E(getClass(), e);
			// The failure becomes null, which every caller turns into a null cursor or a count of
			// 0 instead of throwing.
			return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MultiProcessSharedPreferences pref = open(uri);
		// Missing arguments answer null rather than an empty cursor, so clients must check for
		// null.
		if (pref == null || projection == null || projection.length == 0
				|| selectionArgs == null || selectionArgs.length < 2) {
			return null;
		}
		try {
			String key = projection[0];
			String type = selectionArgs[0];
			String def = selectionArgs[1];
			Object value;
			if ("integer".equals(type)) {
				// The default arrives as text and is parsed for its type: "integer" with default
				// "5" calls getInt(key, 5), while a default of "x" throws NumberFormatException
				// out of query.
				value = pref.getInt(key, Integer.parseInt(def));
			} else if ("long".equals(type)) {
				value = pref.getLong(key, Long.parseLong(def));
			} else if ("float".equals(type)) {
				value = pref.getFloat(key, Float.parseFloat(def));
			} else if ("boolean".equals(type)) {
				// Boolean.parseBoolean treats anything but "true", in any case, as false, and the
				// result leaves the cursor as the number 1 or 0.
				value = pref.getBoolean(key, Boolean.parseBoolean(def)) ? 1 : 0;
			} else {
				value = pref.getString(key, def);
			}
			MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
			cursor.addRow(new Object[]{value});
			return cursor;
		} finally {
			pref.close();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		MultiProcessSharedPreferences pref = open(uri);
		if (pref == null || selectionArgs == null || selectionArgs.length < 1) {
			return 0;
		}
		try {
			String key = values.getAsString("key");
			// The value also arrives as text: "boolean" with "TRUE" stores true, while "integer"
			// with a null value throws NumberFormatException.
			String value = values.getAsString("value");
			String type = selectionArgs[0];
			SharedPreferences.Editor editor = pref.edit();
			if ("integer".equals(type)) {
				editor.putInt(key, Integer.parseInt(value));
			} else if ("long".equals(type)) {
				editor.putLong(key, Long.parseLong(value));
			} else if ("float".equals(type)) {
				editor.putFloat(key, Float.parseFloat(value));
			} else if ("boolean".equals(type)) {
				editor.putBoolean(key, Boolean.parseBoolean(value));
			} else {
				editor.putString(key, value);
			}
			// Returns 1 as the row count when commit reports a successful write, and 0 otherwise.
			return editor.commit() ? 1 : 0;
		} finally {
			pref.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		MultiProcessSharedPreferences pref = open(uri);
		if (pref == null || selectionArgs == null || selectionArgs.length < 1) {
			return 0;
		}
		try {
			// Unlike update, selectionArgs[0] is the key itself here, and no type is read.
			return pref.edit().remove(selectionArgs[0]).commit() ? 1 : 0;
		} finally {
			pref.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
