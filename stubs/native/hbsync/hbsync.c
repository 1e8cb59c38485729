/*
 * Stand-in for libhbsync, the engine that syncs the library with the product's own server, which
 * cannot be had. It defines the natives of jp.co.sydatra.base.ebook.hybooksync.SyncService and
 * CloudSync. A requested sync runs for the signed-in account of the stand-in data file
 * (stubs/data/hbnet-catalog.tsv, or the file named by HBNET_DATA, as the hbnet stand-in finds it):
 * nothing is bought here. The book category brings into the library database each book the
 * account holds on the server and has not hidden (its held rows, as the server's cloud-library list
 * answers them) that the library does not hold yet, not yet downloaded, while the category stands
 * below the server's revision; the other categories hold nothing to bring in. Each category then
 * stands at the server's revision, which is recorded.
 * Start, progress, per-category results and completion are reported through HBSyncCallback;
 * cancel() stops a running sync before its next category (or book) and getTaskCount() counts the
 * syncs in progress. registCloudBook registers one book that the account holds on the server in
 * the library database in the same way.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* SyncDef values */
#define PROCESS_SHELF 0x01
#define PROCESS_BOOK 0x02
#define PROCESS_READING 0x04
#define PROCESS_ANNOTATION 0x08
#define PROGRESS_CHECK 0
#define PROGRESS_UPDATE 1
#define RESULT_SUCCEEDED 0x01
#define RESULT_FAILED 0x02
#define RESULT_CANCELED 0x04
#define RESULT_NOUPDATE 0x08
#define SYNC_BOOK_UPDATE_LOCAL 0x4000
/* MetaDef.SYNC_TYPE values */
#define SYNC_TYPE_BOOKSHELF 0
#define SYNC_TYPE_SHELF 1
#define SYNC_TYPE_BOOK 2
#define SYNC_TYPE_READING 3
#define SYNC_TYPE_ANNOTATION 4
#define SYNC_TYPE_SMARTSHELF 5
#define SERVER_REVISION 1

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject callback;	/* global ref to the HBSyncCallback last handed over by init() */
static int task_count;
static int cancel_requested;
static int first_order;

static void clear(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
}

/* The data file: the system property HBNET_DATA, else the environment variable, else the default. */
static FILE *open_data(JNIEnv *env)
{
	const char *path = getenv("HBNET_DATA");
	char buf[1024] = "";
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;") : NULL;
	jstring key = (*env)->NewStringUTF(env, "HBNET_DATA");
	jstring v = get ? (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key) : NULL;
	clear(env);
	if (v) {
		const char *c = (*env)->GetStringUTFChars(env, v, NULL);
		if (c) {
			snprintf(buf, sizeof buf, "%s", c);
			(*env)->ReleaseStringUTFChars(env, v, c);
		}
	}
	if (buf[0] == 0)
		snprintf(buf, sizeof buf, "%s", path && *path ? path : "stubs/data/hbnet-catalog.tsv");
	return fopen(buf, "r");
}

/* Member id of the stand-in account, read from the data file's "account" line. */
static int read_member_id(JNIEnv *env, char *buf, size_t n)
{
	char line[1024];
	FILE *f;
	int found = 0;
	f = open_data(env);
	if (f == NULL)
		return 0;
	while (!found && fgets(line, sizeof line, f)) {
		char *p = line, *fields[5];
		int i;
		line[strcspn(line, "\r\n")] = 0;
		if (strncmp(line, "account\t", 8) != 0)
			continue;
		for (i = 0; i < 5 && p; i++) {
			fields[i] = p;
			p = strchr(p, '\t');
			if (p)
				*p++ = 0;
		}
		if (i >= 4) {
			snprintf(buf, n, "%s", fields[3]);
			found = 1;
		}
	}
	fclose(f);
	return found;
}

static void utf(JNIEnv *env, jstring s, char *buf, size_t n)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	snprintf(buf, n, "%s", c ? c : "");
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static void call_void_i(JNIEnv *env, jobject cb, const char *name, jint a)
{
	jclass cls = (*env)->GetObjectClass(env, cb);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "(I)V");
	if (m)
		(*env)->CallVoidMethod(env, cb, m, a);
	clear(env);
	(*env)->DeleteLocalRef(env, cls);
}

