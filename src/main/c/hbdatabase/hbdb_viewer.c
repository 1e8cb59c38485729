/*
 * hbdatabase: natives of NativeMethod4Viewer (reading state, annotations and bookmarks, book
 * information for the viewer, hashtags). isSample picks the sample database for the books it
 * holds; SampleActivity opens a readon book of the library with the flag too: that one is in the
 * main database.
 */
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "hbdb.h"

#define VIEW(name) FN(NativeMethod4Viewer, name)
#define ANN META "viewerinformation/Annotation"

/* the database of book bid (bdb) or of annotation id (adb) for the viewer's isSample */
static sqlite3 *bdb(int bid, jboolean sample)
{
	return sample && q1(dbof(sample), 1, "SELECT count(*) FROM book WHERE book_id=?", "i", bid) == 0
			? g_db : dbof(sample);
}

static sqlite3 *adb(int id, jboolean sample)
{
	return sample && q1(dbof(sample), 1, "SELECT count(*) FROM annotation WHERE annotation_id=?", "i", id) == 0
			? g_db : dbof(sample);
}

JNIEXPORT jint JNICALL VIEW(ErrCode)(JNIEnv *env, jobject thiz)
{
	return g_err;
}

JNIEXPORT jobject JNICALL VIEW(getFilePath)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	sqlite3_stmt *st;
	jobject list[256];
	int n = 0, i;
	jobjectArray a;
	enter(env);
	st = prep(bdb(bid, sample), "SELECT path FROM attribute WHERE book_id=? ORDER BY file_index", "i", bid);
	while (st && n < 256 && step(st) == SQLITE_ROW)
		list[n++] = jstr((const char *)sqlite3_column_text(st, 0));
	if (!st)
		return NULL;
	sqlite3_finalize(st);
	a = (*env)->NewObjectArray(env, n, cls("java/lang/String"), NULL);
	for (i = 0; i < n; i++)
		(*env)->SetObjectArrayElement(env, a, i, list[i]);
	return a;
}

/* ---- reading state ---- */

JNIEXPORT jobject JNICALL VIEW(getReadingInfo)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	jobjectArray a;
	enter(env);
	a = rows(bdb(bid, sample), META "viewerinformation/Reading", "SELECT reading_id AS mReadingId, book_id AS mBookId,"
		" font_size AS mFontSize, last_index AS mLastIndex, last_date_time AS mLastDateTime, last_turning AS mLastTurning,"
		" line_space AS mLineSpace, theme AS mTheme FROM reading WHERE book_id=?", "i", bid);
	return a && (*env)->GetArrayLength(env, a) ? (*env)->GetObjectArrayElement(env, a, 0) : NULL;
}

JNIEXPORT jboolean JNICALL VIEW(registReadingInfo)(JNIEnv *env, jobject thiz, jobject r, jboolean sample)
{
	enter(env);
	if (!r) {
		g_err = ERR_PARAM;
		return JNI_FALSE;
	}
	return okb(ex(bdb(fget_i(r, "mBookId"), sample), "INSERT OR REPLACE INTO reading(reading_id, book_id, font_size,"
		" last_index, last_date_time, last_turning, line_space, theme)"
		" VALUES((SELECT reading_id FROM reading WHERE book_id=?1), ?1, ?, ?, ?, ?, ?, ?)",
		"idlliii", fget_i(r, "mBookId"), fget_d(r, "mFontSize"), fget_l(r, "mLastIndex"), fget_l(r, "mLastDateTime"),
		fget_i(r, "mLastTurning"), fget_i(r, "mLineSpace"), fget_i(r, "mTheme")));
}

/* one column of the book's reading row, made if missing */
#define SET_READING(col, jt, f) \
	{ \
		sqlite3 *db; \
		enter(env); \
		db = bdb(bid, sample); \
		ex(db, "INSERT OR IGNORE INTO reading(book_id) VALUES(?)", "i", bid); \
		return okb(ex(db, "UPDATE reading SET " col "=? WHERE book_id=?", f "i", (jt)v, bid)); \
	}

