/*
 * nzf: ZIP reader behind jp.co.sydatra.nativezipfile.NativeZipFile.
 * Reads the central directory of a plain ZIP archive and inflates entries with zlib
 * (stored and deflated entries; no ZIP64, no encryption).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

typedef struct {
	char *name;
	int name_len;
	int flags;
	int method;
	unsigned long crc;
	unsigned long csize;
	unsigned long usize;
	unsigned long local_off;
} ZipEntry;

typedef struct {
	FILE *fp;
	int count;
	ZipEntry *entries;
} ZipFile;

static unsigned int get16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned long get32(const unsigned char *p) { return (unsigned long)p[0] | ((unsigned long)p[1] << 8) | ((unsigned long)p[2] << 16) | ((unsigned long)p[3] << 24); }

static void zip_free(ZipFile *zf)
{
	int i;
	if (zf == NULL) return;
	for (i = 0; i < zf->count; i++) free(zf->entries[i].name);
	free(zf->entries);
	if (zf->fp) fclose(zf->fp);
	free(zf);
}

/* Finds the end-of-central-directory record and reads every central directory entry. */
static ZipFile *zip_open(const char *path)
{
	FILE *fp = fopen(path, "rb");
	ZipFile *zf;
	long size, tail, i;
	unsigned char *buf, *p, *end;
	unsigned long cd_off, cd_size;
	int count, n;

	if (fp == NULL) return NULL;
	if (fseek(fp, 0, SEEK_END) != 0 || (size = ftell(fp)) < 22) { fclose(fp); return NULL; }
	tail = size < 65557 ? size : 65557;
	buf = malloc(tail);
	if (buf == NULL || fseek(fp, size - tail, SEEK_SET) != 0 || fread(buf, 1, tail, fp) != (size_t)tail) { free(buf); fclose(fp); return NULL; }
	for (i = tail - 22; i >= 0; i--) {
		if (get32(buf + i) == 0x06054b50) break;
	}
	if (i < 0) { free(buf); fclose(fp); return NULL; }
	count = get16(buf + i + 10);
	cd_size = get32(buf + i + 12);
	cd_off = get32(buf + i + 16);
	free(buf);
	if ((long)(cd_off + cd_size) > size) { fclose(fp); return NULL; }

	zf = calloc(1, sizeof(ZipFile));
	buf = malloc(cd_size + 1);
	if (zf == NULL || buf == NULL) { free(zf); free(buf); fclose(fp); return NULL; }
	zf->fp = fp;
	zf->entries = calloc(count > 0 ? count : 1, sizeof(ZipEntry));
	if (zf->entries == NULL || fseek(fp, cd_off, SEEK_SET) != 0 || fread(buf, 1, cd_size, fp) != cd_size) {
		free(buf); zip_free(zf); return NULL;
	}
	p = buf;
	end = buf + cd_size;
	for (n = 0; n < count && p + 46 <= end && get32(p) == 0x02014b50; n++) {
		ZipEntry *e = &zf->entries[n];
		int nlen = get16(p + 28), xlen = get16(p + 30), clen = get16(p + 32);
		if (p + 46 + nlen > end) break;
		e->flags = get16(p + 8);
		e->method = get16(p + 10);
		e->crc = get32(p + 16);
		e->csize = get32(p + 20);
		e->usize = get32(p + 24);
		e->local_off = get32(p + 42);
		e->name = malloc(nlen + 1);
		if (e->name == NULL) break;
		memcpy(e->name, p + 46, nlen);
		e->name[nlen] = 0;
		e->name_len = nlen;
		zf->count = n + 1;
		p += 46 + nlen + xlen + clen;
	}
	free(buf);
	return zf;
}

static int is_utf8(const unsigned char *s, int len)
{
	int i = 0;
	while (i < len) {
		int extra;
		if (s[i] < 0x80) { i++; continue; }
		else if ((s[i] & 0xE0) == 0xC0) extra = 1;
		else if ((s[i] & 0xF0) == 0xE0) extra = 2;
		else if ((s[i] & 0xF8) == 0xF0) extra = 3;
		else return 0;
		for (i++; extra > 0; extra--, i++) {
			if (i >= len || (s[i] & 0xC0) != 0x80) return 0;
		}
	}
	return 1;
}

/* Copies the entry's data, inflating it when deflated, into out (usize bytes). Returns 0 on success. */
static int zip_read(ZipFile *zf, ZipEntry *e, unsigned char *out, unsigned long outlen)
{
	unsigned char hdr[30];
	unsigned char *in;
	int ret = -1;

	if (fseek(zf->fp, e->local_off, SEEK_SET) != 0 || fread(hdr, 1, 30, zf->fp) != 30 || get32(hdr) != 0x04034b50) return -1;
	if (fseek(zf->fp, e->local_off + 30 + get16(hdr + 26) + get16(hdr + 28), SEEK_SET) != 0) return -1;
	if (e->method == 0) {
		unsigned long n = e->csize < outlen ? e->csize : outlen;
		return fread(out, 1, n, zf->fp) == n ? 0 : -1;
	}
	if (e->method != Z_DEFLATED) return -1;
	in = malloc(e->csize ? e->csize : 1);
	if (in == NULL) return -1;
	if (fread(in, 1, e->csize, zf->fp) == e->csize) {
		z_stream zs;
		memset(&zs, 0, sizeof(zs));
		if (inflateInit2(&zs, -MAX_WBITS) == Z_OK) {
			int r;
			zs.next_in = in;
			zs.avail_in = e->csize;
			zs.next_out = out;
			zs.avail_out = outlen;
			r = inflate(&zs, Z_FINISH);
			if (r == Z_STREAM_END || (r == Z_BUF_ERROR && zs.avail_out == 0)) ret = 0;
			inflateEnd(&zs);
		}
	}
	free(in);
	return ret;
}

