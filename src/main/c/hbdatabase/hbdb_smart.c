/*
 * hbdatabase: smart bookshelves (saved searches kept as SmartSearchCondition JSON), their
 * sections, and the sorted views of normal bookshelves (NativeMethod4Library).
 */
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "hbdb.h"

#define LIB(name) FN(NativeMethod4Library, name)
#define SSC META "libraryinformation/SmartSearchCondition"
#define SSCD META "libraryinformation/SmartSearchConditionDetail"

/* the fields of SmartSearchConditionDetail: J long, I int, Z boolean, A String[] */
static const struct { const char *name; char t; } DETAIL[] = {
	{ "Purchase", 'J' }, { "PurchaseA", 'J' }, { "PurchaseY", 'I' }, { "PurchaseM", 'I' }, { "PurchaseW", 'I' },
	{ "PurchaseD", 'I' }, { "Author", 'A' }, { "Title", 'A' }, { "Shelf", 'A' }, { "Type", 'I' },
	{ "Reading", 'J' }, { "ReadingA", 'J' }, { "ReadingY", 'I' }, { "ReadingM", 'I' }, { "ReadingW", 'I' },
	{ "ReadingD", 'I' }, { "ReadingN", 'I' }, { "Downloaded", 'Z' }, { "Download", 'J' }, { "DownloadA", 'J' },
	{ "DownloadY", 'I' }, { "DownloadM", 'I' }, { "DownloadW", 'I' }, { "DownloadD", 'I' }, { "Preorder", 'J' },
	{ "PreorderA", 'J' }, { "PreorderY", 'I' }, { "PreorderM", 'I' }, { "PreorderW", 'I' }, { "PreorderD", 'I' },
	{ "PreorderN", 'I' }, { "Evaluation", 'I' }, { "EvalGT", 'I' }, { "EvalLT", 'I' }, { "Tag", 'A' },
	{ "Genre", 'A' }, { "Publisher", 'A' }, { NULL, 0 }
};

static sqlite3 *g_mem;

static sqlite3 *mem(void)
{
	if (!g_mem)
		sqlite3_open(":memory:", &g_mem);
	return g_mem;
}

static char *jcat(char *buf, const char *s)
{
	char *r = sqlite3_mprintf("%s%s", buf ? buf : "", s);
	sqlite3_free(buf);
	return r;
}

static char *jquote(char *buf, const char *s)
{
	const char *q = qs(mem(), "SELECT json_quote(?)", "s", s ? s : "");
	return jcat(buf, q ? q : "\"\"");
}

/* SmartSearchCondition -> {"Condition":{...},"TypeList":[...],"IsOrFlag":b} */
const char *condition_json(jobject ssc)
{
	JNIEnv *env = g_env;
	jobject d;
	jintArray types;
	char *buf, num[32], fname[32];
	const char *r;
	int i, j, n;
	if (!ssc)
		return NULL;
	d = fget_o(ssc, "mCondition", "L" SSCD ";");
	buf = jcat(NULL, "{\"Condition\":{");
	for (i = 0; DETAIL[i].name; i++) {
		snprintf(fname, sizeof fname, "m%s", DETAIL[i].name);
		buf = jcat(buf, i ? ",\"" : "\"");
		buf = jcat(buf, DETAIL[i].name);
		buf = jcat(buf, "\":");
		if (DETAIL[i].t == 'A') {
			jobjectArray a = (jobjectArray)fget_o(d, fname, "[Ljava/lang/String;");
			n = a ? (*env)->GetArrayLength(env, a) : 0;
			buf = jcat(buf, "[");
			for (j = 0; j < n; j++) {
				if (j)
					buf = jcat(buf, ",");
				buf = jquote(buf, js((jstring)(*env)->GetObjectArrayElement(env, a, j)));
			}
			buf = jcat(buf, "]");
		} else if (DETAIL[i].t == 'Z') {
			buf = jcat(buf, fget_z(d, fname) ? "true" : "false");
		} else {
			snprintf(num, sizeof num, "%lld", (long long)fget_l(d, fname));
			buf = jcat(buf, num);
		}
	}
	buf = jcat(buf, "},\"TypeList\":[");
	types = (jintArray)fget_o(ssc, "mTypeList", "[I");
	n = types ? (*env)->GetArrayLength(env, types) : 0;
	for (j = 0; j < n; j++) {
		jint v;
		(*env)->GetIntArrayRegion(env, types, j, 1, &v);
		snprintf(num, sizeof num, j ? ",%d" : "%d", v);
		buf = jcat(buf, num);
	}
	buf = jcat(buf, fget_z(ssc, "mIsOrFlag") ? "],\"IsOrFlag\":true}" : "],\"IsOrFlag\":false}");
	r = qs(mem(), "SELECT ?", "s", buf);
	sqlite3_free(buf);
	return r;
}