JNIEXPORT jboolean JNICALL VIEW(updateFontSize)(JNIEnv *env, jobject thiz, jint bid, jdouble v, jboolean sample)
SET_READING("font_size", double, "d")
JNIEXPORT jboolean JNICALL VIEW(updateLastIndex)(JNIEnv *env, jobject thiz, jint bid, jlong v, jboolean sample)
SET_READING("last_index", sqlite3_int64, "l")
JNIEXPORT jboolean JNICALL VIEW(updateLastDateTime)(JNIEnv *env, jobject thiz, jint bid, jlong v, jboolean sample)
SET_READING("last_date_time", sqlite3_int64, "l")
JNIEXPORT jboolean JNICALL VIEW(updateLastTurning)(JNIEnv *env, jobject thiz, jint bid, jint v, jboolean sample)
SET_READING("last_turning", int, "i")
JNIEXPORT jboolean JNICALL VIEW(updateLineSpace)(JNIEnv *env, jobject thiz, jint bid, jint v, jboolean sample)
SET_READING("line_space", int, "i")
JNIEXPORT jboolean JNICALL VIEW(updateTheme)(JNIEnv *env, jobject thiz, jint bid, jint v, jboolean sample)
SET_READING("theme", int, "i")

/* ---- annotations and bookmarks ---- */

#define ANN_SELECT "SELECT mark_type, line_width, annotation_id AS mAnnotationId, book_id AS mBookId," \
	" start_index AS mStartIndex, end_index AS mEndIndex, body AS mBody, comment AS mComment, mark_color AS mMarkColor," \
	" bookmark_flag AS mBookmarkFlag, sync_id AS mSyncId, graffiti_id AS mGraffitiId, last_date AS mLastDate," \
	" json_version AS mJsonVersion FROM annotation "

static void post_ann(sqlite3_stmt *st, jobject o)
{
	int type = sqlite3_column_int(st, 0);
	fset_o(o, "mMarkType", "L" PKG "MetaDef$VIEWER_MARK_TYPE;", enum_get("VIEWER_MARK_TYPE", type));
	if (type == 2) {
		jobject g = row_obj(st, META "viewerinformation/GraffitiAnnotation");
		fset_o(g, "mLineWidth", "L" PKG "MetaDef$GRAFFITI_LINE_WIDTH;", enum_get("GRAFFITI_LINE_WIDTH",
				sqlite3_column_int(st, 1)));
		fset_o(o, "mGraffitiAnnotation", "L" META "viewerinformation/GraffitiAnnotation;", g);
	}
}

JNIEXPORT jobject JNICALL VIEW(getAnnotationArray)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	enter(env);
	g_post = post_ann;
	return rows(bdb(bid, sample), ANN, ANN_SELECT "WHERE book_id=? AND bookmark_flag=0 ORDER BY start_index, annotation_id",
			"i", bid);
}

JNIEXPORT jobject JNICALL VIEW(getAnnotationArrayLimit)(JNIEnv *env, jobject thiz, jint bid, jint limit, jlong offset,
		jboolean sample)
{
	enter(env);
	g_post = post_ann;
	return rows(bdb(bid, sample), ANN, ANN_SELECT "WHERE book_id=? AND bookmark_flag=0 ORDER BY start_index, annotation_id"
			" LIMIT ? OFFSET ?", "iil", bid, limit, (sqlite3_int64)offset);
}

JNIEXPORT jobject JNICALL VIEW(getBookmarkArray)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	enter(env);
	g_post = post_ann;
	return rows(bdb(bid, sample), ANN, ANN_SELECT "WHERE book_id=? AND bookmark_flag=1 ORDER BY start_index, annotation_id",
			"i", bid);
}

JNIEXPORT jlong JNICALL VIEW(getAnnotationCount)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	enter(env);
	return q1(bdb(bid, sample), 0, "SELECT count(*) FROM annotation WHERE book_id=? AND bookmark_flag=0", "i", bid);
}

static int regist_ann(jobject a, jboolean sample, int bookmark)
{
	sqlite3 *db = bdb(fget_i(a, "mBookId"), sample);
	jobject g = fget_o(a, "mGraffitiAnnotation", "L" META "viewerinformation/GraffitiAnnotation;");
	const char *sync;
	if (!a || !db) {
		g_err = db ? ERR_PARAM : ERR_NOT_OPEN;
		return -1;
	}
	sync = fget_s(a, "mSyncId");
	if (!okb(ex(db, "INSERT INTO annotation(book_id, start_index, end_index, body, comment, mark_color, bookmark_flag,"
		" sync_id, mark_type, graffiti_id, last_date, json_version, line_width, update_date) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,"
		" strftime('%s','now'))", "illsssisisldi", fget_i(a, "mBookId"), fget_l(a, "mStartIndex"), fget_l(a, "mEndIndex"),
		fget_s(a, "mBody"), fget_s(a, "mComment"), fget_s(a, "mMarkColor"), bookmark, sync ? sync : "",
		enum_val(fget_o(a, "mMarkType", "L" PKG "MetaDef$VIEWER_MARK_TYPE;")), g ? fget_s(g, "mGraffitiId") : NULL,
		g ? fget_l(g, "mLastDate") : (sqlite3_int64)0, g ? fget_d(g, "mJsonVersion") : 0.0,
		g ? enum_val(fget_o(g, "mLineWidth", "L" PKG "MetaDef$GRAFFITI_LINE_WIDTH;")) : 0)))
		return -1;
	return (int)sqlite3_last_insert_rowid(db);
}

