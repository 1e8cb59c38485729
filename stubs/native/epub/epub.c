/*
 * Stand-in for the native EPUB / plain-text renderer library "epub" (EpubRenderer,
 * EpubPageRenderer, AozoraRenderer in jp.co.sydatra.ebook.core.renderer). The real layout and
 * typesetting engine is not rebuilt: this reads the book through the HBReader it is given
 * (an EPUB's container.xml, OPF metadata and spine; a text book's characters), reports one page
 * per spine item (EPUB) or pages of plain character cells (text), and draws each page as a plain
 * white page with a small position mark. No text, TOC hit-testing, search or TTS output.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "plainpage.h"

#define KIND_EPUB 0
#define KIND_TEXT 1

typedef struct {
	char *href;
	char *properties;
	char *title;
	long long chars;
} Page;

typedef struct {
	int kind;
	float density;
	char *title;
	char *author;
	char *publisher;
	int binding;
	int cur_binding;
	int comic;
	int width;
	int height;
	/* EPUB: one page per spine item */
	Page *spine;
	int spine_count;
	/* text: the book's characters and the first character of every page */
	jchar *text;
	int text_len;
	int *page_start;
	int page_count;
} Book;

typedef struct {
	int width;
	int height;
} PageRenderer;

/* ---------- JNI helpers ---------- */

static Book *get_book(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID f = (*env)->GetFieldID(env, cls, "mNativeRendererObject", "J");
	if (f == NULL) { (*env)->ExceptionClear(env); return NULL; }
	return (Book *)(intptr_t)(*env)->GetLongField(env, thiz, f);
}

static void set_book(JNIEnv *env, jobject thiz, Book *book)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID f = (*env)->GetFieldID(env, cls, "mNativeRendererObject", "J");
	if (f == NULL) { (*env)->ExceptionClear(env); return; }
	(*env)->SetLongField(env, thiz, f, (jlong)(intptr_t)book);
}

/* Reads a whole entry through HBReader.getByteBuffer(name); NULL when the reader has none. */
static unsigned char *read_entry(JNIEnv *env, jobject reader, const char *name, int *out_len)
{
	jclass rcls = (*env)->GetObjectClass(env, reader);
	jmethodID m = (*env)->GetMethodID(env, rcls, "getByteBuffer", "(Ljava/lang/String;)Ljava/nio/ByteBuffer;");
	jstring jname = (*env)->NewStringUTF(env, name);
	jobject buf;
	jclass bcls;
	jint limit;
	unsigned char *data, *addr;

	if (m == NULL || jname == NULL) { (*env)->ExceptionClear(env); return NULL; }
	buf = (*env)->CallObjectMethod(env, reader, m, jname);
	(*env)->DeleteLocalRef(env, jname);
	if ((*env)->ExceptionCheck(env) || buf == NULL) { (*env)->ExceptionClear(env); return NULL; }
	bcls = (*env)->GetObjectClass(env, buf);
	limit = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bcls, "limit", "()I"));
	data = malloc(limit + 1);
	if (data == NULL) return NULL;
	addr = (*env)->GetDirectBufferAddress(env, buf);
	if (addr != NULL) {
		memcpy(data, addr, limit);
	} else {
		jbyteArray arr = (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bcls, "array", "()[B"));
		jint off = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bcls, "arrayOffset", "()I"));
		if ((*env)->ExceptionCheck(env) || arr == NULL) { (*env)->ExceptionClear(env); free(data); return NULL; }
		(*env)->GetByteArrayRegion(env, arr, off, limit, (jbyte *)data);
	}
	data[limit] = 0;
	*out_len = limit;
	(*env)->DeleteLocalRef(env, buf);
	return data;
}

/* HBReader.getEntries() as an Object[] of String. */
static jobjectArray get_entries(JNIEnv *env, jobject reader)
{
	jclass rcls = (*env)->GetObjectClass(env, reader);
	jobject list = (*env)->CallObjectMethod(env, reader, (*env)->GetMethodID(env, rcls, "getEntries", "()Ljava/util/List;"));
	jclass lcls;
	if ((*env)->ExceptionCheck(env) || list == NULL) { (*env)->ExceptionClear(env); return NULL; }
	lcls = (*env)->GetObjectClass(env, list);
	return (*env)->CallObjectMethod(env, list, (*env)->GetMethodID(env, lcls, "toArray", "()[Ljava/lang/Object;"));
}

