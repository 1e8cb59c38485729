/*
 * pdfcfs: file streams behind jp.co.sydatra.ebook.core.renderer.io.PdfCacheFileInputStream and
 * PdfCacheFileOutputStream (the PDF bitmap and text cache). Plain stdio files; handles are small
 * ints (0 = none); typed values are stored big-endian, the way each pair of read/write expects.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define MAX_FILES 256

static FILE *g_files[MAX_FILES];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static void throw_ex(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

static FILE *get_file(JNIEnv *env, jint handle)
{
	FILE *fp = NULL;
	if (handle > 0 && handle < MAX_FILES) {
		pthread_mutex_lock(&g_lock);
		fp = g_files[handle];
		pthread_mutex_unlock(&g_lock);
	}
	if (fp == NULL) throw_ex(env, "java/lang/RuntimeException", "invalid handle");
	return fp;
}

static jint open_file(JNIEnv *env, jstring path, const char *mode)
{
	const char *p;
	FILE *fp;
	int i;

	if (path == NULL) { throw_ex(env, "java/io/FileNotFoundException", "null path"); return 0; }
	p = (*env)->GetStringUTFChars(env, path, NULL);
	if (p == NULL) return 0;
	fp = fopen(p, mode);
	if (fp == NULL) {
		char msg[512];
		snprintf(msg, sizeof(msg), "%s: %s", p, strerror(errno));
		(*env)->ReleaseStringUTFChars(env, path, p);
		throw_ex(env, "java/io/FileNotFoundException", msg);
		return 0;
	}
	(*env)->ReleaseStringUTFChars(env, path, p);
	pthread_mutex_lock(&g_lock);
	for (i = 1; i < MAX_FILES; i++) {
		if (g_files[i] == NULL) {
			g_files[i] = fp;
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (i == MAX_FILES) {
		fclose(fp);
		throw_ex(env, "java/lang/RuntimeException", "too many open files");
		return 0;
	}
	return i;
}

static jint close_file(JNIEnv *env, jint handle)
{
	FILE *fp = get_file(env, handle);
	if (fp == NULL) return -1;
	pthread_mutex_lock(&g_lock);
	g_files[handle] = NULL;
	pthread_mutex_unlock(&g_lock);
	if (fclose(fp) != 0) {
		throw_ex(env, "java/lang/RuntimeException", "close failed");
		return -1;
	}
	return 0;
}

/* Reads exactly n bytes or throws EOFException. */
static int read_exact(JNIEnv *env, jint handle, unsigned char *buf, size_t n)
{
	FILE *fp = get_file(env, handle);
	if (fp == NULL) return -1;
	if (fread(buf, 1, n, fp) != n) {
		throw_ex(env, "java/io/EOFException", "end of cache file");
		return -1;
	}
	return 0;
}

static jint write_exact(JNIEnv *env, jint handle, const unsigned char *buf, size_t n)
{
	FILE *fp = get_file(env, handle);
	if (fp == NULL) return -1;
	if (fwrite(buf, 1, n, fp) != n) {
		throw_ex(env, "java/io/IOException", "write failed");
		return -1;
	}
	return (jint)n;
}

static unsigned long long get_be(const unsigned char *b, int n)
{
	unsigned long long v = 0;
	int i;
	for (i = 0; i < n; i++) v = (v << 8) | b[i];
	return v;
}

static void put_be(unsigned char *b, unsigned long long v, int n)
{
	int i;
	for (i = n - 1; i >= 0; i--) { b[i] = (unsigned char)v; v >>= 8; }
}