JNIEXPORT jint JNICALL VIEW(registAnnotationBase)(JNIEnv *env, jobject thiz, jobject a, jboolean sample)
{
	enter(env);
	return regist_ann(a, sample, 0);
}

JNIEXPORT jboolean JNICALL VIEW(registAnnotation)(JNIEnv *env, jobject thiz, jobject a, jboolean sample)
{
	enter(env);
	return regist_ann(a, sample, 0) > 0;
}

JNIEXPORT jint JNICALL VIEW(registBookmarkBase)(JNIEnv *env, jobject thiz, jobject a, jboolean sample)
{
	enter(env);
	return regist_ann(a, sample, 1);
}

JNIEXPORT jboolean JNICALL VIEW(registBookmark)(JNIEnv *env, jobject thiz, jobject a, jboolean sample)
{
	enter(env);
	return regist_ann(a, sample, 1) > 0;
}

static jboolean delete_ann(JNIEnv *env, int id, jboolean sample, int bookmark)
{
	sqlite3 *db;
	enter(env);
	db = adb(id, sample);
	if (!okb(ex(db, "DELETE FROM annotation WHERE annotation_id=? AND bookmark_flag=?", "ii", id, bookmark)))
		return JNI_FALSE;
	if (sqlite3_changes(db) == 0) {
		g_err = ERR_NOT_FOUND;
		return JNI_FALSE;
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL VIEW(deleteAnnotation)(JNIEnv *env, jobject thiz, jint id, jboolean sample)
{
	return delete_ann(env, id, sample, 0);
}

JNIEXPORT jboolean JNICALL VIEW(deleteBookmark)(JNIEnv *env, jobject thiz, jint id, jboolean sample)
{
	return delete_ann(env, id, sample, 1);
}

static jboolean changed(sqlite3 *db, int rc)
{
	if (!okb(rc))
		return JNI_FALSE;
	if (sqlite3_changes(db) == 0) {
		g_err = ERR_NOT_FOUND;
		return JNI_FALSE;
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL VIEW(updateAnnotation)(JNIEnv *env, jobject thiz, jint id, jstring comment, jint type,
		jstring color, jboolean sample)
{
	sqlite3 *db;
	enter(env);
	db = adb(id, sample);
	return changed(db, ex(db, "UPDATE annotation SET comment=?, mark_type=?, mark_color=?, update_date=strftime('%s','now')"
			" WHERE annotation_id=?", "sisi", js(comment), type, js(color), id));
}

JNIEXPORT jboolean JNICALL VIEW(updateAnnotationAll)(JNIEnv *env, jobject thiz, jobject a, jboolean sample)
{
	sqlite3 *db;
	jobject g;
	enter(env);
	db = adb(fget_i(a, "mAnnotationId"), sample);
	if (!a) {
		g_err = ERR_PARAM;
		return JNI_FALSE;
	}
	g = fget_o(a, "mGraffitiAnnotation", "L" META "viewerinformation/GraffitiAnnotation;");
	return changed(db, ex(db, "UPDATE annotation SET start_index=?, end_index=?, body=?, comment=?, mark_color=?,"
		" mark_type=?, sync_id=IFNULL(?, sync_id), line_width=IFNULL(?, line_width), update_date=strftime('%s','now')"
		" WHERE annotation_id=?", "llsssisii", fget_l(a, "mStartIndex"), fget_l(a, "mEndIndex"), fget_s(a, "mBody"),
		fget_s(a, "mComment"), fget_s(a, "mMarkColor"), enum_val(fget_o(a, "mMarkType", "L" PKG "MetaDef$VIEWER_MARK_TYPE;")),
		fget_s(a, "mSyncId"), g ? enum_val(fget_o(g, "mLineWidth", "L" PKG "MetaDef$GRAFFITI_LINE_WIDTH;")) : 0,
		fget_i(a, "mAnnotationId")));
}

JNIEXPORT jboolean JNICALL VIEW(updateGraffitiLineWidth)(JNIEnv *env, jobject thiz, jint id, jint width, jboolean sample)
{
	sqlite3 *db;
	enter(env);
	db = adb(id, sample);
	return changed(db, ex(db, "UPDATE annotation SET line_width=?, update_date=strftime('%s','now') WHERE annotation_id=?",
			"ii", width, id));
}

JNIEXPORT jstring JNICALL VIEW(getAnnotationSyncId)(JNIEnv *env, jobject thiz, jint id, jboolean sample)
{
	enter(env);
	return jstr(qs(adb(id, sample), "SELECT sync_id FROM annotation WHERE annotation_id=?", "i", id));
}

JNIEXPORT jlong JNICALL VIEW(getAnnotationUpdateDate)(JNIEnv *env, jobject thiz, jint id, jboolean sample)
{
	enter(env);
	return q1(adb(id, sample), 0, "SELECT update_date FROM annotation WHERE annotation_id=?", "i", id);
}

/* every graffiti of the book has its stroke file <graffiti dir>/<book sync id>/<annotation sync id>.json */
JNIEXPORT jboolean JNICALL VIEW(checkJsonFile)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	sqlite3 *db;
	sqlite3_stmt *st;
	const char *dir, *bsync;
	int ok = 1;
	enter(env);
	db = bdb(bid, sample);
	dir = cfg_s("getAnnotationGraffitiDir");
	bsync = qs(db, "SELECT sync_id FROM book WHERE book_id=?", "i", bid);
	st = prep(db, "SELECT sync_id FROM annotation WHERE book_id=? AND mark_type=2", "i", bid);
	while (st && ok && step(st) == SQLITE_ROW) {
		char *p = sqlite3_mprintf("%s/%s/%s.json", dir ? dir : "", bsync ? bsync : "", sqlite3_column_text(st, 0));
		ok = access(p, F_OK) == 0;
		sqlite3_free(p);
	}
	if (st)
		sqlite3_finalize(st);
	return st && ok;
}

/* ---- books for the viewer ---- */

JNIEXPORT jobject JNICALL VIEW(getBookInformation)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	enter(env);
	return book_obj(bdb(bid, sample), bid);
}

JNIEXPORT jobject JNICALL VIEW(getAuthorArray)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	enter(env);
	return rows(bdb(bid, sample), META "commoninformation/Author", "SELECT a.name AS mName, a.name_kana AS mNameKana"
			" FROM book_author x JOIN author a ON a.author_id=x.author_id WHERE x.book_id=? ORDER BY x.ord", "i", bid);
}

JNIEXPORT jstring JNICALL VIEW(getBookSyncId)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	enter(env);
	return jstr(qs(bdb(bid, sample), "SELECT sync_id FROM book WHERE book_id=?", "i", bid));
}

