/*
 * Stand-in for the native PDF renderer library "ipv3" (jp.co.sydatra.ebook.core.renderer.PdfRenderer).
 * The PDF rasteriser is not rebuilt: this reads the PDF through the renderer's bookFile, takes the
 * page count from the page tree (/Type /Pages /Count, also inside Flate-compressed object streams,
 * else the number of /Type /Page objects), the paper size from the first /MediaBox, the title and
 * author from the /Info strings and /Direction from the viewer preferences, and draws every page as
 * a plain white page with a small position mark. No text, links or search hits are reported.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>
#include "plainpage.h"

typedef struct {
	int pages;
	int page_objects;
	float width;
	float height;
	int r2l;
	jchar *title;
	int title_len;
	jchar *author;
	int author_len;
	int screen_width;
	int screen_height;
} PdfDoc;

static const unsigned char *find(const unsigned char *s, const unsigned char *end, const char *pat)
{
	size_t n = strlen(pat);
	for (; s + n <= end; s++) {
		if (*s == (unsigned char)pat[0] && memcmp(s, pat, n) == 0) return s;
	}
	return NULL;
}

static const unsigned char *skip_ws(const unsigned char *s, const unsigned char *end)
{
	while (s < end && (*s == ' ' || *s == '\r' || *s == '\n' || *s == '\t' || *s == '\f' || *s == 0)) s++;
	return s;
}

static int is_delim(unsigned char c)
{
	return c == ' ' || c == '\r' || c == '\n' || c == '\t' || c == '\f' || c == '/' || c == '>' || c == '<' || c == '[' || c == ']' || c == '(' || c == ')';
}

/* Decodes a PDF string (literal or hex) at s into UTF-16; a FE FF prefix marks UTF-16BE. */
static jchar *pdf_string(const unsigned char *s, const unsigned char *end, int *out_len)
{
	unsigned char *bytes = malloc(end - s + 1);
	int n = 0, i, j;
	jchar *r;

	if (bytes == NULL) return NULL;
	if (s < end && *s == '(') {
		int depth = 1;
		for (s++; s < end && depth > 0; s++) {
			if (*s == '\\' && s + 1 < end) {
				s++;
				switch (*s) {
				case 'n': bytes[n++] = '\n'; break;
				case 'r': bytes[n++] = '\r'; break;
				case 't': bytes[n++] = '\t'; break;
				case 'b': bytes[n++] = '\b'; break;
				case 'f': bytes[n++] = '\f'; break;
				case '\r': case '\n': break;
				default:
					if (*s >= '0' && *s <= '7') {
						int v = 0, k;
						for (k = 0; k < 3 && s < end && *s >= '0' && *s <= '7'; k++, s++) v = v * 8 + (*s - '0');
						s--;
						bytes[n++] = (unsigned char)v;
					} else {
						bytes[n++] = *s;
					}
				}
			} else if (*s == '(') {
				depth++;
				bytes[n++] = *s;
			} else if (*s == ')') {
				if (--depth > 0) bytes[n++] = *s;
			} else {
				bytes[n++] = *s;
			}
		}
	} else if (s < end && *s == '<') {
		int hi = -1;
		for (s++; s < end && *s != '>'; s++) {
			int v;
			if (*s >= '0' && *s <= '9') v = *s - '0';
			else if ((*s | 0x20) >= 'a' && (*s | 0x20) <= 'f') v = (*s | 0x20) - 'a' + 10;
			else continue;
			if (hi < 0) hi = v; else { bytes[n++] = (unsigned char)(hi * 16 + v); hi = -1; }
		}
		if (hi >= 0) bytes[n++] = (unsigned char)(hi * 16);
	} else {
		free(bytes);
		return NULL;
	}
	r = malloc(sizeof(jchar) * (n + 1));
	if (r == NULL) { free(bytes); return NULL; }
	if (n >= 2 && bytes[0] == 0xFE && bytes[1] == 0xFF) {
		for (i = 2, j = 0; i + 1 < n; i += 2) r[j++] = (jchar)((bytes[i] << 8) | bytes[i + 1]);
	} else {
		for (i = 0, j = 0; i < n; i++) r[j++] = bytes[i];
	}
	free(bytes);
	*out_len = j;
	return r;
}