static void call_void_ii(JNIEnv *env, jobject cb, const char *name, jint a, jint b)
{
	jclass cls = (*env)->GetObjectClass(env, cb);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "(II)V");
	if (m)
		(*env)->CallVoidMethod(env, cb, m, a, b);
	clear(env);
	(*env)->DeleteLocalRef(env, cls);
}

static int call_int_i(JNIEnv *env, jobject cb, const char *name, jint a)
{
	jclass cls = (*env)->GetObjectClass(env, cb);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "(I)I");
	int r = m ? (*env)->CallIntMethod(env, cb, m, a) : 0;
	clear(env);
	(*env)->DeleteLocalRef(env, cls);
	return r;
}

static void call_void_iarr(JNIEnv *env, jobject cb, const char *name, jint a)
{
	jclass cls = (*env)->GetObjectClass(env, cb);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "(I[I)V");
	jintArray none = (*env)->NewIntArray(env, 0);
	if (m)
		(*env)->CallVoidMethod(env, cb, m, a, none);
	clear(env);
	(*env)->DeleteLocalRef(env, none);
	(*env)->DeleteLocalRef(env, cls);
}

static void call_void_iarrarr(JNIEnv *env, jobject cb, const char *name, jint a)
{
	jclass cls = (*env)->GetObjectClass(env, cb);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "(I[I[I)V");
	jintArray none = (*env)->NewIntArray(env, 0);
	if (m)
		(*env)->CallVoidMethod(env, cb, m, a, none, none);
	clear(env);
	(*env)->DeleteLocalRef(env, none);
	(*env)->DeleteLocalRef(env, cls);
}

static void call_string(JNIEnv *env, jobject cb, const char *name, char *buf, size_t n)
{
	jclass cls = (*env)->GetObjectClass(env, cb);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;");
	jstring s = NULL;
	buf[0] = 0;
	if (m)
		s = (jstring) (*env)->CallObjectMethod(env, cb, m);
	clear(env);
	if (s) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		if (c) {
			snprintf(buf, n, "%s", c);
			(*env)->ReleaseStringUTFChars(env, s, c);
		}
		(*env)->DeleteLocalRef(env, s);
	}
	(*env)->DeleteLocalRef(env, cls);
}

static int cancelled(void)
{
	int c;
	pthread_mutex_lock(&lock);
	c = cancel_requested;
	pthread_mutex_unlock(&lock);
	return c;
}

static int bring_in_held(JNIEnv *env);
static void report_books_brought_in(JNIEnv *env, jobject cb);

/* Checks one category against the account's server state and answers how many records it brought
 * in. The stand-in server holds the account's books (the data file's held rows) and no shelves,
 * reading states or annotations of its own, so only the book category brings anything in, and only
 * while the revision the engine recorded for it (getLatestSyncRevision) is below the server's: a
 * held book is brought in once, and one the user deleted from the library stays on the server. The
 * category then stands at the server's revision, which the engine records through
 * setLatestSyncRevision (MetaDef.SYNC_TYPE); the stand-in server's records never change, so that is
 * their first revision. */
static int sync_category(JNIEnv *env, jobject cb, int process)
{
	int brought = 0;
	call_void_ii(env, cb, "onSyncProcess", process, PROGRESS_CHECK);
	call_void_ii(env, cb, "onSyncProcess", process, PROGRESS_UPDATE);
	switch (process) {
	case PROCESS_SHELF:
		call_void_ii(env, cb, "setLatestSyncRevision", SYNC_TYPE_BOOKSHELF, SERVER_REVISION);
		call_void_ii(env, cb, "setLatestSyncRevision", SYNC_TYPE_SHELF, SERVER_REVISION);
		call_void_ii(env, cb, "setLatestSyncRevision", SYNC_TYPE_SMARTSHELF, SERVER_REVISION);
		call_void_iarrarr(env, cb, "onSyncShelf", 0);
		break;
	case PROCESS_BOOK:
		if (call_int_i(env, cb, "getLatestSyncRevision", SYNC_TYPE_BOOK) < SERVER_REVISION)
			brought = bring_in_held(env);
		call_void_ii(env, cb, "setLatestSyncRevision", SYNC_TYPE_BOOK, SERVER_REVISION);
		call_void_i(env, cb, "onSyncBook", brought ? SYNC_BOOK_UPDATE_LOCAL : 0);
		if (brought)
			report_books_brought_in(env, cb);
		break;
	case PROCESS_READING:
		call_void_ii(env, cb, "setLatestSyncRevision", SYNC_TYPE_READING, SERVER_REVISION);
		call_void_iarr(env, cb, "onSyncReadingInfo", 0);
		break;
	case PROCESS_ANNOTATION:
		call_void_ii(env, cb, "setLatestSyncRevision", SYNC_TYPE_ANNOTATION, SERVER_REVISION);
		call_void_i(env, cb, "onSyncAnnotation", 0);
		break;
	}
	return brought;
}

