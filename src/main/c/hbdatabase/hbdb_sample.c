/*
 * hbdatabase: natives of NativeMethod4ViewerSample. Sample (trial) books live in the sample
 * database with the same tables as the main one.
 */
#include "hbdb.h"

#define SAMPLE(name) FN(NativeMethod4ViewerSample, name)

JNIEXPORT jint JNICALL SAMPLE(ErrCode)(JNIEnv *env, jobject thiz)
{
	return g_err;
}

JNIEXPORT jint JNICALL FN(NativeMethod4Common, ErrCode)(JNIEnv *env, jobject thiz)
{
	return g_err;
}

/* the sample book's id, or 0 when there is none; callers pass the program id for both */
JNIEXPORT jint JNICALL SAMPLE(existBookData)(JNIEnv *env, jobject thiz, jstring pid, jstring sid)
{
	enter(env);
	return (jint)q1(dbof(JNI_TRUE), 0, "SELECT book_id FROM book WHERE product_id=? OR sales_id=? LIMIT 1", "ss", js(pid), js(sid));
}

JNIEXPORT jboolean JNICALL SAMPLE(registerSampleData)(JNIEnv *env, jobject thiz, jobject pd, jstring path)
{
	sqlite3 *db;
	int bid;
	enter(env);
	db = dbof(JNI_TRUE);
	if (!db)
		return JNI_FALSE;
	/* a sample whose file is already on the shelf keeps its one row */
	if (q1(db, 0, "SELECT count(*) FROM attribute WHERE path=?", "s", js(path)) > 0)
		return JNI_TRUE;
	ex(db, "BEGIN", "");
	/* sample books and their annotations take ids above the main database's, so that the viewer's isSample
	 * tells them from a readon book of the library with the same id */
	ex(db, "INSERT INTO sqlite_sequence(name, seq) SELECT t, 1073741824 FROM (SELECT 'book' AS t UNION SELECT 'annotation')"
		" WHERE t NOT IN (SELECT name FROM sqlite_sequence)", "");
	bid = regist_program(db, pd, js(path));
	ex(db, bid > 0 ? "COMMIT" : "ROLLBACK", "");
	return bid > 0;
}

JNIEXPORT jboolean JNICALL SAMPLE(deleteSampleData)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	if (q1(dbof(JNI_TRUE), 0, "SELECT count(*) FROM book WHERE book_id=?", "i", bid) == 0) {
		g_err = ERR_NOT_FOUND;
		return JNI_FALSE;
	}
	return okb(delete_book(g_sdb, bid));
}

static jboolean delete_where(const char *sql, const char *fmt, int arg)
{
	sqlite3 *db = dbof(JNI_TRUE);
	sqlite3_stmt *st = prep(db, sql, fmt, arg);
	int ids[4096], n = 0, i, rc = SQLITE_DONE;
	while (st && n < 4096 && step(st) == SQLITE_ROW)
		ids[n++] = sqlite3_column_int(st, 0);
	if (!st)
		return JNI_FALSE;
	sqlite3_finalize(st);
	ex(db, "BEGIN", "");
	for (i = 0; i < n && okb(rc); i++)
		rc = delete_book(db, ids[i]);
	ex(db, okb(rc) ? "COMMIT" : "ROLLBACK", "");
	return okb(rc);
}

JNIEXPORT jboolean JNICALL SAMPLE(deleteAllSampleData)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return delete_where("SELECT book_id FROM book", "", 0);
}

/* samples registered more than days ago */
JNIEXPORT jboolean JNICALL SAMPLE(deleteExpiredSampleData)(JNIEnv *env, jobject thiz, jint days)
{
	enter(env);
	return delete_where("SELECT book_id FROM book WHERE regist_date<strftime('%s','now')-?*86400", "i", days);
}

/* samples registered between start and end (seconds) */
JNIEXPORT jobject JNICALL SAMPLE(getSampleBookArray)(JNIEnv *env, jobject thiz, jlong start, jlong end)
{
	char *sql;
	jobject r;
	enter(env);
	sql = sqlite3_mprintf("%sWHERE b.regist_date BETWEEN ? AND ? ORDER BY b.regist_date DESC", book_select());
	r = rows(dbof(JNI_TRUE), META "libraryinformation/Book", sql, "ll", (sqlite3_int64)start, (sqlite3_int64)end);
	sqlite3_free(sql);
	return r;
}
