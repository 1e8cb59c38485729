/*
 * hbdatabase: natives of NativeMethod4Common (books, attributes, thumbnails, registration).
 */
#include <stdlib.h>
#include <string.h>
#include "hbdb.h"

#define COM(name) FN(NativeMethod4Common, name)

/* the Java wrappers pass a transaction flag; every statement here commits on its own */

/* ---- string arrays kept as '\n'-joined text ---- */

static const char *join_array(jobjectArray a)
{
	JNIEnv *env = g_env;
	int i, n = a ? (*env)->GetArrayLength(env, a) : 0;
	char *buf = NULL;
	const char *r;
	for (i = 0; i < n; i++) {
		const char *s = js((jstring)(*env)->GetObjectArrayElement(env, a, i));
		char *nb = sqlite3_mprintf("%s%s%s", buf ? buf : "", buf ? "\n" : "", s ? s : "");
		sqlite3_free(buf);
		buf = nb;
	}
	r = qs(g_db ? g_db : g_sdb, "SELECT ?", "s", buf ? buf : "");
	sqlite3_free(buf);
	return r;
}

void set_str_array(jobject o, const char *f, const char *joined)
{
	JNIEnv *env = g_env;
	jclass sc = cls("java/lang/String");
	int n = 0, i;
	const char *p;
	jobjectArray a;
	if (joined && *joined) {
		n = 1;
		for (p = joined; *p; p++)
			n += *p == '\n';
	}
	a = (*env)->NewObjectArray(env, n, sc, NULL);
	for (i = 0, p = joined; i < n; i++) {
		const char *e = strchr(p, '\n');
		size_t len = e ? (size_t)(e - p) : strlen(p);
		char *s = malloc(len + 1);
		jstring j;
		memcpy(s, p, len);
		s[len] = 0;
		j = jstr(s);
		(*env)->SetObjectArrayElement(env, a, i, j);
		(*env)->DeleteLocalRef(env, j);
		free(s);
		p = e ? e + 1 : p + len;
	}
	fset_o(o, f, "[Ljava/lang/String;", a);
}

/* ---- attribute rows ---- */

#define ATTR_COLS "SELECT attribute_id AS mAttributeId, book_id AS mBookId, path AS mPath, format AS mFormat," \
	" format_version AS mFormatVersion, file_index AS mFileIndex, download_status AS mDownloadStatus," \
	" task_id AS mDownloadTaskId, file_size AS mFileSize, encrypt_flag AS mEncryptFlag, download_urls FROM attribute "

jobject attribute_obj(sqlite3_stmt *st)
{
	jobject o = NULL;
	if (st && step(st) == SQLITE_ROW) {
		o = row_obj(st, META "commoninformation/BookAttribute");
		if (o)
			set_str_array(o, "mDownloadUrlArray", (const char *)sqlite3_column_text(st, 10));
	} else if (st && g_err == ERR_NONE)
		g_err = ERR_NOT_FOUND;
	if (st)
		sqlite3_finalize(st);
	return o;
}

JNIEXPORT jobject JNICALL COM(getBookAttribute)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return attribute_obj(prep(g_db, ATTR_COLS "WHERE book_id=? ORDER BY file_index LIMIT 1", "i", bid));
}

JNIEXPORT jobject JNICALL COM(getBookAttributeByFileName)(JNIEnv *env, jobject thiz, jstring name)
{
	const char *n;
	enter(env);
	n = js(name);
	return attribute_obj(prep(g_db, ATTR_COLS "WHERE path=? OR path LIKE '%/'||? LIMIT 1", "ss", n, n));
}

JNIEXPORT jint JNICALL COM(getAttributeId)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return (jint)q1(g_db, -1, "SELECT attribute_id FROM attribute WHERE book_id=? ORDER BY file_index LIMIT 1", "i", bid);
}

JNIEXPORT jlong JNICALL COM(getFileSize)(JNIEnv *env, jobject thiz, jint aid)
{
	enter(env);
	return q1(g_db, 0, "SELECT file_size FROM attribute WHERE attribute_id=?", "i", aid);
}

