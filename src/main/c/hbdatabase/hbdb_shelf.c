/*
 * hbdatabase: bookshelves, shelves and book positions (NativeMethod4Library).
 * Shelf indexes and book positions are 1-based, as the library views pass them.
 */
#include <stdlib.h>
#include <string.h>
#include "hbdb.h"

#define LIB(name) FN(NativeMethod4Library, name)

int reorder(const char *table, const char *idcol, const char *ordcol, const char *where, int whereval,
		const int *moved, int n, int dest)
{
	char sql[256];
	sqlite3_stmt *st;
	int ids[4096], cnt = 0, i, j, rc = SQLITE_DONE;
	snprintf(sql, sizeof sql, "SELECT %s FROM %s WHERE %s=? ORDER BY %s, %s", idcol, table, where, ordcol, idcol);
	st = prep(g_db, sql, "i", whereval);
	if (!st)
		return SQLITE_ERROR;
	while (cnt < 4096 - n && step(st) == SQLITE_ROW) {
		int id = sqlite3_column_int(st, 0);
		for (j = 0; j < n && moved[j] != id; j++)
			;
		if (j == n)
			ids[cnt++] = id;
	}
	sqlite3_finalize(st);
	if (dest < 1)
		dest = 1;
	if (dest > cnt + 1)
		dest = cnt + 1;
	memmove(ids + dest - 1 + n, ids + dest - 1, (cnt - dest + 1) * sizeof(int));
	memcpy(ids + dest - 1, moved, n * sizeof(int));
	cnt += n;
	snprintf(sql, sizeof sql, "UPDATE %s SET %s=?, %s=? WHERE %s=?", table, ordcol, where, idcol);
	for (i = 0; i < cnt && okb(rc); i++)
		rc = ex(g_db, sql, "iii", i + 1, whereval, ids[i]);
	return rc;
}

static void bump_revision(void)
{
	ex(g_db, "INSERT OR REPLACE INTO setting(key, value) VALUES('bookshelf_revision',"
		" IFNULL((SELECT value FROM setting WHERE key='bookshelf_revision'), 0)+1)", "");
}

/* ---- background data ---- */

#define BG_COLS " bg_name AS mBackgroundName, bg_type AS mBackgroundType, bg_path AS mBackgroundPath," \
	" bg_url AS mBackgroundUrl, bg_color AS mBackgroundColor, bg_line_color AS mLineColor," \
	" bg_label_font_color AS mLabelFontColor, bg_font_color AS mFontColor "

static void post_bg(sqlite3_stmt *st, jobject o)
{
	jobject bg = row_obj(st, META "libraryinformation/BookShelfBackgroundData");
	fset_o(o, "mBackgroundData", "L" META "libraryinformation/BookShelfBackgroundData;", bg);
	(*g_env)->DeleteLocalRef(g_env, bg);
}

int bookshelf_update_background(int bsid, jobject bg, int reset_url)
{
	if (!bg)
		return SQLITE_DONE;
	return ex(g_db, "UPDATE bookshelf SET bg_name=?, bg_type=?, bg_path=?, bg_url=?, bg_color=?, bg_line_color=?,"
		" bg_label_font_color=?, bg_font_color=? WHERE bookshelf_id=?", "sissssssi",
		fget_s(bg, "mBackgroundName"), fget_i(bg, "mBackgroundType"), fget_s(bg, "mBackgroundPath"),
		reset_url ? "" : fget_s(bg, "mBackgroundUrl"), fget_s(bg, "mBackgroundColor"), fget_s(bg, "mLineColor"),
		fget_s(bg, "mLabelFontColor"), fget_s(bg, "mFontColor"), bsid);
}

/* ---- bookshelves ---- */