/* Reads the structure this stand-in reports from one run of PDF syntax. */
static void scan(PdfDoc *d, const unsigned char *buf, const unsigned char *end, int depth)
{
	const unsigned char *p;

	for (p = buf; (p = find(p, end, "/Type")) != NULL; p += 5) {
		const unsigned char *q = skip_ws(p + 5, end);
		if (q + 6 <= end && memcmp(q, "/Pages", 6) == 0 && (q + 6 == end || is_delim(q[6]))) {
			/* the /Count of a page tree node; the root holds the largest */
			const unsigned char *dict_start = p, *dict_end, *c;
			while (dict_start > buf && !(dict_start[0] == '<' && dict_start[-1] == '<')) dict_start--;
			dict_end = find(p, end, ">>");
			c = find(dict_start, dict_end ? dict_end : end, "/Count");
			if (c != NULL) {
				int count = atoi((const char *)skip_ws(c + 6, end));
				if (count > d->pages) d->pages = count;
			}
		} else if (q + 5 <= end && memcmp(q, "/Page", 5) == 0 && (q + 5 == end || is_delim(q[5]))) {
			d->page_objects++;
		}
	}
	if (d->width <= 0 && (p = find(buf, end, "/MediaBox")) != NULL) {
		float box[4];
		p = skip_ws(p + 9, end);
		if (p < end && *p == '[' && sscanf((const char *)p + 1, "%f %f %f %f", &box[0], &box[1], &box[2], &box[3]) == 4) {
			d->width = box[2] - box[0];
			d->height = box[3] - box[1];
		}
	}
	if (depth == 0) {
		/* title and author from the trailer's /Info dictionary (outline items carry /Title too) */
		const unsigned char *info = buf, *ref = NULL, *obj;
		char head[32];
		while ((p = find(info, end, "/Info")) != NULL) { ref = p; info = p + 5; }
		if (ref != NULL) {
			int num = atoi((const char *)skip_ws(ref + 5, end));
			snprintf(head, sizeof(head), "\n%d 0 obj", num);
			obj = find(buf, end, head);
			if (obj == NULL) { snprintf(head, sizeof(head), "\r%d 0 obj", num); obj = find(buf, end, head); }
			if (obj != NULL) {
				const unsigned char *oend = find(obj, end, "endobj");
				if (oend == NULL) oend = end;
				if ((p = find(obj, oend, "/Title")) != NULL) d->title = pdf_string(skip_ws(p + 6, oend), oend, &d->title_len);
				if ((p = find(obj, oend, "/Author")) != NULL) d->author = pdf_string(skip_ws(p + 7, oend), oend, &d->author_len);
			}
		}
	}
	if ((p = find(buf, end, "/Direction")) != NULL) {
		p = skip_ws(p + 10, end);
		if (p + 4 <= end && memcmp(p, "/R2L", 4) == 0) d->r2l = 1;
	}

	/* object streams (PDF 1.5) hide page objects inside Flate-compressed streams */
	if (depth > 0) return;
	for (p = buf; (p = find(p, end, "/ObjStm")) != NULL; p += 7) {
		const unsigned char *s = find(p, end, "stream"), *e;
		unsigned char *out = NULL;
		size_t cap = 0;
		z_stream zs;
		int r;
		if (s == NULL) break;
		s += 6;
		if (s < end && *s == '\r') s++;
		if (s < end && *s == '\n') s++;
		e = find(s, end, "endstream");
		if (e == NULL) break;
		memset(&zs, 0, sizeof(zs));
		if (inflateInit(&zs) != Z_OK) break;
		zs.next_in = (unsigned char *)s;
		zs.avail_in = e - s;
		do {
			cap = cap ? cap * 2 : 65536;
			out = realloc(out, cap);
			zs.next_out = out + zs.total_out;
			zs.avail_out = cap - zs.total_out;
			r = inflate(&zs, Z_NO_FLUSH);
		} while (r == Z_OK && zs.avail_out == 0);
		if (zs.total_out > 0) scan(d, out, out + zs.total_out, depth + 1);
		inflateEnd(&zs);
		free(out);
		p = e;
	}
}

