/*
 * hbdatabase: book queries and edits of NativeMethod4Library (lists, details, limits, secret
 * password, series and author shelves, search).
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "hbdb.h"

#define LIB(name) FN(NativeMethod4Library, name)
#define BOOK META "libraryinformation/Book"

/* one row per book; the first file and the first thumbnail give the file and image columns */
#define BOOK_SELECT "SELECT b.book_id AS mBookId, b.title AS mTitle, b.title_kana AS mTitleKana," \
	" b.author_string AS mAuthor, (SELECT a.name_kana FROM book_author x JOIN author a ON a.author_id=x.author_id" \
	" WHERE x.book_id=b.book_id ORDER BY x.ord LIMIT 1) AS mAuthorKana, b.publisher_string AS mPublisher," \
	" (SELECT p.name_kana FROM book_publisher x JOIN publisher p ON p.publisher_id=x.publisher_id" \
	" WHERE x.book_id=b.book_id LIMIT 1) AS mPublisherKana, b.rate AS mRate, b.simple_review_id AS mSimpleReviewId," \
	" b.review_comment AS mSimpleReviewText, t.path AS mThumbnailPath, t.height AS mThumbnailHeight," \
	" t.width AS mThumbnailWidth, IFNULL(f.download_status=6, 0) AS mDownloaded, b.new_arrival AS mNewArrival," \
	" b.regist_date AS mAddOrderIndex, IFNULL(r.last_date_time, 0) AS mReadingOrderIndex," \
	" (SELECT g.name FROM book_genre x JOIN genre g ON g.genre_id=x.genre_id WHERE x.book_id=b.book_id LIMIT 1)" \
	" AS mGenreOrderIndex, b.shelf_id AS mShelfId, s.bookshelf_id AS mBookShelfId, b.position AS mShelfPosition," \
	" s.idx AS mShelfIndex, b.display_mode AS mDisplayMode, IFNULL(f.download_status, 0) AS mDownloadStatus," \
	" b.purchase_device_type AS mPurchaseDevice, b.reading_limit AS mReadingLimit, b.reading_notify AS mReadingNotifyDate," \
	" b.redownload_limit AS mRedownloadLimit, b.redownload_notify AS mRedownloadNotifyDate," \
	" IFNULL(f.file_size, 0) AS mFileSize, b.title_no AS mTitleNo, b.product_id AS mProductId, b.sales_id AS mSalesId," \
	" b.reservation_flag AS mReservationFlag, b.delivery_date AS mDeliveryDate" \
	" FROM book b LEFT JOIN shelf s ON s.shelf_id=b.shelf_id" \
	" LEFT JOIN attribute f ON f.attribute_id=(SELECT min(attribute_id) FROM attribute WHERE book_id=b.book_id)" \
	" LEFT JOIN thumbnail t ON t.book_id=b.book_id AND t.type=(SELECT min(type) FROM thumbnail WHERE book_id=b.book_id)" \
	" LEFT JOIN reading r ON r.book_id=b.book_id "

const char *book_select(void)
{
	return BOOK_SELECT;
}

jobject book_obj(sqlite3 *db, int bid)
{
	jobjectArray a = rows(db, BOOK, BOOK_SELECT "WHERE b.book_id=?", "i", bid);
	if (!a || (*g_env)->GetArrayLength(g_env, a) == 0) {
		if (g_err == ERR_NONE)
			g_err = ERR_NOT_FOUND;
		return NULL;
	}
	return (*g_env)->GetObjectArrayElement(g_env, a, 0);
}

JNIEXPORT jboolean JNICALL LIB(isClosed)(JNIEnv *env, jobject thiz)
{
	return g_db == NULL;
}

JNIEXPORT jint JNICALL LIB(ErrCode)(JNIEnv *env, jobject thiz)
{
	return g_err;
}

JNIEXPORT jobject JNICALL LIB(getBookArray)(JNIEnv *env, jobject thiz, jint sid, jint start, jint num)
{
	enter(env);
	return rows(g_db, BOOK, BOOK_SELECT "WHERE b.shelf_id=? ORDER BY b.position LIMIT ? OFFSET ?", "iii",
			sid, num > 0 ? num : -1, start > 0 ? start : 0);
}