int add_bookshelf(const char *name, int smart, int position, const char *bgget, const char *layoutget,
		const char *sync)
{
	int id;
	const char *where = smart ? "smart=1" : "smart=0";
	char sql[160], def[128];
	const char *tpl;
	if (position < 1) {
		snprintf(sql, sizeof sql, "SELECT IFNULL(max(display_order), 0)+1 FROM bookshelf WHERE %s", where);
		position = (int)q1(g_db, 1, sql, "");
	}
	/* a bookshelf without a name is named from DBConfig's template, e.g. "Bookshelf 3" */
	if (!name || !*name) {
		tpl = cfg_s("getBookShelfNameTemplate");
		snprintf(def, sizeof def, int_format(tpl, 1) ? tpl : "%d",
				(int)q1(g_db, 0, "SELECT count(*) FROM bookshelf", "") + 1);
		name = def;
	}
	snprintf(sql, sizeof sql, "UPDATE bookshelf SET display_order=display_order+1 WHERE %s AND display_order>=?", where);
	ex(g_db, sql, "i", position);
	/* a bookshelf made here gets its own sync id at once: its wallpaper and capture files are named by it */
	if (!okb(ex(g_db, "INSERT INTO bookshelf(name, smart, display_order, display_type, sync_id)"
			" VALUES(?, ?, ?, ?, IFNULL(?, lower(hex(randomblob(16)))))",
			"siiis", name ? name : "", smart, position, cfg_i(layoutget), sync)))
		return -1;
	id = (int)sqlite3_last_insert_rowid(g_db);
	bookshelf_update_background(id, cfg_o(bgget, "()L" META "libraryinformation/BookShelfBackgroundData;"), 0);
	bump_revision();
	return id;
}

/* the default bookshelf (sync id "1"), made on first use */
int default_bookshelf(void)
{
	int id = (int)q1(g_db, -1, "SELECT bookshelf_id FROM bookshelf WHERE default_flag=1 LIMIT 1", "");
	const char *name, *sync;
	if (id > 0 || !g_db)
		return id;
	name = cfg_s("getDefaultBookShelfName");
	sync = cfg_s("getDefaultBookShelfSyncId");
	id = add_bookshelf(name ? name : "本棚", 0, 1, "getDefaultBookShelfCreateBackground",
			"getDefaultBookShelfCreateLayout", sync ? sync : "1");
	ex(g_db, "UPDATE bookshelf SET default_flag=1 WHERE bookshelf_id=?", "i", id);
	add_presets();
	return id;
}

int new_shelf(int bsid, int index, const char *name)
{
	char def[128];
	const char *tpl;
	if (!name || !*name) {
		tpl = cfg_s("getShelfNameTemplate");
		snprintf(def, sizeof def, int_format(tpl, 1) ? tpl : "%d",
				(int)q1(g_db, 0, "SELECT count(*) FROM shelf WHERE bookshelf_id=?", "i", bsid) + 1);
		name = def;
	}
	if (index < 1)
		index = (int)q1(g_db, 0, "SELECT count(*) FROM shelf WHERE bookshelf_id=?", "i", bsid) + 1;
	ex(g_db, "UPDATE shelf SET idx=idx+1 WHERE bookshelf_id=? AND idx>=?", "ii", bsid, index);
	if (!okb(ex(g_db, "INSERT INTO shelf(bookshelf_id, idx, name) VALUES(?, ?, ?)", "iis", bsid, index, name ? name : "")))
		return -1;
	return (int)sqlite3_last_insert_rowid(g_db);
}

#define BOOKSHELF_SELECT "SELECT bookshelf_id AS mBookShelfId, name AS mName, lock_flag AS mLockFlag," \
	" display_order AS mDisplayOrder, default_flag AS mDefaultFlag, display_type AS mDisplayType," \
	" last_shelf_index AS mLastShelfIndex, last_book_position AS mLastBookPosition, last_book_id AS mLastBookId," \
	" sort_flag AS mSortFlag, sort_section_type AS mSortLastSectionType, sort_section_index AS mSortLastSectionIndex," \
	" sort_section_order AS mSortLastSectionOrder, sort_book_id AS mSortLastBookId, sync_id AS mSyncId," \
	" (SELECT count(*) FROM shelf s WHERE s.bookshelf_id=b.bookshelf_id) AS mShelfCount," \
	" (SELECT count(*) FROM book k JOIN shelf s ON k.shelf_id=s.shelf_id WHERE s.bookshelf_id=b.bookshelf_id) AS mBookCount," \
	BG_COLS "FROM bookshelf b "

