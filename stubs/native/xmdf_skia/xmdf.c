/*
 * Stand-in for the XMDF renderer library "xmdf_skia" (jp.co.sydatra.ebook.core.renderer.XmdfRenderer).
 * The XMDF decoder and typesetter are not rebuilt. This opens the .zbf entry through the HBReader,
 * takes the title from the entry's file name and the character count from the entry's size (two
 * bytes a character), lays that many characters out in plain cells sized from the page, text
 * scale and display zoom to count pages, and draws every page as a plain white page with a small
 * position mark. No text, TOC, hit-testing or search results. XmdfRenderer has no native field,
 * so each renderer's state is kept in a table keyed by a weak reference to it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "plainpage.h"

typedef struct Book {
	jweak owner;
	struct Book *next;
	char *title;
	long long chars;
	float zoom;
	int width;
	int height;
	int binding;
	long long per_page;
	int pages;
} Book;

static Book *g_books = NULL;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static Book *find_book(JNIEnv *env, jobject thiz)
{
	Book *b;
	pthread_mutex_lock(&g_lock);
	for (b = g_books; b != NULL; b = b->next) {
		if ((*env)->IsSameObject(env, b->owner, thiz)) break;
	}
	pthread_mutex_unlock(&g_lock);
	return b;
}

static void remove_book(JNIEnv *env, jobject thiz)
{
	Book **pp, *b = NULL;
	pthread_mutex_lock(&g_lock);
	for (pp = &g_books; *pp != NULL; pp = &(*pp)->next) {
		if ((*env)->IsSameObject(env, (*pp)->owner, thiz)) {
			b = *pp;
			*pp = b->next;
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (b != NULL) {
		(*env)->DeleteWeakGlobalRef(env, b->owner);
		free(b->title);
		free(b);
	}
}

static void paginate(Book *b, int width, int height, float scale)
{
	int cell = (int)(16.0f * (b->zoom > 0 ? b->zoom : 1.0f) * (scale > 0 ? scale : 1.0f) + 0.5f);
	long long cols, rows;
	if (cell < 1) cell = 1;
	b->width = width;
	b->height = height;
	cols = width / cell;
	rows = height / cell;
	b->per_page = (cols > 0 ? cols : 1) * (rows > 0 ? rows : 1);
	b->pages = (int)((b->chars + b->per_page - 1) / b->per_page);
	if (b->pages < 1) b->pages = 1;
}

/* Size of the entry through HBReader.getBookFile(path).getFileSize(). */
static long entry_size(JNIEnv *env, jobject reader, jstring path)
{
	jclass rcls = (*env)->GetObjectClass(env, reader);
	jmethodID get = (*env)->GetMethodID(env, rcls, "getBookFile", "(Ljava/lang/String;)Ljp/co/sydatra/ebook/core/common/reader/HBBookFile;");
	jobject file;
	jclass fcls;
	long size;
	if (get == NULL) { (*env)->ExceptionClear(env); return -1; }
	file = (*env)->CallObjectMethod(env, reader, get, path);
	if ((*env)->ExceptionCheck(env) || file == NULL) { (*env)->ExceptionClear(env); return -1; }
	fcls = (*env)->GetObjectClass(env, file);
	size = (*env)->CallIntMethod(env, file, (*env)->GetMethodID(env, fcls, "getFileSize", "()I"));
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); size = -1; }
	(*env)->CallVoidMethod(env, file, (*env)->GetMethodID(env, fcls, "close", "()V"));
	(*env)->ExceptionClear(env);
	return size;
}

#define XMDF_FN(name) Java_jp_co_sydatra_ebook_core_renderer_XmdfRenderer_##name