JNIEXPORT jobject JNICALL LIB(getBookInformation)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return book_obj(g_db, bid);
}

JNIEXPORT jobject JNICALL LIB(getReservationBookArrayForBookshelf)(JNIEnv *env, jobject thiz, jint bsid)
{
	enter(env);
	return rows(g_db, BOOK, BOOK_SELECT "WHERE b.reservation_flag=1 AND s.bookshelf_id=? ORDER BY s.idx, b.position",
			"i", bsid);
}

JNIEXPORT jobject JNICALL LIB(getReservationBookArrayForShelf)(JNIEnv *env, jobject thiz, jint sid)
{
	enter(env);
	return rows(g_db, BOOK, BOOK_SELECT "WHERE b.reservation_flag=1 AND b.shelf_id=? ORDER BY b.position", "i", sid);
}

/* books on no shelf of any bookshelf */
JNIEXPORT jobject JNICALL LIB(getNoLinkBooks)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return rows(g_db, BOOK, BOOK_SELECT "WHERE s.shelf_id IS NULL ORDER BY b.book_id", "");
}

JNIEXPORT jobject JNICALL LIB(getSearchResultBookArray)(JNIEnv *env, jobject thiz, jstring word)
{
	const char *w, *l;
	enter(env);
	w = js(word);
	l = setting(g_db, "library_locked");
	return rows(g_db, BOOK, BOOK_SELECT "JOIN bookshelf h ON h.bookshelf_id=s.bookshelf_id WHERE (?=0 OR h.lock_flag=0) AND"
			" (instr(lower(b.title), lower(?)) OR instr(lower(b.title_kana), lower(?)) OR instr(lower(b.author_string), lower(?))"
			" OR instr(lower(b.publisher_string), lower(?)))"
			" ORDER BY b.title_kana, b.title_no", "issss", l && !strcmp(l, "1"), w, w, w, w);
}

JNIEXPORT jobject JNICALL LIB(getBookArrayOfSeries)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return rows(g_db, BOOK, BOOK_SELECT "WHERE b.title_id<>'' AND b.title_id=(SELECT title_id FROM book WHERE book_id=?)"
			" ORDER BY b.title_no", "i", bid);
}

JNIEXPORT jobject JNICALL LIB(getBookArrayOfSeriesOrder)(JNIEnv *env, jobject thiz, jint bid, jboolean asc)
{
	enter(env);
	return rows(g_db, BOOK, asc ? BOOK_SELECT "WHERE b.title_id<>'' AND b.title_id=(SELECT title_id FROM book"
			" WHERE book_id=?) ORDER BY b.title_no" : BOOK_SELECT "WHERE b.title_id<>'' AND b.title_id=(SELECT title_id"
			" FROM book WHERE book_id=?) ORDER BY b.title_no DESC", "i", bid);
}

JNIEXPORT jobject JNICALL LIB(getBookArrayOfAuthor)(JNIEnv *env, jobject thiz, jstring author)
{
	enter(env);
	return rows(g_db, BOOK, BOOK_SELECT "WHERE b.author_string=? OR b.book_id IN (SELECT x.book_id FROM book_author x"
			" JOIN author a ON a.author_id=x.author_id WHERE a.name=?) ORDER BY b.title_kana, b.title_no", "ss",
			js(author), js(author));
}

JNIEXPORT jobject JNICALL LIB(getGenreArray)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return rows(g_db, META "commoninformation/Genre", "SELECT genre_id AS mGenreId, name AS mName,"
			" name_kana AS mNameKana, genre_code AS mGenreCode FROM genre ORDER BY name_kana, name", "");
}

JNIEXPORT jobject JNICALL LIB(getAuthorArray)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return rows(g_db, META "commoninformation/Author", "SELECT name AS mName, name_kana AS mNameKana FROM author"
			" WHERE author_id IN (SELECT author_id FROM book_author) ORDER BY name_kana, name", "");
}

JNIEXPORT jobject JNICALL LIB(getAuthorArrayWithBookId)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return rows(g_db, META "commoninformation/Author", "SELECT a.name AS mName, a.name_kana AS mNameKana FROM book_author x"
			" JOIN author a ON a.author_id=x.author_id WHERE x.book_id=? ORDER BY x.ord", "i", bid);
}