JNIEXPORT jlong JNICALL Java_jp_co_sydatra_nativezipfile_NativeZipFile_nativeOpen(JNIEnv *env, jobject thiz, jstring filePath)
{
	const char *path;
	ZipFile *zf;

	if (filePath == NULL) return 0;
	path = (*env)->GetStringUTFChars(env, filePath, NULL);
	if (path == NULL) return 0;
	zf = zip_open(path);
	(*env)->ReleaseStringUTFChars(env, filePath, path);
	return (jlong)(intptr_t)zf;
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nativezipfile_NativeZipFile_nativeGetEntries(JNIEnv *env, jobject thiz, jlong ptr, jobject map)
{
	ZipFile *zf = (ZipFile *)(intptr_t)ptr;
	jclass entryCls, mapCls;
	jmethodID ctor, getName, put;
	int i;

	if (zf == NULL || map == NULL) return;
	entryCls = (*env)->FindClass(env, "jp/co/sydatra/nativezipfile/NativeZipEntry");
	mapCls = (*env)->GetObjectClass(env, map);
	if (entryCls == NULL || mapCls == NULL) return;
	ctor = (*env)->GetMethodID(env, entryCls, "<init>", "([BLjava/lang/String;JJ)V");
	getName = (*env)->GetMethodID(env, entryCls, "getName", "()Ljava/lang/String;");
	put = (*env)->GetMethodID(env, mapCls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
	if (ctor == NULL || getName == NULL || put == NULL) return;

	for (i = 0; i < zf->count; i++) {
		ZipEntry *e = &zf->entries[i];
		jbyteArray bytes;
		jstring encode, name;
		jobject entry;
		/* bit 11 marks UTF-8 names; other names are UTF-8 when they decode as such, else Shift_JIS */
		const char *enc = ((e->flags & 0x800) || is_utf8((unsigned char *)e->name, e->name_len)) ? "UTF-8" : "SJIS";

		bytes = (*env)->NewByteArray(env, e->name_len);
		if (bytes == NULL) return;
		(*env)->SetByteArrayRegion(env, bytes, 0, e->name_len, (const jbyte *)e->name);
		encode = (*env)->NewStringUTF(env, enc);
		entry = (*env)->NewObject(env, entryCls, ctor, bytes, encode, (jlong)e->usize, (jlong)e->crc);
		if ((*env)->ExceptionCheck(env)) return;
		name = (*env)->CallObjectMethod(env, entry, getName);
		(*env)->CallObjectMethod(env, map, put, name, entry);
		if ((*env)->ExceptionCheck(env)) return;
		(*env)->DeleteLocalRef(env, name);
		(*env)->DeleteLocalRef(env, entry);
		(*env)->DeleteLocalRef(env, encode);
		(*env)->DeleteLocalRef(env, bytes);
	}
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nativezipfile_NativeZipFile_nativeGetByteBuffer(JNIEnv *env, jobject thiz, jlong ptr, jbyteArray nameBytes, jlong size, jobject buffer)
{
	ZipFile *zf = (ZipFile *)(intptr_t)ptr;
	unsigned char *out;
	jlong cap;
	jsize nlen;
	jbyte *name;
	int i;

	if (zf == NULL || nameBytes == NULL || buffer == NULL) return;
	out = (*env)->GetDirectBufferAddress(env, buffer);
	cap = (*env)->GetDirectBufferCapacity(env, buffer);
	if (out == NULL || cap < 0) return;
	if (size < cap) cap = size;
	nlen = (*env)->GetArrayLength(env, nameBytes);
	name = (*env)->GetByteArrayElements(env, nameBytes, NULL);
	if (name == NULL) return;
	for (i = 0; i < zf->count; i++) {
		ZipEntry *e = &zf->entries[i];
		if (e->name_len == nlen && memcmp(e->name, name, nlen) == 0) {
			if (zip_read(zf, e, out, (unsigned long)cap) != 0) {
				jclass ex = (*env)->FindClass(env, "java/lang/IllegalStateException");
				if (ex != NULL) (*env)->ThrowNew(env, ex, "zip entry unreadable");
			}
			break;
		}
	}
	(*env)->ReleaseByteArrayElements(env, nameBytes, name, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nativezipfile_NativeZipFile_nativeClose(JNIEnv *env, jobject thiz, jlong ptr)
{
	zip_free((ZipFile *)(intptr_t)ptr);
}