static char *jstr_dup(JNIEnv *env, jstring s)
{
	const char *c;
	char *r;
	if (s == NULL) return NULL;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL) return NULL;
	r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static jstring new_string(JNIEnv *env, const char *s)
{
	return (*env)->NewStringUTF(env, s != NULL ? s : "");
}

/* The stand-in reads no font: a font stream handed over is closed at once. */
static void close_stream(JNIEnv *env, jobject stream)
{
	jmethodID close;
	if (stream == NULL) return;
	close = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, stream), "close", "()V");
	if (close != NULL) (*env)->CallVoidMethod(env, stream, close);
	(*env)->ExceptionClear(env);
}

/* ---------- small XML helpers ---------- */

/* Value of attribute attr inside the tag that starts at tag (up to '>'), newly allocated. */
static char *xml_attr(const char *tag, const char *attr)
{
	const char *end = strchr(tag, '>');
	size_t alen = strlen(attr);
	const char *p = tag;
	if (end == NULL) return NULL;
	while ((p = strstr(p, attr)) != NULL && p < end) {
		const char *q = p + alen;
		if ((p[-1] == ' ' || p[-1] == '\t' || p[-1] == '\n' || p[-1] == '\r') && *q == '=') {
			char quote = q[1];
			const char *v = q + 2, *ve;
			if (quote != '"' && quote != '\'') return NULL;
			ve = strchr(v, quote);
			if (ve == NULL) return NULL;
			return strndup(v, ve - v);
		}
		p = q;
	}
	return NULL;
}

/* Finds the next start tag whose name (with or without a namespace prefix) is name. */
static const char *xml_find_tag(const char *s, const char *name)
{
	size_t n = strlen(name);
	const char *p = s;
	while ((p = strchr(p, '<')) != NULL) {
		const char *q = p + 1, *colon;
		size_t len = strcspn(q, " \t\r\n/>");
		colon = memchr(q, ':', len);
		if (colon != NULL) {
			len -= (colon + 1 - q);
			q = colon + 1;
		}
		if (len == n && strncmp(q, name, n) == 0) return p;
		p++;
	}
	return NULL;
}

/* Text content of the first element named name, entities &amp; &lt; &gt; &quot; &apos; decoded. */
static char *xml_text(const char *s, const char *name)
{
	const char *p = xml_find_tag(s, name), *e;
	char *r, *o;
	if (p == NULL || (p = strchr(p, '>')) == NULL) return NULL;
	p++;
	e = strchr(p, '<');
	if (e == NULL) return NULL;
	r = o = malloc(e - p + 1);
	if (r == NULL) return NULL;
	while (p < e) {
		if (*p == '&') {
			static const char *ents[][2] = { {"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&apos;", "'"} };
			size_t k;
			for (k = 0; k < 5; k++) {
				size_t l = strlen(ents[k][0]);
				if (strncmp(p, ents[k][0], l) == 0) { *o++ = ents[k][1][0]; p += l; break; }
			}
			if (k < 5) continue;
		}
		*o++ = *p++;
	}
	*o = 0;
	/* trim */
	for (p = r; *p == ' ' || *p == '\n' || *p == '\r' || *p == '\t'; p++) ;
	memmove(r, p, strlen(p) + 1);
	for (o = r + strlen(r); o > r && (o[-1] == ' ' || o[-1] == '\n' || o[-1] == '\r' || o[-1] == '\t'); o--) o[-1] = 0;
	return r;
}

/* Joins the OPF's folder and a relative href, decoding %XX and dropping any #fragment. */
static char *resolve_href(const char *opf_path, const char *href)
{
	const char *slash = strrchr(opf_path, '/');
	size_t dir = slash ? (size_t)(slash - opf_path + 1) : 0;
	char *r = malloc(dir + strlen(href) + 1), *o;
	if (r == NULL) return NULL;
	memcpy(r, opf_path, dir);
	o = r + dir;
	for (; *href && *href != '#'; href++) {
		unsigned int c;
		if (*href == '%' && sscanf(href + 1, "%2x", &c) == 1) { *o++ = (char)c; href += 2; }
		else *o++ = *href;
	}
	*o = 0;
	/* fold "dir/../" */
	while ((o = strstr(r, "/../")) != NULL) {
		char *start = o;
		while (start > r && start[-1] != '/') start--;
		memmove(start, o + 4, strlen(o + 4) + 1);
	}
	return r;
}