/* bought from a store: not pre-installed (10), own (11) or reader-registered (12) */
JNIEXPORT jboolean JNICALL VIEW(isPurchaseBook)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	enter(env);
	return q1(bdb(bid, sample), 0, "SELECT purchase_device_type NOT IN (10, 11, 12) FROM book WHERE book_id=?", "i", bid) == 1;
}

JNIEXPORT jboolean JNICALL VIEW(isFileExist)(JNIEnv *env, jobject thiz, jstring path, jboolean sample)
{
	const char *p;
	enter(env);
	p = js(path);
	return p && q1(dbof(sample), 0, "SELECT count(*) FROM attribute WHERE path=?", "s", p) > 0 && access(p, F_OK) == 0;
}

/* recently read books; books on secret bookshelves stay out while the library is locked */
JNIEXPORT jobject JNICALL VIEW(getLeftMenuThumbnailArray)(JNIEnv *env, jobject thiz, jint limit, jboolean locked, jboolean sample)
{
	enter(env);
	return rows(dbof(sample), META "viewerinformation/LeftMenuThumbnail", "SELECT b.book_id AS mBook_id,"
		" (SELECT path FROM thumbnail t WHERE t.book_id=b.book_id ORDER BY type LIMIT 1) AS mThumbnailpath,"
		" (SELECT path FROM attribute f WHERE f.book_id=b.book_id ORDER BY file_index LIMIT 1) AS mFilepath, b.title AS mTitle"
		" FROM book b JOIN reading r ON r.book_id=b.book_id LEFT JOIN shelf s ON s.shelf_id=b.shelf_id"
		" LEFT JOIN bookshelf h ON h.bookshelf_id=s.bookshelf_id WHERE r.last_date_time>0 AND (?=0 OR IFNULL(h.lock_flag,0)=0)"
		" ORDER BY r.last_date_time DESC LIMIT ?", "ii", locked ? 1 : 0, limit > 0 ? limit : -1);
}

