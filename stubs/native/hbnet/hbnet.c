/*
 * Stand-in for libhbnet, the client of the product's own login, store, licence, notification and
 * cloud-library server, which cannot be had. It defines the natives of jp.co.sydatra.base.ebook.net.**
 * and answers from the request and a small stand-in data file (stubs/data/hbnet-catalog.tsv, or the
 * file named by HBNET_DATA: a Java system property of that name, as a test sets it, else the
 * environment variable; the file is read again when that name changes):
 *  - login and auto-login accept only the stand-in accounts named there; anything else gets the
 *    server's error. An account's device list holds its devices in the data file plus this device
 *    once registered. An auto-login registers this device again when the account has room, unless
 *    the account removed it; a login that registers it takes it back.
 *  - store and catalogue calls answer from the stand-in catalogue, filtered by the request; a
 *    program's sample file, genre and sale end are those its row names, and so is the content file
 *    of a book the account holds.
 *  - the cloud library lists the books the data file says the signed-in account holds on the
 *    server, in the order, search and page the request gives; the new volumes of its books (the
 *    recents widget's list, the new-volume notifications) are the catalogue's new releases of the
 *    series it holds books of, but for the notifications it deleted (kept for the run).
 *  - app-control messages are the data file's app-control rows; the control token handed out with
 *    each login answer names them, so the app asks for them when they change.
 *  - wish list, ratings and notification settings are kept for the session.
 *  - licence, download-token and purchase calls answer as refused: nothing is bought.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define META "jp/co/sydatra/base/ebook/net/meta/"
#define INFO "jp/co/sydatra/base/ebook/hybookdb/data/meta/commoninformation/"

#define ST_OK 0
#define ST_NO_ACCOUNT 4
#define ST_BAD_PASSWORD 5
#define ST_NOT_LOGGED_IN 13
#define ST_DEVICE_LIMIT 26
#define ST_REFUSED 103
#define ST_NOT_FOUND 404

#define MAX_PROGRAMS 256
#define MAX_DEVICES 32
#define MAX_KEPT 256

typedef struct {
	char program_id[64], item_id[64], title[256], kana[256], author[128], publisher[128],
		lists[256], title_id[64], sample[512], file[512], genre_code[32], genre_name[128];
	int price;
	long long sale_end;
} program_t;

/* A book an account holds on the server: hidden ones are in the server's deleted list. */
typedef struct {
	char member[64], program_id[64], sync_id[64];
	long long date;
	int hidden;
} held_t;

typedef struct {
	char id[64], os[32], os_min[32], os_max[32], app_min[32], app_max[32], message[512];
	int type;
} control_t;

typedef struct { char id[64], name[128]; } device_t;

/* A row of the store's side menu, or of its features: a title and the URL it opens. */
typedef struct { char title[128], url[512]; int feature; } link_t;

/* An account of the data file with its registered devices, and the ids it removed (kept for the
 * run); the session works on one at a time. */
typedef struct {
	char id[128], pass[128], member[64];
	int limit;
	device_t devices[MAX_DEVICES];
	int count;
	char removed[MAX_DEVICES][64];
	int removed_count;
} account_t;

#define MAX_ACCOUNTS 8

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int loaded;
static account_t accounts[MAX_ACCOUNTS];
static int account_count;
static account_t *acc = &accounts[0];
#define account_id (acc->id)
#define account_pass (acc->pass)
#define account_member (acc->member)
#define device_limit (acc->limit)
#define devices (acc->devices)
#define device_count (acc->count)
static program_t programs[MAX_PROGRAMS];
static int program_count;
static held_t held[MAX_PROGRAMS];
static int held_count;
static control_t controls[MAX_KEPT];
static int control_count;
static link_t links[MAX_KEPT];
static int link_count;
/* the control token of login answers: the app-control row ids, empty when there are none */
static char control_token[1024];
static char loaded_path[1024];
static JavaVM *java_vm;

/* session state */
static int logged_in;
static char assertion_id[128];
static char wish[MAX_KEPT][64];
static int wish_count;
static char rating_item[MAX_KEPT][64];
static int rating_value[MAX_KEPT];
static int rating_count;
static char followed[MAX_KEPT][160];
static int followed_count;
/* the notified new volumes each member deleted, as "member/item id" */
static char dismissed[MAX_KEPT][160];
static int dismissed_count;
static int notify_flags[4];
static char device_token[256];
static int device_type;
static int notify_environment;

/* This device as the app's network settings name it (NetConfig's machine id and name, which the
 * client sends with a login); the stand-in's own names until they are read. */
static char this_id[64] = "DEV-THIS", this_name[128] = "This device";

static char *next_field(char **p)
{
	char *s = *p, *t;
	if (s == NULL)
		return "";
	t = strchr(s, '\t');
	if (t) {
		*t = 0;
		*p = t + 1;
	} else {
		*p = NULL;
	}
	return s;
}

static void copy(char *dst, size_t n, const char *src)
{
	snprintf(dst, n, "%s", src ? src : "");
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	java_vm = vm;
	return JNI_VERSION_1_6;
}

/* The data file's name: the system property HBNET_DATA, else the environment variable, else the
 * default path. */
static void data_path(char *buf, size_t n)
{
	JNIEnv *env = NULL;
	const char *path = getenv("HBNET_DATA");
	buf[0] = 0;
	if (java_vm && (*java_vm)->GetEnv(java_vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK) {
		jclass sys = (*env)->FindClass(env, "java/lang/System");
		jmethodID get = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty",
				"(Ljava/lang/String;)Ljava/lang/String;") : NULL;
		jstring key = (*env)->NewStringUTF(env, "HBNET_DATA");
		jstring v = get ? (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key) : NULL;
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionClear(env);
		if (v) {
			const char *c = (*env)->GetStringUTFChars(env, v, NULL);
			if (c) {
				copy(buf, n, c);
				(*env)->ReleaseStringUTFChars(env, v, c);
			}
			(*env)->DeleteLocalRef(env, v);
		}
		(*env)->DeleteLocalRef(env, key);
		if (sys)
			(*env)->DeleteLocalRef(env, sys);
	}
	if (buf[0] == 0)
		copy(buf, n, path && *path ? path : "stubs/data/hbnet-catalog.tsv");
}

static void load_data(void)
{
	char path[1024];
	FILE *f;
	char line[2048];
	data_path(path, sizeof path);
	if (loaded && strcmp(path, loaded_path) == 0)
		return;
	loaded = 1;
	copy(loaded_path, sizeof loaded_path, path);
	/* another data file is another server: its session starts signed out */
	logged_in = 0;
	assertion_id[0] = 0;
	memset(accounts, 0, sizeof accounts);
	account_count = program_count = held_count = control_count = link_count = 0;
	control_token[0] = 0;
	acc = &accounts[0];
	f = fopen(path, "r");
	if (f == NULL)
		return;
	while (fgets(line, sizeof line, f)) {
		char *p = line, *kind;
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == '#' || line[0] == 0)
			continue;
		kind = next_field(&p);
		if (strcmp(kind, "account") == 0 && account_count < MAX_ACCOUNTS) {
			acc = &accounts[account_count++];
			copy(account_id, sizeof account_id, next_field(&p));
			copy(account_pass, sizeof account_pass, next_field(&p));
			copy(account_member, sizeof account_member, next_field(&p));
			device_limit = atoi(next_field(&p));
		} else if (strcmp(kind, "device") == 0 && device_count < MAX_DEVICES) {
			device_t *d = &devices[device_count++];
			copy(d->id, sizeof d->id, next_field(&p));
			copy(d->name, sizeof d->name, next_field(&p));
		} else if (strcmp(kind, "program") == 0 && program_count < MAX_PROGRAMS) {
			program_t *g = &programs[program_count++];
			copy(g->program_id, sizeof g->program_id, next_field(&p));
			copy(g->item_id, sizeof g->item_id, next_field(&p));
			copy(g->title, sizeof g->title, next_field(&p));
			copy(g->kana, sizeof g->kana, next_field(&p));
			copy(g->author, sizeof g->author, next_field(&p));
			copy(g->publisher, sizeof g->publisher, next_field(&p));
			copy(g->lists, sizeof g->lists, next_field(&p));
			g->price = atoi(next_field(&p));
			copy(g->title_id, sizeof g->title_id, next_field(&p));
			copy(g->sample, sizeof g->sample, next_field(&p));
			copy(g->file, sizeof g->file, next_field(&p));
			copy(g->genre_code, sizeof g->genre_code, next_field(&p));
			copy(g->genre_name, sizeof g->genre_name, next_field(&p));
			g->sale_end = atoll(next_field(&p));
		} else if (strcmp(kind, "held") == 0 && held_count < MAX_PROGRAMS) {
			held_t *h = &held[held_count++];
			copy(h->member, sizeof h->member, next_field(&p));
			copy(h->program_id, sizeof h->program_id, next_field(&p));
			copy(h->sync_id, sizeof h->sync_id, next_field(&p));
			h->date = atoll(next_field(&p));
			h->hidden = atoi(next_field(&p));
		} else if (strcmp(kind, "appcontrol") == 0 && control_count < MAX_KEPT) {
			control_t *c = &controls[control_count++];
			copy(c->id, sizeof c->id, next_field(&p));
			c->type = atoi(next_field(&p));
			copy(c->os, sizeof c->os, next_field(&p));
			copy(c->os_min, sizeof c->os_min, next_field(&p));
			copy(c->os_max, sizeof c->os_max, next_field(&p));
			copy(c->app_min, sizeof c->app_min, next_field(&p));
			copy(c->app_max, sizeof c->app_max, next_field(&p));
			copy(c->message, sizeof c->message, next_field(&p));
			if (strlen(control_token) + strlen(c->id) + 2 < sizeof control_token) {
				if (control_token[0])
					strcat(control_token, ",");
				strcat(control_token, c->id);
			}
		} else if ((strcmp(kind, "menu") == 0 || strcmp(kind, "feature") == 0) && link_count < MAX_KEPT) {
			link_t *l = &links[link_count++];
			l->feature = strcmp(kind, "feature") == 0;
			copy(l->title, sizeof l->title, next_field(&p));
			copy(l->url, sizeof l->url, next_field(&p));
		}
	}
	fclose(f);
	acc = &accounts[0];
}