/* Counts the characters outside markup in an XHTML document (entities count as one). */
static long long count_text_chars(const unsigned char *s)
{
	long long n = 0;
	int in_tag = 0;
	const unsigned char *body = (const unsigned char *)xml_find_tag((const char *)s, "body");
	if (body != NULL) s = body;
	for (; *s; s++) {
		if (*s == '<') in_tag = 1;
		else if (*s == '>') in_tag = 0;
		else if (!in_tag && (*s & 0xC0) != 0x80 && *s != '\n' && *s != '\r' && *s != '\t') {
			if (*s == '&') {
				const unsigned char *semi = (const unsigned char *)strchr((const char *)s, ';');
				if (semi != NULL && semi - s < 10) s = semi;
			}
			n++;
		}
	}
	return n;
}

/* ---------- EPUB ---------- */

/* The OPF path from META-INF/container.xml, or else the first entry ending in .opf. */
static char *find_opf(JNIEnv *env, jobject reader)
{
	int len;
	unsigned char *c = read_entry(env, reader, "META-INF/container.xml", &len);
	char *path = NULL;
	jobjectArray entries;
	if (c != NULL) {
		const char *tag = xml_find_tag((const char *)c, "rootfile");
		if (tag != NULL) path = xml_attr(tag, "full-path");
		free(c);
		if (path != NULL) return path;
	}
	entries = get_entries(env, reader);
	if (entries != NULL) {
		jsize i, n = (*env)->GetArrayLength(env, entries);
		for (i = 0; i < n && path == NULL; i++) {
			char *name = jstr_dup(env, (*env)->GetObjectArrayElement(env, entries, i));
			size_t l = name ? strlen(name) : 0;
			if (l > 4 && strcasecmp(name + l - 4, ".opf") == 0) path = name;
			else free(name);
		}
	}
	return path;
}

static void free_book(Book *b)
{
	int i;
	if (b == NULL) return;
	for (i = 0; i < b->spine_count; i++) {
		free(b->spine[i].href);
		free(b->spine[i].properties);
		free(b->spine[i].title);
	}
	free(b->spine);
	free(b->title);
	free(b->author);
	free(b->publisher);
	free(b->text);
	free(b->page_start);
	free(b);
}

static Book *open_epub(JNIEnv *env, jobject reader)
{
	char *opf_path = find_opf(env, reader);
	unsigned char *opf;
	const char *p, *spine_tag, *manifest;
	char *ppd, *layout_meta;
	int len, cap = 0;
	Book *b;

	if (opf_path == NULL) return NULL;
	opf = read_entry(env, reader, opf_path, &len);
	if (opf == NULL) { free(opf_path); return NULL; }
	b = calloc(1, sizeof(Book));
	b->kind = KIND_EPUB;
	b->title = xml_text((const char *)opf, "title");
	b->author = xml_text((const char *)opf, "creator");
	b->publisher = xml_text((const char *)opf, "publisher");
	spine_tag = xml_find_tag((const char *)opf, "spine");
	ppd = spine_tag ? xml_attr(spine_tag, "page-progression-direction") : NULL;
	b->binding = (ppd != NULL && strcmp(ppd, "rtl") == 0) ? 2 : 1;
	free(ppd);
	layout_meta = strstr((const char *)opf, "rendition:layout");
	b->comic = layout_meta != NULL && strstr(layout_meta, "pre-paginated") != NULL
			&& strstr(layout_meta, "pre-paginated") - layout_meta < 64;
	manifest = xml_find_tag((const char *)opf, "manifest");

	for (p = spine_tag; p != NULL && (p = xml_find_tag(p + 1, "itemref")) != NULL;) {
		char *idref = xml_attr(p, "idref");
		const char *item = manifest;
		char *href = NULL;
		while (idref != NULL && item != NULL && (item = xml_find_tag(item + 1, "item")) != NULL) {
			char *id = xml_attr(item, "id");
			int match = id != NULL && strcmp(id, idref) == 0;
			free(id);
			if (match) { href = xml_attr(item, "href"); break; }
		}
		free(idref);
		if (href == NULL) continue;
		if (b->spine_count == cap) {
			cap = cap ? cap * 2 : 16;
			b->spine = realloc(b->spine, cap * sizeof(Page));
		}
		memset(&b->spine[b->spine_count], 0, sizeof(Page));
		b->spine[b->spine_count].href = resolve_href(opf_path, href);
		b->spine[b->spine_count].properties = xml_attr(p, "properties");
		free(href);
		{
			int dlen;
			unsigned char *doc = read_entry(env, reader, b->spine[b->spine_count].href, &dlen);
			if (doc != NULL) {
				b->spine[b->spine_count].title = xml_text((const char *)doc, "title");
				b->spine[b->spine_count].chars = count_text_chars(doc);
				free(doc);
			}
		}
		b->spine_count++;
	}
	free(opf);
	free(opf_path);
	if (b->spine_count == 0) { free_book(b); return NULL; }
	b->width = 1080;
	b->height = 1536;
	return b;
}