JNIEXPORT jboolean JNICALL COM(updateDownloadStatus)(JNIEnv *env, jobject thiz, jstring task, jint status, jboolean tx)
{
	enter(env);
	return okb(ex(g_db, "UPDATE attribute SET download_status=?, download_date=CASE WHEN ?=6 THEN strftime('%s','now')"
			" ELSE download_date END WHERE task_id=?", "iis", status, status, js(task)));
}

JNIEXPORT jboolean JNICALL COM(updateDownloadStatusByBookId)(JNIEnv *env, jobject thiz, jint bid, jint status)
{
	enter(env);
	return okb(ex(g_db, "UPDATE attribute SET download_status=?, download_date=CASE WHEN ?=6 THEN strftime('%s','now')"
			" ELSE download_date END WHERE book_id=?", "iii", status, status, bid));
}

JNIEXPORT jboolean JNICALL COM(updateFilePath)(JNIEnv *env, jobject thiz, jint aid, jstring path, jboolean tx)
{
	enter(env);
	return okb(ex(g_db, "UPDATE attribute SET path=? WHERE attribute_id=?", "si", js(path), aid));
}

JNIEXPORT jboolean JNICALL COM(updateBookPath)(JNIEnv *env, jobject thiz, jint bid, jstring path)
{
	enter(env);
	return okb(ex(g_db, "UPDATE attribute SET path=? WHERE book_id=?", "si", js(path), bid));
}

JNIEXPORT jboolean JNICALL COM(updateTaskId)(JNIEnv *env, jobject thiz, jint aid, jstring task, jboolean tx)
{
	enter(env);
	return okb(ex(g_db, "UPDATE attribute SET task_id=? WHERE attribute_id=?", "si", js(task), aid));
}

JNIEXPORT jboolean JNICALL COM(updateFileSize)(JNIEnv *env, jobject thiz, jint aid, jlong size, jboolean tx)
{
	enter(env);
	return okb(ex(g_db, "UPDATE attribute SET file_size=? WHERE attribute_id=?", "li", (sqlite3_int64)size, aid));
}

JNIEXPORT jboolean JNICALL COM(updateAttribute)(JNIEnv *env, jobject thiz, jobject a, jboolean tx)
{
	int aid;
	enter(env);
	aid = fget_i(a, "mAttributeId");
	if (aid <= 0)
		aid = (int)q1(g_db, 0, "SELECT attribute_id FROM attribute WHERE book_id=? ORDER BY file_index LIMIT 1",
				"i", fget_i(a, "mBookId"));
	return okb(ex(g_db, "UPDATE attribute SET path=?, download_urls=?, format=?, format_version=?, file_index=?,"
			" download_status=?, task_id=?, file_size=?, encrypt_flag=? WHERE attribute_id=?", 
			"ssidiislii", fget_s(a, "mPath"), join_array((jobjectArray)fget_o(a, "mDownloadUrlArray", "[Ljava/lang/String;")),
			fget_i(a, "mFormat"), fget_d(a, "mFormatVersion"), fget_i(a, "mFileIndex"), fget_i(a, "mDownloadStatus"),
			fget_s(a, "mDownloadTaskId"), fget_l(a, "mFileSize"), fget_z(a, "mEncryptFlag"), aid))
		&& sqlite3_changes(g_db) > 0;
}

/* ---- thumbnails ---- */

static int thumb_row(int bid, int type)
{
	return ex(g_db, "INSERT OR IGNORE INTO thumbnail(book_id, type) VALUES(?, ?)", "ii", bid, type);
}

JNIEXPORT jboolean JNICALL COM(updateThumbnailPath)(JNIEnv *env, jobject thiz, jint bid, jstring path, jint type, jboolean tx)
{
	enter(env);
	thumb_row(bid, type);
	return okb(ex(g_db, "UPDATE thumbnail SET path=? WHERE book_id=? AND type=?", "sii", js(path), bid, type));
}

