/*
 * hbdatabase: the local library database of the app (JNI, on SQLite).
 * Shared helpers of the natives in hbdb_*.c. All calls come in under NativeMethodBase.lock,
 * so the state below is used by one thread at a time.
 */
#ifndef HBDB_H
#define HBDB_H

#include <jni.h>
#include <sqlite3.h>

/* helpers stay inside the library (libc has a step() of its own); JNIEXPORT natives stay visible */
#pragma GCC visibility push(hidden)

#define PKG "jp/co/sydatra/base/ebook/hybookdb/"
#define META PKG "data/meta/"
#define FN(cls, name) Java_jp_co_sydatra_base_ebook_hybookdb_##cls##_##name

/* error codes reported by ErrCode() */
#define ERR_NONE 0
#define ERR_NOT_OPEN 11001
#define ERR_SQL 11002
#define ERR_NOT_FOUND 11003
#define ERR_PARAM 11004
#define ERR_PASSWORD 11005

extern sqlite3 *g_db;		/* main database */
extern sqlite3 *g_sdb;		/* sample database (<db>_sample) */
extern int g_err;
extern JNIEnv *g_env;

/* strings live until the next native call */
const char *js(jstring s);
void enter(JNIEnv *env);
sqlite3 *dbof(jboolean sample);

/* fmt: i=int, l=int64, d=double, s=char* (NULL binds NULL), per '?' in order */
int ex(sqlite3 *db, const char *sql, const char *fmt, ...);
sqlite3_int64 q1(sqlite3 *db, sqlite3_int64 def, const char *sql, const char *fmt, ...);
const char *qs(sqlite3 *db, const char *sql, const char *fmt, ...);
sqlite3_stmt *prep(sqlite3 *db, const char *sql, const char *fmt, ...);
int step(sqlite3_stmt *st);

jclass cls(const char *name);
jobject newobj(const char *name);
/* one row object per result row: a column named like a field sets that field */
jobject row_obj(sqlite3_stmt *st, const char *clsname);
jobjectArray rows(sqlite3 *db, const char *clsname, const char *sql, const char *fmt, ...);
jobjectArray rows_st(sqlite3_stmt *st, const char *clsname);
jstring jstr(const char *s);

/* field access by name: the type is found by trying the usual signatures */
int fget_i(jobject o, const char *f);
sqlite3_int64 fget_l(jobject o, const char *f);
double fget_d(jobject o, const char *f);
int fget_z(jobject o, const char *f);
const char *fget_s(jobject o, const char *f);
jobject fget_o(jobject o, const char *f, const char *sig);
void fset_o(jobject o, const char *f, const char *sig, jobject v);
int enum_val(jobject e);
jobject enum_get(const char *enumcls, int v);
jobject call_o(jobject o, const char *m, const char *sig);

void throw_sqlite(const char *msg);
/* DBConfig getters (DBConfigLoad fills their values through DBConfig.DBConfigSet) */
const char *cfg_s(const char *getter);
int cfg_i(const char *getter);
int int_format(const char *f, int max);
jobject cfg_o(const char *getter, const char *sig);
int default_bookshelf(void);
int add_bookshelf(const char *name, int smart, int position, const char *bgget, const char *layoutget, const char *sync);
const char *book_select(void);
void add_presets(void);
const char *condition_json(jobject ssc);
jobject book_obj(sqlite3 *db, int bid);
int new_shelf(int bsid, int index, const char *name);
int bookshelf_update_background(int bsid, jobject bg, int reset_url);
int regist_program(sqlite3 *db, jobject pd, const char *path);
int delete_book(sqlite3 *db, int bid);
void set_str_array(jobject o, const char *f, const char *joined);
jobject attribute_obj(sqlite3_stmt *st);
extern void (*g_post)(sqlite3_stmt *st, jobject o);
int reorder(const char *table, const char *idcol, const char *ordcol, const char *where, int whereval,
		const int *moved, int n, int dest);
jobject bg_obj(sqlite3_stmt *st);
const char *setting(sqlite3 *db, const char *key);
int set_setting(sqlite3 *db, const char *key, const char *value);
sqlite3_int64 now_sec(void);
jboolean okb(int rc);

#endif