/* ---- PdfCacheFileOutputStream ---- */

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileOutputStream_n_1000(JNIEnv *env, jobject thiz, jstring path, jint flags)
{
	return open_file(env, path, "wb");
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileOutputStream_n_1001(JNIEnv *env, jobject thiz, jint handle)
{
	return close_file(env, handle);
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileOutputStream_n_1002(JNIEnv *env, jobject thiz, jint handle, jbyteArray bt, jint off, jint len)
{
	jbyte *b;
	jint ret;

	if (bt == NULL || off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, bt)) {
		throw_ex(env, "java/lang/IndexOutOfBoundsException", "bad range");
		return -1;
	}
	b = (*env)->GetByteArrayElements(env, bt, NULL);
	if (b == NULL) return -1;
	ret = write_exact(env, handle, (unsigned char *)b + off, len);
	(*env)->ReleaseByteArrayElements(env, bt, b, JNI_ABORT);
	return ret;
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileOutputStream_n_1006(JNIEnv *env, jobject thiz, jint handle, jchar value)
{
	unsigned char b[2];
	put_be(b, value, 2);
	return write_exact(env, handle, b, 2);
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileOutputStream_n_1007(JNIEnv *env, jobject thiz, jint handle, jint value)
{
	unsigned char b[4];
	put_be(b, (unsigned int)value, 4);
	return write_exact(env, handle, b, 4);
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileOutputStream_n_1008(JNIEnv *env, jobject thiz, jint handle, jfloat value)
{
	unsigned char b[4];
	unsigned int bits;
	memcpy(&bits, &value, 4);
	put_be(b, bits, 4);
	return write_exact(env, handle, b, 4);
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileOutputStream_n_1009(JNIEnv *env, jobject thiz, jint handle, jlong value)
{
	unsigned char b[8];
	put_be(b, (unsigned long long)value, 8);
	return write_exact(env, handle, b, 8);
}

/* ---- PdfCacheFileInputStream ---- */

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileInputStream_n_1100(JNIEnv *env, jobject thiz, jstring path, jint flags)
{
	return open_file(env, path, "rb");
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileInputStream_n_1101(JNIEnv *env, jobject thiz, jint handle)
{
	return close_file(env, handle);
}

/* Returns the bytes read, or -1 at the end of the file (InputStream's contract). */
JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileInputStream_n_1102(JNIEnv *env, jobject thiz, jint handle, jbyteArray bt, jint off, jint len)
{
	FILE *fp;
	jbyte *b;
	size_t n;

	if (bt == NULL || off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, bt)) {
		throw_ex(env, "java/lang/IndexOutOfBoundsException", "bad range");
		return -1;
	}
	fp = get_file(env, handle);
	if (fp == NULL) return -1;
	if (len == 0) return 0;
	b = (*env)->GetByteArrayElements(env, bt, NULL);
	if (b == NULL) return -1;
	n = fread((unsigned char *)b + off, 1, len, fp);
	(*env)->ReleaseByteArrayElements(env, bt, b, 0);
	if (n == 0 && ferror(fp)) {
		throw_ex(env, "java/io/IOException", "read failed");
		return -1;
	}
	return n == 0 ? -1 : (jint)n;
}

JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileInputStream_n_1103(JNIEnv *env, jobject thiz, jint handle)
{
	FILE *fp = get_file(env, handle);
	long pos, end;
	if (fp == NULL) return -1;
	pos = ftell(fp);
	if (pos < 0 || fseek(fp, 0, SEEK_END) != 0 || (end = ftell(fp)) < 0 || fseek(fp, pos, SEEK_SET) != 0) {
		throw_ex(env, "java/io/IOException", "length failed");
		return -1;
	}
	return end;
}

JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileInputStream_n_1104(JNIEnv *env, jobject thiz, jint handle)
{
	FILE *fp = get_file(env, handle);
	if (fp == NULL) return -1;
	return ftell(fp);
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileInputStream_n_1105(JNIEnv *env, jobject thiz, jint handle, jlong position)
{
	FILE *fp = get_file(env, handle);
	if (fp == NULL) return -1;
	if (fseek(fp, (long)position, SEEK_SET) != 0) {
		throw_ex(env, "java/io/IOException", "seek failed");
		return -1;
	}
	return 0;
}

JNIEXPORT jchar JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileInputStream_n_1106(JNIEnv *env, jobject thiz, jint handle)
{
	unsigned char b[2];
	if (read_exact(env, handle, b, 2) != 0) return 0;
	return (jchar)get_be(b, 2);
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileInputStream_n_1107(JNIEnv *env, jobject thiz, jint handle)
{
	unsigned char b[4];
	if (read_exact(env, handle, b, 4) != 0) return 0;
	return (jint)(unsigned int)get_be(b, 4);
}

JNIEXPORT jfloat JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileInputStream_n_1108(JNIEnv *env, jobject thiz, jint handle)
{
	unsigned char b[4];
	unsigned int bits;
	jfloat value;
	if (read_exact(env, handle, b, 4) != 0) return 0;
	bits = (unsigned int)get_be(b, 4);
	memcpy(&value, &bits, 4);
	return value;
}

JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_io_PdfCacheFileInputStream_n_1109(JNIEnv *env, jobject thiz, jint handle)
{
	unsigned char b[8];
	if (read_exact(env, handle, b, 8) != 0) return 0;
	return (jlong)get_be(b, 8);
}