JNIEXPORT jobject JNICALL LIB(getBookShelfArray)(JNIEnv *env, jobject thiz, jboolean locked)
{
	enter(env);
	default_bookshelf();
	g_post = post_bg;
	return rows(g_db, META "libraryinformation/BookShelf",
			BOOKSHELF_SELECT "WHERE smart=0 AND lock_flag=? ORDER BY display_order", "i", locked ? 1 : 0);
}

JNIEXPORT jint JNICALL LIB(getDefaultBookShelfID)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return default_bookshelf();
}

JNIEXPORT jboolean JNICALL LIB(registDefaultBookShelf)(JNIEnv *env, jobject thiz, jboolean commit)
{
	enter(env);
	return default_bookshelf() > 0;
}

JNIEXPORT jint JNICALL LIB(registBookShelf)(JNIEnv *env, jobject thiz, jint position, jstring name)
{
	enter(env);
	return add_bookshelf(js(name), 0, position, "getNormalBookShelfCreateBackground", "getNormalBookShelfCreateLayout", NULL);
}

JNIEXPORT jboolean JNICALL LIB(updateBookShelfName)(JNIEnv *env, jobject thiz, jint bsid, jstring name)
{
	enter(env);
	bump_revision();
	return okb(ex(g_db, "UPDATE bookshelf SET name=? WHERE bookshelf_id=?", "si", js(name), bsid)) && sqlite3_changes(g_db);
}

JNIEXPORT jboolean JNICALL LIB(updateSmartBookShelfName)(JNIEnv *env, jobject thiz, jint bsid, jstring name)
{
	return LIB(updateBookShelfName)(env, thiz, bsid, name);
}

JNIEXPORT jboolean JNICALL LIB(updateBookShelfBackGround)(JNIEnv *env, jobject thiz, jint bsid, jobject bg, jboolean reset)
{
	enter(env);
	return okb(bookshelf_update_background(bsid, bg, reset));
}

JNIEXPORT jboolean JNICALL LIB(updateSmartBookShelfBackGround)(JNIEnv *env, jobject thiz, jint bsid, jobject bg, jboolean reset)
{
	return LIB(updateBookShelfBackGround)(env, thiz, bsid, bg, reset);
}

static jboolean move_bookshelf(JNIEnv *env, int bsid, int dest)
{
	int smart;
	enter(env);
	smart = (int)q1(g_db, -1, "SELECT smart FROM bookshelf WHERE bookshelf_id=?", "i", bsid);
	if (smart < 0) {
		g_err = ERR_NOT_FOUND;
		return JNI_FALSE;
	}
	bump_revision();
	return okb(reorder("bookshelf", "bookshelf_id", "display_order", "smart", smart, &bsid, 1, dest));
}

JNIEXPORT jboolean JNICALL LIB(updateBookShelfPosition)(JNIEnv *env, jobject thiz, jint bsid, jint dest)
{
	return move_bookshelf(env, bsid, dest);
}

JNIEXPORT jboolean JNICALL LIB(updateSmartBookShelfPosition)(JNIEnv *env, jobject thiz, jint bsid, jint dest)
{
	return move_bookshelf(env, bsid, dest);
}

JNIEXPORT jboolean JNICALL LIB(updateBookShelfDisplayType)(JNIEnv *env, jobject thiz, jint bsid, jint type)
{
	enter(env);
	return okb(ex(g_db, "UPDATE bookshelf SET display_type=? WHERE bookshelf_id=?", "ii", type, bsid));
}

JNIEXPORT jboolean JNICALL LIB(updateSmartBookShelfDisplayType)(JNIEnv *env, jobject thiz, jint bsid, jint type)
{
	return LIB(updateBookShelfDisplayType)(env, thiz, bsid, type);
}

JNIEXPORT jboolean JNICALL LIB(updateBookShelfLastReadingData)(JNIEnv *env, jobject thiz, jint bsid, jint si, jint bp, jint bid)
{
	enter(env);
	return okb(ex(g_db, "UPDATE bookshelf SET last_shelf_index=?, last_book_position=?, last_book_id=? WHERE bookshelf_id=?",
			"iiii", si, bp, bid, bsid));
}