static void set_prim(jobject o, const char *f, char t, sqlite3_int64 v)
{
	JNIEnv *env = g_env;
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID id = (*env)->GetFieldID(env, c, f, t == 'J' ? "J" : t == 'Z' ? "Z" : "I");
	if (!id) {
		(*env)->ExceptionClear(env);
		return;
	}
	if (t == 'J')
		(*env)->SetLongField(env, o, id, v);
	else if (t == 'Z')
		(*env)->SetBooleanField(env, o, id, v != 0);
	else
		(*env)->SetIntField(env, o, id, (jint)v);
}

JNIEXPORT jobject JNICALL LIB(getSearchConditionClass)(JNIEnv *env, jobject thiz, jstring json)
{
	const char *j;
	jobject ssc, d;
	char path[64], fname[32];
	int i, n, vals[64];
	sqlite3_stmt *st;
	jintArray types;
	enter(env);
	j = js(json);
	if (!j || q1(mem(), 0, "SELECT json_valid(?)", "s", j) != 1) {
		g_err = ERR_PARAM;
		return NULL;
	}
	ssc = newobj(SSC);
	d = newobj(SSCD);
	if (!ssc || !d)
		return NULL;
	for (i = 0; DETAIL[i].name; i++) {
		snprintf(path, sizeof path, "$.Condition.%s", DETAIL[i].name);
		snprintf(fname, sizeof fname, "m%s", DETAIL[i].name);
		if (DETAIL[i].t == 'A') {
			jobjectArray a;
			const char *s[256];
			int k;
			st = prep(mem(), "SELECT value FROM json_each(?, ?)", "ss", j, path);
			for (n = 0; st && n < 256 && step(st) == SQLITE_ROW; n++)
				s[n] = qs(mem(), "SELECT ?", "s", (const char *)sqlite3_column_text(st, 0));
			if (st)
				sqlite3_finalize(st);
			a = (*env)->NewObjectArray(env, n, cls("java/lang/String"), NULL);
			for (k = 0; k < n; k++)
				(*env)->SetObjectArrayElement(env, a, k, jstr(s[k]));
			fset_o(d, fname, "[Ljava/lang/String;", a);
		} else
			set_prim(d, fname, DETAIL[i].t, q1(mem(), 0, "SELECT json_extract(?, ?)", "ss", j, path));
	}
	fset_o(ssc, "mCondition", "L" SSCD ";", d);
	st = prep(mem(), "SELECT value FROM json_each(?, '$.TypeList')", "s", j);
	for (n = 0; st && n < 64 && step(st) == SQLITE_ROW; n++)
		vals[n] = sqlite3_column_int(st, 0);
	if (st)
		sqlite3_finalize(st);
	types = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, types, 0, n, vals);
	fset_o(ssc, "mTypeList", "[I", types);
	set_prim(ssc, "mIsOrFlag", 'Z', q1(mem(), 0, "SELECT json_extract(?, '$.IsOrFlag')", "s", j));
	return ssc;
}

/* ---- matching books: ?1 is the condition JSON ---- */