/* the next or previous volume of the same title in the library (MetaDef.CHECK_NEXT_TITLE) */
static jobject neighbour(JNIEnv *env, int bid, jboolean sample, int next)
{
	sqlite3 *db;
	sqlite3_stmt *st;
	jobject o;
	int status = -1;
	enter(env);
	db = bdb(bid, sample);
	o = newobj(META "viewerinformation/CheckNextTitleData");
	if (!o)
		return NULL;
	st = prep(db, next ? "SELECT n.book_id AS _bookIdNext, n.title AS _titleNext, n.title_id AS _titleIdNext, n.title_no AS"
		" _titleNoNext, (SELECT path FROM thumbnail t WHERE t.book_id=n.book_id ORDER BY type LIMIT 1) AS _nextTitleThumbnailPath,"
		" f.path AS _nextTitlePath, f.download_urls AS _downloadURL, n.product_id AS _programId, n.sales_id AS _itemId,"
		" (SELECT url FROM thumbnail t WHERE t.book_id=n.book_id ORDER BY type LIMIT 1) AS _nextTitleThumbnailUrl,"
		" IFNULL(f.download_status, 0) FROM book c JOIN book n ON n.title_id=c.title_id AND n.title_no>c.title_no"
		" LEFT JOIN attribute f ON f.book_id=n.book_id WHERE c.book_id=? AND c.title_id<>'' ORDER BY n.title_no LIMIT 1"
		: "SELECT n.book_id AS _bookIdNext, n.title AS _titleNext, n.title_id AS _titleIdNext, n.title_no AS"
		" _titleNoNext, (SELECT path FROM thumbnail t WHERE t.book_id=n.book_id ORDER BY type LIMIT 1) AS _nextTitleThumbnailPath,"
		" f.path AS _nextTitlePath, f.download_urls AS _downloadURL, n.product_id AS _programId, n.sales_id AS _itemId,"
		" (SELECT url FROM thumbnail t WHERE t.book_id=n.book_id ORDER BY type LIMIT 1) AS _nextTitleThumbnailUrl,"
		" IFNULL(f.download_status, 0) FROM book c JOIN book n ON n.title_id=c.title_id AND n.title_no<c.title_no"
		" LEFT JOIN attribute f ON f.book_id=n.book_id WHERE c.book_id=? AND c.title_id<>'' ORDER BY n.title_no DESC LIMIT 1",
		"i", bid);
	if (st && step(st) == SQLITE_ROW) {
		(*env)->DeleteLocalRef(env, o);
		o = row_obj(st, META "viewerinformation/CheckNextTitleData");
		status = sqlite3_column_int(st, 10) == 6 ? 0 : 1;
	}
	if (st)
		sqlite3_finalize(st);
	fset_o(o, "_status", "L" PKG "MetaDef$CHECK_NEXT_TITLE;", enum_get("CHECK_NEXT_TITLE", status));
	return o;
}

JNIEXPORT jobject JNICALL VIEW(isExistsNextTitle)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	return neighbour(env, bid, sample, 1);
}

JNIEXPORT jobject JNICALL VIEW(isExistsBeforeTitle)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	return neighbour(env, bid, sample, 0);
}

static void post_detail(sqlite3_stmt *st, jobject o)
{
	JNIEnv *env = g_env;
	sqlite3_stmt *a = prep(sqlite3_db_handle(st), "SELECT a.name FROM book_author x JOIN author a ON a.author_id=x.author_id"
			" WHERE x.book_id=? ORDER BY x.ord", "i", sqlite3_column_int(st, 0));
	jobject names[64];
	int n = 0, i;
	jobjectArray arr;
	while (a && n < 64 && step(a) == SQLITE_ROW)
		names[n++] = jstr((const char *)sqlite3_column_text(a, 0));
	if (a)
		sqlite3_finalize(a);
	arr = (*env)->NewObjectArray(env, n, cls("java/lang/String"), NULL);
	for (i = 0; i < n; i++)
		(*env)->SetObjectArrayElement(env, arr, i, names[i]);
	fset_o(o, "mAuthorNameArray", "[Ljava/lang/String;", arr);
}