JNIEXPORT jboolean JNICALL LIB(updateShelfLastReadingData)(JNIEnv *env, jobject thiz, jint sid, jint bp, jint bid)
{
	enter(env);
	return okb(ex(g_db, "UPDATE shelf SET last_book_position=?, last_book_id=? WHERE shelf_id=?", "iii", bp, bid, sid));
}

JNIEXPORT jboolean JNICALL LIB(updateSmartBookShelfLastReadingData)(JNIEnv *env, jobject thiz, jint bsid, jint type,
		jint index, jint order, jint bid)
{
	enter(env);
	return okb(ex(g_db, "UPDATE bookshelf SET section_type=?, section_index=?, section_order=?, section_book_id=?"
			" WHERE bookshelf_id=?", "iiiii", type, index, order, bid, bsid));
}

JNIEXPORT jboolean JNICALL LIB(updateBookShelfSortLastReadingData)(JNIEnv *env, jobject thiz, jint bsid, jint type,
		jint index, jint order, jint bid)
{
	enter(env);
	return okb(ex(g_db, "UPDATE bookshelf SET sort_section_type=?, sort_section_index=?, sort_section_order=?,"
			" sort_book_id=? WHERE bookshelf_id=?", "iiiii", type, index, order, bid, bsid));
}

static int delete_shelf_books(int sid)
{
	sqlite3_stmt *st = prep(g_db, "SELECT book_id FROM book WHERE shelf_id=?", "i", sid);
	int ids[4096], n = 0, i;
	while (st && n < 4096 && step(st) == SQLITE_ROW)
		ids[n++] = sqlite3_column_int(st, 0);
	if (st)
		sqlite3_finalize(st);
	for (i = 0; i < n; i++)
		delete_book(g_db, ids[i]);
	return n;
}

static int drop_bookshelf(int bsid)
{
	sqlite3_stmt *st;
	int ids[4096], n = 0, i;
	if (q1(g_db, 0, "SELECT default_flag FROM bookshelf WHERE bookshelf_id=?", "i", bsid)) {
		g_err = ERR_PARAM;	/* the default bookshelf stays */
		return SQLITE_ERROR;
	}
	st = prep(g_db, "SELECT shelf_id FROM shelf WHERE bookshelf_id=?", "i", bsid);
	while (st && n < 4096 && step(st) == SQLITE_ROW)
		ids[n++] = sqlite3_column_int(st, 0);
	if (st)
		sqlite3_finalize(st);
	for (i = 0; i < n; i++) {
		delete_shelf_books(ids[i]);
		ex(g_db, "DELETE FROM shelf WHERE shelf_id=?", "i", ids[i]);
	}
	bump_revision();
	if (q1(g_db, 0, "SELECT count(*) FROM bookshelf WHERE bookshelf_id=?", "i", bsid) == 0) {
		g_err = ERR_NOT_FOUND;
		return SQLITE_ERROR;
	}
	return ex(g_db, "DELETE FROM bookshelf WHERE bookshelf_id=?", "i", bsid);
}

JNIEXPORT jboolean JNICALL LIB(deleteBookShelf)(JNIEnv *env, jobject thiz, jint bsid)
{
	enter(env);
	return okb(drop_bookshelf(bsid));
}

JNIEXPORT jboolean JNICALL LIB(deleteSmartBookShelf)(JNIEnv *env, jobject thiz, jint bsid)
{
	enter(env);
	return okb(ex(g_db, "DELETE FROM bookshelf WHERE bookshelf_id=? AND smart=1", "i", bsid)) && sqlite3_changes(g_db);
}

