/*
 * hbdatabase core: database files, schema, statement and JNI object helpers,
 * and the natives of NativeMethodBase.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "hbdb.h"

sqlite3 *g_db;
sqlite3 *g_sdb;
int g_err;
void (*g_post)(sqlite3_stmt *st, jobject o);
JNIEnv *g_env;

/* The plainest schema that holds what the callers read and write. The sample database has
 * the same tables. */
static const char *SCHEMA =
	"CREATE TABLE IF NOT EXISTS setting(key TEXT PRIMARY KEY, value);"
	"CREATE TABLE IF NOT EXISTS book(book_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT DEFAULT '',"
	" sales_id TEXT DEFAULT '', title TEXT DEFAULT '', title_kana TEXT DEFAULT '', pub_date TEXT, volume TEXT,"
	" description TEXT, isbn TEXT, data_type INTEGER DEFAULT 0, review_id TEXT, order_id TEXT,"
	" device_type_code INTEGER DEFAULT 0, purchase_device_type INTEGER DEFAULT 0, sync_id TEXT, title_id TEXT DEFAULT '',"
	" title_no INTEGER DEFAULT 0, series TEXT DEFAULT '', author_string TEXT DEFAULT '', publisher_string TEXT DEFAULT '',"
	" shelf_id INTEGER DEFAULT 0, position INTEGER DEFAULT 0, rental_flag INTEGER DEFAULT 0,"
	" reading_limit INTEGER DEFAULT 0, reading_notify INTEGER DEFAULT 0, redownload_limit INTEGER DEFAULT 0,"
	" redownload_notify INTEGER DEFAULT 0, purchase_date INTEGER DEFAULT 0, reservation_flag INTEGER DEFAULT 0,"
	" delivery_date INTEGER DEFAULT 0, rate INTEGER DEFAULT 0, review_comment TEXT, simple_review_id INTEGER DEFAULT 0,"
	" display_mode INTEGER DEFAULT 0, new_arrival INTEGER DEFAULT 1, regist_date INTEGER DEFAULT 0,"
	" reading_date INTEGER DEFAULT 0, download_url TEXT, thumbnail_upd INTEGER DEFAULT 0, revision INTEGER DEFAULT 0,"
	" preorder_date INTEGER DEFAULT 0);"
	"CREATE TABLE IF NOT EXISTS attribute(attribute_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER,"
	" path TEXT DEFAULT '', download_urls TEXT DEFAULT '', format INTEGER DEFAULT 0, format_version REAL DEFAULT 0,"
	" file_index INTEGER DEFAULT 0, download_status INTEGER DEFAULT 0, task_id TEXT DEFAULT '',"
	" file_size INTEGER DEFAULT 0, encrypt_flag INTEGER DEFAULT 0, download_date INTEGER DEFAULT 0);"
	"CREATE TABLE IF NOT EXISTS thumbnail(book_id INTEGER, type INTEGER, path TEXT DEFAULT '',"
	" height INTEGER DEFAULT 0, width INTEGER DEFAULT 0, status INTEGER DEFAULT 0, url TEXT DEFAULT '',"
	" PRIMARY KEY(book_id, type));"
	"CREATE TABLE IF NOT EXISTS genre(genre_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, name_kana TEXT, genre_code TEXT);"
	"CREATE TABLE IF NOT EXISTS author(author_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, name_kana TEXT);"
	"CREATE TABLE IF NOT EXISTS publisher(publisher_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, name_kana TEXT);"
	"CREATE TABLE IF NOT EXISTS book_genre(book_id INTEGER, genre_id INTEGER);"
	"CREATE TABLE IF NOT EXISTS book_author(book_id INTEGER, author_id INTEGER, ord INTEGER DEFAULT 0);"
	"CREATE TABLE IF NOT EXISTS book_publisher(book_id INTEGER, publisher_id INTEGER);"
	"CREATE TABLE IF NOT EXISTS bookshelf(bookshelf_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT '',"
	" smart INTEGER DEFAULT 0, condition TEXT, lock_flag INTEGER DEFAULT 0, display_order INTEGER DEFAULT 0,"
	" default_flag INTEGER DEFAULT 0, bg_name TEXT, bg_type INTEGER DEFAULT 0, bg_path TEXT, bg_url TEXT,"
	" bg_color TEXT, bg_line_color TEXT, bg_label_font_color TEXT, bg_font_color TEXT, display_type INTEGER DEFAULT 0,"
	" last_shelf_index INTEGER DEFAULT 0, last_book_position INTEGER DEFAULT 0, last_book_id INTEGER DEFAULT 0,"
	" sort_flag INTEGER DEFAULT 0, sort_section_type INTEGER DEFAULT 0, sort_section_index INTEGER DEFAULT 0,"
	" sort_section_order INTEGER DEFAULT 0, sort_book_id INTEGER DEFAULT 0, section_type INTEGER DEFAULT 0,"
	" section_index INTEGER DEFAULT 0, section_order INTEGER DEFAULT 0, section_book_id INTEGER DEFAULT 0,"
	" sync_id TEXT DEFAULT '');"
	"CREATE TABLE IF NOT EXISTS shelf(shelf_id INTEGER PRIMARY KEY AUTOINCREMENT, bookshelf_id INTEGER,"
	" idx INTEGER DEFAULT 0, name TEXT DEFAULT '', last_book_position INTEGER DEFAULT 0,"
	" last_book_id INTEGER DEFAULT 0, sync_id TEXT DEFAULT '');"
	"CREATE TABLE IF NOT EXISTS reading(reading_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER UNIQUE,"
	" font_size REAL DEFAULT 0, last_index INTEGER DEFAULT 0, last_date_time INTEGER DEFAULT 0,"
	" last_turning INTEGER DEFAULT 0, line_space INTEGER DEFAULT 0, theme INTEGER DEFAULT 0);"
	"CREATE TABLE IF NOT EXISTS annotation(annotation_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER,"
	" start_index INTEGER DEFAULT 0, end_index INTEGER DEFAULT 0, body TEXT, comment TEXT, mark_color TEXT,"
	" bookmark_flag INTEGER DEFAULT 0, sync_id TEXT DEFAULT '', mark_type INTEGER DEFAULT 0, graffiti_id TEXT,"
	" last_date INTEGER DEFAULT 0, json_version REAL DEFAULT 0, line_width INTEGER DEFAULT 0,"
	" update_date INTEGER DEFAULT 0);"
	"CREATE TABLE IF NOT EXISTS hashtag(name TEXT PRIMARY KEY, deleted INTEGER DEFAULT 0, last_used INTEGER DEFAULT 0);"
	/* a book whose reading position is saved is no longer new */
	"CREATE TRIGGER IF NOT EXISTS reading_read AFTER UPDATE OF last_index ON reading"
	" BEGIN UPDATE book SET new_arrival=0 WHERE book_id=NEW.book_id; END;";