JNIEXPORT jobject JNICALL LIB(getPublisherArray)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return rows(g_db, META "commoninformation/Publisher", "SELECT name AS mName, name_kana AS mNameKana FROM publisher"
			" WHERE publisher_id IN (SELECT publisher_id FROM book_publisher) ORDER BY name_kana, name", "");
}

JNIEXPORT jobject JNICALL LIB(getPreferenceLibraryInformation)(JNIEnv *env, jobject thiz)
{
	jobjectArray a;
	enter(env);
	a = rows(g_db, META "libraryinformation/PreferenceLibraryInformation", "SELECT"
		" sum(purchase_device_type NOT IN (10, 11, 12)) AS mBougtBookCount, sum(purchase_device_type IN (11, 12))"
		" AS mImportedBookCount, sum(purchase_device_type=10) AS mPreinstalledBookCount, count(*) AS mTotalBookCount,"
		" (SELECT IFNULL(sum(file_size), 0) FROM attribute WHERE download_status=6) AS mTotalFileSize FROM book", "");
	return a && (*env)->GetArrayLength(env, a) ? (*env)->GetObjectArrayElement(env, a, 0) : NULL;
}

JNIEXPORT jlong JNICALL LIB(getBooksFileSizeAll)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return q1(g_db, 0, "SELECT IFNULL(sum(file_size), 0) FROM attribute WHERE download_status=6", "");
}

JNIEXPORT jobject JNICALL LIB(getListBookDetail)(JNIEnv *env, jobject thiz, jint bid, jboolean desc)
{
	jobjectArray a;
	enter(env);
	a = rows(g_db, META "libraryinformation/ListBookDetail", desc ? "SELECT IFNULL(f.download_status, 0) AS mDownloadStatus,"
		" b.description AS mDescription, IFNULL(r.last_date_time, 0) AS mLastDatetime, IFNULL(f.file_size, 0) AS mFileSize"
		" FROM book b LEFT JOIN attribute f ON f.book_id=b.book_id LEFT JOIN reading r ON r.book_id=b.book_id WHERE b.book_id=?"
		: "SELECT IFNULL(f.download_status, 0) AS mDownloadStatus, IFNULL(r.last_date_time, 0) AS mLastDatetime,"
		" IFNULL(f.file_size, 0) AS mFileSize FROM book b LEFT JOIN attribute f ON f.book_id=b.book_id"
		" LEFT JOIN reading r ON r.book_id=b.book_id WHERE b.book_id=?", "i", bid);
	return a && (*env)->GetArrayLength(env, a) ? (*env)->GetObjectArrayElement(env, a, 0) : NULL;
}

/* ---- deleting ---- */

/* the book's files in DBConfig's DeletePermitDir folder */
static void remove_book_files(sqlite3 *db, int bid)
{
	sqlite3_stmt *st = prep(db, "SELECT path FROM attribute WHERE book_id=? AND instr(path, '/'||?||'/')", "is", bid,
			cfg_s("getDeletePermitDir"));
	while (st && step(st) == SQLITE_ROW)
		remove((const char *)sqlite3_column_text(st, 0));
	if (st)
		sqlite3_finalize(st);
}

/* every deletion of a book comes here, and takes its files with its rows */
int delete_book(sqlite3 *db, int bid)
{
	static const char *del[] = { "DELETE FROM attribute WHERE book_id=?", "DELETE FROM thumbnail WHERE book_id=?",
		"DELETE FROM book_genre WHERE book_id=?", "DELETE FROM book_author WHERE book_id=?",
		"DELETE FROM book_publisher WHERE book_id=?", "DELETE FROM reading WHERE book_id=?",
		"DELETE FROM annotation WHERE book_id=?", "DELETE FROM book WHERE book_id=?" };
	int i, rc = SQLITE_DONE;
	remove_book_files(db, bid);
	for (i = 0; i < 8 && okb(rc); i++)
		rc = ex(db, del[i], "i", bid);
	return rc;
}

/* fileOnly keeps the book in the library and marks its file as not downloaded; either way the
 * book's files in DBConfig's DeletePermitDir folder are removed */