JNIEXPORT void JNICALL XMDF_FN(init)(JNIEnv *env, jobject thiz, jobject reader, jstring contentPath, jstring tmpdir, jfloat zoom)
{
	long size;
	const char *path, *base, *dot;
	Book *b;

	if (reader == NULL || contentPath == NULL) { throw_runtime(env, "no XMDF content"); return; }
	size = entry_size(env, reader, contentPath);
	if (size <= 0) { throw_runtime(env, "XMDF content not readable"); return; }
	remove_book(env, thiz);
	b = calloc(1, sizeof(Book));
	path = (*env)->GetStringUTFChars(env, contentPath, NULL);
	base = strrchr(path, '/');
	base = base ? base + 1 : path;
	dot = strrchr(base, '.');
	b->title = dot && dot > base ? strndup(base, dot - base) : strdup(base);
	(*env)->ReleaseStringUTFChars(env, contentPath, path);
	b->chars = size / 2;
	b->zoom = zoom;
	b->binding = 2;
	paginate(b, 320, 480, 1.0f);
	b->owner = (*env)->NewWeakGlobalRef(env, thiz);
	pthread_mutex_lock(&g_lock);
	b->next = g_books;
	g_books = b;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL XMDF_FN(close)(JNIEnv *env, jobject thiz)
{
	remove_book(env, thiz);
}

JNIEXPORT jstring JNICALL XMDF_FN(getVersion)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT jint JNICALL XMDF_FN(parse)(JNIEnv *env, jobject thiz, jint width, jint height, jfloat ratio, jint binding, jlong charIndex, jint blank)
{
	Book *b = find_book(env, thiz);
	if (b != NULL && width > 0 && height > 0) {
		paginate(b, width, height, ratio);
		if (binding != 0) b->binding = binding;
	}
	return 0;
}

JNIEXPORT jint JNICALL XMDF_FN(reflowNext)(JNIEnv *env, jobject thiz, jint cmdId)
{
	return 0;
}

JNIEXPORT jintArray JNICALL XMDF_FN(getBaseSize)(JNIEnv *env, jobject thiz)
{
	Book *b = find_book(env, thiz);
	return new_int_pair(env, b ? b->width : 0, b ? b->height : 0);
}

JNIEXPORT jintArray JNICALL XMDF_FN(getPageSize)(JNIEnv *env, jobject thiz, jint page)
{
	Book *b = find_book(env, thiz);
	return new_int_pair(env, b ? b->width : 0, b ? b->height : 0);
}

JNIEXPORT jlong JNICALL XMDF_FN(getMainCharacterCount)(JNIEnv *env, jobject thiz)
{
	Book *b = find_book(env, thiz);
	return b ? b->chars : 0;
}

JNIEXPORT jstring JNICALL XMDF_FN(getBookTitle)(JNIEnv *env, jobject thiz)
{
	Book *b = find_book(env, thiz);
	return (*env)->NewStringUTF(env, b ? b->title : "");
}

JNIEXPORT jstring JNICALL XMDF_FN(getBookAuthor)(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL XMDF_FN(getBookPublisher)(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jlong JNICALL XMDF_FN(getCharIndexAtPage)(JNIEnv *env, jobject thiz, jint page)
{
	Book *b = find_book(env, thiz);
	if (b == NULL || page < 0) return 0;
	return (page < b->pages ? page : b->pages) * b->per_page;
}

/* Character indexes past the end land on the last page (the caller uses the result as a page). */
JNIEXPORT jint JNICALL XMDF_FN(getPageAtCharIndex)(JNIEnv *env, jobject thiz, jlong index)
{
	Book *b = find_book(env, thiz);
	long long page;
	if (b == NULL || index < 0) return 0;
	page = index / b->per_page;
	return (jint)(page < b->pages ? page : b->pages - 1);
}

JNIEXPORT jint JNICALL XMDF_FN(getPageCount)(JNIEnv *env, jobject thiz)
{
	Book *b = find_book(env, thiz);
	return b ? b->pages : 0;
}

JNIEXPORT jint JNICALL XMDF_FN(getBinding)(JNIEnv *env, jobject thiz)
{
	Book *b = find_book(env, thiz);
	return b ? b->binding : 0;
}

JNIEXPORT jint JNICALL XMDF_FN(getInitialBinding)(JNIEnv *env, jobject thiz)
{
	return 2;
}

JNIEXPORT jboolean JNICALL XMDF_FN(isForceBinding)(JNIEnv *env, jobject thiz)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL XMDF_FN(isComic)(JNIEnv *env, jobject thiz)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL XMDF_FN(loadFontFromInputStream)(JNIEnv *env, jobject thiz, jobject is, jint size, jbyteArray buffer, jstring type, jboolean sans)
{
}

/* The stand-in reads no font: the stream handed over is closed at once. */
JNIEXPORT void JNICALL XMDF_FN(loadFontFromFontStream)(JNIEnv *env, jobject thiz, jobject is, jstring type, jboolean sans)
{
	jmethodID close;
	if (is == NULL) return;
	close = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, is), "close", "()V");
	if (close != NULL) (*env)->CallVoidMethod(env, is, close);
	(*env)->ExceptionClear(env);
}

JNIEXPORT void JNICALL XMDF_FN(render)(JNIEnv *env, jobject thiz, jobject bitmap, jint page)
{
	Book *b = find_book(env, thiz);
	draw_page(env, bitmap, page, b ? b->pages : 1);
}

JNIEXPORT void JNICALL XMDF_FN(renderThumbnail)(JNIEnv *env, jobject thiz, jobject bitmap, jintArray size)
{
	Book *b = find_book(env, thiz);
	jclass cls;
	jint wh[2];
	if (bitmap == NULL || size == NULL) return;
	draw_page(env, bitmap, 0, b ? b->pages : 1);
	cls = (*env)->GetObjectClass(env, bitmap);
	wh[0] = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	wh[1] = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	(*env)->SetIntArrayRegion(env, size, 0, 2, wh);
}

JNIEXPORT jboolean JNICALL XMDF_FN(tapToPage)(JNIEnv *env, jobject thiz, jint page, jint x, jint y)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL XMDF_FN(touchToPage)(JNIEnv *env, jobject thiz, jint page, jint x, jint y)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL XMDF_FN(getIndexList)(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jlong JNICALL XMDF_FN(search)(JNIEnv *env, jobject thiz, jstring text, jint start)
{
	return -1;
}

JNIEXPORT jlong JNICALL XMDF_FN(prev)(JNIEnv *env, jobject thiz, jstring text, jint start)
{
	return -1;
}

JNIEXPORT jlong JNICALL XMDF_FN(next)(JNIEnv *env, jobject thiz, jstring text, jint start)
{
	return -1;
}