JNIEXPORT jobject JNICALL VIEW(getDisplayBookDetailData)(JNIEnv *env, jobject thiz, jint bid, jboolean sample)
{
	jobjectArray a;
	enter(env);
	g_post = post_detail;
	a = rows(bdb(bid, sample), META "commoninformation/DisplayBookDetailData", "SELECT b.book_id AS mBookId,"
		" (SELECT path FROM thumbnail t WHERE t.book_id=b.book_id ORDER BY type LIMIT 1) AS mThumbnailPath,"
		" b.title AS mBookTitle, b.publisher_string AS mPublisherName, g.name AS mGenreName, g.genre_code AS mGenreCode,"
		" b.description AS mDescription, IFNULL(f.format, 0) AS mFileType, IFNULL(f.file_size, 0) AS mFileSize,"
		" b.rate AS mEvaluation FROM book b LEFT JOIN attribute f ON f.book_id=b.book_id AND f.file_index=0"
		" LEFT JOIN book_genre x ON x.book_id=b.book_id LEFT JOIN genre g ON g.genre_id=x.genre_id WHERE b.book_id=?"
		" LIMIT 1", "i", bid);
	return a && (*env)->GetArrayLength(env, a) ? (*env)->GetObjectArrayElement(env, a, 0) : NULL;
}

/* a fresh random UUID (version 4) on each call */
JNIEXPORT jstring JNICALL VIEW(getUUID)(JNIEnv *env, jobject thiz)
{
	unsigned char b[16];
	char s[40];
	enter(env);
	sqlite3_randomness(16, b);
	b[6] = (b[6] & 0x0f) | 0x40;
	b[8] = (b[8] & 0x3f) | 0x80;
	snprintf(s, sizeof s, "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x", b[0], b[1], b[2], b[3],
			b[4], b[5], b[6], b[7], b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]);
	return jstr(s);
}

/* ---- hashtags (main database) ---- */

JNIEXPORT jboolean JNICALL VIEW(registHashtag)(JNIEnv *env, jobject thiz, jstring tag)
{
	enter(env);
	return okb(ex(g_db, "INSERT OR REPLACE INTO hashtag(name, deleted, last_used) VALUES(?, 0, strftime('%s','now'))",
			"s", js(tag)));
}

JNIEXPORT jboolean JNICALL VIEW(updateHashtag)(JNIEnv *env, jobject thiz, jstring tag)
{
	enter(env);
	return changed(g_db, ex(g_db, "UPDATE hashtag SET last_used=strftime('%s','now'), deleted=0 WHERE name=?", "s", js(tag)));
}

/* a deleted hashtag is kept with its flag so that hasHashtagDeleted can tell */
JNIEXPORT jboolean JNICALL VIEW(deleteHashtag)(JNIEnv *env, jobject thiz, jstring tag)
{
	enter(env);
	return changed(g_db, ex(g_db, "UPDATE hashtag SET deleted=1 WHERE name=?", "s", js(tag)));
}

JNIEXPORT jboolean JNICALL VIEW(isExistsHashtag)(JNIEnv *env, jobject thiz, jstring tag)
{
	enter(env);
	return q1(g_db, 0, "SELECT count(*) FROM hashtag WHERE name=? AND deleted=0", "s", js(tag)) > 0;
}

JNIEXPORT jboolean JNICALL VIEW(hasHashtagDeleted)(JNIEnv *env, jobject thiz, jstring tag)
{
	enter(env);
	return q1(g_db, 0, "SELECT count(*) FROM hashtag WHERE name=? AND deleted=1", "s", js(tag)) > 0;
}

JNIEXPORT jobject JNICALL VIEW(getLastUsedHashtags)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return rows(g_db, META "viewerinformation/Hashtag", "SELECT name AS mName FROM hashtag WHERE deleted=0"
			" ORDER BY last_used DESC, name LIMIT 20", "");
}

JNIEXPORT jobject JNICALL VIEW(getHashtagsStartingWith)(JNIEnv *env, jobject thiz, jstring words)
{
	const char *w;
	enter(env);
	w = js(words);
	return rows(g_db, META "viewerinformation/Hashtag", "SELECT name AS mName FROM hashtag WHERE deleted=0"
			" AND substr(name, 1, length(?))=? ORDER BY last_used DESC, name", "ss", w ? w : "", w ? w : "");
}