JNIEXPORT jboolean JNICALL LIB(deleteBook)(JNIEnv *env, jobject thiz, jint bid, jboolean fileOnly)
{
	int sid, rc;
	enter(env);
	if (q1(g_db, 0, "SELECT count(*) FROM book WHERE book_id=?", "i", bid) == 0) {
		g_err = ERR_NOT_FOUND;
		return JNI_FALSE;
	}
	if (fileOnly) {
		remove_book_files(g_db, bid);
		return okb(ex(g_db, "UPDATE attribute SET download_status=0, task_id='' WHERE book_id=?", "i", bid));
	}
	sid = (int)q1(g_db, 0, "SELECT shelf_id FROM book WHERE book_id=?", "i", bid);
	ex(g_db, "BEGIN", "");
	rc = delete_book(g_db, bid);
	if (okb(rc) && sid > 0) {
		reorder("book", "book_id", "position", "shelf_id", sid, NULL, 0, 1);
		if (q1(g_db, 1, "SELECT count(*) FROM book WHERE shelf_id=?", "i", sid) == 0) {
			int bs = (int)q1(g_db, 0, "SELECT bookshelf_id FROM shelf WHERE shelf_id=?", "i", sid);
			ex(g_db, "DELETE FROM shelf WHERE shelf_id=?", "i", sid);
			reorder("shelf", "shelf_id", "idx", "bookshelf_id", bs, NULL, 0, 1);
		}
	}
	ex(g_db, okb(rc) ? "COMMIT" : "ROLLBACK", "");
	return okb(rc);
}

/* ---- small edits and lookups ---- */

JNIEXPORT jboolean JNICALL LIB(updateEvaluation)(JNIEnv *env, jobject thiz, jint bid, jint point, jstring comment, jint rid)
{
	enter(env);
	return okb(ex(g_db, "UPDATE book SET rate=?, review_comment=?, simple_review_id=? WHERE book_id=?", "isii",
			point, js(comment), rid, bid)) && sqlite3_changes(g_db);
}

JNIEXPORT jboolean JNICALL LIB(updateDisplayMode)(JNIEnv *env, jobject thiz, jint bid, jint mode)
{
	enter(env);
	return okb(ex(g_db, "UPDATE book SET display_mode=? WHERE book_id=?", "ii", mode, bid));
}

JNIEXPORT jint JNICALL LIB(getPurchaseDeviceType)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return (jint)q1(g_db, -1, "SELECT purchase_device_type FROM book WHERE book_id=?", "i", bid);
}

JNIEXPORT jstring JNICALL LIB(getProgramId)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return jstr(qs(g_db, "SELECT product_id FROM book WHERE book_id=?", "i", bid));
}

JNIEXPORT jstring JNICALL LIB(getSyncId)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return jstr(qs(g_db, "SELECT sync_id FROM book WHERE book_id=?", "i", bid));
}

/* the download URL list of the book's file is replaced by this one URL */
JNIEXPORT jboolean JNICALL LIB(updateDownloadUrl)(JNIEnv *env, jobject thiz, jint bid, jstring url, jboolean commit)
{
	enter(env);
	return okb(ex(g_db, "UPDATE attribute SET download_urls=? WHERE book_id=?", "si", js(url), bid));
}

JNIEXPORT jint JNICALL LIB(hasBookWithUrl)(JNIEnv *env, jobject thiz, jstring url)
{
	const char *u;
	enter(env);
	u = js(url);
	return (jint)q1(g_db, 0, "SELECT book_id FROM attribute WHERE download_urls=? OR instr(char(10)||download_urls||char(10),"
			" char(10)||?||char(10)) LIMIT 1", "ss", u, u);
}

/* limits are dates in seconds; 0 means none */
JNIEXPORT jboolean JNICALL LIB(isReadingLimitOver)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return q1(g_db, 0, "SELECT reading_limit>0 AND reading_limit<strftime('%s','now') FROM book WHERE book_id=?", "i", bid) == 1;
}

JNIEXPORT jboolean JNICALL LIB(isRedownloadLimitOver)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return q1(g_db, 0, "SELECT redownload_limit>0 AND redownload_limit<strftime('%s','now') FROM book WHERE book_id=?",
			"i", bid) == 1;
}