/* The account named by a login id or member id becomes the session's; an unknown one leaves it. */
static void select_account(const char *account)
{
	int i;
	load_data();
	for (i = 0; i < account_count; i++)
		if (strcmp(account, accounts[i].id) == 0 || strcmp(account, accounts[i].member) == 0)
			acc = &accounts[i];
}

/* ---- JNI helpers: fields are set by name; a missing field or method is skipped ---- */

static void clear(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
}

static jobject new_obj(JNIEnv *env, const char *cls_name)
{
	jclass cls = (*env)->FindClass(env, cls_name);
	jmethodID init;
	jobject obj;
	if (cls == NULL) {
		clear(env);
		return NULL;
	}
	init = (*env)->GetMethodID(env, cls, "<init>", "()V");
	if (init) {
		obj = (*env)->NewObject(env, cls, init);
	} else {
		clear(env);
		obj = (*env)->AllocObject(env, cls);
	}
	clear(env);
	(*env)->DeleteLocalRef(env, cls);
	return obj;
}

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	jclass cls;
	jfieldID id;
	if (obj == NULL)
		return NULL;
	cls = (*env)->GetObjectClass(env, obj);
	id = (*env)->GetFieldID(env, cls, name, sig);
	clear(env);
	(*env)->DeleteLocalRef(env, cls);
	return id;
}

static void set_int(JNIEnv *env, jobject obj, const char *name, jint v)
{
	jfieldID id = field(env, obj, name, "I");
	if (id)
		(*env)->SetIntField(env, obj, id, v);
}

static void set_long(JNIEnv *env, jobject obj, const char *name, jlong v)
{
	jfieldID id = field(env, obj, name, "J");
	if (id)
		(*env)->SetLongField(env, obj, id, v);
}

static void set_bool(JNIEnv *env, jobject obj, const char *name, jboolean v)
{
	jfieldID id = field(env, obj, name, "Z");
	if (id)
		(*env)->SetBooleanField(env, obj, id, v);
}

static void set_obj(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject v)
{
	jfieldID id = field(env, obj, name, sig);
	if (id)
		(*env)->SetObjectField(env, obj, id, v);
}

static void set_str(JNIEnv *env, jobject obj, const char *name, const char *v)
{
	jstring s = (*env)->NewStringUTF(env, v ? v : "");
	set_obj(env, obj, name, "Ljava/lang/String;", s);
	(*env)->DeleteLocalRef(env, s);
}

static void call_set_str(JNIEnv *env, jobject obj, const char *name, const char *v)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "(Ljava/lang/String;)V");
	clear(env);
	if (m) {
		jstring s = (*env)->NewStringUTF(env, v ? v : "");
		(*env)->CallVoidMethod(env, obj, m, s);
		clear(env);
		(*env)->DeleteLocalRef(env, s);
	}
	(*env)->DeleteLocalRef(env, cls);
}

static jobjectArray new_array(JNIEnv *env, const char *cls_name, int n)
{
	jclass cls = (*env)->FindClass(env, cls_name);
	jobjectArray a;
	if (cls == NULL) {
		clear(env);
		return NULL;
	}
	a = (*env)->NewObjectArray(env, n, cls, NULL);
	(*env)->DeleteLocalRef(env, cls);
	return a;
}