#define CJ(k) "json_extract(?1,'$.Condition." k "')"
#define ANY(k, expr) "EXISTS(SELECT 1 FROM json_each(?1,'$.Condition." k "') a WHERE " expr ")"
#define AGO(k, unit) "strftime('%s','now')-" CJ(k) "*" unit
#define RD "(CASE WHEN r.last_date_time>100000000000 THEN r.last_date_time/1000 ELSE IFNULL(r.last_date_time,0) END)"
#define MATCH "(CASE t.value" \
	" WHEN 0 THEN b.purchase_date>=" CJ("Purchase") " WHEN 1 THEN b.purchase_date<=" CJ("PurchaseA") \
	" WHEN 2 THEN b.purchase_date>=" AGO("PurchaseY", "31536000") " WHEN 3 THEN b.purchase_date>=" AGO("PurchaseM", "2592000") \
	" WHEN 4 THEN b.purchase_date>=" AGO("PurchaseW", "604800") " WHEN 5 THEN b.purchase_date>=" AGO("PurchaseD", "86400") \
	" WHEN 6 THEN " ANY("Author", "instr(b.author_string, a.value)>0") \
	" WHEN 7 THEN " ANY("Title", "instr(b.title, a.value)>0 OR instr(b.title_kana, a.value)>0") \
	" WHEN 8 THEN " ANY("Shelf", "h.name=a.value") \
	" WHEN 9 THEN IFNULL(f.format,0)=" CJ("Type") \
	" WHEN 10 THEN " RD ">=" CJ("Reading") " WHEN 11 THEN " RD "<=" CJ("ReadingA") \
	" WHEN 12 THEN " RD ">=" AGO("ReadingY", "31536000") " WHEN 13 THEN " RD ">=" AGO("ReadingM", "2592000") \
	" WHEN 14 THEN " RD ">=" AGO("ReadingW", "604800") " WHEN 15 THEN " RD ">=" AGO("ReadingD", "86400") \
	" WHEN 16 THEN " RD "=0" \
	" WHEN 17 THEN (IFNULL(f.download_status,0)=6)=" CJ("Downloaded") \
	" WHEN 18 THEN f.download_date>=" CJ("Download") " WHEN 19 THEN f.download_date<=" CJ("DownloadA") \
	" WHEN 20 THEN f.download_date>=" AGO("DownloadY", "31536000") " WHEN 21 THEN f.download_date>=" AGO("DownloadM", "2592000") \
	" WHEN 22 THEN f.download_date>=" AGO("DownloadW", "604800") " WHEN 23 THEN f.download_date>=" AGO("DownloadD", "86400") \
	" WHEN 24 THEN b.reservation_flag=1 AND b.delivery_date>=" CJ("Preorder") \
	" WHEN 25 THEN b.reservation_flag=1 AND b.delivery_date<=" CJ("PreorderA") \
	" WHEN 26 THEN b.reservation_flag=1 AND b.delivery_date<=strftime('%s','now')+" CJ("PreorderY") "*31536000" \
	" WHEN 27 THEN b.reservation_flag=1 AND b.delivery_date<=strftime('%s','now')+" CJ("PreorderM") "*2592000" \
	" WHEN 28 THEN b.reservation_flag=1 AND b.delivery_date<=strftime('%s','now')+" CJ("PreorderW") "*604800" \
	" WHEN 29 THEN b.reservation_flag=1 AND b.delivery_date<=strftime('%s','now')+" CJ("PreorderD") "*86400" \
	" WHEN 30 THEN b.reservation_flag=1" \
	" WHEN 31 THEN b.rate=" CJ("Evaluation") " WHEN 32 THEN b.rate>" CJ("EvalGT") " WHEN 33 THEN b.rate<" CJ("EvalLT") \
	" WHEN 34 THEN " ANY("Tag", "EXISTS(SELECT 1 FROM annotation n WHERE n.book_id=b.book_id AND instr(n.comment, '#'||a.value)>0)") \
	" WHEN 35 THEN " ANY("Genre", "EXISTS(SELECT 1 FROM book_genre x JOIN genre g ON g.genre_id=x.genre_id" \
		" WHERE x.book_id=b.book_id AND (g.name=a.value OR g.genre_code=a.value))") \
	" WHEN 36 THEN " ANY("Publisher", "instr(b.publisher_string, a.value)>0") \
	" ELSE 1 END)"

#define SET_FROM " FROM book b LEFT JOIN shelf s ON s.shelf_id=b.shelf_id LEFT JOIN bookshelf h ON h.bookshelf_id=s.bookshelf_id" \
	" LEFT JOIN attribute f ON f.attribute_id=(SELECT min(attribute_id) FROM attribute WHERE book_id=b.book_id)" \
	" LEFT JOIN reading r ON r.book_id=b.book_id "