JNIEXPORT jboolean JNICALL LIB(updateReadingLimit)(JNIEnv *env, jobject thiz, jint bid, jlong limit, jlong notify)
{
	enter(env);
	return okb(ex(g_db, "UPDATE book SET reading_limit=?, reading_notify=? WHERE book_id=?", "lli",
			(sqlite3_int64)limit, (sqlite3_int64)notify, bid));
}

JNIEXPORT jboolean JNICALL LIB(updateRedownloadLimit)(JNIEnv *env, jobject thiz, jint bid, jlong limit, jlong notify)
{
	enter(env);
	return okb(ex(g_db, "UPDATE book SET redownload_limit=?, redownload_notify=? WHERE book_id=?", "lli",
			(sqlite3_int64)limit, (sqlite3_int64)notify, bid));
}

/* thumbnails whose download or resize failed (THUMBNAIL_STATUS 4, 6, 7) */
JNIEXPORT jobject JNICALL LIB(getErrorThumbnailBooks)(JNIEnv *env, jobject thiz)
{
	sqlite3_stmt *st;
	jint ids[4096];
	int n = 0;
	jintArray a;
	enter(env);
	st = prep(g_db, "SELECT DISTINCT book_id FROM thumbnail WHERE status IN (4, 6, 7) ORDER BY book_id", "");
	while (st && n < 4096 && step(st) == SQLITE_ROW)
		ids[n++] = sqlite3_column_int(st, 0);
	if (st)
		sqlite3_finalize(st);
	a = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, a, 0, n, ids);
	return a;
}

JNIEXPORT jboolean JNICALL LIB(isRegetThumbnail)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return q1(g_db, 0, "SELECT count(*) FROM thumbnail WHERE book_id=? AND (status IN (0, 4, 6, 7) OR path='')", "i", bid) > 0;
}

/* ---- secret bookshelves ---- */

JNIEXPORT jboolean JNICALL LIB(registSecretPassword)(JNIEnv *env, jobject thiz, jstring pwd)
{
	const char *p;
	enter(env);
	p = js(pwd);
	if (!p || !*p) {
		g_err = ERR_PARAM;
		return JNI_FALSE;
	}
	return okb(set_setting(g_db, "secret_password", p));
}

JNIEXPORT jboolean JNICALL LIB(isExistsSecretPassword)(JNIEnv *env, jobject thiz)
{
	const char *p;
	enter(env);
	p = setting(g_db, "secret_password");
	return p && *p;
}

JNIEXPORT jboolean JNICALL LIB(checkSecretPassword)(JNIEnv *env, jobject thiz, jstring pwd)
{
	const char *p, *s;
	enter(env);
	p = js(pwd);
	s = setting(g_db, "secret_password");
	if (!p || !s || strcmp(p, s)) {
		g_err = ERR_PASSWORD;
		return JNI_FALSE;
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL LIB(updateSecretStatus)(JNIEnv *env, jobject thiz, jint bsid, jboolean secret)
{
	enter(env);
	return okb(ex(g_db, "UPDATE bookshelf SET lock_flag=? WHERE bookshelf_id=? AND default_flag=0", "ii", secret ? 1 : 0, bsid))
		&& sqlite3_changes(g_db) > 0;
}

JNIEXPORT jboolean JNICALL LIB(resetSecretPasswordAndFlags)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return okb(ex(g_db, "DELETE FROM setting WHERE key='secret_password'", ""))
		&& okb(ex(g_db, "UPDATE bookshelf SET lock_flag=0", ""));
}

JNIEXPORT jboolean JNICALL LIB(isBookInSecret)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return q1(g_db, 0, "SELECT h.lock_flag FROM book b JOIN shelf s ON s.shelf_id=b.shelf_id"
			" JOIN bookshelf h ON h.bookshelf_id=s.bookshelf_id WHERE b.book_id=?", "i", bid) == 1;
}

/* ---- series and author shelves ---- */

JNIEXPORT jstring JNICALL LIB(createSeriesShelfName)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return jstr(qs(g_db, "SELECT CASE WHEN series<>'' THEN series ELSE title END FROM book WHERE book_id=?", "i", bid));
}