static void get_utf(JNIEnv *env, jstring s, char *buf, size_t n)
{
	const char *c;
	buf[0] = 0;
	if (s == NULL)
		return;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c) {
		copy(buf, n, c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
}

/* NetResult-like objects use "status"/"message"; the other Net* classes "mStatus"/"mMessage". */
static void set_status(JNIEnv *env, jobject obj, int status, const char *message)
{
	set_int(env, obj, "mStatus", status);
	set_str(env, obj, "mMessage", message);
	set_int(env, obj, "status", status);
	set_str(env, obj, "message", message);
}

static jobject net_result(JNIEnv *env, int status, const char *message, int ok)
{
	jobject r = new_obj(env, META "NetResult");
	set_status(env, r, status, message);
	set_bool(env, r, "bResult", ok ? JNI_TRUE : JNI_FALSE);
	set_bool(env, r, "boolValue", ok ? JNI_TRUE : JNI_FALSE);
	set_int(env, r, "nResult", ok ? 0 : -1);
	set_str(env, r, "control", control_token);
	return r;
}

static jobject refused(JNIEnv *env)
{
	return net_result(env, ST_REFUSED, "This operation is not available.", 0);
}

/* ---- account and session ---- */

static void read_config_str(JNIEnv *env, jclass cls, const char *name, char *buf, size_t n)
{
	char value[128];
	jfieldID f = (*env)->GetStaticFieldID(env, cls, name, "Ljava/lang/String;");
	if (f == NULL) {
		clear(env);
		return;
	}
	get_utf(env, (jstring) (*env)->GetStaticObjectField(env, cls, f), value, sizeof value);
	if (value[0])
		copy(buf, n, value);
}

static void read_this_device(JNIEnv *env)
{
	jclass cls = (*env)->FindClass(env, "jp/co/sydatra/base/ebook/net/NetConfig");
	if (cls == NULL) {
		clear(env);
		return;
	}
	pthread_mutex_lock(&lock);
	read_config_str(env, cls, "machineId", this_id, sizeof this_id);
	read_config_str(env, cls, "machineName", this_name, sizeof this_name);
	pthread_mutex_unlock(&lock);
	(*env)->DeleteLocalRef(env, cls);
}

static int this_device_registered(void)
{
	int i;
	for (i = 0; i < device_count; i++)
		if (strcmp(devices[i].id, this_id) == 0)
			return 1;
	return 0;
}

/* The words of a refused auto-login or a failed check: this device is not the account's. */
#define NOT_REGISTERED "This device is no longer registered to this account."

/* This device's place among the ids the account removed, -1 when it is not (or a login took it back). */
static int this_device_removed(void)
{
	int i;
	for (i = 0; i < acc->removed_count; i++)
		if (strcmp(acc->removed[i], this_id) == 0)
			return i;
	return -1;
}

/* Checks the credentials; registers this device when asked (REGIST_AUTO: only when the account did
 * not remove it). Returns a status code. */
#define REGIST_AUTO 2
static int check_account(const char *account, const char *pass, int device_regist)
{
	int removed;
	select_account(account);
	if (account_id[0] == 0 || (strcmp(account, account_id) != 0 && strcmp(account, account_member) != 0))
		return ST_NO_ACCOUNT;
	if (strcmp(pass, account_pass) != 0)
		return ST_BAD_PASSWORD;
	if (!this_device_registered()) {
		removed = this_device_removed();
		if (!device_regist || (device_regist == REGIST_AUTO && removed >= 0))
			return ST_DEVICE_LIMIT;
		if (device_count >= device_limit || device_count >= MAX_DEVICES)
			return ST_DEVICE_LIMIT;
		if (removed >= 0)
			copy(acc->removed[removed], sizeof acc->removed[0], acc->removed[--acc->removed_count]);
		copy(devices[device_count].id, sizeof devices[0].id, this_id);
		copy(devices[device_count].name, sizeof devices[0].name, this_name);
		device_count++;
	}
	return ST_OK;
}

static const char *status_message(int status)
{
	switch (status) {
	case ST_OK: return "";
	case ST_NO_ACCOUNT: return "The ID is not registered.";
	case ST_BAD_PASSWORD: return "The password is incorrect.";
	case ST_NOT_LOGGED_IN: return "You are not logged in.";
	case ST_DEVICE_LIMIT: return "This account has reached its limit of registered devices.";
	default: return "An error occurred.";
	}
}

static jobject do_login(JNIEnv *env, jstring jaccount, jstring jpass, int device_regist)
{
	char account[128], pass[128];
	int status;
	jobject r;
	get_utf(env, jaccount, account, sizeof account);
	get_utf(env, jpass, pass, sizeof pass);
	read_this_device(env);
	pthread_mutex_lock(&lock);
	status = check_account(account, pass, device_regist);
	logged_in = status == ST_OK;
	if (logged_in)
		snprintf(assertion_id, sizeof assertion_id, "A-%s-%ld", account_member, (long) time(NULL));
	pthread_mutex_unlock(&lock);
	r = net_result(env, status, status == ST_DEVICE_LIMIT && device_regist == REGIST_AUTO ? NOT_REGISTERED
			: status_message(status), status == ST_OK);
	set_int(env, r, "intValue", 0); /* member account type: domestic */
	return r;
}

#define LOGIN(name) Java_jp_co_sydatra_base_ebook_net_app_LoginService_##name

JNIEXPORT jobject JNICALL LOGIN(login)(JNIEnv *env, jobject thiz, jstring a, jstring p, jboolean regist)
{
	return do_login(env, a, p, regist);
}

JNIEXPORT jobject JNICALL LOGIN(autoLogin)(JNIEnv *env, jobject thiz, jstring a, jstring p, jint timeout)
{
	/* The device stays registered on the server between runs, which a fresh load of the data file
	 * does not hold: an auto-login registers it again, but not once the account removed it. */
	return do_login(env, a, p, REGIST_AUTO);
}

/* A logout ends the session whatever its state: one the server no longer holds is ended too. */
JNIEXPORT jobject JNICALL LOGIN(logout)(JNIEnv *env, jobject thiz, jstring request_id)
{
	pthread_mutex_lock(&lock);
	logged_in = 0;
	assertion_id[0] = 0;
	pthread_mutex_unlock(&lock);
	return net_result(env, ST_OK, status_message(ST_OK), 1);
}

JNIEXPORT jobject JNICALL LOGIN(checkLogin)(JNIEnv *env, jobject thiz, jboolean flag, jstring pass)
{
	int status;
	jobject r;
	read_this_device(env);
	pthread_mutex_lock(&lock);
	if (!logged_in)
		status = ST_NOT_LOGGED_IN;
	else if (!this_device_registered())
		status = ST_DEVICE_LIMIT;
	else
		status = ST_OK;
	pthread_mutex_unlock(&lock);
	/* the session's device was removed from the account: the check says so, not the login's limit */
	r = net_result(env, status, status == ST_DEVICE_LIMIT ? NOT_REGISTERED
			: status_message(status), status == ST_OK);
	set_int(env, r, "nResult", status == ST_OK ? 1 : -1);
	return r;
}

JNIEXPORT jobject JNICALL LOGIN(getRegisteredMachines)(JNIEnv *env, jobject thiz, jstring a, jstring p)
{
	char account[128], pass[128];
	jobject list = new_obj(env, META "NetRegisteredMachineList");
	jobjectArray arr;
	int i, ok;
	get_utf(env, a, account, sizeof account);
	get_utf(env, p, pass, sizeof pass);
	pthread_mutex_lock(&lock);
	select_account(account);
	ok = account_id[0] && (strcmp(account, account_id) == 0 || strcmp(account, account_member) == 0)
		&& strcmp(pass, account_pass) == 0;
	arr = new_array(env, INFO "RegisteredMachine", ok ? device_count : 0);
	for (i = 0; ok && arr && i < device_count; i++) {
		jobject m = new_obj(env, INFO "RegisteredMachine");
		set_str(env, m, "mMachineId", devices[i].id);
		set_str(env, m, "mMachineName", devices[i].name);
		(*env)->SetObjectArrayElement(env, arr, i, m);
		(*env)->DeleteLocalRef(env, m);
	}
	pthread_mutex_unlock(&lock);
	set_obj(env, list, "mMachineArray", "[L" INFO "RegisteredMachine;", arr);
	set_status(env, list, ok ? ST_OK : ST_BAD_PASSWORD, status_message(ok ? ST_OK : ST_BAD_PASSWORD));
	return list;
}

JNIEXPORT jobject JNICALL LOGIN(unregistMachine)(JNIEnv *env, jobject thiz, jstring jid, jstring a, jstring p)
{
	char id[64], account[128], pass[128];
	int i, status = ST_NOT_FOUND;
	get_utf(env, jid, id, sizeof id);
	get_utf(env, a, account, sizeof account);
	get_utf(env, p, pass, sizeof pass);
	pthread_mutex_lock(&lock);
	select_account(account);
	if (!(account_id[0] && (strcmp(account, account_id) == 0 || strcmp(account, account_member) == 0)))
		status = ST_NO_ACCOUNT;
	else if (strcmp(pass, account_pass) != 0)
		status = ST_BAD_PASSWORD;
	else
		for (i = 0; i < device_count; i++)
			if (strcmp(devices[i].id, id) == 0) {
				devices[i] = devices[--device_count];
				if (acc->removed_count < MAX_DEVICES)
					copy(acc->removed[acc->removed_count++], sizeof acc->removed[0], id);
				status = ST_OK;
				break;
			}
	pthread_mutex_unlock(&lock);
	return net_result(env, status, status_message(status), status == ST_OK);
}

JNIEXPORT jstring JNICALL LOGIN(getMemberId)(JNIEnv *env, jobject thiz)
{
	char id[64];
	pthread_mutex_lock(&lock);
	copy(id, sizeof id, logged_in ? account_member : "");
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jstring JNICALL LOGIN(getAssertionId)(JNIEnv *env, jobject thiz)
{
	char id[128];
	pthread_mutex_lock(&lock);
	copy(id, sizeof id, logged_in ? assertion_id : "");
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jobject JNICALL LOGIN(getAppControl)(JNIEnv *env, jobject thiz)
{
	jobject c = new_obj(env, INFO "AppControls");
	jobjectArray arr;
	int i;
	pthread_mutex_lock(&lock);
	load_data();
	arr = new_array(env, INFO "AppControl", control_count);
	for (i = 0; arr && i < control_count; i++) {
		jobject a = new_obj(env, INFO "AppControl");
		set_str(env, a, "mId", controls[i].id);
		set_int(env, a, "mType", controls[i].type);
		set_str(env, a, "mOs", controls[i].os);
		set_str(env, a, "mOsMinVer", controls[i].os_min);
		set_str(env, a, "mOsMaxVer", controls[i].os_max);
		set_str(env, a, "mAppMinVer", controls[i].app_min);
		set_str(env, a, "mAppMaxVer", controls[i].app_max);
		set_str(env, a, "mMessage", controls[i].message);
		(*env)->SetObjectArrayElement(env, arr, i, a);
		(*env)->DeleteLocalRef(env, a);
	}
	set_str(env, c, "mVersion", control_token);
	pthread_mutex_unlock(&lock);
	set_long(env, c, "mLastModified", 0);
	set_obj(env, c, "mAppControlArray", "[L" INFO "AppControl;", arr);
	return c;
}

static jobject net_account(JNIEnv *env, int status)
{
	jobject a = new_obj(env, META "NetAccount");
	set_status(env, a, status, status_message(status));
	if (status == ST_OK) {
		set_str(env, a, "mMemberId", account_member);
		set_str(env, a, "mPassword", account_pass);
	}
	return a;
}

JNIEXPORT jobject JNICALL LOGIN(loginWithAssertionCode)(JNIEnv *env, jobject thiz, jstring code)
{
	char c[128];
	int status;
	get_utf(env, code, c, sizeof c);
	pthread_mutex_lock(&lock);
	/* Only an assertion id this session handed out is accepted. */
	status = (logged_in && c[0] && strcmp(c, assertion_id) == 0) ? ST_OK : ST_NOT_LOGGED_IN;
	pthread_mutex_unlock(&lock);
	return net_account(env, status);
}

JNIEXPORT jobject JNICALL LOGIN(loginHyBook)(JNIEnv *env, jobject thiz, jstring a, jstring p)
{
	char account[128], pass[128];
	int status;
	get_utf(env, a, account, sizeof account);
	get_utf(env, p, pass, sizeof pass);
	pthread_mutex_lock(&lock);
	status = check_account(account, pass, 0);
	pthread_mutex_unlock(&lock);
	return net_account(env, status);
}

JNIEXPORT jobject JNICALL LOGIN(getDummyAccount)(JNIEnv *env, jobject thiz, jstring a)
{
	/* No guest accounts are issued. */
	return net_account(env, ST_REFUSED);
}

/* ---- licence, download, purchase: refused ---- */

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_base_ebook_net_app_LicenseService_getDRMServerUrl(JNIEnv *env, jobject thiz)
{
	jobject u = new_obj(env, META "NetDRMServerUrl");
	set_status(env, u, ST_REFUSED, "The licence server is not available.");
	set_str(env, u, "mGrantUrl", "");
	set_str(env, u, "mEnsureUrl", "");
	set_str(env, u, "mRegrantUrl", "");
	return u;
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_base_ebook_net_app_LicenseService_checkContentDownloadable(JNIEnv *env, jobject thiz, jstring item, jboolean sample)
{
	return refused(env);
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_base_ebook_net_app_DownloadService_getAuthToken(JNIEnv *env, jobject thiz, jstring item)
{
	return refused(env);
}

JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_base_ebook_net_store_PurchaseService_cancelPreorder(JNIEnv *env, jobject thiz, jstring item, jstring device)
{
	/* Nothing was ever preordered. */
	return JNI_FALSE;
}

/* ---- util ---- */

JNIEXPORT void JNICALL Java_jp_co_sydatra_base_ebook_net_util_NetUtility_initNet(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	load_data();
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_base_ebook_net_util_NetUtility_resetFreehandDirPath(JNIEnv *env, jobject thiz)
{
}

/* ---- catalogue ---- */

/* The rows of a page of n rows that starts at *first, at most num of them (num 0: all); a start outside
 * the rows is the end. */
static int page_count(int n, int *first, int num)
{
	int count;
	if (*first < 0 || *first > n)
		*first = n;
	count = n - *first;
	if (num > 0 && count > num)
		count = num;
	return count;
}

static int contains(const char *hay, const char *needle)
{
	return needle[0] == 0 || strstr(hay, needle) != NULL;
}

static int in_list(const program_t *g, const char *list)
{
	char buf[300];
	char *tok, *save;
	copy(buf, sizeof buf, g->lists);
	for (tok = strtok_r(buf, ",", &save); tok; tok = strtok_r(NULL, ",", &save))
		if (strcmp(tok, list) == 0)
			return 1;
	return 0;
}

/* A request is either plain text, or a query string of the store's keys ("bookType=0&keyword=...",
 * "titleId=...", "author=...", "publisher=...", "programId=...", "itemId=...", "listType=..." naming
 * one of the catalogue's lists, "genreId=..." naming a genre by its code (empty: by the name that
 * "pageTitle=..." gives, as a book that carries only a genre name asks), "notificationType=..."
 * (bits of the notification kinds, see NOTIFY_SEQUEL: the widget asks for 1, the store's
 * notification list for 5) with "bookwebId=..."
 * asking for the new volumes of that member's books), "restrictBy=..." (the external search's
 * conditions, see parse_restrict); other keys are not catalogue fields and are left out. */
typedef struct {
	char keyword[256], title_id[64], author[128], publisher[128], program_id[64], item_id[64], list[64];
	char member[64], genre[32], page_title[128];
	int notification_type, genre_asked;
	/* restrictBy's: 0 not asked, 1 must hold, -1 must not */
	int on_sale, price_asked, sampled, price;
} query_t;

/* A request's type is read as bits of the notification kinds, in the order of the device
 * registration's flags (1 sequel published, 2 digitalized, 4 forthcoming; the callers ask for 7);
 * the new volumes are sequel notifications. */
#define NOTIFY_SEQUEL 1

static void url_decode(char *s)
{
	char *o = s;
	for (; *s; s++) {
		if (*s == '+') {
			*o++ = ' ';
		} else if (*s == '%' && s[1] && s[2]) {
			char hex[3] = { s[1], s[2], 0 };
			*o++ = (char) strtol(hex, NULL, 16);
			s += 2;
		} else {
			*o++ = *s;
		}
	}
	*o = 0;
}

/* The conditions of the external search's restrictBy (comma separated, "~" before one negates it)
 * that the catalogue's rows can answer: on sale ("tok-flg(text)=1": a sale end still to come), the
 * price ("jhu-price4-noindex-(int)=yen") and a sample ("jhu-sample1-noindex-(text)=2": a sample file
 * URL). The others (genre codes, volume numbers, adult flags, ...) are not catalogue fields and are
 * left out. */
static void parse_restrict(char *v, query_t *q)
{
	char *c, *value, *save;
	int sign;
	for (c = strtok_r(v, ",", &save); c; c = strtok_r(NULL, ",", &save)) {
		sign = 1;
		if (*c == '~') {
			sign = -1;
			c++;
		}
		value = strchr(c, '=');
		if (value == NULL)
			continue;
		*value++ = 0;
		if (strcmp(c, "tok-flg(text)") == 0 && strcmp(value, "1") == 0)
			q->on_sale = sign;
		else if (strcmp(c, "jhu-price4-noindex-(int)") == 0 && value[0] && value[strspn(value, "0123456789")] == 0) {
			q->price_asked = sign;
			q->price = atoi(value);
		} else if (strcmp(c, "jhu-sample1-noindex-(text)") == 0 && strcmp(value, "2") == 0)
			q->sampled = sign;
	}
}

static void parse_query(const char *text, query_t *q)
{
	char buf[1024];
	char *pair, *save;
	memset(q, 0, sizeof *q);
	if (text == NULL)
		return;
	if (strchr(text, '=') == NULL) {
		copy(q->keyword, sizeof q->keyword, text);
		return;
	}
	copy(buf, sizeof buf, text);
	for (pair = strtok_r(buf, "&", &save); pair; pair = strtok_r(NULL, "&", &save)) {
		char *v = strchr(pair, '=');
		if (v == NULL)
			continue;
		*v++ = 0;
		url_decode(v);
		if (strcmp(pair, "keyword") == 0)
			copy(q->keyword, sizeof q->keyword, v);
		else if (strcmp(pair, "titleId") == 0)
			copy(q->title_id, sizeof q->title_id, v);
		else if (strcmp(pair, "author") == 0)
			copy(q->author, sizeof q->author, v);
		else if (strcmp(pair, "publisher") == 0)
			copy(q->publisher, sizeof q->publisher, v);
		else if (strcmp(pair, "programId") == 0)
			copy(q->program_id, sizeof q->program_id, v);
		else if (strcmp(pair, "itemId") == 0)
			copy(q->item_id, sizeof q->item_id, v);
		else if (strcmp(pair, "listType") == 0)
			copy(q->list, sizeof q->list, v);
		else if (strcmp(pair, "genreId") == 0) {
			q->genre_asked = 1;
			copy(q->genre, sizeof q->genre, v);
		} else if (strcmp(pair, "pageTitle") == 0)
			copy(q->page_title, sizeof q->page_title, v);
		else if (strcmp(pair, "bookwebId") == 0)
			copy(q->member, sizeof q->member, v);
		else if (strcmp(pair, "notificationType") == 0)
			q->notification_type = atoi(v);
		else if (strcmp(pair, "restrictBy") == 0)
			parse_restrict(v, q);
	}
}

static int is_dismissed(const char *member, const char *item)
{
	char key[160];
	int i;
	snprintf(key, sizeof key, "%s/%s", member, item);
	for (i = 0; i < dismissed_count; i++)
		if (strcmp(dismissed[i], key) == 0)
			return 1;
	return 0;
}

/* A new volume of the member's books: a new release (the catalogue's "new" list) of a series (title
 * id) of which the member holds a book on the server, a hidden one too, unless the member deleted
 * its notification. Only the signed-in member's books are answered; a guest has none. */
static int owned_new_volume(const program_t *g, const char *member)
{
	int i, j;
	if (!logged_in || strcmp(member, account_member) != 0 || !in_list(g, "new") || is_dismissed(member, g->item_id))
		return 0;
	for (i = 0; i < held_count; i++)
		for (j = 0; j < program_count; j++)
			if (strcmp(held[i].member, member) == 0 && strcmp(held[i].program_id, programs[j].program_id) == 0
					&& strcmp(programs[j].title_id, g->title_id) == 0)
				return 1;
	return 0;
}

/* Every key the request gives must match: the keyword anywhere in the program's texts, the ids
 * exactly, author and publisher as part of the name, restrictBy's conditions as the row holds them. */
static int matches(const program_t *g, const char *text)
{
	query_t q;
	const char *k;
	parse_query(text, &q);
	k = q.keyword;
	if (k[0] && !(contains(g->program_id, k) || contains(g->item_id, k) || contains(g->title, k)
			|| contains(g->kana, k) || contains(g->author, k) || contains(g->publisher, k)))
		return 0;
	return (!q.title_id[0] || strcmp(g->title_id, q.title_id) == 0)
		&& (!q.program_id[0] || strcmp(g->program_id, q.program_id) == 0)
		&& (!q.item_id[0] || strcmp(g->item_id, q.item_id) == 0)
		&& (!q.list[0] || in_list(g, q.list))
		&& (!q.genre_asked || strcmp(q.genre[0] ? g->genre_code : g->genre_name, q.genre[0] ? q.genre : q.page_title) == 0)
		&& (!(q.notification_type & NOTIFY_SEQUEL) || owned_new_volume(g, q.member))
		&& (!q.on_sale || (g->sale_end > (long long) time(NULL)) == (q.on_sale > 0))
		&& (!q.price_asked || (g->price == q.price) == (q.price_asked > 0))
		&& (!q.sampled || (g->sample[0] != 0) == (q.sampled > 0))
		&& contains(g->author, q.author) && contains(g->publisher, q.publisher);
}

static int is_wished(const char *item)
{
	int i;
	for (i = 0; i < wish_count; i++)
		if (strcmp(wish[i], item) == 0)
			return 1;
	return 0;
}

static int rating_of(const char *item)
{
	int i;
	for (i = 0; i < rating_count; i++)
		if (strcmp(rating_item[i], item) == 0)
			return rating_value[i];
	return 0;
}

/* A program always names its cover; the stand-in store's host is the one the code names, never reached. */
static const char *cover_url(char *buf, size_t n, const program_t *g)
{
	snprintf(buf, n, "https://ebooks.bookstore.example/store/cover/%s.jpg", g->program_id);
	return buf;
}

/* MetaDef.FILE_FORMAT_TYPE of a file, told by its name's ending. */
static int format_of(const char *url)
{
	const char *dot = strrchr(url, '.');
	if (dot && strcmp(dot, ".epub") == 0)
		return 4;
	if (dot && strcmp(dot, ".pdf") == 0)
		return 5;
	if (dot && strcmp(dot, ".book") == 0)
		return 1;
	return 0;
}

/* The file at url as a one-entry FileInformation array, or an empty one without a URL. */
static jobjectArray file_array(JNIEnv *env, const char *url)
{
	jobjectArray arr = new_array(env, INFO "FileInformation", url[0] ? 1 : 0);
	if (url[0] && arr) {
		jobject f = new_obj(env, INFO "FileInformation");
		jobjectArray urls = new_array(env, "java/lang/String", 1);
		jstring s = (*env)->NewStringUTF(env, url);
		(*env)->SetObjectArrayElement(env, urls, 0, s);
		set_obj(env, f, "mUrlArray", "[Ljava/lang/String;", urls);
		set_int(env, f, "mFormatId", format_of(url));
		(*env)->SetObjectArrayElement(env, arr, 0, f);
	}
	return arr;
}

/* detail 1 fills a ProgramDetail, 2 one of the account's held books, which also names its content file. */
static void fill_program(JNIEnv *env, jobject p, const program_t *g, int detail)
{
	jobject author = new_obj(env, INFO "Author"), publisher = new_obj(env, INFO "Publisher");
	jobjectArray authors = new_array(env, INFO "Author", 1);
	jobject item = new_obj(env, detail ? INFO "ItemDetail" : INFO "Item");
	jobjectArray items = new_array(env, detail ? INFO "ItemDetail" : INFO "Item", 1);
	jobject price = new_obj(env, INFO "Price");
	jobjectArray prices = new_array(env, INFO "Price", 1);
	char cover[160];

	set_str(env, p, "mProgramId", g->program_id);
	set_str(env, p, "mTitle", g->title);
	set_str(env, p, "mTitleKana", g->kana);
	set_str(env, p, "mTitleId", g->title_id);
	set_str(env, p, "mPubDateString", "");
	set_str(env, p, "mThumbnailUrl", cover_url(cover, sizeof cover, g));
	set_bool(env, p, "mWishListFlag", is_wished(g->item_id));
	set_int(env, p, "mRating", rating_of(g->item_id));
	if (author) {
		call_set_str(env, author, "setName", g->author);
		call_set_str(env, author, "setNameKana", "");
		if (authors)
			(*env)->SetObjectArrayElement(env, authors, 0, author);
		set_obj(env, p, "mAuthorArray", "[L" INFO "Author;", authors);
	}
	if (publisher) {
		call_set_str(env, publisher, "setName", g->publisher);
		call_set_str(env, publisher, "setNameKana", "");
		set_obj(env, p, "mPublisher", "L" INFO "Publisher;", publisher);
	}
	set_str(env, price, "mCurrencyCode", "JPY");
	set_int(env, price, "mYen", g->price);
	set_int(env, price, "mNormalPrice", g->price);
	/* only a row with a sale end is on sale, free at no price */
	set_bool(env, price, "mFree", g->price == 0 && g->sale_end > 0);
	set_bool(env, price, "mObtainable", JNI_TRUE);
	if (prices)
		(*env)->SetObjectArrayElement(env, prices, 0, price);
	set_str(env, item, "mItemId", g->item_id);
	/* MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD: the stand-in store sells books for this app */
	set_int(env, item, "mItemType", 100);
	set_obj(env, item, "mPriceArray", "[L" INFO "Price;", prices);
	set_bool(env, item, "mFree", g->price == 0 && g->sale_end > 0);
	set_bool(env, item, "mBoughtFlag", JNI_FALSE);
	set_str(env, item, "mReleaseDate", "");
	if (items)
		(*env)->SetObjectArrayElement(env, items, 0, item);
	set_obj(env, p, "mItemArray", "[L" INFO "Item;", items);
	if (detail) {
		jobject genre = new_obj(env, INFO "Genre");
		set_long(env, item, "mSaleToDate", g->sale_end);
		if (detail == 2)
			set_obj(env, item, "mFileArray", "[L" INFO "FileInformation;", file_array(env, g->file));
		set_str(env, genre, "mName", g->genre_name);
		set_str(env, genre, "mNameKana", "");
		set_str(env, genre, "mGenreCode", g->genre_code);
		set_obj(env, p, "mGenre", "L" INFO "Genre;", genre);
		set_str(env, p, "mSyncId", "");
		set_str(env, p, "mDescription", "");
		set_str(env, p, "mAuthorString", g->author);
		set_str(env, p, "mPublisherString", g->publisher);
		set_obj(env, p, "mItemDetailArray", "[L" INFO "ItemDetail;", items);
	}
}

/* Builds a NetPageProgram from the programs accepted by the filter, paged by num and next. */
typedef int (*filter_fn)(const program_t *, const char *);

static int f_text(const program_t *g, const char *q) { return matches(g, q); }
static int f_list(const program_t *g, const char *q) { return in_list(g, q); }
static int f_wish(const program_t *g, const char *q) { return is_wished(g->item_id) && matches(g, q); }

static jobject page_program(JNIEnv *env, filter_fn filter, const char *arg, const char *query,
			    int num, jstring jnext)
{
	char next[32];
	int idx[MAX_PROGRAMS], n = 0, i, start, count;
	jobject page = new_obj(env, META "NetPageProgram");
	jobjectArray arr;

	get_utf(env, jnext, next, sizeof next);
	pthread_mutex_lock(&lock);
	load_data();
	for (i = 0; i < program_count; i++)
		if (filter(&programs[i], arg) && (query == NULL || matches(&programs[i], query)))
			idx[n++] = i;
	start = atoi(next);
	count = page_count(n, &start, num);
	arr = new_array(env, INFO "Program", count);
	for (i = 0; arr && i < count; i++) {
		jobject p;
		/* Each program's objects live in their own frame, so a long page holds few references. */
		if ((*env)->PushLocalFrame(env, 32) != 0)
			break;
		p = new_obj(env, INFO "Program");
		fill_program(env, p, &programs[idx[start + i]], 0);
		(*env)->SetObjectArrayElement(env, arr, i, p);
		(*env)->PopLocalFrame(env, NULL);
	}
	pthread_mutex_unlock(&lock);
	set_obj(env, page, "programArray", "[L" INFO "Program;", arr);
	set_int(env, page, "hitcount", n);
	set_int(env, page, "unsafeHitcount", n);
	if (start + count < n) {
		snprintf(next, sizeof next, "%d", start + count);
		set_str(env, page, "next", next);
	} else {
		set_str(env, page, "next", "");
	}
	set_status(env, page, ST_OK, "");
	return page;
}

static jobject text_search(JNIEnv *env, jstring jq, int num, jstring jnext)
{
	/* as long as parse_query reads: an external search's URL puts its conditions past 256 */
	char q[1024];
	get_utf(env, jq, q, sizeof q);
	return page_program(env, f_text, q, NULL, num, jnext);
}

static jobject list_search(JNIEnv *env, const char *list, jstring jq, int num, jstring jnext)
{
	char q[256];
	get_utf(env, jq, q, sizeof q);
	return page_program(env, f_list, list, q, num, jnext);
}

#define BOOK(name) Java_jp_co_sydatra_base_ebook_net_store_BookService_##name
#define PAGE(name) Java_jp_co_sydatra_base_ebook_net_store_PageService_##name

JNIEXPORT jobject JNICALL BOOK(wordSearchBooks)(JNIEnv *env, jobject thiz, jstring keyword,
		jboolean ebook, jstring title_id, jstring order, jint num, jstring next)
{
	char k[256], t[80];
	get_utf(env, keyword, k, sizeof k);
	get_utf(env, title_id, t + 8, sizeof t - 8);
	memcpy(t, "titleId=", 8);
	/* The keyword is plain text; the title id, when given, narrows it. */
	return page_program(env, f_text, k, t[8] ? t : NULL, num, next);
}

JNIEXPORT jobject JNICALL BOOK(searchBooks)(JNIEnv *env, jobject thiz, jstring param, jint num, jstring next)
{
	return text_search(env, param, num, next);
}

JNIEXPORT jobject JNICALL BOOK(searchBooksEXS)(JNIEnv *env, jobject thiz, jstring param)
{
	return text_search(env, param, 0, NULL);
}

JNIEXPORT jobject JNICALL BOOK(getRanking)(JNIEnv *env, jobject thiz, jstring param, jint num, jstring next)
{
	return list_search(env, "ranking", param, num, next);
}

JNIEXPORT jobject JNICALL BOOK(getRecommendBooks)(JNIEnv *env, jobject thiz, jstring param, jint num, jstring next)
{
	return list_search(env, "recommend", param, num, next);
}

JNIEXPORT jobject JNICALL BOOK(getFeaturedBooks)(JNIEnv *env, jobject thiz, jstring param, jint num, jstring next)
{
	return list_search(env, "featured", param, num, next);
}

JNIEXPORT jobject JNICALL PAGE(getStaffRecommend)(JNIEnv *env, jobject thiz, jstring type, jint num, jstring next)
{
	return list_search(env, "staff", NULL, num, next);
}

JNIEXPORT jobject JNICALL PAGE(getPickupList)(JNIEnv *env, jobject thiz, jstring type, jint num, jstring next)
{
	return list_search(env, "pickup", NULL, num, next);
}

JNIEXPORT jobject JNICALL BOOK(getWishList)(JNIEnv *env, jobject thiz, jstring param, jint num, jstring next)
{
	char q[256];
	jobject r;
	get_utf(env, param, q, sizeof q);
	if (!logged_in) {
		r = new_obj(env, META "NetPageProgram");
		set_status(env, r, ST_NOT_LOGGED_IN, status_message(ST_NOT_LOGGED_IN));
		return r;
	}
	/* The side menu's wish list asks with its page's URL: the request is the URL's query. */
	return page_program(env, f_wish, strchr(q, '?') ? strchr(q, '?') + 1 : q, NULL, num, next);
}

static const program_t *find_program(const char *id)
{
	int i;
	load_data();
	for (i = 0; i < program_count; i++)
		if (strcmp(programs[i].item_id, id) == 0 || strcmp(programs[i].program_id, id) == 0)
			return &programs[i];
	return NULL;
}

JNIEXPORT jobject JNICALL BOOK(addWishList)(JNIEnv *env, jobject thiz, jstring jitem)
{
	char item[64];
	int status = ST_OK;
	const program_t *g;
	get_utf(env, jitem, item, sizeof item);
	pthread_mutex_lock(&lock);
	g = find_program(item);
	if (!logged_in)
		status = ST_NOT_LOGGED_IN;
	else if (g == NULL)
		status = ST_NOT_FOUND;
	else if (!is_wished(g->item_id) && wish_count < MAX_KEPT)
		copy(wish[wish_count++], sizeof wish[0], g->item_id);
	pthread_mutex_unlock(&lock);
	return net_result(env, status, status_message(status), status == ST_OK);
}

JNIEXPORT jobject JNICALL BOOK(deleteWishList)(JNIEnv *env, jobject thiz, jstring jitem)
{
	char item[64];
	int i, status = ST_NOT_FOUND;
	const program_t *g;
	get_utf(env, jitem, item, sizeof item);
	pthread_mutex_lock(&lock);
	g = find_program(item);
	if (!logged_in)
		status = ST_NOT_LOGGED_IN;
	else
		for (i = 0; g && i < wish_count; i++)
			if (strcmp(wish[i], g->item_id) == 0) {
				copy(wish[i], sizeof wish[0], wish[--wish_count]);
				status = ST_OK;
				break;
			}
	pthread_mutex_unlock(&lock);
	return net_result(env, status, status_message(status), status == ST_OK);
}

JNIEXPORT jobject JNICALL BOOK(registerBookRating)(JNIEnv *env, jobject thiz, jstring program, jstring jitem, jint rating)
{
	char item[64];
	int i, status = ST_OK;
	const program_t *g;
	get_utf(env, jitem, item, sizeof item);
	pthread_mutex_lock(&lock);
	g = find_program(item);
	if (g == NULL) {
		char pid[64];
		get_utf(env, program, pid, sizeof pid);
		g = find_program(pid);
	}
	if (g == NULL) {
		status = ST_NOT_FOUND;
	} else {
		for (i = 0; i < rating_count && strcmp(rating_item[i], g->item_id) != 0; i++)
			;
		if (i < MAX_KEPT) {
			if (i == rating_count)
				copy(rating_item[rating_count++], sizeof rating_item[0], g->item_id);
			rating_value[i] = rating;
		}
	}
	pthread_mutex_unlock(&lock);
	return net_result(env, status, status_message(status), status == ST_OK);
}

JNIEXPORT jobject JNICALL BOOK(getBookRating)(JNIEnv *env, jobject thiz, jstring param)
{
	char item[64];
	const program_t *g;
	jobject r;
	get_utf(env, param, item, sizeof item);
	pthread_mutex_lock(&lock);
	g = find_program(item);
	r = net_result(env, g ? ST_OK : ST_NOT_FOUND, status_message(g ? ST_OK : ST_NOT_FOUND), g != NULL);
	set_int(env, r, "intValue", g ? rating_of(g->item_id) : 0);
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jobject JNICALL BOOK(getSampleFileUrlList)(JNIEnv *env, jobject thiz, jstring program, jstring item)
{
	/* A program's sample file is the URL its catalogue row names; a row without one has none. */
	char pid[64], iid[64], url[512] = "";
	const program_t *g;
	jobject r = new_obj(env, META "NetFileList");
	get_utf(env, program, pid, sizeof pid);
	get_utf(env, item, iid, sizeof iid);
	pthread_mutex_lock(&lock);
	g = pid[0] ? find_program(pid) : NULL;
	if (g == NULL && iid[0])
		g = find_program(iid);
	if (g)
		copy(url, sizeof url, g->sample);
	pthread_mutex_unlock(&lock);
	set_obj(env, r, "mFileArray", "[L" INFO "FileInformation;", file_array(env, url));
	set_status(env, r, url[0] ? ST_OK : ST_NOT_FOUND, url[0] ? "" : "There is no sample for this book.");
	return r;
}

JNIEXPORT jobject JNICALL BOOK(getCartUrl)(JNIEnv *env, jobject thiz, jint mode)
{
	/* The cart page on the store's own host, as the covers name it: mode 1 the e-book cart (the
	 * app makes the present cart's address from it), else the paper books' cart. */
	char url[160];
	jobject r = new_obj(env, META "NetCartUrl");
	snprintf(url, sizeof url, "https://ebooks.bookstore.example/store/%s/cart.php", mode == 1 ? "ecart" : "cart");
	set_str(env, r, "mText", "Cart");
	set_str(env, r, "mLinkUrl", url);
	set_status(env, r, ST_OK, "");
	return r;
}

static jobject item_url(JNIEnv *env, jstring param)
{
	char item[256], url[160] = "";
	const program_t *g;
	jobject r;
	get_utf(env, param, item, sizeof item);
	pthread_mutex_lock(&lock);
	g = find_program(item);
	/* The catalogue item's page on the store's host, in the form the app's book sheet makes it. */
	if (g)
		snprintf(url, sizeof url, "https://www.bookstore.example/f/dsg-08-%s", g->program_id);
	pthread_mutex_unlock(&lock);
	/* The app reads the page address from the result's control field. */
	r = net_result(env, g ? ST_OK : ST_NOT_FOUND, status_message(g ? ST_OK : ST_NOT_FOUND), g != NULL);
	set_str(env, r, "control", url);
	set_str(env, r, "stringValue", url);
	return r;
}

JNIEXPORT jobject JNICALL BOOK(getStoreItemDetailUrl)(JNIEnv *env, jobject thiz, jstring param)
{
	return item_url(env, param);
}

JNIEXPORT jobject JNICALL BOOK(convertStoreItemDetailUrl)(JNIEnv *env, jobject thiz, jstring param)
{
	return item_url(env, param);
}

JNIEXPORT jobject JNICALL BOOK(getProgramDetail)(JNIEnv *env, jobject thiz, jstring jprogram, jstring jitem)
{
	char program[64], item[64];
	const program_t *g;
	jobject r = new_obj(env, META "NetSyncBookInformation");
	jobjectArray arr;
	get_utf(env, jprogram, program, sizeof program);
	get_utf(env, jitem, item, sizeof item);
	pthread_mutex_lock(&lock);
	g = find_program(program);
	if (g == NULL)
		g = find_program(item);
	arr = new_array(env, INFO "ProgramDetail", g ? 1 : 0);
	if (g && arr) {
		jobject p = new_obj(env, INFO "ProgramDetail");
		fill_program(env, p, g, 1);
		(*env)->SetObjectArrayElement(env, arr, 0, p);
	}
	pthread_mutex_unlock(&lock);
	set_obj(env, r, "mProgramArray", "[L" INFO "ProgramDetail;", arr);
	set_int(env, r, "mCount", g ? 1 : 0);
	set_int(env, r, "mNext", 0);
	set_status(env, r, g ? ST_OK : ST_NOT_FOUND, status_message(g ? ST_OK : ST_NOT_FOUND));
	return r;
}

/* The data file's menu rows (feature 0) or feature rows (feature 1), in the file's order. */
static jobjectArray link_array(JNIEnv *env, int feature)
{
	jobjectArray arr;
	int i, n = 0;
	for (i = 0; i < link_count; i++)
		n += links[i].feature == feature;
	arr = new_array(env, INFO "Link", n);
	for (i = 0, n = 0; arr && i < link_count; i++) {
		jobject l;
		if (links[i].feature != feature)
			continue;
		l = new_obj(env, INFO "Link");
		set_str(env, l, "mText", links[i].title);
		set_str(env, l, "mLinkUrl", links[i].url);
		(*env)->SetObjectArrayElement(env, arr, n++, l);
		(*env)->DeleteLocalRef(env, l);
	}
	return arr;
}

JNIEXPORT jobject JNICALL PAGE(getMenuList)(JNIEnv *env, jobject thiz, jint type, jlong update)
{
	/* The store's side menu and features as the data file's menu and feature rows give them. */
	jobject r = new_obj(env, META "NetMenuList");
	pthread_mutex_lock(&lock);
	load_data();
	set_obj(env, r, "mMenuList", "[L" INFO "Link;", link_array(env, 0));
	set_obj(env, r, "mFeatureList", "[L" INFO "Link;", link_array(env, 1));
	pthread_mutex_unlock(&lock);
	set_status(env, r, ST_OK, "");
	return r;
}

JNIEXPORT jobject JNICALL PAGE(getListCondition)(JNIEnv *env, jobject thiz, jint type, jint list, jstring cat)
{
	jobject r = new_obj(env, META "NetListCondition");
	set_obj(env, r, "mSortItemArray", "[L" INFO "ConditionItem;", new_array(env, INFO "ConditionItem", 0));
	set_obj(env, r, "mGenreArray", "[L" INFO "GenreCondition;", new_array(env, INFO "GenreCondition", 0));
	set_status(env, r, ST_OK, "");
	return r;
}

/* ---- member and device ---- */

static jobject mail_request(JNIEnv *env, jstring jmail)
{
	char mail[256];
	get_utf(env, jmail, mail, sizeof mail);
	/* No mail is sent by the stand-in; only a well-formed address is accepted. */
	if (strchr(mail, '@') == NULL)
		return net_result(env, ST_NO_ACCOUNT, "The mail address is not valid.", 0);
	return net_result(env, ST_OK, "", 1);
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_base_ebook_net_store_MemberService_registerRequest(JNIEnv *env, jobject thiz, jstring mail)
{
	return mail_request(env, mail);
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_base_ebook_net_store_MemberService_remind(JNIEnv *env, jobject thiz, jstring mail)
{
	return mail_request(env, mail);
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_base_ebook_net_store_DeviceService_getAttributes(JNIEnv *env, jobject thiz)
{
	jobject r = new_obj(env, META "NetNetworkAttribute");
	set_int(env, r, "mValue", 0);
	set_str(env, r, "mDescription", "");
	set_status(env, r, ST_OK, "");
	return r;
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_base_ebook_net_library_PasswordService_sendSecretResetMail(JNIEnv *env, jobject thiz)
{
	int ok = logged_in;
	return net_result(env, ok ? ST_OK : ST_NOT_LOGGED_IN, status_message(ok ? ST_OK : ST_NOT_LOGGED_IN), ok);
}

/* ---- cloud library: the books the data file says an account holds, nothing purchased here ---- */

#define LIB(name) Java_jp_co_sydatra_base_ebook_net_library_##name

/* Order 0 is by purchase date, any other by the title's reading; equal ones keep the data's order. */
static int held_order;

static int held_cmp(const void *a, const void *b)
{
	const held_t *x = *(const held_t * const *) a, *y = *(const held_t * const *) b;
	int c;
	if (held_order == 0)
		c = (x->date > y->date) - (x->date < y->date);
	else
		c = strcmp(find_program(x->program_id)->kana, find_program(y->program_id)->kana);
	return c ? c : (x > y) - (x < y);
}

/* The deleted list (after30day) holds the account's hidden books, the other list the rest; a search
 * text is matched against title, reading, author and publisher. index and num page the answer
 * (num 0: all); next is the index of the following page, 0 after the last. */
JNIEXPORT jobject JNICALL LIB(SyncService_getSyncBookList)(JNIEnv *env, jobject thiz, jint order,
		jboolean desc, jint index, jint num, jboolean external, jstring search, jboolean after30)
{
	jobject r = new_obj(env, META "NetSyncBookInformation");
	const held_t *hit[MAX_PROGRAMS];
	char text[256];
	int ok, n = 0, i, count;
	jobjectArray arr;
	get_utf(env, search, text, sizeof text);
	pthread_mutex_lock(&lock);
	load_data();
	ok = logged_in;
	for (i = 0; ok && i < held_count; i++) {
		const program_t *g = find_program(held[i].program_id);
		if (g && strcmp(held[i].member, account_member) == 0 && held[i].hidden == (after30 ? 1 : 0)
				&& (contains(g->title, text) || contains(g->kana, text) || contains(g->author, text)
					|| contains(g->publisher, text)))
			hit[n++] = &held[i];
	}
	held_order = order;
	qsort(hit, n, sizeof hit[0], held_cmp);
	if (desc)
		for (i = 0; i < n / 2; i++) {
			const held_t *t = hit[i];
			hit[i] = hit[n - 1 - i];
			hit[n - 1 - i] = t;
		}
	count = page_count(n, &index, num);
	arr = new_array(env, INFO "ProgramDetail", count);
	for (i = 0; arr && i < count; i++) {
		const held_t *h = hit[index + i];
		jobject p;
		if ((*env)->PushLocalFrame(env, 32) != 0)
			break;
		p = new_obj(env, INFO "ProgramDetail");
		fill_program(env, p, find_program(h->program_id), 2);
		set_str(env, p, "mSyncId", h->sync_id);
		set_long(env, p, "mPurchaseDate", h->date);
		(*env)->SetObjectArrayElement(env, arr, i, p);
		(*env)->PopLocalFrame(env, NULL);
	}
	pthread_mutex_unlock(&lock);
	set_obj(env, r, "mProgramArray", "[L" INFO "ProgramDetail;", arr);
	set_int(env, r, "mCount", n);
	set_int(env, r, "mNext", index + count < n ? index + count : 0);
	set_status(env, r, ok ? ST_OK : ST_NOT_LOGGED_IN, status_message(ok ? ST_OK : ST_NOT_LOGGED_IN));
	return r;
}

static jobject limit_result(JNIEnv *env)
{
	jobject r = new_obj(env, META "NetLimitResult");
	set_status(env, r, ST_OK, "");
	set_bool(env, r, "mOver", JNI_FALSE);
	set_long(env, r, "mLimit", 0);
	set_long(env, r, "mNotify", 0);
	set_str(env, r, "mControl", "");
	return r;
}

JNIEXPORT jobject JNICALL LIB(SyncService_isReadingLimitOver)(JNIEnv *env, jobject thiz, jstring user)
{
	return limit_result(env);
}

JNIEXPORT jobject JNICALL LIB(SyncService_isDownloadLimitOver)(JNIEnv *env, jobject thiz, jstring user)
{
	return limit_result(env);
}

JNIEXPORT jstring JNICALL LIB(ThumbnailService_getStoreThumbnailUrl)(JNIEnv *env, jobject thiz, jstring program, jint type)
{
	/* The stand-in catalogue has no cover images. */
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL LIB(ThumbnailService_getSyncThumbnailUrl)(JNIEnv *env, jobject thiz, jstring program, jstring sync)
{
	return (*env)->NewStringUTF(env, "");
}

/* ---- notifications: settings kept for the session, the new volumes from the data ---- */

#define NOTE(name) Java_jp_co_sydatra_base_ebook_net_app_NotificationService_##name

JNIEXPORT jobject JNICALL NOTE(getNotificationServiceDeviceInfo)(JNIEnv *env, jobject thiz, jstring token)
{
	jobject r = new_obj(env, META "NetNotificationServiceInformation");
	pthread_mutex_lock(&lock);
	set_str(env, r, "mDeviceToken", device_token);
	set_int(env, r, "mDeviceType", device_type);
	set_bool(env, r, "mNotificationSequelPublished", notify_flags[0]);
	set_bool(env, r, "mNotificationBookDigitalized", notify_flags[1]);
	set_bool(env, r, "mNotificationForthcomingBooks", notify_flags[2]);
	set_bool(env, r, "mNotificationReservedBookDistributes", notify_flags[3]);
	set_int(env, r, "mEnvironment", notify_environment);
	pthread_mutex_unlock(&lock);
	set_status(env, r, ST_OK, "");
	return r;
}

JNIEXPORT jobject JNICALL NOTE(registNotificationServiceDeviceInfo)(JNIEnv *env, jobject thiz, jstring token,
		jint type, jboolean sequel, jboolean digitalized, jboolean forthcoming, jboolean reserved,
		jint environment)
{
	pthread_mutex_lock(&lock);
	get_utf(env, token, device_token, sizeof device_token);
	device_type = type;
	notify_flags[0] = sequel;
	notify_flags[1] = digitalized;
	notify_flags[2] = forthcoming;
	notify_flags[3] = reserved;
	notify_environment = environment;
	pthread_mutex_unlock(&lock);
	return net_result(env, ST_OK, "", 1);
}

/* The member's new volumes (NULL: the signed-in account's; the rule searchBooks answers a
 * notificationType query by): the catalogue's new releases of the series it holds, as sequel
 * notifications; a guest has none. index (empty: the first) and num page the answer (num 0: all);
 * next is the index of the following page, empty after the last. */
static jobject notification_books(JNIEnv *env, const char *member, int type, const char *index, int num)
{
	jobject r = new_obj(env, META "NetNotificationBookInformation");
	char next[32], cover[160];
	int idx[MAX_PROGRAMS], n = 0, i, first, count;
	jobjectArray arr;
	pthread_mutex_lock(&lock);
	load_data();
	for (i = 0; (type & NOTIFY_SEQUEL) && i < program_count; i++)
		if (owned_new_volume(&programs[i], member ? member : account_member))
			idx[n++] = i;
	first = atoi(index);
	count = page_count(n, &first, num);
	arr = new_array(env, INFO "NotificationBook", count);
	for (i = 0; arr && i < count; i++) {
		const program_t *g = &programs[idx[first + i]];
		jobject b;
		if ((*env)->PushLocalFrame(env, 16) != 0)
			break;
		b = new_obj(env, INFO "NotificationBook");
		set_str(env, b, "mItemId", g->item_id);
		set_str(env, b, "mTitle", g->title);
		set_str(env, b, "mTitleKana", g->kana);
		set_str(env, b, "mTitleId", g->title_id);
		set_str(env, b, "mVolumes", "");
		set_str(env, b, "mAuthor", g->author);
		set_str(env, b, "mAuthorKana", "");
		set_str(env, b, "mPublisher", g->publisher);
		set_str(env, b, "mPublisherKana", "");
		set_str(env, b, "mThumbnailUrl", cover_url(cover, sizeof cover, g));
		set_int(env, b, "mPrice", g->price);
		set_int(env, b, "mPriceExcludingTax", g->price);
		set_int(env, b, "mNormalPrice", g->price);
		set_int(env, b, "mNotificationType", NOTIFY_SEQUEL);
		set_bool(env, b, "mSaleFlag", JNI_TRUE);
		(*env)->SetObjectArrayElement(env, arr, i, b);
		(*env)->PopLocalFrame(env, NULL);
	}
	pthread_mutex_unlock(&lock);
	set_obj(env, r, "mBookArray", "[L" INFO "NotificationBook;", arr);
	set_int(env, r, "mHitcount", n);
	set_int(env, r, "mUnsafeHitcount", n);
	if (first + count < n)
		snprintf(next, sizeof next, "%d", first + count);
	else
		next[0] = 0;
	set_str(env, r, "mNext", next);
	set_status(env, r, ST_OK, "");
	return r;
}

/* The catalogue's releases carry no notification date, so the date range narrows nothing. */
JNIEXPORT jobject JNICALL NOTE(getNotificationBookList)(JNIEnv *env, jobject thiz, jlong start, jlong end,
		jstring index, jint num, jint type)
{
	char next[32];
	get_utf(env, index, next, sizeof next);
	return notification_books(env, NULL, type, next, num);
}

/* The store's notification list asks by query ("bookwebId=...&notificationType=5&..."); the query
 * names no page, so the one answer holds them all. */
JNIEXPORT jobject JNICALL NOTE(getNotificationBookListWithParam)(JNIEnv *env, jobject thiz, jstring param)
{
	char text[1024];
	query_t q;
	get_utf(env, param, text, sizeof text);
	parse_query(text, &q);
	return notification_books(env, q.member, q.notification_type, "", 0);
}

/* Deleting a notified book takes it out of the signed-in member's new volumes for the run; a book
 * that is not among them is not found. */
JNIEXPORT jobject JNICALL NOTE(deleteNotificationBook)(JNIEnv *env, jobject thiz, jstring jbook)
{
	char book[64];
	const program_t *g;
	int status = ST_NOT_FOUND;
	get_utf(env, jbook, book, sizeof book);
	pthread_mutex_lock(&lock);
	g = find_program(book);
	if (!logged_in)
		status = ST_NOT_LOGGED_IN;
	else if (g && owned_new_volume(g, account_member) && dismissed_count < MAX_KEPT) {
		snprintf(dismissed[dismissed_count++], sizeof dismissed[0], "%s/%s", account_member, g->item_id);
		status = ST_OK;
	}
	pthread_mutex_unlock(&lock);
	return net_result(env, status, status_message(status), status == ST_OK);
}

static const char *followed_id(const char *key)
{
	int i;
	for (i = 0; i < followed_count; i++)
		if (strcmp(followed[i], key) == 0)
			return followed[i];
	return NULL;
}

JNIEXPORT jobject JNICALL NOTE(getBookNotificationSettings)(JNIEnv *env, jobject thiz, jstring jtitle, jobjectArray authors)
{
	char title[64], key[160];
	int i, n = authors ? (*env)->GetArrayLength(env, authors) : 0;
	jobject r = new_obj(env, META "notifications/NetBookNotificationSettings");
	jobject series = new_obj(env, META "notifications/SeriesNotification");
	jobjectArray arr = new_array(env, META "notifications/AuthorNotification", n);
	get_utf(env, jtitle, title, sizeof title);
	pthread_mutex_lock(&lock);
	snprintf(key, sizeof key, "series:%s", title);
	set_str(env, series, "mTitleId", title);
	set_str(env, series, "mSettingId", followed_id(key) ? key : "");
	for (i = 0; arr && i < n; i++) {
		char name[128];
		jobject a = new_obj(env, META "notifications/AuthorNotification");
		jstring jname = (jstring) (*env)->GetObjectArrayElement(env, authors, i);
		get_utf(env, jname, name, sizeof name);
		(*env)->DeleteLocalRef(env, jname);
		snprintf(key, sizeof key, "author:%s", name);
		set_str(env, a, "mName", name);
		set_str(env, a, "mSettingId", followed_id(key) ? key : "");
		(*env)->SetObjectArrayElement(env, arr, i, a);
		(*env)->DeleteLocalRef(env, a);
	}
	pthread_mutex_unlock(&lock);
	set_obj(env, r, "mSeries", "L" META "notifications/SeriesNotification;", series);
	set_obj(env, r, "mAuthors", "[L" META "notifications/AuthorNotification;", arr);
	set_status(env, r, ST_OK, "");
	return r;
}

static jobject follow(JNIEnv *env, const char *prefix, jstring jname, int on)
{
	char name[128], key[160];
	int i, found = 0;
	jobject r;
	get_utf(env, jname, name, sizeof name);
	/* An id handed out earlier is accepted as it is, a plain name gets the prefix. */
	if (strncmp(name, prefix, strlen(prefix)) == 0)
		copy(key, sizeof key, name);
	else
		snprintf(key, sizeof key, "%s%s", prefix, name);
	pthread_mutex_lock(&lock);
	for (i = 0; i < followed_count; i++)
		if (strcmp(followed[i], key) == 0) {
			found = 1;
			if (!on)
				copy(followed[i], sizeof followed[0], followed[--followed_count]);
			break;
		}
	if (on && !found && followed_count < MAX_KEPT)
		copy(followed[followed_count++], sizeof followed[0], key);
	pthread_mutex_unlock(&lock);
	if (!on && !found)
		return net_result(env, ST_NOT_FOUND, status_message(ST_NOT_FOUND), 0);
	r = net_result(env, ST_OK, "", 1);
	set_str(env, r, "stringValue", on ? key : "");
	return r;
}

JNIEXPORT jobject JNICALL NOTE(enableAuthorNotification)(JNIEnv *env, jobject thiz, jstring item, jstring author)
{
	return follow(env, "author:", author, 1);
}

JNIEXPORT jobject JNICALL NOTE(disableAuthorNotification)(JNIEnv *env, jobject thiz, jstring id)
{
	return follow(env, "author:", id, 0);
}

JNIEXPORT jobject JNICALL NOTE(enableSeriesNotification)(JNIEnv *env, jobject thiz, jstring series)
{
	return follow(env, "series:", series, 1);
}

JNIEXPORT jobject JNICALL NOTE(disableSeriesNotification)(JNIEnv *env, jobject thiz, jstring id)
{
	return follow(env, "series:", id, 0);
}