JNIEXPORT jboolean JNICALL COM(updateThumbnail)(JNIEnv *env, jobject thiz, jint bid, jstring path, jint type, jint h, jint w, jboolean tx)
{
	enter(env);
	thumb_row(bid, type);
	return okb(ex(g_db, "UPDATE thumbnail SET path=?, height=?, width=?, status=3 WHERE book_id=? AND type=?",
			"siiii", js(path), h, w, bid, type));
}

JNIEXPORT jboolean JNICALL COM(updateThumbnailStatus)(JNIEnv *env, jobject thiz, jint bid, jint status, jboolean tx)
{
	enter(env);
	thumb_row(bid, 0);
	return okb(ex(g_db, "UPDATE thumbnail SET status=? WHERE book_id=?", "ii", status, bid));
}

JNIEXPORT jstring JNICALL COM(getThumbnailPath)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return jstr(qs(g_db, "SELECT path FROM thumbnail WHERE book_id=? AND path<>'' ORDER BY type LIMIT 1", "i", bid));
}

/* the thumbnail was replaced: the book's revision goes up so that sync sends it again */
JNIEXPORT jboolean JNICALL COM(updateThumbnailUPDflagAndBookRevision)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return okb(ex(g_db, "UPDATE book SET thumbnail_upd=1, revision=revision+1 WHERE book_id=?", "i", bid));
}

/* ---- book lookups ---- */

JNIEXPORT jboolean JNICALL COM(isBookExist)(JNIEnv *env, jobject thiz, jstring sync)
{
	enter(env);
	return q1(g_db, 0, "SELECT count(*) FROM book WHERE sync_id=?", "s", js(sync)) > 0;
}

static jstring book_text(JNIEnv *env, const char *col, int bid)
{
	char sql[96];
	enter(env);
	snprintf(sql, sizeof sql, "SELECT %s FROM book WHERE book_id=?", col);
	return jstr(qs(g_db, sql, "i", bid));
}

JNIEXPORT jstring JNICALL COM(getProgramId)(JNIEnv *env, jobject thiz, jint bid)
{
	return book_text(env, "product_id", bid);
}

JNIEXPORT jstring JNICALL COM(getItemId)(JNIEnv *env, jobject thiz, jint bid)
{
	return book_text(env, "sales_id", bid);
}

/* a registered book without a title id (an own book) answers "", as its callers compare it */
JNIEXPORT jstring JNICALL COM(getTitleId)(JNIEnv *env, jobject thiz, jint bid)
{
	return book_text(env, "IFNULL(title_id, '')", bid);
}

JNIEXPORT jstring JNICALL COM(getBookTitle)(JNIEnv *env, jobject thiz, jint bid)
{
	return book_text(env, "title", bid);
}

JNIEXPORT jint JNICALL COM(getBookIdByProductId)(JNIEnv *env, jobject thiz, jstring pid)
{
	enter(env);
	return (jint)q1(g_db, -1, "SELECT book_id FROM book WHERE product_id=? LIMIT 1", "s", js(pid));
}

/* pre-installed contents are registered with purchase type PURCHASE_TYPE_PREIN (10) */
JNIEXPORT jboolean JNICALL COM(checkPreinContents)(JNIEnv *env, jobject thiz, jint bid)
{
	enter(env);
	return q1(g_db, 0, "SELECT purchase_device_type=10 FROM book WHERE book_id=?", "i", bid) == 1;
}

JNIEXPORT jlong JNICALL COM(getBookShelfRevision)(JNIEnv *env, jobject thiz)
{
	const char *v;
	enter(env);
	v = setting(g_db, "bookshelf_revision");
	return v ? atoll(v) : 0;
}

/* books bought in a store: neither pre-installed (10), own (11) nor reader-registered (12) */
JNIEXPORT jlong JNICALL COM(getCountByBoughtBook)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return q1(g_db, 0, "SELECT count(*) FROM book WHERE purchase_device_type NOT IN (10, 11, 12)", "");
}

/* ---- registration ---- */