#define SERIES_WHERE "title_id<>'' AND title_id=(SELECT title_id FROM book WHERE book_id=?)"
#define AUTHOR_WHERE "(author_string=? OR book_id IN (SELECT x.book_id FROM book_author x JOIN author a" \
	" ON a.author_id=x.author_id WHERE a.name=?))"

/* gathers the books of the statement into a new shelf of the bookshelf */
static int gather_ids(int bsid, int index, const char *name, sqlite3_stmt *st)
{
	int ids[4096], n = 0, i, sid, rc;
	while (st && n < 4096 && step(st) == SQLITE_ROW)
		ids[n++] = sqlite3_column_int(st, 0);
	if (st)
		sqlite3_finalize(st);
	if (n == 0 || bsid <= 0) {
		g_err = n == 0 ? ERR_NOT_FOUND : ERR_PARAM;
		return SQLITE_ERROR;
	}
	ex(g_db, "BEGIN", "");
	sid = new_shelf(bsid, index, name);
	rc = sid > 0 ? SQLITE_DONE : SQLITE_ERROR;
	for (i = 0; i < n && okb(rc); i++) {
		int old = (int)q1(g_db, 0, "SELECT shelf_id FROM book WHERE book_id=?", "i", ids[i]);
		rc = ex(g_db, "UPDATE book SET shelf_id=?, position=? WHERE book_id=?", "iii", sid, i + 1, ids[i]);
		if (old > 0 && q1(g_db, 1, "SELECT count(*) FROM book WHERE shelf_id=?", "i", old) == 0) {
			int bs = (int)q1(g_db, 0, "SELECT bookshelf_id FROM shelf WHERE shelf_id=?", "i", old);
			ex(g_db, "DELETE FROM shelf WHERE shelf_id=?", "i", old);
			reorder("shelf", "shelf_id", "idx", "bookshelf_id", bs, NULL, 0, 1);
		} else if (old > 0)
			reorder("book", "book_id", "position", "shelf_id", old, NULL, 0, 1);
	}
	ex(g_db, okb(rc) ? "COMMIT" : "ROLLBACK", "");
	return rc;
}

static int series_stmt_shelf(int bsid, int index, const char *name, int bid)
{
	return gather_ids(bsid, index, name, prep(g_db, "SELECT book_id FROM book WHERE " SERIES_WHERE
			" AND book_id NOT IN (SELECT k.book_id FROM book k JOIN shelf s ON s.shelf_id=k.shelf_id"
			" JOIN bookshelf h ON h.bookshelf_id=s.bookshelf_id WHERE h.lock_flag=1) ORDER BY title_no", "i", bid));
}

static int author_stmt_shelf(int bsid, int index, const char *name, const char *author)
{
	return gather_ids(bsid, index, name, prep(g_db, "SELECT book_id FROM book WHERE " AUTHOR_WHERE
			" AND book_id NOT IN (SELECT k.book_id FROM book k JOIN shelf s ON s.shelf_id=k.shelf_id"
			" JOIN bookshelf h ON h.bookshelf_id=s.bookshelf_id WHERE h.lock_flag=1) ORDER BY title_kana, title_no",
			"ss", author, author));
}

JNIEXPORT jboolean JNICALL LIB(createSeriesShelf)(JNIEnv *env, jobject thiz, jint bid, jint bsid, jint index, jstring name)
{
	enter(env);
	return okb(series_stmt_shelf(bsid, index, js(name), bid));
}

JNIEXPORT jboolean JNICALL LIB(createAuthorShelf)(JNIEnv *env, jobject thiz, jstring author, jint bsid, jint index, jstring name)
{
	enter(env);
	return okb(author_stmt_shelf(bsid, index, js(name), js(author)));
}

JNIEXPORT jboolean JNICALL LIB(createSeriesBookShelf)(JNIEnv *env, jobject thiz, jint bid, jint order, jstring name)
{
	int bs;
	enter(env);
	bs = add_bookshelf(js(name), 0, order, "getNormalBookShelfCreateBackground", "getNormalBookShelfCreateLayout", NULL);
	return okb(series_stmt_shelf(bs, 1, js(name), bid));
}

