/*
 * Plain buffered file reading of the "kcfr" library for jp.co.sydatra.ebook.io.RafWrapper's native
 * mode (legacy reader): stdio files with a buffer of the requested size, values read big-endian as
 * RafWrapper's RandomAccessFile mode reads them. Handles are small ints (0 = none).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_FILES 256

static FILE *g_files[MAX_FILES];
static char *g_buffers[MAX_FILES];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static void raf_throw(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

static FILE *raf_file(JNIEnv *env, jint fd)
{
	FILE *fp = NULL;
	pthread_mutex_lock(&g_lock);
	if (fd > 0 && fd < MAX_FILES) fp = g_files[fd];
	pthread_mutex_unlock(&g_lock);
	if (fp == NULL) raf_throw(env, "java/io/IOException", "file not open");
	return fp;
}

/* Reads n bytes as a big-endian value, or throws EOFException. */
static unsigned int raf_read_be(JNIEnv *env, jint fd, int n)
{
	FILE *fp = raf_file(env, fd);
	unsigned char b[4];
	unsigned int v = 0;
	int i;
	if (fp == NULL) return 0;
	if (fread(b, 1, n, fp) != (size_t)n) {
		raf_throw(env, "java/io/EOFException", "end of file");
		return 0;
	}
	for (i = 0; i < n; i++) v = (v << 8) | b[i];
	return v;
}

#define RAF_FN(name) Java_jp_co_sydatra_ebook_io_RafWrapper_##name

JNIEXPORT jint JNICALL RAF_FN(n_10)(JNIEnv *env, jobject thiz, jstring fname, jstring mode, jint initsize)
{
	const char *path, *m;
	FILE *fp;
	int i;

	if (fname == NULL || mode == NULL) { raf_throw(env, "java/lang/IllegalArgumentException", "null argument"); return 0; }
	path = (*env)->GetStringUTFChars(env, fname, NULL);
	m = (*env)->GetStringUTFChars(env, mode, NULL);
	fp = fopen(path, m);
	(*env)->ReleaseStringUTFChars(env, fname, path);
	(*env)->ReleaseStringUTFChars(env, mode, m);
	if (fp == NULL) { raf_throw(env, "java/io/FileNotFoundException", "cannot open file"); return 0; }
	pthread_mutex_lock(&g_lock);
	for (i = 1; i < MAX_FILES && g_files[i] != NULL; i++) ;
	if (i < MAX_FILES) {
		g_files[i] = fp;
		g_buffers[i] = initsize > 0 ? malloc(initsize) : NULL;
		if (g_buffers[i] != NULL) setvbuf(fp, g_buffers[i], _IOFBF, initsize);
	}
	pthread_mutex_unlock(&g_lock);
	if (i == MAX_FILES) {
		fclose(fp);
		raf_throw(env, "java/lang/OutOfMemoryError", "too many open files");
		return 0;
	}
	return i;
}

JNIEXPORT void JNICALL RAF_FN(n_11)(JNIEnv *env, jobject thiz, jint fd)
{
	FILE *fp = raf_file(env, fd);
	char *buf;
	if (fp == NULL) return;
	pthread_mutex_lock(&g_lock);
	g_files[fd] = NULL;
	buf = g_buffers[fd];
	g_buffers[fd] = NULL;
	pthread_mutex_unlock(&g_lock);
	fclose(fp);
	free(buf);
}

/* size */
JNIEXPORT jint JNICALL RAF_FN(n_110)(JNIEnv *env, jobject thiz, jint fd)
{
	FILE *fp = raf_file(env, fd);
	long pos, end;
	if (fp == NULL) return 0;
	pos = ftell(fp);
	fseek(fp, 0, SEEK_END);
	end = ftell(fp);
	fseek(fp, pos, SEEK_SET);
	return (jint)end;
}

/* read(buf, offset, len): the count read, -1 at the end of the file */
JNIEXPORT jint JNICALL RAF_FN(n_12)(JNIEnv *env, jobject thiz, jint fd, jbyteArray buf, jint offset, jint len)
{
	FILE *fp = raf_file(env, fd);
	jbyte *b;
	size_t n;
	if (fp == NULL) return -1;
	if (buf == NULL || offset < 0 || len < 0 || offset + len > (*env)->GetArrayLength(env, buf)) {
		raf_throw(env, "java/lang/IndexOutOfBoundsException", "bad range");
		return -1;
	}
	if (len == 0) return 0;
	b = (*env)->GetByteArrayElements(env, buf, NULL);
	if (b == NULL) return -1;
	n = fread(b + offset, 1, len, fp);
	(*env)->ReleaseByteArrayElements(env, buf, b, 0);
	return n == 0 ? -1 : (jint)n;
}

JNIEXPORT jbyte JNICALL RAF_FN(n_13)(JNIEnv *env, jobject thiz, jint fd)
{
	return (jbyte)raf_read_be(env, fd, 1);
}

JNIEXPORT jshort JNICALL RAF_FN(n_14)(JNIEnv *env, jobject thiz, jint fd)
{
	return (jshort)raf_read_be(env, fd, 2);
}

JNIEXPORT jint JNICALL RAF_FN(n_15)(JNIEnv *env, jobject thiz, jint fd)
{
	return (jint)raf_read_be(env, fd, 4);
}

JNIEXPORT jfloat JNICALL RAF_FN(n_16)(JNIEnv *env, jobject thiz, jint fd)
{
	unsigned int bits = raf_read_be(env, fd, 4);
	jfloat v;
	memcpy(&v, &bits, 4);
	return v;
}

/* seek(offset, whence) with stdio's whence values; 0 as the RandomAccessFile mode returns */
JNIEXPORT jint JNICALL RAF_FN(n_17)(JNIEnv *env, jobject thiz, jint fd, jint offset, jint whence)
{
	FILE *fp = raf_file(env, fd);
	if (fp == NULL) return -1;
	if (fseek(fp, offset, whence == 1 ? SEEK_CUR : whence == 2 ? SEEK_END : SEEK_SET) != 0) {
		raf_throw(env, "java/io/IOException", "seek failed");
		return -1;
	}
	return 0;
}

/* position */
JNIEXPORT jint JNICALL RAF_FN(n_18)(JNIEnv *env, jobject thiz, jint fd)
{
	FILE *fp = raf_file(env, fd);
	return fp != NULL ? (jint)ftell(fp) : 0;
}

/* setPosition */
JNIEXPORT jint JNICALL RAF_FN(n_19)(JNIEnv *env, jobject thiz, jint fd, jint position)
{
	FILE *fp = raf_file(env, fd);
	if (fp == NULL) return -1;
	if (fseek(fp, position, SEEK_SET) != 0) {
		raf_throw(env, "java/io/IOException", "seek failed");
		return -1;
	}
	return 0;
}