/* OR: some listed condition holds; AND: none fails. Books on secret bookshelves stay out. */
#define SMART_WHERE " WHERE IFNULL(h.lock_flag,0)=0 AND CASE WHEN json_extract(?1,'$.IsOrFlag')" \
	" THEN (json_array_length(?1,'$.TypeList')=0 OR EXISTS(SELECT 1 FROM json_each(?1,'$.TypeList') t WHERE " MATCH "))" \
	" ELSE NOT EXISTS(SELECT 1 FROM json_each(?1,'$.TypeList') t WHERE NOT " MATCH ") END "
#define SORT_WHERE " WHERE s.bookshelf_id=?1 "

static int smart_count(const char *json)
{
	return json ? (int)q1(g_db, 0, "SELECT count(*)" SET_FROM SMART_WHERE, "s", json) : 0;
}

JNIEXPORT jint JNICALL LIB(getSmartBookShelfPreviewCount)(JNIEnv *env, jobject thiz, jobject ssc)
{
	enter(env);
	return smart_count(condition_json(ssc));
}

static void post_smart(sqlite3_stmt *st, jobject o)
{
	JNIEnv *env = g_env;
	jobject bg = row_obj(st, META "libraryinformation/BookShelfBackgroundData");
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID id = (*env)->GetFieldID(env, c, "mBookCount", "I");
	fset_o(o, "mBackgroundData", "L" META "libraryinformation/BookShelfBackgroundData;", bg);
	if (id)
		(*env)->SetIntField(env, o, id, smart_count((const char *)sqlite3_column_text(st, 0)));
	else
		(*env)->ExceptionClear(env);
}

JNIEXPORT jobject JNICALL LIB(getSmartBookShelfArray)(JNIEnv *env, jobject thiz)
{
	enter(env);
	g_post = post_smart;
	return rows(g_db, META "libraryinformation/SmartBookShelf", "SELECT condition, bookshelf_id AS mBookShelfId,"
		" display_order AS mDisplayOrder, display_type AS mDisplayType, section_type AS mLastSectionType,"
		" section_index AS mLastSectionIndex, section_order AS mLastSectionOrder, section_book_id AS mLastBookId,"
		" sync_id AS mSyncId, name AS mName, bg_name AS mBackgroundName, bg_type AS mBackgroundType, bg_path AS"
		" mBackgroundPath, bg_url AS mBackgroundUrl, bg_color AS mBackgroundColor, bg_line_color AS mLineColor,"
		" bg_label_font_color AS mLabelFontColor, bg_font_color AS mFontColor FROM bookshelf WHERE smart=1"
		" ORDER BY display_order", "");
}

int add_smart(const char *json, const char *name, int section, const char *sync)
{
	int id = add_bookshelf(name, 1, 0, "getSmartBookShelfCreateBackground", "getSmartBookShelfCreateLayout", sync);
	if (id > 0)
		ex(g_db, "UPDATE bookshelf SET condition=?, section_type=? WHERE bookshelf_id=?", "sii", json, section, id);
	return id;
}

JNIEXPORT jint JNICALL LIB(registSmartBookShelfBase)(JNIEnv *env, jobject thiz, jobject ssc, jstring name,
		jobject bg, jboolean reset)
{
	const char *j;
	int id;
	enter(env);
	j = condition_json(ssc);
	if (!j) {
		g_err = ERR_PARAM;
		return -1;
	}
	id = add_smart(j, js(name), 0, NULL);
	if (id > 0 && bg)
		bookshelf_update_background(id, bg, reset);
	return id;
}

JNIEXPORT jboolean JNICALL LIB(updateSmartBookShelf)(JNIEnv *env, jobject thiz, jint bsid, jobject ssc, jstring name)
{
	const char *j;
	enter(env);
	j = condition_json(ssc);
	if (!j) {
		g_err = ERR_PARAM;
		return JNI_FALSE;
	}
	return okb(ex(g_db, "UPDATE bookshelf SET condition=?, name=IFNULL(?, name) WHERE bookshelf_id=? AND smart=1", "ssi",
			j, js(name), bsid)) && sqlite3_changes(g_db) > 0;
}

JNIEXPORT jstring JNICALL LIB(getSearchConditionJson)(JNIEnv *env, jobject thiz, jint bsid)
{
	enter(env);
	return jstr(qs(g_db, "SELECT condition FROM bookshelf WHERE bookshelf_id=? AND smart=1", "i", bsid));
}