/* moves the given shelves, in order, to dest index of a bookshelf */
static int move_shelves(JNIEnv *env, jintArray arr, int bsid, int dest, int drop_empty)
{
	jint *ids;
	int n, i, rc, src[256], ns = 0;
	if (!arr || q1(g_db, 0, "SELECT count(*) FROM bookshelf WHERE bookshelf_id=?", "i", bsid) == 0) {
		g_err = ERR_PARAM;
		return SQLITE_ERROR;
	}
	n = (*env)->GetArrayLength(env, arr);
	ids = (*env)->GetIntArrayElements(env, arr, NULL);
	for (i = 0; i < n && ns < 256; i++)
		src[ns++] = (int)q1(g_db, 0, "SELECT bookshelf_id FROM shelf WHERE shelf_id=?", "i", ids[i]);
	ex(g_db, "BEGIN", "");
	rc = reorder("shelf", "shelf_id", "idx", "bookshelf_id", bsid, ids, n, dest);
	for (i = 0; i < ns && okb(rc); i++) {
		if (src[i] != bsid)
			reorder("shelf", "shelf_id", "idx", "bookshelf_id", src[i], NULL, 0, 1);
		if (drop_empty && src[i] != bsid
				&& q1(g_db, 0, "SELECT count(*) FROM shelf WHERE bookshelf_id=?", "i", src[i]) == 0
				&& q1(g_db, 1, "SELECT default_flag FROM bookshelf WHERE bookshelf_id=?", "i", src[i]) == 0)
			ex(g_db, "DELETE FROM bookshelf WHERE bookshelf_id=?", "i", src[i]);
	}
	ex(g_db, okb(rc) ? "COMMIT" : "ROLLBACK", "");
	(*env)->ReleaseIntArrayElements(env, arr, ids, JNI_ABORT);
	bump_revision();
	return rc;
}

JNIEXPORT jboolean JNICALL LIB(updateShelfPosition)(JNIEnv *env, jobject thiz, jintArray ids, jint bsid, jint dest, jboolean del)
{
	enter(env);
	return okb(move_shelves(env, ids, bsid, dest, del));
}

JNIEXPORT jboolean JNICALL LIB(moveShelfs)(JNIEnv *env, jobject thiz, jintArray ids, jint bsid, jint dest)
{
	enter(env);
	return okb(move_shelves(env, ids, bsid, dest, 0));
}

JNIEXPORT jboolean JNICALL LIB(deleteAndMoveBookshelf)(JNIEnv *env, jobject thiz, jint bsid, jint dest)
{
	int rc;
	enter(env);
	if (q1(g_db, 0, "SELECT count(*) FROM bookshelf WHERE bookshelf_id=?", "i", dest) == 0) {
		g_err = ERR_NOT_FOUND;
		return JNI_FALSE;
	}
	rc = ex(g_db, "UPDATE shelf SET bookshelf_id=?, idx=idx+(SELECT count(*) FROM shelf WHERE bookshelf_id=?)"
			" WHERE bookshelf_id=?", "iii", dest, dest, bsid);
	return okb(rc) && okb(drop_bookshelf(bsid));
}

/* ---- shelves ---- */

#define SHELF_SELECT "SELECT shelf_id AS mshelfId, idx AS mindex, name AS mname, bookshelf_id AS mbookShelfId," \
	" last_book_position AS mlastBookPosition, last_book_id AS mlastBookId," \
	" (SELECT count(*) FROM book k WHERE k.shelf_id=s.shelf_id) AS mbookCount FROM shelf s "

JNIEXPORT jobject JNICALL LIB(getShelfArray)(JNIEnv *env, jobject thiz, jint bsid, jint start, jint num, jboolean count)
{
	enter(env);
	return rows(g_db, META "libraryinformation/Shelf", SHELF_SELECT "WHERE bookshelf_id=? ORDER BY idx LIMIT ? OFFSET ?",
			"iii", bsid, num > 0 ? num : -1, start > 0 ? start : 0);
}

JNIEXPORT jint JNICALL LIB(registShelfBase)(JNIEnv *env, jobject thiz, jint index, jint bsid, jstring name)
{
	enter(env);
	if (q1(g_db, 0, "SELECT count(*) FROM bookshelf WHERE bookshelf_id=? AND smart=0", "i", bsid) == 0) {
		g_err = ERR_NOT_FOUND;
		return -1;
	}
	bump_revision();
	return new_shelf(bsid, index, js(name));
}

JNIEXPORT jboolean JNICALL LIB(registShelf)(JNIEnv *env, jobject thiz, jint index, jint bsid, jstring name)
{
	return LIB(registShelfBase)(env, thiz, index, bsid, name) > 0;
}

JNIEXPORT jboolean JNICALL LIB(updateShelfName)(JNIEnv *env, jobject thiz, jint sid, jstring name)
{
	enter(env);
	bump_revision();
	return okb(ex(g_db, "UPDATE shelf SET name=? WHERE shelf_id=?", "si", js(name), sid)) && sqlite3_changes(g_db);
}