/* Reads the renderer's bookFile (HBBookFile) from its start. */
static unsigned char *read_book_file(JNIEnv *env, jobject thiz, long *out_len)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID fbook = (*env)->GetFieldID(env, cls, "bookFile", "Ljp/co/sydatra/ebook/core/common/reader/HBBookFile;");
	jfieldID fsize = (*env)->GetFieldID(env, cls, "fileSize", "J");
	jobject book;
	jclass bcls;
	jmethodID seek, get;
	jlong size;
	jbyteArray chunk;
	unsigned char *data;
	long n = 0;

	if (fbook == NULL || fsize == NULL) { (*env)->ExceptionClear(env); return NULL; }
	book = (*env)->GetObjectField(env, thiz, fbook);
	size = (*env)->GetLongField(env, thiz, fsize);
	if (book == NULL || size <= 0) return NULL;
	bcls = (*env)->GetObjectClass(env, book);
	seek = (*env)->GetMethodID(env, bcls, "seek", "(II)I");
	get = (*env)->GetMethodID(env, bcls, "get", "([BII)I");
	if (seek == NULL || get == NULL) { (*env)->ExceptionClear(env); return NULL; }
	(*env)->CallIntMethod(env, book, seek, 0, 0);
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
	data = malloc(size + 1);
	chunk = (*env)->NewByteArray(env, 65536);
	if (data == NULL || chunk == NULL) { free(data); return NULL; }
	while (n < size) {
		jint want = size - n < 65536 ? (jint)(size - n) : 65536;
		jint got = (*env)->CallIntMethod(env, book, get, chunk, 0, want);
		if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); break; }
		if (got <= 0) break;
		(*env)->GetByteArrayRegion(env, chunk, 0, got, (jbyte *)data + n);
		n += got;
	}
	(*env)->DeleteLocalRef(env, chunk);
	*out_len = n;
	return data;
}

static void free_doc(PdfDoc *d)
{
	if (d == NULL) return;
	free(d->title);
	free(d->author);
	free(d);
}

static void set_string_field(JNIEnv *env, jobject obj, const char *name, const jchar *s, int len)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID f = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
	if (f == NULL) { (*env)->ExceptionClear(env); return; }
	(*env)->SetObjectField(env, obj, f, s ? (*env)->NewString(env, s, len) : NULL);
}

static void set_point(JNIEnv *env, jobject point, float x, float y)
{
	jclass cls;
	if (point == NULL) return;
	cls = (*env)->GetObjectClass(env, point);
	(*env)->SetFloatField(env, point, (*env)->GetFieldID(env, cls, "x", "F"), x);
	(*env)->SetFloatField(env, point, (*env)->GetFieldID(env, cls, "y", "F"), y);
}

#define PDF_FN(name) Java_jp_co_sydatra_ebook_core_renderer_PdfRenderer_##name

JNIEXPORT void JNICALL PDF_FN(n_10)(JNIEnv *env, jobject thiz)
{
}

/* Opens the document from bookFile; sets documentHandle, documentTitle, author, direction. */
JNIEXPORT jlong JNICALL PDF_FN(n_11)(JNIEnv *env, jobject thiz, jstring fontPath, jint screenWidth, jint screenHeight)
{
	long len = 0;
	unsigned char *data = read_book_file(env, thiz, &len);
	PdfDoc *d;
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID f;

	if (data == NULL) return 0;
	if (len < 8 || find(data, data + (len < 1024 ? len : 1024), "%PDF-") == NULL) { free(data); return 0; }
	d = calloc(1, sizeof(PdfDoc));
	scan(d, data, data + len, 0);
	free(data);
	if (d->pages <= 0) d->pages = d->page_objects;
	if (d->pages <= 0) { free_doc(d); return 0; }
	if (d->width <= 0 || d->height <= 0) { d->width = 612; d->height = 792; }
	d->screen_width = screenWidth;
	d->screen_height = screenHeight;

	set_string_field(env, thiz, "documentTitle", d->title, d->title_len);
	set_string_field(env, thiz, "author", d->author, d->author_len);
	if ((f = (*env)->GetFieldID(env, cls, "direction", "I")) != NULL) (*env)->SetIntField(env, thiz, f, d->r2l ? 1 : 0);
	(*env)->ExceptionClear(env);
	if (d->title != NULL && d->title_len > 0) {
		jfieldID fi = (*env)->GetFieldID(env, cls, "mBookInfo", "Ljp/co/sydatra/ebook/core/data/BookInfo;");
		jobject info = fi ? (*env)->GetObjectField(env, thiz, fi) : NULL;
		(*env)->ExceptionClear(env);
		if (info != NULL) {
			jclass icls = (*env)->GetObjectClass(env, info);
			jmethodID m = (*env)->GetMethodID(env, icls, "setTitle", "(Ljava/lang/String;)V");
			if (m != NULL) (*env)->CallVoidMethod(env, info, m, (*env)->NewString(env, d->title, d->title_len));
			(*env)->ExceptionClear(env);
		}
	}
	if ((f = (*env)->GetFieldID(env, cls, "documentHandle", "J")) != NULL) {
		free_doc((PdfDoc *)(intptr_t)(*env)->GetLongField(env, thiz, f));
		(*env)->SetLongField(env, thiz, f, (jlong)(intptr_t)d);
	}
	(*env)->ExceptionClear(env);
	return (jlong)(intptr_t)d;
}