/* smart and sorted views are computed on each query, so a refresh has only to find its bookshelf */
JNIEXPORT jboolean JNICALL LIB(updateSmartBookShelfSpecify)(JNIEnv *env, jobject thiz, jint bsid)
{
	enter(env);
	return q1(g_db, 0, "SELECT count(*) FROM bookshelf WHERE bookshelf_id=? AND smart=1", "i", bsid) > 0;
}

JNIEXPORT jboolean JNICALL LIB(updateSmartBookShelfAll)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return g_db != NULL;
}

JNIEXPORT jboolean JNICALL LIB(registBookShelfSort)(JNIEnv *env, jobject thiz, jint bsid)
{
	enter(env);
	return q1(g_db, 0, "SELECT count(*) FROM bookshelf WHERE bookshelf_id=?", "i", bsid) > 0;
}

JNIEXPORT jboolean JNICALL LIB(updateBookShelfSort)(JNIEnv *env, jobject thiz, jint bsid)
{
	return LIB(registBookShelfSort)(env, thiz, bsid);
}

JNIEXPORT jboolean JNICALL LIB(updateBookShelfSortAll)(JNIEnv *env, jobject thiz)
{
	enter(env);
	return g_db != NULL;
}

JNIEXPORT jboolean JNICALL LIB(updateBookShelfSortFlag)(JNIEnv *env, jobject thiz, jint bsid, jint flag)
{
	enter(env);
	return okb(ex(g_db, "UPDATE bookshelf SET sort_flag=? WHERE bookshelf_id=?", "ii", flag, bsid)) && sqlite3_changes(g_db);
}

/* ---- sections (MetaDef.SMART_SECTION: 0 title index, 1 registered, 2 read, 3 author) ---- */

static const char *ALP = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
static const char *KANA_GET[] = { "getTitleIndexKanaA", "getTitleIndexKanaKa", "getTitleIndexKanaSa", "getTitleIndexKanaTa",
	"getTitleIndexKanaNa", "getTitleIndexKanaHa", "getTitleIndexKanaMa", "getTitleIndexKanaYa", "getTitleIndexKanaRa",
	"getTitleIndexKanaWa" };
static const char *KANA_DEF[] = { "あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ" };
static const unsigned KANA_START[] = { 0x3041, 0x304B, 0x3055, 0x305F, 0x306A, 0x306F, 0x307E, 0x3083, 0x3089, 0x308E, 0x3097 };

struct sec { int key; char label[128]; };

static unsigned first_cp(const unsigned char *s)
{
	if (!s || !*s)
		return 0;
	if (s[0] < 0x80)
		return s[0];
	if ((s[0] & 0xE0) == 0xC0)
		return ((s[0] & 0x1F) << 6) | (s[1] & 0x3F);
	if ((s[0] & 0xF0) == 0xE0)
		return ((s[0] & 0x0F) << 12) | ((s[1] & 0x3F) << 6) | (s[2] & 0x3F);
	return 0x10000;
}

static void label_of(const char *getter, const char *def, char *out)
{
	const char *v = cfg_s(getter);
	snprintf(out, 128, "%s", v && *v ? v : def);
}

static void date_section(sqlite3_int64 t, struct sec *s)
{
	time_t now = time(NULL), tt;
	struct tm tm;
	if (t > 100000000000LL)
		t /= 1000;
	tt = (time_t)t;
	if (now - t < 86400) {
		s->key = 0;
		label_of("getSmartShelfSectionToday", "Today", s->label);
	} else if (now - t < 7 * 86400) {
		s->key = 1;
		label_of("getSmartShelfSectionWeek", "This week", s->label);
	} else if (now - t < 30 * 86400) {
		s->key = 2;
		label_of("getSmartShelfSectionMonth", "This month", s->label);
	} else {
		char fmt[128];
		localtime_r(&tt, &tm);
		s->key = 1000000 - ((tm.tm_year + 1900) * 100 + tm.tm_mon + 1);
		label_of("getSmartShelfYearMonth", "%d/%02d", fmt);
		if (!int_format(fmt, 2))
			snprintf(fmt, sizeof fmt, "%%d/%%02d");
		snprintf(s->label, 128, fmt, tm.tm_year + 1900, tm.tm_mon + 1);
	}
}