static int book_pages(Book *b)
{
	if (b == NULL) return 0;
	return b->kind == KIND_EPUB ? b->spine_count : b->page_count;
}

/* EPUB character indexes hold the spine item in the high 32 bits (as addText packs them). */
static long long char_index_at_page(Book *b, int page)
{
	if (b == NULL || page < 0) return -1;
	if (page >= book_pages(b)) return b->kind == KIND_EPUB ? ((long long)book_pages(b) << 32) : b->text_len;
	return b->kind == KIND_EPUB ? ((long long)page << 32) : b->page_start[page];
}

static int page_at_char_index(Book *b, long long index)
{
	int lo, hi;
	if (b == NULL || index < 0) return -1;
	if (b->kind == KIND_EPUB) {
		long long page = index >> 32;
		return page < b->spine_count ? (int)page : -1;
	}
	if (index > b->text_len || b->page_count == 0) return -1;
	lo = 0;
	hi = b->page_count - 1;
	while (lo < hi) {
		int mid = (lo + hi + 1) / 2;
		if (b->page_start[mid] <= index) lo = mid; else hi = mid - 1;
	}
	return lo;
}

static void report_episodes(JNIEnv *env, jobject thiz, Book *b)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID m = (*env)->GetMethodID(env, cls, "addEpisode", "(Ljava/lang/String;JJ)V");
	int i;
	if (m == NULL || b->kind != KIND_EPUB) { (*env)->ExceptionClear(env); return; }
	for (i = 0; i < b->spine_count; i++) {
		jstring t;
		if (b->spine[i].title == NULL || b->spine[i].title[0] == 0) continue;
		t = new_string(env, b->spine[i].title);
		(*env)->CallVoidMethod(env, thiz, m, t, (jlong)((long long)i << 32), (jlong)-1);
		(*env)->DeleteLocalRef(env, t);
		if ((*env)->ExceptionCheck(env)) return;
	}
}

/* ---------- text ---------- */

/* Pages the text into a grid of character cells of about 16dp scaled by the text scale. */
static void paginate_text(Book *b, int width, int height, float scale, int binding)
{
	int cell = (int)(16.0f * (b->density > 0 ? b->density : 1.0f) * (scale > 0 ? scale : 1.0f) + 0.5f);
	int per_line, lines_per_page, line = 0, col = 0, i, cap = 16;
	if (cell < 1) cell = 1;
	per_line = (binding == 2 ? height : width) / cell;
	lines_per_page = (binding == 2 ? width : height) / cell;
	if (per_line < 1) per_line = 1;
	if (lines_per_page < 1) lines_per_page = 1;
	b->width = width;
	b->height = height;
	free(b->page_start);
	b->page_start = malloc(cap * sizeof(int));
	b->page_start[0] = 0;
	b->page_count = 1;
	for (i = 0; i < b->text_len; i++) {
		jchar c = b->text[i];
		if (c == '\r') continue;
		if (line >= lines_per_page) {
			if (b->page_count == cap) {
				cap *= 2;
				b->page_start = realloc(b->page_start, cap * sizeof(int));
			}
			b->page_start[b->page_count++] = i;
			line = 0;
		}
		if (c == '\n') {
			line++;
			col = 0;
		} else if (++col >= per_line) {
			line++;
			col = 0;
		}
	}
}