/* a shelf is deleted with its books */
JNIEXPORT jboolean JNICALL LIB(deleteShelf)(JNIEnv *env, jobject thiz, jint sid)
{
	int bs;
	enter(env);
	bs = (int)q1(g_db, -1, "SELECT bookshelf_id FROM shelf WHERE shelf_id=?", "i", sid);
	if (bs < 0) {
		g_err = ERR_NOT_FOUND;
		return JNI_FALSE;
	}
	delete_shelf_books(sid);
	ex(g_db, "DELETE FROM shelf WHERE shelf_id=?", "i", sid);
	bump_revision();
	return okb(reorder("shelf", "shelf_id", "idx", "bookshelf_id", bs, NULL, 0, 1));
}

/* Books move into destShelfId at destPosition; a shelf left empty by the move goes away. */
JNIEXPORT jboolean JNICALL LIB(updateBookPosition)(JNIEnv *env, jobject thiz, jintArray arr, jint bsid, jint sid, jint pos)
{
	jint *ids;
	int n, i, rc, src[256], ns = 0;
	enter(env);
	if (!arr || q1(g_db, 0, "SELECT count(*) FROM shelf WHERE shelf_id=?", "i", sid) == 0) {
		g_err = ERR_NOT_FOUND;
		return JNI_FALSE;
	}
	n = (*env)->GetArrayLength(env, arr);
	ids = (*env)->GetIntArrayElements(env, arr, NULL);
	for (i = 0; i < n && ns < 256; i++)
		src[ns++] = (int)q1(g_db, 0, "SELECT shelf_id FROM book WHERE book_id=?", "i", ids[i]);
	ex(g_db, "BEGIN", "");
	rc = reorder("book", "book_id", "position", "shelf_id", sid, ids, n, pos);
	for (i = 0; i < ns && okb(rc); i++) {
		if (src[i] == sid)
			continue;
		reorder("book", "book_id", "position", "shelf_id", src[i], NULL, 0, 1);
		if (q1(g_db, 1, "SELECT count(*) FROM book WHERE shelf_id=?", "i", src[i]) == 0) {
			int bs = (int)q1(g_db, 0, "SELECT bookshelf_id FROM shelf WHERE shelf_id=?", "i", src[i]);
			ex(g_db, "DELETE FROM shelf WHERE shelf_id=?", "i", src[i]);
			reorder("shelf", "shelf_id", "idx", "bookshelf_id", bs, NULL, 0, 1);
		}
	}
	ex(g_db, okb(rc) ? "COMMIT" : "ROLLBACK", "");
	(*env)->ReleaseIntArrayElements(env, arr, ids, JNI_ABORT);
	bump_revision();
	return okb(rc);
}

/* sorts the books inside each shelf by volume order (MetaDef.SORT_ORDER: 0 asc, 1 desc) */
JNIEXPORT jboolean JNICALL LIB(sortShelfs)(JNIEnv *env, jobject thiz, jintArray arr, jint order)
{
	jint *ids;
	int n, i, rc = SQLITE_DONE;
	enter(env);
	if (!arr) {
		g_err = ERR_PARAM;
		return JNI_FALSE;
	}
	n = (*env)->GetArrayLength(env, arr);
	ids = (*env)->GetIntArrayElements(env, arr, NULL);
	for (i = 0; i < n && okb(rc); i++) {
		sqlite3_stmt *st = prep(g_db, order ? "SELECT book_id FROM book WHERE shelf_id=?"
				" ORDER BY title_no DESC, title_kana DESC, title DESC, book_id DESC"
				: "SELECT book_id FROM book WHERE shelf_id=? ORDER BY title_no, title_kana, title, book_id", "i", ids[i]);
		int bids[4096], nb = 0;
		while (st && nb < 4096 && step(st) == SQLITE_ROW)
			bids[nb++] = sqlite3_column_int(st, 0);
		if (st)
			sqlite3_finalize(st);
		rc = reorder("book", "book_id", "position", "shelf_id", ids[i], bids, nb, 1);
	}
	(*env)->ReleaseIntArrayElements(env, arr, ids, JNI_ABORT);
	return okb(rc);
}