static void section_of(int type, sqlite3_stmt *st, struct sec *s)
{
	/* columns: 0 book_id, 1 title_kana, 2 title, 3 regist_date, 4 reading time, 5 author */
	const unsigned char *k = sqlite3_column_text(st, 1);
	const unsigned char *a = sqlite3_column_text(st, 5);
	unsigned c;
	int i;
	switch (type) {
	case 1:
		date_section(sqlite3_column_int64(st, 3), s);
		return;
	case 2:
		if (sqlite3_column_int64(st, 4) == 0) {
			s->key = -1;
			label_of("getSmartShelfSectionNotRead", "Not read", s->label);
		} else
			date_section(sqlite3_column_int64(st, 4), s);
		return;
	case 3:
		if (!a || !*a) {
			s->key = 2000000;
			label_of("getSmartShelfSectionAuthorUnknown", "Unknown", s->label);
		} else {
			s->key = 0;
			snprintf(s->label, 128, "%s", a);
		}
		return;
	}
	c = first_cp(k && *k ? k : sqlite3_column_text(st, 2));
	if (c >= 'a' && c <= 'z')
		c -= 32;
	if (c >= 0x30A1 && c <= 0x30F6)
		c -= 0x60;
	if (c >= 'A' && c <= 'Z') {
		char g[32] = "getTitleIndexAlp", d[2] = { (char)c, 0 };
		g[16] = (char)c;
		g[17] = 0;
		s->key = 1 + (int)(c - 'A');
		label_of(g, d, s->label);
		(void)ALP;
		return;
	}
	for (i = 0; i < 10; i++)
		if (c >= KANA_START[i] && c < KANA_START[i + 1]) {
			s->key = 100 + i;
			label_of(KANA_GET[i], KANA_DEF[i], s->label);
			return;
		}
	s->key = 1000;
	label_of("getTitleIndexAthor", "*", s->label);
}

#define SEC_COLS "SELECT b.book_id, b.title_kana, b.title, b.regist_date, " RD ", b.author_string"

struct ent { int bid; struct sec s; int order; };

static int cmp_ent(const void *x, const void *y)
{
	const struct ent *a = x, *b = y;
	int c = a->s.key - b->s.key;
	if (!c)
		c = strcmp(a->s.label, b->s.label);
	return c ? c : a->order - b->order;
}

/* the set's books, sorted into sections; returns the count */
static int collect(int smart, int bsid, int type, struct ent **out)
{
	sqlite3_stmt *st;
	struct ent *e = NULL;
	int n = 0, cap = 0;
	if (smart) {
		const char *j = qs(g_db, "SELECT condition FROM bookshelf WHERE bookshelf_id=? AND smart=1", "i", bsid);
		if (!j) {
			g_err = ERR_NOT_FOUND;
			*out = NULL;
			return 0;
		}
		st = prep(g_db, SEC_COLS SET_FROM SMART_WHERE "ORDER BY b.title_kana, b.title, b.title_no, b.book_id", "s", j);
	} else
		st = prep(g_db, SEC_COLS SET_FROM SORT_WHERE "ORDER BY b.title_kana, b.title, b.title_no, b.book_id", "i", bsid);
	while (st && step(st) == SQLITE_ROW) {
		if (n == cap)
			e = realloc(e, (cap = cap * 2 + 64) * sizeof *e);
		e[n].bid = sqlite3_column_int(st, 0);
		e[n].order = n;
		section_of(type, st, &e[n].s);
		n++;
	}
	if (st)
		sqlite3_finalize(st);
	qsort(e, n, sizeof *e, cmp_ent);
	*out = e;
	return n;
}

static jobject section_array(int smart, int bsid, int type, int start, int num)
{
	JNIEnv *env = g_env;
	struct ent *e;
	int n = collect(smart, bsid, type, &e), i, idx = -1, cnt = 0;
	jobject list[1024];
	jobjectArray a;
	jclass c = cls(META "libraryinformation/ShelfSection");
	for (i = 0; i <= n; i++) {
		if (i < n && i > 0 && !strcmp(e[i].s.label, e[i - 1].s.label))
			continue;
		if (idx >= start && (num <= 0 || idx < start + num) && cnt < 1024 && idx >= 0) {
			jobject o = newobj(META "libraryinformation/ShelfSection");
			int j, bc = 0;
			for (j = 0; j < n; j++)
				bc += !strcmp(e[j].s.label, e[i - 1].s.label);
			set_prim(o, "mIndex", 'I', idx);
			set_prim(o, "mBookCount", 'I', bc);
			fset_o(o, "mName", "Ljava/lang/String;", jstr(e[i - 1].s.label));
			list[cnt++] = o;
		}
		idx++;
	}
	free(e);
	if (!c)
		return NULL;
	a = (*env)->NewObjectArray(env, cnt, c, NULL);
	for (i = 0; i < cnt; i++)
		(*env)->SetObjectArrayElement(env, a, i, list[i]);
	return a;
}