#define SYNC(name) Java_jp_co_sydatra_base_ebook_hybooksync_SyncService_##name

JNIEXPORT void JNICALL SYNC(init)(JNIEnv *env, jobject thiz)
{
	/* A sync reports through the service it is called on; a book registered from the cloud
	 * library (CloudSync, which calls this first) through the service last handed over here. */
	pthread_mutex_lock(&lock);
	if (callback)
		(*env)->DeleteGlobalRef(env, callback);
	callback = (*env)->NewGlobalRef(env, thiz);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL SYNC(syncProcess)(JNIEnv *env, jobject thiz, jint type)
{
	static const int order_normal[] = { PROCESS_SHELF, PROCESS_BOOK, PROCESS_READING, PROCESS_ANNOTATION };
	static const int order_first[] = { PROCESS_BOOK, PROCESS_SHELF, PROCESS_READING, PROCESS_ANNOTATION };
	const int *order;
	char member[128], expected[128];
	/* a sync that brings nothing in succeeds with no update */
	int i, brought = 0, result = RESULT_SUCCEEDED | RESULT_NOUPDATE;

	pthread_mutex_lock(&lock);
	task_count++;
	order = first_order ? order_first : order_normal;
	pthread_mutex_unlock(&lock);

	call_void_i(env, thiz, "onSyncStart", type);

	call_string(env, thiz, "getMemberId", member, sizeof member);
	if (member[0] == 0 || !read_member_id(env, expected, sizeof expected) || strcmp(member, expected) != 0) {
		/* Not signed in to the stand-in account: the server refuses the sync. */
		result = RESULT_FAILED;
	} else {
		for (i = 0; i < 4; i++) {
			if (!(type & order[i]))
				continue;
			if (cancelled()) {
				result = RESULT_CANCELED;
				break;
			}
			brought += sync_category(env, thiz, order[i]);
		}
		if (brought && result != RESULT_CANCELED)
			result = RESULT_SUCCEEDED;
	}

	pthread_mutex_lock(&lock);
	task_count--;
	if (task_count == 0)
		cancel_requested = 0;
	pthread_mutex_unlock(&lock);

	call_void_ii(env, thiz, "onSyncCompleted", type, result);
}

JNIEXPORT void JNICALL SYNC(syncOrder)(JNIEnv *env, jobject thiz, jboolean is_first)
{
	pthread_mutex_lock(&lock);
	first_order = is_first;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL SYNC(cancel)(JNIEnv *env, jobject thiz)
{
	/* Only a sync in progress is cancelled; a later request runs normally. */
	pthread_mutex_lock(&lock);
	if (task_count > 0)
		cancel_requested = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL SYNC(getTaskCount)(JNIEnv *env, jobject thiz)
{
	jint n;
	pthread_mutex_lock(&lock);
	n = task_count;
	pthread_mutex_unlock(&lock);
	return n;
}

JNIEXPORT void JNICALL SYNC(stopSyncMonitor)(JNIEnv *env, jobject thiz)
{
	/* The stand-in runs no monitor thread; a pending cancel is dropped with the service. */
	pthread_mutex_lock(&lock);
	if (task_count == 0)
		cancel_requested = 0;
	pthread_mutex_unlock(&lock);
}

#define NETSYNC "jp/co/sydatra/base/ebook/net/library/SyncService"
#define PD "Ljp/co/sydatra/base/ebook/hybookdb/data/meta/commoninformation/ProgramDetail;"
#define DB4COMMON "jp/co/sydatra/base/ebook/hybookdb/NativeMethod4Common"
#define DB4LIBRARY "jp/co/sydatra/base/ebook/hybookdb/NativeMethod4Library"
#define DBCALLBACK "Ljp/co/sydatra/base/ebook/hybookdb/DatabaseMethodCallback;"

/* The books of one of the account's two server lists (visible, deleted), oldest purchase first, as
 * the server answers them to the app; NULL when the account has none. */
static jobjectArray held_books(JNIEnv *env, jboolean deleted)
{
	jclass cls = (*env)->FindClass(env, NETSYNC);
	jmethodID init, list, get_array;
	jobject service, info;
	jobjectArray arr;
	if (cls == NULL) {
		clear(env);
		return NULL;
	}
	init = (*env)->GetMethodID(env, cls, "<init>", "()V");
	list = (*env)->GetMethodID(env, cls, "getSyncBookList", "(IZIIZLjava/lang/String;ZL" NETSYNC "Listener;)"
			"Ljp/co/sydatra/base/ebook/hybookdb/data/meta/commoninformation/SyncBookInformation;");
	if (init == NULL || list == NULL) {
		clear(env);
		return NULL;
	}
	service = (*env)->NewObject(env, cls, init);
	info = (*env)->CallObjectMethod(env, service, list, 0, JNI_FALSE, 0, 0, JNI_FALSE,
			(*env)->NewStringUTF(env, ""), deleted, NULL);
	clear(env);
	if (info == NULL)
		return NULL;
	get_array = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "getProgramArray", "()[" PD);
	arr = get_array ? (jobjectArray) (*env)->CallObjectMethod(env, info, get_array) : NULL;
	clear(env);
	return arr;
}

/* One of a held book's texts (getProgramId, getSyncId). */
static jstring pd_text(JNIEnv *env, jobject pd, const char *getter)
{
	jclass pd_cls = (*env)->GetObjectClass(env, pd);
	jmethodID get = (*env)->GetMethodID(env, pd_cls, getter, "()Ljava/lang/String;");
	jstring s = get ? (jstring) (*env)->CallObjectMethod(env, pd, get) : NULL;
	clear(env);
	(*env)->DeleteLocalRef(env, pd_cls);
	return s;
}

/* The held book with this program id and sync id from one of the account's two server lists;
 * NULL when the account has none. */
static jobject held_book(JNIEnv *env, jstring content_id, jstring sync_id, jboolean deleted)
{
	jobjectArray arr = held_books(env, deleted);
	char want_program[128], want_sync[128];
	int i, n = arr ? (*env)->GetArrayLength(env, arr) : 0;
	utf(env, content_id, want_program, sizeof want_program);
	utf(env, sync_id, want_sync, sizeof want_sync);
	for (i = 0; i < n; i++) {
		jobject pd = (*env)->GetObjectArrayElement(env, arr, i);
		char program[128], sync[128];
		if (pd == NULL)
			continue;
		utf(env, pd_text(env, pd, "getProgramId"), program, sizeof program);
		utf(env, pd_text(env, pd, "getSyncId"), sync, sizeof sync);
		if (strcmp(program, want_program) == 0 && strcmp(sync, want_sync) == 0)
			return pd;
	}
	return NULL;
}

/* One of the app's database APIs (the instance of NativeMethod4Common or NativeMethod4Library) and
 * one of its methods. */
static jobject db_method(JNIEnv *env, const char *api, const char *name, const char *sig, jmethodID *m)
{
	jclass db = (*env)->FindClass(env, api);
	jfieldID instance;
	char type[96];
	*m = NULL;
	if (db == NULL) {
		clear(env);
		return NULL;
	}
	snprintf(type, sizeof type, "L%s;", api);
	instance = (*env)->GetStaticFieldID(env, db, "instance", type);
	*m = (*env)->GetMethodID(env, db, name, sig);
	if (instance == NULL || *m == NULL) {
		clear(env);
		*m = NULL;
		return NULL;
	}
	return (*env)->GetStaticObjectField(env, db, instance);
}

/* A held book is registered through the app's own database API, as a record without a downloaded
 * file, with what the server's list names: the catalogue's title, author, series and cover URL.
 * Answers the new book's id, or 0. */
static jint regist_held(JNIEnv *env, jobject pd)
{
	jmethodID regist;
	jobject db = db_method(env, DB4COMMON, "registProgramAndGetBookId", "(" PD DBCALLBACK ")I", &regist);
	jint bid;
	if (regist == NULL)
		return 0;
	bid = (*env)->CallIntMethod(env, db, regist, pd, NULL);
	clear(env);
	return bid > 0 ? bid : 0;
}

/* Whether the library holds a book of this sync id. */
static int in_library(JNIEnv *env, jstring sync_id)
{
	jmethodID exist;
	jobject db = db_method(env, DB4COMMON, "isBookExist", "(Ljava/lang/String;" DBCALLBACK ")Z", &exist);
	jboolean found;
	if (exist == NULL)
		return 0;
	found = (*env)->CallBooleanMethod(env, db, exist, sync_id, NULL);
	clear(env);
	return found;
}

/* The book category of a sync: each book of the account's visible server list that the library
 * does not hold yet (by its sync id) is brought in; hidden ones stay on the server. Answers how
 * many were brought in. */
static int bring_in_held(JNIEnv *env)
{
	jobjectArray arr = held_books(env, JNI_FALSE);
	int i, brought = 0, n = arr ? (*env)->GetArrayLength(env, arr) : 0;
	for (i = 0; i < n && !cancelled(); i++) {
		jobject pd = (*env)->GetObjectArrayElement(env, arr, i);
		jstring sync;
		if (pd == NULL)
			continue;
		sync = pd_text(env, pd, "getSyncId");
		if (sync && !in_library(env, sync) && regist_held(env, pd) > 0)
			brought++;
		if (sync)
			(*env)->DeleteLocalRef(env, sync);
		(*env)->DeleteLocalRef(env, pd);
	}
	return brought;
}

/* Books brought in land on the default bookshelf (registProgramAndGetBookId): the shelf report
 * names it with the book-update flag, so a library showing it reloads. */
static void report_books_brought_in(JNIEnv *env, jobject cb)
{
	jmethodID get;
	jobject db = db_method(env, DB4LIBRARY, "getBookShelfArray", "(" DBCALLBACK ")Ljava/lang/Object;", &get);
	jobjectArray shelves = NULL;
	jint ids[64];
	int i, n, count = 0;
	jclass cls;
	jmethodID m;
	jintArray changed, none;
	if (get)
		shelves = (jobjectArray) (*env)->CallObjectMethod(env, db, get, NULL);
	clear(env);
	n = shelves ? (*env)->GetArrayLength(env, shelves) : 0;
	for (i = 0; i < n && count < 64; i++) {
		jobject shelf = (*env)->GetObjectArrayElement(env, shelves, i);
		jclass shelf_cls = (*env)->GetObjectClass(env, shelf);
		jmethodID is_default = (*env)->GetMethodID(env, shelf_cls, "isDefaultFlag", "()Z");
		jmethodID get_id = (*env)->GetMethodID(env, shelf_cls, "getBookShelfId", "()I");
		if (is_default && get_id && (*env)->CallBooleanMethod(env, shelf, is_default))
			ids[count++] = (*env)->CallIntMethod(env, shelf, get_id);
		clear(env);
		(*env)->DeleteLocalRef(env, shelf_cls);
		(*env)->DeleteLocalRef(env, shelf);
	}
	changed = (*env)->NewIntArray(env, count);
	none = (*env)->NewIntArray(env, 0);
	(*env)->SetIntArrayRegion(env, changed, 0, count, ids);
	cls = (*env)->GetObjectClass(env, cb);
	m = (*env)->GetMethodID(env, cls, "onSyncShelf", "(I[I[I)V");
	if (m)
		(*env)->CallVoidMethod(env, cb, m, SYNC_BOOK_UPDATE_LOCAL, changed, none);
	clear(env);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, none);
	(*env)->DeleteLocalRef(env, changed);
}

/* contentId is the program id and url the sync id (LibraryCloudFragment hands them so). The book
 * is registered and reported as a sync brings one in. */
JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_base_ebook_hybooksync_CloudSync_registCloudBook(JNIEnv *env,
		jobject thiz, jstring content_id, jstring url, jint prein_id)
{
	jobject pd = held_book(env, content_id, url, JNI_FALSE);
	jobject cb;
	if (pd == NULL)
		pd = held_book(env, content_id, url, JNI_TRUE);
	if (pd == NULL || regist_held(env, pd) == 0)
		return JNI_FALSE;
	pthread_mutex_lock(&lock);
	cb = callback ? (*env)->NewLocalRef(env, callback) : NULL;
	pthread_mutex_unlock(&lock);
	if (cb)
		report_books_brought_in(env, cb);
	return JNI_TRUE;
}