JNIEXPORT jboolean JNICALL LIB(createAuthorBookShelf)(JNIEnv *env, jobject thiz, jstring author, jint order, jstring name)
{
	int bs;
	enter(env);
	bs = add_bookshelf(js(name), 0, order, "getNormalBookShelfCreateBackground", "getNormalBookShelfCreateLayout", NULL);
	return okb(author_stmt_shelf(bs, 1, js(name), js(author)));
}

/* bookshelves and shelves to move to, with whether they already hold the book's series or authors */
JNIEXPORT jobject JNICALL LIB(getBmsBookshelfArray)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return rows(g_db, META "libraryinformation/BmsBookshelf", "SELECT h.bookshelf_id AS mBookshelfId, h.name AS"
		" mBookshelfName, EXISTS(SELECT 1 FROM book k JOIN shelf s ON s.shelf_id=k.shelf_id WHERE s.bookshelf_id="
		"h.bookshelf_id AND k." SERIES_WHERE ") AS mIsIncludeSeries, EXISTS(SELECT 1 FROM book k JOIN shelf s ON"
		" s.shelf_id=k.shelf_id WHERE s.bookshelf_id=h.bookshelf_id AND k.author_string<>'' AND k.author_string="
		"(SELECT author_string FROM book WHERE book_id=?)) AS mIsIncludeAuthors FROM bookshelf h WHERE h.smart=0"
		" AND h.lock_flag=0 ORDER BY h.display_order", "ii", bid, bid);
}

JNIEXPORT jobject JNICALL LIB(getBmsShelfArray)(JNIEnv *env, jobject thiz, jint bsid, jint bid)
{
	enter(env);
	return rows(g_db, META "libraryinformation/BmsShelf", "SELECT s.shelf_id AS mShelfId, s.name AS mShelfName,"
		" (SELECT count(*) FROM book k WHERE k.shelf_id=s.shelf_id) AS mCount, EXISTS(SELECT 1 FROM book k WHERE"
		" k.shelf_id=s.shelf_id AND k." SERIES_WHERE ") AS mIsIncludeSeries, EXISTS(SELECT 1 FROM book k WHERE"
		" k.shelf_id=s.shelf_id AND k.author_string<>'' AND k.author_string=(SELECT author_string FROM book"
		" WHERE book_id=?)) AS mIsIncludeAuthors FROM shelf s WHERE s.bookshelf_id=? ORDER BY s.idx", "iii",
		bid, bid, bsid);
}

/* ---- comment search ---- */

static void post_comments(sqlite3_stmt *st, jobject o)
{
	jobjectArray a = rows(g_db, META "libraryinformation/CommentDetail", "SELECT annotation_id AS mAnnotationId,"
		" start_index AS mStartIndex, body AS mBody, comment AS mComment, mark_color AS mMarkColor,"
		" bookmark_flag AS mBookmarkFlag FROM annotation WHERE book_id=? AND instr(comment, ?)"
		" ORDER BY start_index", "is", sqlite3_column_int(st, 0), sqlite3_column_text(st, 5));
	JNIEnv *env = g_env;
	jclass c = (*env)->GetObjectClass(env, o);
	jmethodID add = (*env)->GetMethodID(env, c, "addCommentDetail", "(L" META "libraryinformation/CommentDetail;)V");
	int i, n = a ? (*env)->GetArrayLength(env, a) : 0;
	for (i = 0; add && i < n; i++) {
		(*env)->CallVoidMethod(env, o, add, (*env)->GetObjectArrayElement(env, a, i));
		(*env)->ExceptionClear(env);
	}
	if (!add)
		(*env)->ExceptionClear(env);
}

JNIEXPORT jobject JNICALL LIB(getBookArrayFromComment)(JNIEnv *env, jobject thiz, jstring words)
{
	const char *w;
	enter(env);
	w = js(words);
	g_post = post_comments;
	return rows(g_db, META "libraryinformation/CommentSearchResult", "SELECT b.book_id AS mBookId, b.title AS mTitle,"
		" b.author_string AS mAuthors, b.publisher_string AS mPublisher, (SELECT path FROM thumbnail t WHERE"
		" t.book_id=b.book_id ORDER BY type LIMIT 1) AS mThumbnailPath, ? AS word FROM book b WHERE b.book_id IN"
		" (SELECT book_id FROM annotation WHERE instr(comment, ?)) ORDER BY b.title_kana",
		"ss", w, w);
}