static jobject section_books(int smart, int bsid, int type, int sidx, int start, int num)
{
	JNIEnv *env = g_env;
	struct ent *e;
	int n = collect(smart, bsid, type, &e), i, idx = -1, pos = 0, cnt = 0;
	int ids[4096];
	jobjectArray a;
	for (i = 0; i < n; i++) {
		if (i == 0 || strcmp(e[i].s.label, e[i - 1].s.label)) {
			idx++;
			pos = 0;
		}
		if (idx == sidx && pos >= start && (num <= 0 || pos < start + num) && cnt < 4096)
			ids[cnt++] = e[i].bid;
		pos++;
	}
	free(e);
	a = (*env)->NewObjectArray(env, cnt, cls(META "libraryinformation/Book"), NULL);
	for (i = 0; i < cnt; i++) {
		jobject b = book_obj(g_db, ids[i]);
		(*env)->SetObjectArrayElement(env, a, i, b);
		(*env)->DeleteLocalRef(env, b);
	}
	return a;
}

JNIEXPORT jobject JNICALL LIB(getSectionArray)(JNIEnv *env, jobject thiz, jint bsid, jint type, jint start, jint num)
{
	enter(env);
	return section_array(1, bsid, type, start, num);
}

JNIEXPORT jobject JNICALL LIB(getSmartBookArray)(JNIEnv *env, jobject thiz, jint bsid, jint type, jint sidx, jint start, jint num)
{
	enter(env);
	return section_books(1, bsid, type, sidx, start, num);
}

JNIEXPORT jobject JNICALL LIB(getSortSectionArray)(JNIEnv *env, jobject thiz, jint bsid, jint type, jint start, jint num)
{
	enter(env);
	return section_array(0, bsid, type, start, num);
}

JNIEXPORT jobject JNICALL LIB(getSortBookArray)(JNIEnv *env, jobject thiz, jint bsid, jint type, jint sidx, jint start, jint num)
{
	enter(env);
	return section_books(0, bsid, type, sidx, start, num);
}

/* where the book stands in the sorted view: section index and 1-based order within it */
JNIEXPORT jobject JNICALL LIB(getSortBookPosition)(JNIEnv *env, jobject thiz, jint bid, jint bsid, jint type)
{
	struct ent *e;
	int n, i, idx = -1, pos = 0;
	jobject o = NULL;
	enter(env);
	n = collect(0, bsid, type, &e);
	for (i = 0; i < n; i++) {
		if (i == 0 || strcmp(e[i].s.label, e[i - 1].s.label)) {
			idx++;
			pos = 0;
		}
		pos++;
		if (e[i].bid == bid) {
			o = newobj(META "libraryinformation/BookPosition");
			set_prim(o, "mBookShelfId", 'I', bsid);
			set_prim(o, "mShelfIndex", 'I', idx);
			set_prim(o, "mOrder", 'I', pos);
			fset_o(o, "mShelfName", "Ljava/lang/String;", jstr(e[i].s.label));
			break;
		}
	}
	free(e);
	if (!o)
		g_err = ERR_NOT_FOUND;
	return o;
}

/* presets from DBConfig are added with the default bookshelf of a new database */
void add_presets(void)
{
	JNIEnv *env = g_env;
	jobjectArray a = (jobjectArray)cfg_o("getJniPresetSmartBookShelfList",
			"()[Ljp/co/sydatra/base/ebook/util/PresetSmartBookShelfInformation;");
	int i, n = a ? (*env)->GetArrayLength(env, a) : 0;
	for (i = 0; i < n; i++) {
		jobject p = (*env)->GetObjectArrayElement(env, a, i);
		const char *cond = fget_s(p, "mCondition");
		if (cond && q1(mem(), 0, "SELECT json_valid(?)", "s", cond) == 1)
			add_smart(cond, fget_s(p, "mName"), fget_i(p, "mSection"), fget_s(p, "mSyncId"));
	}
}