JNIEXPORT void JNICALL PDF_FN(n_12)(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID f = (*env)->GetFieldID(env, cls, "documentHandle", "J");
	PdfDoc *d = f ? (PdfDoc *)(intptr_t)(*env)->GetLongField(env, thiz, f) : NULL;
	(*env)->ExceptionClear(env);
	free_doc(d);
	if (f != NULL) (*env)->SetLongField(env, thiz, f, 0);
}

static PdfDoc *get_doc(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID f = (*env)->GetFieldID(env, cls, "documentHandle", "J");
	PdfDoc *d = f ? (PdfDoc *)(intptr_t)(*env)->GetLongField(env, thiz, f) : NULL;
	(*env)->ExceptionClear(env);
	return d;
}

/* Document info: page count and paper size; no outline entries. */
JNIEXPORT jint JNICALL PDF_FN(n_113)(JNIEnv *env, jobject thiz, jintArray totalPages, jobject paperSize,
		jobject cat, jobject start, jobject label, jobject end)
{
	PdfDoc *d = get_doc(env, thiz);
	jint n;
	if (d == NULL) return -1;
	n = d->pages;
	if (totalPages != NULL) (*env)->SetIntArrayRegion(env, totalPages, 0, 1, &n);
	set_point(env, paperSize, d->width, d->height);
	return 0;
}

/* No page labels: the StringBuffer stays empty. */
JNIEXPORT jint JNICALL PDF_FN(n_114)(JNIEnv *env, jobject thiz, jint page, jobject label)
{
	return 0;
}

JNIEXPORT jint JNICALL PDF_FN(n_123)(JNIEnv *env, jobject thiz, jobject bitmap, jint page, jint ox, jint oy, jint winW, jint winH, jint bufW, jint bufH)
{
	PdfDoc *d = get_doc(env, thiz);
	if (d == NULL || page < 0 || page >= d->pages || bitmap == NULL) return -1;
	draw_page(env, bitmap, page, d->pages);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

JNIEXPORT jint JNICALL PDF_FN(n_125)(JNIEnv *env, jobject thiz, jint page, jobject paperSize)
{
	PdfDoc *d = get_doc(env, thiz);
	if (d == NULL || page < 0 || page >= d->pages) {
		throw_runtime(env, "no such page");
		return -1;
	}
	set_point(env, paperSize, d->width, d->height);
	return 0;
}

/* The page fitted and centred in the screen given at open. */
JNIEXPORT jint JNICALL PDF_FN(n_126)(JNIEnv *env, jobject thiz, jlong handle, jint page, jobject rect)
{
	PdfDoc *d = (PdfDoc *)(intptr_t)handle;
	jclass cls;
	float sw, sh, scale, w, h;
	if (d == NULL) d = get_doc(env, thiz);
	if (d == NULL || rect == NULL || page < 0 || page >= d->pages) return -1;
	sw = d->screen_width > 0 ? d->screen_width : d->width;
	sh = d->screen_height > 0 ? d->screen_height : d->height;
	scale = sw / d->width < sh / d->height ? sw / d->width : sh / d->height;
	w = d->width * scale;
	h = d->height * scale;
	cls = (*env)->GetObjectClass(env, rect);
	(*env)->SetFloatField(env, rect, (*env)->GetFieldID(env, cls, "left", "F"), (sw - w) / 2);
	(*env)->SetFloatField(env, rect, (*env)->GetFieldID(env, cls, "top", "F"), (sh - h) / 2);
	(*env)->SetFloatField(env, rect, (*env)->GetFieldID(env, cls, "right", "F"), (sw + w) / 2);
	(*env)->SetFloatField(env, rect, (*env)->GetFieldID(env, cls, "bottom", "F"), (sh + h) / 2);
	return 0;
}

/* No links on the plain pages. */
JNIEXPORT jint JNICALL PDF_FN(n_132)(JNIEnv *env, jobject thiz, jclass linkClass, jobject ctor, jint page, jint w, jint h, jobject list)
{
	return 0;
}

/* Text search finds nothing: the stand-in holds no text. */
JNIEXPORT jint JNICALL PDF_FN(n_172)(JNIEnv *env, jobject thiz, jstring str, jint page, jboolean mode, jint update, jint offset)
{
	return -1;
}

JNIEXPORT void JNICALL PDF_FN(n_173)(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL PDF_FN(n_174)(JNIEnv *env, jobject thiz, jstring str, jint page, jobject frame, jobject areas)
{
}

JNIEXPORT void JNICALL PDF_FN(n_1a0001)(JNIEnv *env, jobject thiz, jint page, jint direction, jobject frame, jobject attrs)
{
}

JNIEXPORT jstring JNICALL PDF_FN(n_180)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "stand-in 1.0");
}