/* Decodes the text entries as UTF-8 when they are valid UTF-8, else as Shift_JIS (through Java). */
static Book *open_text(JNIEnv *env, jobject reader, jobjectArray entries, float density)
{
	jsize i, n;
	Book *b;
	jclass scls = (*env)->FindClass(env, "java/lang/String");
	jmethodID ctor = (*env)->GetMethodID(env, scls, "<init>", "([BLjava/lang/String;)V");

	if (entries == NULL) return NULL;
	n = (*env)->GetArrayLength(env, entries);
	b = calloc(1, sizeof(Book));
	b->kind = KIND_TEXT;
	b->density = density;
	b->binding = 2;
	for (i = 0; i < n; i++) {
		char *name = jstr_dup(env, (*env)->GetObjectArrayElement(env, entries, i));
		size_t l = name ? strlen(name) : 0;
		unsigned char *data;
		int len, k, utf8 = 1;
		jbyteArray bytes;
		jstring str, charset;
		jsize slen;

		if (l < 4 || strcasecmp(name + l - 4, ".txt") != 0 || (data = read_entry(env, reader, name, &len)) == NULL) {
			free(name);
			continue;
		}
		for (k = 0; k < len && utf8; k++) {
			int extra = data[k] < 0x80 ? 0 : (data[k] & 0xE0) == 0xC0 ? 1 : (data[k] & 0xF0) == 0xE0 ? 2 : (data[k] & 0xF8) == 0xF0 ? 3 : -1;
			if (extra < 0) utf8 = 0;
			for (; extra > 0 && utf8; extra--) {
				if (++k >= len || (data[k] & 0xC0) != 0x80) utf8 = 0;
			}
		}
		bytes = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, bytes, 0, len, (jbyte *)data);
		charset = (*env)->NewStringUTF(env, utf8 ? "UTF-8" : "Shift_JIS");
		str = (*env)->NewObject(env, scls, ctor, bytes, charset);
		free(data);
		if ((*env)->ExceptionCheck(env) || str == NULL) { (*env)->ExceptionClear(env); free(name); continue; }
		slen = (*env)->GetStringLength(env, str);
		b->text = realloc(b->text, (b->text_len + slen + 1) * sizeof(jchar));
		(*env)->GetStringRegion(env, str, 0, slen, b->text + b->text_len);
		if (b->title == NULL) {
			/* Aozora layout: the first line is the title, the second the author */
			const jchar *t = b->text + b->text_len;
			int s = 0, line = 0, start = 0;
			for (s = 0; s <= slen && line < 2; s++) {
				if (s == slen || t[s] == '\n' || t[s] == '\r') {
					if (s > start) {
						jstring part = (*env)->NewString(env, t + start, s - start);
						char *u = jstr_dup(env, part);
						if (line == 0) b->title = u; else b->author = u;
						line++;
					}
					start = s + 1;
				}
			}
			if (b->title == NULL) {
				const char *base = strrchr(name, '/');
				b->title = strndup(base ? base + 1 : name, strlen(base ? base + 1 : name) - 4);
			}
		}
		b->text_len += slen;
		(*env)->DeleteLocalRef(env, str);
		(*env)->DeleteLocalRef(env, bytes);
		(*env)->DeleteLocalRef(env, charset);
		free(name);
	}
	if (b->title == NULL) { free_book(b); return NULL; }
	paginate_text(b, 320, 480, 1.0f, b->binding);
	return b;
}

/* ---------- shared natives (EpubRenderer and AozoraRenderer) ---------- */

