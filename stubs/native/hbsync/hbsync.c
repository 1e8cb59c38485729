/*
 * Stand-in for libhbsync, the engine that syncs the library with the product's own server, which
 * cannot be had. It defines the natives of jp.co.sydatra.base.ebook.hybooksync.SyncService and
 * CloudSync. A requested sync runs for the signed-in account of the stand-in data file
 * (stubs/data/hbnet-catalog.tsv, or the file named by HBNET_DATA, as the hbnet stand-in finds it):
 * nothing is bought here, so each requested category is checked and found to hold nothing to bring
 * in, and stands at the server's revision, which is recorded. Start, progress, per-category
 * results and completion are reported through HBSyncCallback; cancel() stops a running sync before
 * its next category and getTaskCount() counts the syncs in progress. registCloudBook registers one
 * book that the account holds on the server (as the server's cloud-library list answers it) in the
 * library database, not yet downloaded.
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
/* MetaDef.SYNC_TYPE values */
#define SYNC_TYPE_BOOKSHELF 0
#define SYNC_TYPE_SHELF 1
#define SYNC_TYPE_BOOK 2
#define SYNC_TYPE_READING 3
#define SYNC_TYPE_ANNOTATION 4
#define SYNC_TYPE_SMARTSHELF 5
#define SERVER_REVISION 1

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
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

/* Checks one category against the account's server state. The stand-in account has nothing on
 * the server, so nothing is brought in and every result list is empty. The category then stands at
 * the server's revision, which the engine records through setLatestSyncRevision (MetaDef.SYNC_TYPE);
 * the stand-in server's records never change, so that is their first revision. */
static void sync_category(JNIEnv *env, jobject cb, int process)
{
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
		call_void_ii(env, cb, "setLatestSyncRevision", SYNC_TYPE_BOOK, SERVER_REVISION);
		call_void_i(env, cb, "onSyncBook", 0);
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
}

#define SYNC(name) Java_jp_co_sydatra_base_ebook_hybooksync_SyncService_##name

JNIEXPORT void JNICALL SYNC(init)(JNIEnv *env, jobject thiz)
{
	/* Nothing to set up: a sync reports through the service it is called on. */
}

JNIEXPORT void JNICALL SYNC(syncProcess)(JNIEnv *env, jobject thiz, jint type)
{
	static const int order_normal[] = { PROCESS_SHELF, PROCESS_BOOK, PROCESS_READING, PROCESS_ANNOTATION };
	static const int order_first[] = { PROCESS_BOOK, PROCESS_SHELF, PROCESS_READING, PROCESS_ANNOTATION };
	const int *order;
	char member[128], expected[128];
	/* a sync that brings nothing in succeeds with no update */
	int i, result = RESULT_SUCCEEDED | RESULT_NOUPDATE;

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
			sync_category(env, thiz, order[i]);
		}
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

/* The held book with this program id and sync id from one of the account's two server lists
 * (visible, deleted), as the server answers them to the app; NULL when the account has none. */
static jobject held_book(JNIEnv *env, jstring content_id, jstring sync_id, jboolean deleted)
{
	jclass cls = (*env)->FindClass(env, NETSYNC);
	jmethodID init, list;
	jclass pd_cls;
	jmethodID get_program, get_sync, get_array;
	jobject service, info;
	jobjectArray arr;
	int i, n;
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
	info = (*env)->CallObjectMethod(env, service, list, 0, JNI_TRUE, 0, 0, JNI_FALSE,
			(*env)->NewStringUTF(env, ""), deleted, NULL);
	clear(env);
	if (info == NULL)
		return NULL;
	get_array = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "getProgramArray", "()[" PD);
	arr = get_array ? (jobjectArray) (*env)->CallObjectMethod(env, info, get_array) : NULL;
	clear(env);
	n = arr ? (*env)->GetArrayLength(env, arr) : 0;
	for (i = 0; i < n; i++) {
		jobject pd = (*env)->GetObjectArrayElement(env, arr, i);
		jstring program, sync;
		char a[128], b[128], want_a[128], want_b[128];
		if (pd == NULL)
			continue;
		pd_cls = (*env)->GetObjectClass(env, pd);
		get_program = (*env)->GetMethodID(env, pd_cls, "getProgramId", "()Ljava/lang/String;");
		get_sync = (*env)->GetMethodID(env, pd_cls, "getSyncId", "()Ljava/lang/String;");
		clear(env);
		if (get_program == NULL || get_sync == NULL)
			continue;
		program = (jstring) (*env)->CallObjectMethod(env, pd, get_program);
		sync = (jstring) (*env)->CallObjectMethod(env, pd, get_sync);
		clear(env);
		utf(env, program, a, sizeof a);
		utf(env, sync, b, sizeof b);
		utf(env, content_id, want_a, sizeof want_a);
		utf(env, sync_id, want_b, sizeof want_b);
		if (strcmp(a, want_a) == 0 && strcmp(b, want_b) == 0)
			return pd;
	}
	return NULL;
}

/* contentId is the program id and url the sync id (LibraryCloudFragment hands them so). The book
 * is registered through the app's own database API, as a record without a downloaded file. */
JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_base_ebook_hybooksync_CloudSync_registCloudBook(JNIEnv *env,
		jobject thiz, jstring content_id, jstring url, jint prein_id)
{
	jobject pd = held_book(env, content_id, url, JNI_FALSE);
	jclass db;
	jfieldID instance, thumb;
	jmethodID regist;
	jint bid;
	if (pd == NULL)
		pd = held_book(env, content_id, url, JNI_TRUE);
	if (pd == NULL)
		return JNI_FALSE;
	/* The stand-in server has no cover images for the library. */
	thumb = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, pd), "mThumbnailUrl", "Ljava/lang/String;");
	clear(env);
	if (thumb)
		(*env)->SetObjectField(env, pd, thumb, (*env)->NewStringUTF(env, ""));
	db = (*env)->FindClass(env, "jp/co/sydatra/base/ebook/hybookdb/NativeMethod4Common");
	if (db == NULL) {
		clear(env);
		return JNI_FALSE;
	}
	instance = (*env)->GetStaticFieldID(env, db, "instance", "Ljp/co/sydatra/base/ebook/hybookdb/NativeMethod4Common;");
	regist = (*env)->GetMethodID(env, db, "registProgramAndGetBookId",
			"(" PD "Ljp/co/sydatra/base/ebook/hybookdb/DatabaseMethodCallback;)I");
	if (instance == NULL || regist == NULL) {
		clear(env);
		return JNI_FALSE;
	}
	bid = (*env)->CallIntMethod(env, (*env)->GetStaticObjectField(env, db, instance), regist, pd, NULL);
	clear(env);
	return bid > 0 ? JNI_TRUE : JNI_FALSE;
}