/* strings from Java and from queries are copied here and freed when the next native call enters */
static char *pool[1024];
static int pool_n;

static const char *keep(char *s)
{
	if (!s)
		return NULL;
	if (pool_n >= 1024) {
		sqlite3_free(s);
		return "";
	}
	return pool[pool_n++] = s;
}

void enter(JNIEnv *env)
{
	int i;
	for (i = 0; i < pool_n; i++)
		sqlite3_free(pool[i]);
	pool_n = 0;
	g_env = env;
	g_err = ERR_NONE;
	(*env)->EnsureLocalCapacity(env, 1024);
}

const char *js(jstring s)
{
	JNIEnv *env = g_env;
	const char *c;
	char *r;
	if (!s)
		return NULL;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	if (!c)
		return NULL;
	r = sqlite3_mprintf("%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return keep(r);
}

jstring jstr(const char *s)
{
	return s ? (*g_env)->NewStringUTF(g_env, s) : NULL;
}

sqlite3 *dbof(jboolean sample)
{
	sqlite3 *db = sample ? g_sdb : g_db;
	if (!db)
		g_err = ERR_NOT_OPEN;
	return db;
}

void throw_sqlite(const char *msg)
{
	jclass c = (*g_env)->FindClass(g_env, "android/database/sqlite/SQLiteException");
	if (c)
		(*g_env)->ThrowNew(g_env, c, msg);
	else
		(*g_env)->ExceptionClear(g_env);
}

sqlite3_int64 now_sec(void)
{
	return (sqlite3_int64)time(NULL);
}

jboolean okb(int rc)
{
	return rc == SQLITE_OK || rc == SQLITE_DONE || rc == SQLITE_ROW;
}

static int bindv(sqlite3_stmt *st, const char *fmt, va_list ap)
{
	int i;
	for (i = 0; fmt && fmt[i]; i++) {
		switch (fmt[i]) {
		case 'i': sqlite3_bind_int(st, i + 1, va_arg(ap, int)); break;
		case 'l': sqlite3_bind_int64(st, i + 1, va_arg(ap, sqlite3_int64)); break;
		case 'd': sqlite3_bind_double(st, i + 1, va_arg(ap, double)); break;
		case 's': sqlite3_bind_text(st, i + 1, va_arg(ap, const char *), -1, SQLITE_TRANSIENT); break;
		}
	}
	return 0;
}

static void sqlerr(sqlite3 *db, int rc)
{
	g_err = ERR_SQL;
	/* a busy or locked database is worth a retry: the downloader retries on SQLiteException */
	if ((rc & 0xff) == SQLITE_BUSY || (rc & 0xff) == SQLITE_LOCKED)
		throw_sqlite(sqlite3_errmsg(db));
}

static sqlite3_stmt *vprep(sqlite3 *db, const char *sql, const char *fmt, va_list ap)
{
	sqlite3_stmt *st = NULL;
	int rc;
	if (!db) {
		g_err = ERR_NOT_OPEN;
		return NULL;
	}
	rc = sqlite3_prepare_v2(db, sql, -1, &st, NULL);
	if (rc != SQLITE_OK) {
		sqlerr(db, rc);
		return NULL;
	}
	bindv(st, fmt, ap);
	return st;
}

sqlite3_stmt *prep(sqlite3 *db, const char *sql, const char *fmt, ...)
{
	va_list ap;
	sqlite3_stmt *st;
	va_start(ap, fmt);
	st = vprep(db, sql, fmt, ap);
	va_end(ap);
	return st;
}

int step(sqlite3_stmt *st)
{
	int rc = sqlite3_step(st);
	if (rc != SQLITE_ROW && rc != SQLITE_DONE)
		sqlerr(sqlite3_db_handle(st), rc);
	return rc;
}

int ex(sqlite3 *db, const char *sql, const char *fmt, ...)
{
	va_list ap;
	sqlite3_stmt *st;
	int rc;
	va_start(ap, fmt);
	st = vprep(db, sql, fmt, ap);
	va_end(ap);
	if (!st)
		return SQLITE_ERROR;
	rc = step(st);
	sqlite3_finalize(st);
	return rc == SQLITE_ROW ? SQLITE_DONE : rc;
}

sqlite3_int64 q1(sqlite3 *db, sqlite3_int64 def, const char *sql, const char *fmt, ...)
{
	va_list ap;
	sqlite3_stmt *st;
	sqlite3_int64 v = def;
	va_start(ap, fmt);
	st = vprep(db, sql, fmt, ap);
	va_end(ap);
	if (!st)
		return def;
	if (step(st) == SQLITE_ROW && sqlite3_column_type(st, 0) != SQLITE_NULL)
		v = sqlite3_column_int64(st, 0);
	sqlite3_finalize(st);
	return v;
}

const char *qs(sqlite3 *db, const char *sql, const char *fmt, ...)
{
	va_list ap;
	sqlite3_stmt *st;
	const char *v = NULL;
	va_start(ap, fmt);
	st = vprep(db, sql, fmt, ap);
	va_end(ap);
	if (!st)
		return NULL;
	if (step(st) == SQLITE_ROW && sqlite3_column_type(st, 0) != SQLITE_NULL)
		v = keep(sqlite3_mprintf("%s", sqlite3_column_text(st, 0)));
	sqlite3_finalize(st);
	return v;
}

/* ---- classes and fields ---- */

static struct { char name[96]; jclass c; } cls_cache[48];
static int cls_n;

/* Global references are taken on this Java-called path, so later lookups never depend on the
 * calling thread's class loader. */
jclass cls(const char *name)
{
	int i;
	jclass c;
	for (i = 0; i < cls_n; i++)
		if (!strcmp(cls_cache[i].name, name))
			return cls_cache[i].c;
	c = (*g_env)->FindClass(g_env, name);
	if (!c) {
		(*g_env)->ExceptionClear(g_env);
		return NULL;
	}
	if (cls_n < 48) {
		strncpy(cls_cache[cls_n].name, name, 95);
		cls_cache[cls_n].c = (*g_env)->NewGlobalRef(g_env, c);
		(*g_env)->DeleteLocalRef(g_env, c);
		return cls_cache[cls_n++].c;
	}
	return c;
}

jobject newobj(const char *name)
{
	jclass c = cls(name);
	jmethodID m;
	if (!c)
		return NULL;
	m = (*g_env)->GetMethodID(g_env, c, "<init>", "()V");
	if (!m) {
		/* some data classes have only their Parcel constructor */
		(*g_env)->ExceptionClear(g_env);
		return (*g_env)->AllocObject(g_env, c);
	}
	return (*g_env)->NewObject(g_env, c, m);
}

static struct { jclass c; char name[40]; jfieldID id; char t; } fld_cache[512];
static int fld_n;
static const char *SIGS = "IJZDFS";

/* finds a field by name and tells its kind: I J Z D F, S for String, 0 when absent */
static jfieldID field(jclass c, const char *name, char *t)
{
	int i;
	JNIEnv *env = g_env;
	for (i = 0; i < fld_n; i++)
		if (!strcmp(fld_cache[i].name, name) && (*env)->IsSameObject(env, fld_cache[i].c, c)) {
			*t = fld_cache[i].t;
			return fld_cache[i].id;
		}
	jfieldID id = NULL;
	*t = 0;
	for (i = 0; SIGS[i] && !id; i++) {
		char sig[2] = { SIGS[i], 0 };
		id = (*env)->GetFieldID(env, c, name, SIGS[i] == 'S' ? "Ljava/lang/String;" : sig);
		if (!id)
			(*env)->ExceptionClear(env);
		else
			*t = SIGS[i];
	}
	if (fld_n < 512 && strlen(name) < 40) {
		fld_cache[fld_n].c = (*env)->NewGlobalRef(env, c);
		strcpy(fld_cache[fld_n].name, name);
		fld_cache[fld_n].id = id;
		fld_cache[fld_n++].t = *t;
	}
	return id;
}

jobject row_obj(sqlite3_stmt *st, const char *clsname)
{
	JNIEnv *env = g_env;
	jclass c = cls(clsname);
	jobject o = newobj(clsname);
	int i, n = sqlite3_column_count(st);
	if (!o)
		return NULL;
	for (i = 0; i < n; i++) {
		char t;
		jfieldID id = field(c, sqlite3_column_name(st, i), &t);
		if (!id)
			continue;
		switch (t) {
		case 'I': (*env)->SetIntField(env, o, id, sqlite3_column_int(st, i)); break;
		case 'J': (*env)->SetLongField(env, o, id, sqlite3_column_int64(st, i)); break;
		case 'Z': (*env)->SetBooleanField(env, o, id, sqlite3_column_int(st, i) != 0); break;
		case 'D': (*env)->SetDoubleField(env, o, id, sqlite3_column_double(st, i)); break;
		case 'F': (*env)->SetFloatField(env, o, id, (float)sqlite3_column_double(st, i)); break;
		case 'S': {
			jstring s = jstr((const char *)sqlite3_column_text(st, i));
			(*env)->SetObjectField(env, o, id, s);
			if (s)
				(*env)->DeleteLocalRef(env, s);
			break;
		}
		}
	}
	return o;
}

jobjectArray rows_st(sqlite3_stmt *st, const char *clsname)
{
	JNIEnv *env = g_env;
	jobject list[4096];
	int n = 0, i;
	jobjectArray a;
	jclass c = cls(clsname);
	void (*post)(sqlite3_stmt *, jobject) = g_post;
	g_post = NULL;
	if (!st || !c) {
		if (st)
			sqlite3_finalize(st);
		return NULL;
	}
	while (n < 4096 && step(st) == SQLITE_ROW) {
		list[n] = row_obj(st, clsname);
		if (post && list[n])
			post(st, list[n]);
		n++;
	}
	sqlite3_finalize(st);
	a = (*env)->NewObjectArray(env, n, c, NULL);
	for (i = 0; i < n; i++) {
		(*env)->SetObjectArrayElement(env, a, i, list[i]);
		(*env)->DeleteLocalRef(env, list[i]);
	}
	return a;
}

jobjectArray rows(sqlite3 *db, const char *clsname, const char *sql, const char *fmt, ...)
{
	va_list ap;
	sqlite3_stmt *st;
	va_start(ap, fmt);
	st = vprep(db, sql, fmt, ap);
	va_end(ap);
	return rows_st(st, clsname);
}

static jfieldID fid(jobject o, const char *f, char *t)
{
	jclass c;
	jfieldID id;
	if (!o) {
		*t = 0;
		return NULL;
	}
	c = (*g_env)->GetObjectClass(g_env, o);
	id = field(c, f, t);
	(*g_env)->DeleteLocalRef(g_env, c);
	return id;
}

int fget_i(jobject o, const char *f)
{
	char t;
	jfieldID id = fid(o, f, &t);
	if (t == 'I')
		return (*g_env)->GetIntField(g_env, o, id);
	if (t == 'Z')
		return (*g_env)->GetBooleanField(g_env, o, id);
	if (t == 'J')
		return (int)(*g_env)->GetLongField(g_env, o, id);
	return 0;
}

sqlite3_int64 fget_l(jobject o, const char *f)
{
	char t;
	jfieldID id = fid(o, f, &t);
	if (t == 'J')
		return (*g_env)->GetLongField(g_env, o, id);
	return t == 'I' || t == 'Z' ? fget_i(o, f) : 0;
}

double fget_d(jobject o, const char *f)
{
	char t;
	jfieldID id = fid(o, f, &t);
	if (t == 'D')
		return (*g_env)->GetDoubleField(g_env, o, id);
	if (t == 'F')
		return (*g_env)->GetFloatField(g_env, o, id);
	return (double)fget_l(o, f);
}

int fget_z(jobject o, const char *f)
{
	return fget_i(o, f) != 0;
}

const char *fget_s(jobject o, const char *f)
{
	char t;
	jfieldID id = fid(o, f, &t);
	if (t != 'S')
		return NULL;
	return js((jstring)(*g_env)->GetObjectField(g_env, o, id));
}

jobject fget_o(jobject o, const char *f, const char *sig)
{
	jclass c;
	jfieldID id;
	if (!o)
		return NULL;
	c = (*g_env)->GetObjectClass(g_env, o);
	id = (*g_env)->GetFieldID(g_env, c, f, sig);
	if (!id) {
		(*g_env)->ExceptionClear(g_env);
		return NULL;
	}
	return (*g_env)->GetObjectField(g_env, o, id);
}

void fset_o(jobject o, const char *f, const char *sig, jobject v)
{
	jclass c = (*g_env)->GetObjectClass(g_env, o);
	jfieldID id = (*g_env)->GetFieldID(g_env, c, f, sig);
	if (!id)
		(*g_env)->ExceptionClear(g_env);
	else
		(*g_env)->SetObjectField(g_env, o, id, v);
}

jobject call_o(jobject o, const char *m, const char *sig)
{
	jclass c;
	jmethodID id;
	jobject r;
	if (!o)
		return NULL;
	c = (*g_env)->GetObjectClass(g_env, o);
	id = (*g_env)->GetMethodID(g_env, c, m, sig);
	if (!id) {
		(*g_env)->ExceptionClear(g_env);
		return NULL;
	}
	r = (*g_env)->CallObjectMethod(g_env, o, id);
	if ((*g_env)->ExceptionCheck(g_env)) {
		(*g_env)->ExceptionClear(g_env);
		return NULL;
	}
	return r;
}

int enum_val(jobject e)
{
	int v;
	jclass c;
	jmethodID id;
	if (!e)
		return 0;
	c = (*g_env)->GetObjectClass(g_env, e);
	id = (*g_env)->GetMethodID(g_env, c, "getValue", "()I");
	if (!id) {
		(*g_env)->ExceptionClear(g_env);
		return 0;
	}
	v = (*g_env)->CallIntMethod(g_env, e, id);
	if ((*g_env)->ExceptionCheck(g_env)) {
		(*g_env)->ExceptionClear(g_env);
		return 0;
	}
	return v;
}

jobject enum_get(const char *enumcls, int v)
{
	char name[128], sig[160];
	jobject e;
	jclass c;
	jmethodID id;
	snprintf(name, sizeof name, PKG "MetaDef$%s", enumcls);
	snprintf(sig, sizeof sig, "(I)L%s;", name);
	c = cls(name);
	if (!c)
		return NULL;
	id = (*g_env)->GetStaticMethodID(g_env, c, "get", sig);
	if (!id) {
		(*g_env)->ExceptionClear(g_env);
		return NULL;
	}
	e = (*g_env)->CallStaticObjectMethod(g_env, c, id, v);
	if ((*g_env)->ExceptionCheck(g_env)) {
		(*g_env)->ExceptionClear(g_env);
		return NULL;
	}
	return e;
}

/* ---- settings and configuration ---- */

const char *setting(sqlite3 *db, const char *key)
{
	return qs(db, "SELECT value FROM setting WHERE key=?", "s", key);
}

int set_setting(sqlite3 *db, const char *key, const char *value)
{
	return ex(db, "INSERT OR REPLACE INTO setting(key, value) VALUES(?, ?)", "ss", key, value);
}

static jobject g_cfg;

static jobject config(void)
{
	if (!g_cfg) {
		jobject o = newobj(PKG "database/DBConfig");
		if (o)
			g_cfg = (*g_env)->NewGlobalRef(g_env, o);
	}
	return g_cfg;
}

jobject cfg_o(const char *getter, const char *sig)
{
	return call_o(config(), getter, sig);
}

const char *cfg_s(const char *getter)
{
	return js((jstring)cfg_o(getter, "()Ljava/lang/String;"));
}

int cfg_i(const char *getter)
{
	int i;
	jobject o = config();
	jclass c;
	jmethodID id;
	if (!o)
		return 0;
	c = (*g_env)->GetObjectClass(g_env, o);
	id = (*g_env)->GetMethodID(g_env, c, getter, "()I");
	if (!id) {
		(*g_env)->ExceptionClear(g_env);
		return 0;
	}
	i = (*g_env)->CallIntMethod(g_env, o, id);
	if ((*g_env)->ExceptionCheck(g_env)) {
		(*g_env)->ExceptionClear(g_env);
		return 0;
	}
	return i;
}

/* a name template from DBConfig may hold only integer conversions (%d, %02d) */
int int_format(const char *f, int max)
{
	int n = 0;
	for (; f && *f; f++) {
		if (*f != '%')
			continue;
		if (*++f == '%')
			continue;
		while (*f >= '0' && *f <= '9')
			f++;
		if (*f != 'd' || ++n > max)
			return 0;
	}
	return f != NULL;
}

/* ---- opening ---- */

static sqlite3 *open_db(const char *path)
{
	sqlite3 *db = NULL;
	if (!path || sqlite3_open(path, &db) != SQLITE_OK) {
		if (db)
			sqlite3_close(db);
		g_err = ERR_NOT_OPEN;
		return NULL;
	}
	sqlite3_busy_timeout(db, 2000);
	if (sqlite3_exec(db, SCHEMA, NULL, NULL, NULL) != SQLITE_OK) {
		g_err = ERR_SQL;
		sqlite3_close(db);
		return NULL;
	}
	return db;
}

static const char *dbutil_path(const char *method)
{
	jclass c = cls(PKG "database/DBUtil");
	jmethodID m;
	jstring s;
	if (!c)
		return NULL;
	m = (*g_env)->GetStaticMethodID(g_env, c, method, "()Ljava/lang/String;");
	if (!m) {
		(*g_env)->ExceptionClear(g_env);
		return NULL;
	}
	s = (jstring)(*g_env)->CallStaticObjectMethod(g_env, c, m);
	if ((*g_env)->ExceptionCheck(g_env)) {
		(*g_env)->ExceptionClear(g_env);
		return NULL;
	}
	return js(s);
}

static void open_main(const char *path)
{
	if (g_db)
		sqlite3_close(g_db);
	g_db = open_db(path);
}

static void open_sample(const char *path)
{
	if (g_sdb)
		sqlite3_close(g_sdb);
	g_sdb = open_db(path);
}

#define BASE(name) FN(NativeMethodBase, name)

JNIEXPORT void JNICALL BASE(nativeMethodINIT)(JNIEnv *env, jobject thiz)
{
	enter(env);
	open_main(dbutil_path("getDatabasePath"));
}

JNIEXPORT void JNICALL BASE(nativeMethodINITSample)(JNIEnv *env, jobject thiz)
{
	enter(env);
	open_sample(dbutil_path("getSampleDatabasePath"));
}

JNIEXPORT void JNICALL BASE(nativeMethodInitWithDBPath)(JNIEnv *env, jobject thiz, jstring path)
{
	enter(env);
	open_main(js(path));
}

JNIEXPORT void JNICALL BASE(nativeMethodInitWithDBPathSample)(JNIEnv *env, jobject thiz, jstring path)
{
	enter(env);
	open_sample(js(path));
}

JNIEXPORT void JNICALL BASE(nativeMethodFINL)(JNIEnv *env, jobject thiz)
{
	enter(env);
	if (g_db)
		sqlite3_close(g_db);
	g_db = NULL;
}

JNIEXPORT void JNICALL BASE(nativeMethodFINLSample)(JNIEnv *env, jobject thiz)
{
	enter(env);
	if (g_sdb)
		sqlite3_close(g_sdb);
	g_sdb = NULL;
}

JNIEXPORT void JNICALL BASE(nativeMethodTARMINATE)(JNIEnv *env, jobject thiz)
{
	BASE(nativeMethodFINL)(env, thiz);
	BASE(nativeMethodFINLSample)(env, thiz);
	if (g_cfg)
		(*env)->DeleteGlobalRef(env, g_cfg);
	g_cfg = NULL;
}

JNIEXPORT void JNICALL BASE(DBConfigLoad)(JNIEnv *env, jobject thiz)
{
	jclass c;
	jmethodID m;
	enter(env);
	c = cls(PKG "database/DBConfig");
	if (!c)
		return;
	m = (*env)->GetStaticMethodID(env, c, "DBConfigSet", "()V");
	if (m)
		(*env)->CallStaticVoidMethod(env, c, m);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	config();
}

/* Graffiti files are read from DBConfig's folder on each use, so there is nothing to reset. */
JNIEXPORT void JNICALL BASE(resetAnnotationSaveFolder)(JNIEnv *env, jobject thiz)
{
	enter(env);
}

/* An upgrade brings an older database to the current schema: the tables that the
 * schema adds are created; the data stays. */
JNIEXPORT jboolean JNICALL BASE(DBUpdateAll)(JNIEnv *env, jobject thiz)
{
	enter(env);
	if (!dbof(JNI_FALSE))
		return JNI_FALSE;
	if (sqlite3_exec(g_db, SCHEMA, NULL, NULL, NULL) != SQLITE_OK) {
		g_err = ERR_SQL;
		return JNI_FALSE;
	}
	return JNI_TRUE;
}

/* The caller terminates the library first: the paths are replaced in the database file. The
 * caller moves the covers with the books, so the cover paths follow too. */
JNIEXPORT jboolean JNICALL BASE(replaceAttributePathAll)(JNIEnv *env, jobject thiz, jstring org, jstring dst)
{
	const char *o, *d;
	sqlite3 *db;
	jboolean ok;
	enter(env);
	o = js(org);
	d = js(dst);
	if (!o || !d) {
		g_err = ERR_PARAM;
		return JNI_FALSE;
	}
	db = g_db ? g_db : open_db(dbutil_path("getDatabasePath"));
	ok = okb(ex(db, "UPDATE attribute SET path=?||substr(path,length(?)+1) WHERE substr(path,1,length(?))=?",
			"ssss", d, o, o, o))
		&& okb(ex(db, "UPDATE thumbnail SET path=?||substr(path,length(?)+1) WHERE substr(path,1,length(?))=?",
			"ssss", d, o, o, o));
	if (db && db != g_db)
		sqlite3_close(db);
	return ok;
}

JNIEXPORT void JNICALL BASE(setLibraryIsLocked)(JNIEnv *env, jobject thiz, jboolean locked)
{
	enter(env);
	set_setting(g_db, "library_locked", locked ? "1" : "0");
}

JNIEXPORT jboolean JNICALL BASE(getLibraryIsLocked)(JNIEnv *env, jobject thiz)
{
	const char *v;
	enter(env);
	v = setting(g_db, "library_locked");
	return v && !strcmp(v, "1");
}

JNIEXPORT jint JNICALL BASE(ErrCode)(JNIEnv *env, jobject thiz)
{
	return g_err;
}