#define RENDERER_NATIVES(CLS) \
JNIEXPORT jstring JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getVersion(JNIEnv *env, jclass cls) \
{ return new_string(env, "stand-in 1.0"); } \
JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_close(JNIEnv *env, jobject thiz) \
{ free_book(get_book(env, thiz)); set_book(env, thiz, NULL); } \
JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getIndexList(JNIEnv *env, jobject thiz) \
{ Book *b = get_book(env, thiz); if (b) report_episodes(env, thiz, b); } \
JNIEXPORT jstring JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getBookTitle(JNIEnv *env, jobject thiz) \
{ Book *b = get_book(env, thiz); return new_string(env, b ? b->title : NULL); } \
JNIEXPORT jstring JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getBookAuthor(JNIEnv *env, jobject thiz) \
{ Book *b = get_book(env, thiz); return new_string(env, b ? b->author : NULL); } \
JNIEXPORT jstring JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getBookPublisher(JNIEnv *env, jobject thiz) \
{ Book *b = get_book(env, thiz); return new_string(env, b ? b->publisher : NULL); } \
JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getInitialBinding(JNIEnv *env, jobject thiz) \
{ Book *b = get_book(env, thiz); return b ? b->binding : 0; } \
JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getBinding(JNIEnv *env, jobject thiz) \
{ Book *b = get_book(env, thiz); return b ? (b->cur_binding ? b->cur_binding : b->binding) : 0; } \
JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getPageAtCharIndex(JNIEnv *env, jobject thiz, jlong index) \
{ return page_at_char_index(get_book(env, thiz), index); } \
JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getPageAtUrl(JNIEnv *env, jobject thiz, jstring url) \
{ \
	Book *b = get_book(env, thiz); int i, page = -1; char *u = jstr_dup(env, url), *hash; \
	if (b == NULL || u == NULL || b->kind != KIND_EPUB) { free(u); return -1; } \
	if ((hash = strchr(u, '#')) != NULL) *hash = 0; \
	for (i = 0; i < b->spine_count && page < 0; i++) { \
		size_t hl = strlen(b->spine[i].href), ul = strlen(u); \
		if (ul > 0 && hl >= ul && strcmp(b->spine[i].href + hl - ul, u) == 0) page = i; \
	} \
	free(u); return page; \
} \
JNIEXPORT jstring JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getSpineProperties(JNIEnv *env, jobject thiz, jint page) \
{ \
	Book *b = get_book(env, thiz); \
	return (b && b->kind == KIND_EPUB && page >= 0 && page < b->spine_count) ? new_string(env, b->spine[page].properties) : new_string(env, NULL); \
} \
JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getSpread(JNIEnv *env, jobject thiz, jint page) \
{ return 0; } \
JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getPageCount(JNIEnv *env, jobject thiz) \
{ return book_pages(get_book(env, thiz)); } \
JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_search(JNIEnv *env, jobject thiz, jstring word, jint flags) \
{ return -1; } \
JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_next(JNIEnv *env, jobject thiz, jstring word, jint flags) \
{ return -1; } \
JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_prev(JNIEnv *env, jobject thiz, jstring word, jint flags) \
{ return -1; } \
JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_isForceBinding(JNIEnv *env, jobject thiz) \
{ return JNI_FALSE; } \
JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_isComic(JNIEnv *env, jobject thiz) \
{ Book *b = get_book(env, thiz); return b && b->comic ? JNI_TRUE : JNI_FALSE; } \
JNIEXPORT jintArray JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getBaseSize(JNIEnv *env, jobject thiz) \
{ Book *b = get_book(env, thiz); return new_int_pair(env, b ? b->width : 0, b ? b->height : 0); } \
JNIEXPORT jintArray JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getPageSize(JNIEnv *env, jobject thiz, jint page) \
{ Book *b = get_book(env, thiz); return new_int_pair(env, b ? b->width : 0, b ? b->height : 0); } \
JNIEXPORT jintArray JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getOriginalSize(JNIEnv *env, jobject thiz, jint page) \
{ Book *b = get_book(env, thiz); return new_int_pair(env, b ? b->width : 0, b ? b->height : 0); } \
JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getMainCharacterCount(JNIEnv *env, jobject thiz) \
{ \
	Book *b = get_book(env, thiz); long long n = 0; int i; \
	if (b == NULL) return 0; \
	if (b->kind == KIND_TEXT) return b->text_len; \
	for (i = 0; i < b->spine_count; i++) n += b->spine[i].chars; \
	return n; \
} \
JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_render(JNIEnv *env, jobject thiz, jobject bitmap, jint page) \
{ draw_page(env, bitmap, page, book_pages(get_book(env, thiz))); } \
JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_renderClip(JNIEnv *env, jobject thiz, jobject bitmap, jint page, jfloat x, jfloat y, jfloat w, jfloat h) \
{ draw_page(env, bitmap, page, book_pages(get_book(env, thiz))); } \
JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_renderThumbnail(JNIEnv *env, jobject thiz, jobject bitmap, jintArray size) \
{ \
	jclass bc; jint wh[2]; \
	if (bitmap == NULL || size == NULL) return; \
	draw_page(env, bitmap, 0, book_pages(get_book(env, thiz))); \
	bc = (*env)->GetObjectClass(env, bitmap); \
	wh[0] = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I")); \
	wh[1] = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I")); \
	(*env)->SetIntArrayRegion(env, size, 0, 2, wh); \
} \
JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_getCharIndexAtPage(JNIEnv *env, jobject thiz, jint page) \
{ return char_index_at_page(get_book(env, thiz), page); } \
JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_touchToPage(JNIEnv *env, jobject thiz, jint page, jint x, jint y) \
{ return JNI_FALSE; } \
JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_tapToPage(JNIEnv *env, jobject thiz, jint page, jint x, jint y) \
{ return JNI_FALSE; }

RENDERER_NATIVES(EpubRenderer)
RENDERER_NATIVES(AozoraRenderer)

/* ---------- EpubRenderer ---------- */

JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_canInit(JNIEnv *env, jclass cls, jobject reader)
{
	char *opf;
	if (reader == NULL) return JNI_FALSE;
	opf = find_opf(env, reader);
	free(opf);
	return opf != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_init(JNIEnv *env, jobject thiz, jobject reader, jfloat scale)
{
	Book *b = reader != NULL ? open_epub(env, reader) : NULL;
	if (b == NULL) {
		throw_runtime(env, "EPUB package document not readable");
		return;
	}
	b->density = scale;
	set_book(env, thiz, b);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_setSupportAudioTag(JNIEnv *env, jobject thiz, jboolean enable)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_loadFontFromFontStream(JNIEnv *env, jobject thiz, jobject stream, jstring name, jboolean sans)
{
	close_stream(env, stream);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_loadSupportFontFromFontStream(JNIEnv *env, jobject thiz, jobject stream, jstring name)
{
	close_stream(env, stream);
}

static jint epub_parse(JNIEnv *env, jobject thiz, jint width, jint height)
{
	Book *b = get_book(env, thiz);
	if (b == NULL) return 0;
	if (!b->comic && width > 0 && height > 0) {
		b->width = width;
		b->height = height;
	}
	report_episodes(env, thiz, b);
	return 0;
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_parse(JNIEnv *env, jobject thiz, jint width, jint height, jfloat scale, jint binding,
		jlong start, jint blank, jboolean spread, jint marginTop, jint headerHeight)
{
	return epub_parse(env, thiz, width, height);
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_parsWithURL(JNIEnv *env, jobject thiz, jint width, jint height, jfloat scale, jint binding,
		jint blank, jstring url, jboolean spread, jint marginTop, jint headerHeight)
{
	return epub_parse(env, thiz, width, height);
}

JNIEXPORT jobjectArray JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_getPageMediaFiles(JNIEnv *env, jobject thiz, jint page)
{
	return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_isOMF(JNIEnv *env, jobject thiz)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_readyToRender(JNIEnv *env, jobject thiz, jint page)
{
	return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_getStartCharIndexAtPage(JNIEnv *env, jobject thiz, jint page)
{
	return char_index_at_page(get_book(env, thiz), page);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_getReadableText(JNIEnv *env, jobject thiz, jlong index)
{
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_getReadableTexts(JNIEnv *env, jobject thiz, jlong index)
{
	jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_createPageRenderer(JNIEnv *env, jobject thiz, jstring type, jint width, jint height)
{
	jclass cls = (*env)->FindClass(env, "jp/co/sydatra/ebook/core/renderer/EpubPageRenderer");
	PageRenderer *pr;
	if (cls == NULL) return NULL;
	pr = malloc(sizeof(PageRenderer));
	pr->width = width;
	pr->height = height;
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong)(intptr_t)pr);
}

/* ---------- EpubPageRenderer ---------- */

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubPageRenderer_init(JNIEnv *env, jobject thiz, jlong ptr)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubPageRenderer_render(JNIEnv *env, jobject thiz, jlong ptr, jobject bitmap, jfloatArray matrix)
{
	draw_page(env, bitmap, 0, 1);
}

JNIEXPORT jintArray JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubPageRenderer_getSize(JNIEnv *env, jobject thiz, jlong ptr)
{
	PageRenderer *pr = (PageRenderer *)(intptr_t)ptr;
	return new_int_pair(env, pr ? pr->width : 0, pr ? pr->height : 0);
}

JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubPageRenderer_isVertical(JNIEnv *env, jobject thiz, jlong ptr)
{
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubPageRenderer_getBackgroundColor(JNIEnv *env, jobject thiz, jlong ptr)
{
	return (jint)0xFFFFFFFF;
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubPageRenderer_dispose(JNIEnv *env, jobject thiz, jlong ptr)
{
	free((PageRenderer *)(intptr_t)ptr);
}

/* ---------- AozoraRenderer (text books) ---------- */

JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_ebook_core_renderer_AozoraRenderer_canInit(JNIEnv *env, jobject thiz, jobject reader)
{
	return reader != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_AozoraRenderer_init(JNIEnv *env, jobject thiz, jobject reader, jfloat density, jobjectArray entries)
{
	Book *b = reader != NULL ? open_text(env, reader, entries, density) : NULL;
	if (b == NULL) {
		throw_runtime(env, "no readable text entry");
		return;
	}
	set_book(env, thiz, b);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_AozoraRenderer_loadFontFromFontStream(JNIEnv *env, jobject thiz, jobject stream, jstring name, jboolean midashi)
{
	close_stream(env, stream);
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_AozoraRenderer_parse(JNIEnv *env, jobject thiz, jint width, jint height, jfloat scale, jint binding,
		jlong index, jint blank, jboolean spread)
{
	Book *b = get_book(env, thiz);
	if (b != NULL && width > 0 && height > 0) {
		b->cur_binding = binding;
		paginate_text(b, width, height, scale, binding != 0 ? binding : b->binding);
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_AozoraRenderer_parseWithURL(JNIEnv *env, jobject thiz, jint width, jint height, jfloat scale, jint binding,
		jint blank, jstring url, jboolean spread)
{
	return Java_jp_co_sydatra_ebook_core_renderer_AozoraRenderer_parse(env, thiz, width, height, scale, binding, 0, blank, spread);
}

/* ---------- demo module: jp.co.sydatra.ebook.view.page.renderer.EpubRenderer ---------- */
/* The same EPUB reading over the legacy Reader (same getEntries/getByteBuffer members); a book
 * that is not readable leaves no native object and reports no pages. */

#define DEMO_FN(name) Java_jp_co_sydatra_ebook_view_page_renderer_EpubRenderer_##name

JNIEXPORT void JNICALL DEMO_FN(init)(JNIEnv *env, jobject thiz, jobject reader, jfloat density)
{
	Book *b = reader != NULL ? open_epub(env, reader) : NULL;
	if (b != NULL) b->density = density;
	set_book(env, thiz, b);
}

JNIEXPORT void JNICALL DEMO_FN(close)(JNIEnv *env, jobject thiz)
{
	free_book(get_book(env, thiz));
	set_book(env, thiz, NULL);
}

JNIEXPORT void JNICALL DEMO_FN(loadFont)(JNIEnv *env, jobject thiz, jbyteArray font, jstring family, jboolean sans)
{
}

JNIEXPORT jboolean JNICALL DEMO_FN(isForceBinding)(JNIEnv *env, jobject thiz)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL DEMO_FN(isOMF)(JNIEnv *env, jobject thiz)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL DEMO_FN(isComic)(JNIEnv *env, jobject thiz)
{
	Book *b = get_book(env, thiz);
	return b && b->comic ? JNI_TRUE : JNI_FALSE;
}

/* Lays out at the given size; returns each page's first character index. */
JNIEXPORT jlongArray JNICALL DEMO_FN(parse)(JNIEnv *env, jobject thiz, jint width, jint height, jfloat scale, jint padding)
{
	Book *b = get_book(env, thiz);
	int i, n = book_pages(b);
	jlongArray starts = (*env)->NewLongArray(env, n);
	if (b != NULL && width > 0 && height > 0) {
		b->width = width;
		b->height = height;
		report_episodes(env, thiz, b);
	}
	for (i = 0; i < n && starts != NULL; i++) {
		jlong v = char_index_at_page(b, i);
		(*env)->SetLongArrayRegion(env, starts, i, 1, &v);
	}
	return starts;
}

JNIEXPORT jintArray JNICALL DEMO_FN(getPageSize)(JNIEnv *env, jobject thiz, jint page)
{
	Book *b = get_book(env, thiz);
	return new_int_pair(env, b ? b->width : 0, b ? b->height : 0);
}

JNIEXPORT jint JNICALL DEMO_FN(getSpread)(JNIEnv *env, jobject thiz, jint page)
{
	return 0;
}

JNIEXPORT jint JNICALL DEMO_FN(getPageCount)(JNIEnv *env, jobject thiz)
{
	return book_pages(get_book(env, thiz));
}

JNIEXPORT void JNICALL DEMO_FN(render)(JNIEnv *env, jobject thiz, jobject bitmap, jint page)
{
	draw_page(env, bitmap, page, book_pages(get_book(env, thiz)));
}

JNIEXPORT void JNICALL DEMO_FN(renderClip)(JNIEnv *env, jobject thiz, jobject bitmap, jint page, jfloat x, jfloat y, jfloat w, jfloat h)
{
	draw_page(env, bitmap, page, book_pages(get_book(env, thiz)));
}

JNIEXPORT void JNICALL DEMO_FN(renderThumbnail)(JNIEnv *env, jobject thiz, jobject bitmap, jintArray size)
{
	Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_renderThumbnail(env, thiz, bitmap, size);
}

JNIEXPORT jint JNICALL DEMO_FN(getBinding)(JNIEnv *env, jobject thiz)
{
	Book *b = get_book(env, thiz);
	return b ? b->binding : 0;
}

JNIEXPORT jint JNICALL DEMO_FN(getInitialBinding)(JNIEnv *env, jobject thiz)
{
	Book *b = get_book(env, thiz);
	return b ? b->binding : 0;
}

JNIEXPORT jint JNICALL DEMO_FN(getIndexList)(JNIEnv *env, jobject thiz)
{
	Book *b = get_book(env, thiz);
	if (b != NULL) report_episodes(env, thiz, b);
	return 0;
}