static int find_or_add(sqlite3 *db, const char *table, const char *name, const char *kana, const char *code)
{
	char sql[200];
	int id;
	if (!name)
		name = "";
	snprintf(sql, sizeof sql, "SELECT %s_id FROM %s WHERE name=? LIMIT 1", table, table);
	id = (int)q1(db, 0, sql, "s", name);
	if (id > 0)
		return id;
	if (code) {
		ex(db, "INSERT INTO genre(name, name_kana, genre_code) VALUES(?, ?, ?)", "sss", name, kana ? kana : "", code);
	} else {
		snprintf(sql, sizeof sql, "INSERT INTO %s(name, name_kana) VALUES(?, ?)", table);
		ex(db, sql, "ss", name, kana ? kana : "");
	}
	return (int)sqlite3_last_insert_rowid(db);
}

int regist_program(sqlite3 *db, jobject pd, const char *path)
{
	JNIEnv *env = g_env;
	jobjectArray items = (jobjectArray)call_o(pd, "getItemDetailArray",
			"()[L" META "commoninformation/ItemDetail;");
	jobjectArray authors = (jobjectArray)call_o(pd, "getAuthorArray", "()[L" META "commoninformation/Author;");
	jobject item = items && (*env)->GetArrayLength(env, items) > 0 ? (*env)->GetObjectArrayElement(env, items, 0) : NULL;
	jobject pub = call_o(pd, "getPublisher", "()L" META "commoninformation/Publisher;");
	jobject genre = fget_o(pd, "mGenre", "L" META "commoninformation/Genre;");
	jobjectArray files;
	const char *astr = fget_s(pd, "mAuthorString");
	int i, n, bid, rc;

	if (!pd) {
		g_err = ERR_PARAM;
		return -1;
	}
	if ((!astr || !*astr) && authors && (*env)->GetArrayLength(env, authors) > 0)
		astr = fget_s((*env)->GetObjectArrayElement(env, authors, 0), "mName");
	/* a book registered here without one (an own or readon book) gets its own sync id, as a new bookshelf does */
	rc = ex(db, "INSERT INTO book(product_id, sales_id, title, title_kana, pub_date, volume, description, sync_id,"
		" title_id, title_no, series, author_string, publisher_string, purchase_device_type, order_id, device_type_code,"
		" purchase_date, reservation_flag, rental_flag, reading_limit, reading_notify, redownload_limit,"
		" redownload_notify, delivery_date, regist_date) VALUES(?,?,?,?,?,?,?,IFNULL(?, lower(hex(randomblob(16)))),"
		"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
		" strftime('%s','now'))", "sssssssssisssisllii" "lllll",
		fget_s(pd, "mProgramId"), item ? fget_s(item, "mItemId") : "", fget_s(pd, "mTitle"), fget_s(pd, "mTitleKana"),
		fget_s(pd, "mPubDateString"), fget_s(pd, "mVolumes"), fget_s(pd, "mDescription"), fget_s(pd, "mSyncId"),
		fget_s(pd, "mTitleId"), fget_i(pd, "mTitleNo"), fget_s(pd, "mSeries"), astr ? astr : "",
		pub ? fget_s(pub, "mName") : fget_s(pd, "mPublisherString"),
		item ? fget_i(item, "mPurchaseDeviceType") : 0, item ? fget_s(item, "mOrderId") : NULL,
		item ? fget_l(item, "mDeviceTypeCode") : (sqlite3_int64)0, fget_l(pd, "mPurchaseDate"),
		fget_z(pd, "mReservation"), fget_z(pd, "mRentalFlag"), fget_l(pd, "mReadingLimit"),
		fget_l(pd, "mReadingNotificationDate"), fget_l(pd, "mRedownloadLimit"),
		fget_l(pd, "mRedownloadNotificationDate"), fget_l(pd, "mReleaseDate"));
	if (!okb(rc))
		return -1;
	bid = (int)sqlite3_last_insert_rowid(db);

	n = authors ? (*env)->GetArrayLength(env, authors) : 0;
	for (i = 0; i < n; i++) {
		jobject a = (*env)->GetObjectArrayElement(env, authors, i);
		const char *name = fget_s(a, "mName");
		if (!name || !*name)
			continue;
		ex(db, "INSERT INTO book_author(book_id, author_id, ord) VALUES(?, ?, ?)", "iii", bid,
				find_or_add(db, "author", name, fget_s(a, "mNameKana"), NULL), i);
	}
	if (pub && fget_s(pub, "mName") && *fget_s(pub, "mName"))
		ex(db, "INSERT INTO book_publisher(book_id, publisher_id) VALUES(?, ?)", "ii", bid,
				find_or_add(db, "publisher", fget_s(pub, "mName"), fget_s(pub, "mNameKana"), NULL));
	if (genre && fget_s(genre, "mName") && *fget_s(genre, "mName")) {
		const char *code = fget_s(genre, "mGenreCode");
		ex(db, "INSERT INTO book_genre(book_id, genre_id) VALUES(?, ?)", "ii", bid,
				find_or_add(db, "genre", fget_s(genre, "mName"), fget_s(genre, "mNameKana"), code ? code : ""));
	}

	files = item ? (jobjectArray)fget_o(item, "mFileArray", "[L" META "commoninformation/FileInformation;") : NULL;
	n = files ? (*env)->GetArrayLength(env, files) : 0;
	for (i = 0; i < n || i == 0; i++) {
		jobject f = i < n ? (*env)->GetObjectArrayElement(env, files, i) : NULL;
		const char *fp = f ? fget_s(f, "mPath") : NULL;
		ex(db, "INSERT INTO attribute(book_id, path, download_urls, format, format_version, file_index,"
			" download_status, task_id, file_size, encrypt_flag) VALUES(?,?,?,?,?,?,?,?,?,?)", "issidiisli",
			bid, path ? path : (fp ? fp : ""),
			f ? join_array((jobjectArray)call_o(f, "getUrlArray", "()[Ljava/lang/String;")) : "",
			f ? fget_i(f, "mFormatId") : 0, f ? fget_d(f, "mFormatVersion") : 0.0, i,
			path ? 6 : (f ? fget_i(f, "mDownloadStatus") : 0), f ? fget_s(f, "mDownloadTaskId") : "",
			f ? fget_l(f, "mFileSize") : (sqlite3_int64)0, fget_z(pd, "mEncryptFlag"));
	}
	{
		const char *tp = fget_s(pd, "mThumbnailPath");
		ex(db, "INSERT OR REPLACE INTO thumbnail(book_id, type, path, url, status) VALUES(?, 0, ?, ?, ?)", "issi",
				bid, tp ? tp : "", fget_s(pd, "mThumbnailUrl"), tp && *tp ? 3 : 0);
	}
	return bid;
}

/* A new book goes into the shelf the program names, or onto a shelf of its own at the end of the
 * default bookshelf. */
JNIEXPORT jint JNICALL COM(registProgramAndGetBookId)(JNIEnv *env, jobject thiz, jobject pd)
{
	int bid, sid, bs;
	enter(env);
	if (!g_db) {
		g_err = ERR_NOT_OPEN;
		return -1;
	}
	ex(g_db, "BEGIN", "");
	bid = regist_program(g_db, pd, NULL);
	if (bid <= 0) {
		ex(g_db, "ROLLBACK", "");
		return -1;
	}
	sid = fget_i(pd, "mShelfId");
	if (sid <= 0 || q1(g_db, 0, "SELECT count(*) FROM shelf WHERE shelf_id=?", "i", sid) == 0) {
		bs = default_bookshelf();
		sid = new_shelf(bs, 0, fget_s(pd, "mTitle"));
	}
	ex(g_db, "UPDATE book SET shelf_id=?, position=(SELECT count(*) FROM book WHERE shelf_id=?) WHERE book_id=?",
			"iii", sid, sid, bid);
	ex(g_db, "COMMIT", "");
	return bid;
}
