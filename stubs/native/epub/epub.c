/*
 * Stand-in for the native EPUB / plain-text renderer library "epub" (EpubRenderer,
 * EpubPageRenderer, AozoraRenderer in jp.co.sydatra.ebook.core.renderer). The real layout and
 * typesetting engine is not rebuilt: this reads the book through the HBReader it is given
 * (an EPUB's container.xml, OPF metadata and spine; a text book's characters), keeps the text of
 * each spine document with its markup dropped (block ends as line breaks) and the <a href> links
 * over it, and lays the characters out in a grid of plain cells sized from the text scale, top
 * margin and binding (vertical right-to-left for binding 2), each spine document from a new page. A
 * page is drawn white with a small position mark and each character as a small solid mark in its
 * cell; its characters and cells go to the Java side through addText. Search is a plain match over the
 * text; a touch or tap on a link's cell reports the link (addAnchorRect, addAnchorResultUrl or,
 * for a spine document, addAnchorResultIndex). The demo module's pages are drawn the same way; a page
 * renderer (sub-contents of an attachment: or table: link) lays out the manifest item of the link's id
 * alike, as one page as long as its text. No fonts, ruby, images or TTS output.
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
	int start;
	int end;
	char *href;
} Link;

typedef struct {
	char *href;
	char *properties;
	char *title;
	/* the label of the book's own contents (nav or NCX) for the document, if it lists it */
	char *label;
	/* the document's text outside markup and the links over it */
	jchar *text;
	int len;
	Link *links;
	int link_count;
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
	/* EPUB: the spine items */
	Page *spine;
	int spine_count;
	/* text: the book's characters */
	jchar *text;
	int text_len;
	/* every page's document (spine item; 0 for text) and first character in it */
	int *page_doc;
	int *page_start;
	int page_count;
	/* the cell grid of the last layout */
	int cell;
	int per_line;
	int lines_per_page;
	int vertical;
	int left;
	int top;
} Book;

typedef struct {
	int width;
	int height;
	/* the linked document as a book of one page; NULL when the book has none such */
	Book *doc;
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

static void put_char(Page *d, int *cap, jchar c)
{
	if (d->len + 1 >= *cap) {
		*cap = *cap ? *cap * 2 : 256;
		d->text = realloc(d->text, *cap * sizeof(jchar));
	}
	d->text[d->len++] = c;
}

/* Whether the tag at s (just after '<' and an optional '/') is named one of names. */
static int tag_is(const unsigned char *s, const char *const *names)
{
	size_t len = strcspn((const char *)s, " \t\r\n/>");
	for (; *names != NULL; names++) {
		if (strlen(*names) == len && strncasecmp((const char *)s, *names, len) == 0) return 1;
	}
	return 0;
}

/*
 * Keeps the text outside markup of an XHTML document's body as UTF-16: white space runs become
 * one space, the end of a block (and <br/>) a line break, entities one character; an <a href>
 * becomes a link over the characters up to its </a>.
 */
static void extract_text(const unsigned char *s, Page *d)
{
	static const char *const blocks[] = { "p", "div", "br", "li", "tr", "h1", "h2", "h3", "h4", "h5", "h6", "dt", "dd", NULL };
	static const char *const anchor[] = { "a", NULL };
	const unsigned char *body = (const unsigned char *)xml_find_tag((const char *)s, "body");
	int cap = 0, link_cap = 0, open_link = -1;

	if (body != NULL) s = body;
	while (*s) {
		unsigned int c;
		if (*s == '<') {
			const unsigned char *e = (const unsigned char *)strchr((const char *)s, '>');
			int closing = s[1] == '/';
			if (e == NULL) break;
			if (tag_is(s + 1 + closing, blocks) && (closing || e[-1] == '/')) {
				/* a block's end starts a line (once for nested ends); each <br/> does */
				if (d->len > 0 && d->text[d->len - 1] == ' ') d->len--;
				if (d->len > 0 && (!closing || d->text[d->len - 1] != '\n')) put_char(d, &cap, '\n');
			} else if (tag_is(s + 1 + closing, anchor)) {
				if (closing && open_link >= 0) {
					d->links[open_link].end = d->len;
					open_link = -1;
				} else if (!closing) {
					char *href = xml_attr((const char *)s, "href");
					if (href != NULL) {
						if (d->link_count == link_cap) {
							link_cap = link_cap ? link_cap * 2 : 8;
							d->links = realloc(d->links, link_cap * sizeof(Link));
						}
						open_link = d->link_count++;
						d->links[open_link].start = d->len;
						d->links[open_link].end = d->len;
						d->links[open_link].href = href;
					}
				}
			}
			s = e + 1;
			continue;
		}
		if (*s == ' ' || *s == '\n' || *s == '\r' || *s == '\t') {
			if (d->len > 0 && d->text[d->len - 1] != ' ' && d->text[d->len - 1] != '\n') put_char(d, &cap, ' ');
			s++;
			continue;
		}
		if (*s == '&') {
			static const char *ents[][2] = { {"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&apos;", "'"}, {"&nbsp;", " "} };
			const unsigned char *semi = (const unsigned char *)strchr((const char *)s, ';');
			size_t k;
			c = '&';
			if (semi != NULL && semi - s < 10) {
				if (s[1] == '#') {
					c = (s[2] == 'x' || s[2] == 'X') ? strtoul((const char *)s + 3, NULL, 16) : strtoul((const char *)s + 2, NULL, 10);
				} else {
					for (k = 0; k < sizeof(ents) / sizeof(ents[0]); k++) {
						if (strncmp((const char *)s, ents[k][0], semi - s + 1) == 0) c = ents[k][1][0];
					}
				}
				s = semi + 1;
			} else {
				s++;
			}
		} else if (*s < 0x80) {
			c = *s++;
		} else {
			int extra = (*s & 0xE0) == 0xC0 ? 1 : (*s & 0xF0) == 0xE0 ? 2 : 3;
			c = *s++ & (0x3F >> extra);
			for (; extra > 0 && (*s & 0xC0) == 0x80; extra--) c = (c << 6) | (*s++ & 0x3F);
		}
		if (c >= 0x10000) {
			put_char(d, &cap, (jchar)(0xD800 + ((c - 0x10000) >> 10)));
			put_char(d, &cap, (jchar)(0xDC00 + ((c - 0x10000) & 0x3FF)));
		} else if (c != 0) {
			put_char(d, &cap, (jchar)c);
		}
	}
	while (d->len > 0 && (d->text[d->len - 1] == ' ' || d->text[d->len - 1] == '\n')) d->len--;
	if (open_link >= 0) d->links[open_link].end = d->len;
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
		free(b->spine[i].label);
		free(b->spine[i].text);
		while (b->spine[i].link_count > 0) free(b->spine[i].links[--b->spine[i].link_count].href);
		free(b->spine[i].links);
	}
	free(b->spine);
	free(b->title);
	free(b->author);
	free(b->publisher);
	free(b->text);
	free(b->page_start);
	free(b->page_doc);
	free(b);
}

static void paginate(Book *b, int width, int height, float scale, int binding, int top);

/* The href of the manifest item with the given id, newly allocated; NULL if none. */
static char *manifest_href(const char *manifest, const char *idref)
{
	const char *item = manifest;
	while (idref != NULL && item != NULL && (item = xml_find_tag(item + 1, "item")) != NULL) {
		char *id = xml_attr(item, "id");
		int match = id != NULL && strcmp(id, idref) == 0;
		free(id);
		if (match) return xml_attr(item, "href");
	}
	return NULL;
}

/* Reads the document at d->href: its title and its text outside markup. */
static void read_document(JNIEnv *env, jobject reader, Page *d)
{
	int dlen;
	unsigned char *doc = read_entry(env, reader, d->href, &dlen);
	if (doc != NULL) {
		d->title = xml_text((const char *)doc, "title");
		extract_text(doc, d);
		free(doc);
	}
}

/*
 * Labels the spine documents from the book's own contents: the EPUB3 nav document (the manifest item
 * with the "nav" property, its toc <nav>'s <a> links) or else the NCX that the spine's toc names (each
 * navPoint's <text> and <content src>). A document takes the first entry that points to it.
 */
static void read_contents(JNIEnv *env, jobject reader, Book *b, const char *opf_path, const char *manifest, const char *spine_tag)
{
	const char *item = manifest, *p, *end;
	char *href = NULL, *path;
	unsigned char *doc;
	int len, ncx = 0, i;

	while (href == NULL && item != NULL && (item = xml_find_tag(item + 1, "item")) != NULL) {
		char *props = xml_attr(item, "properties");
		if (props != NULL && strstr(props, "nav") != NULL) href = xml_attr(item, "href");
		free(props);
	}
	if (href == NULL && spine_tag != NULL) {
		char *toc = xml_attr(spine_tag, "toc");
		href = manifest_href(manifest, toc);
		free(toc);
		ncx = 1;
	}
	if (href == NULL) return;
	path = resolve_href(opf_path, href);
	free(href);
	doc = read_entry(env, reader, path, &len);
	if (doc == NULL) { free(path); return; }
	p = (const char *)doc;
	end = p + len;
	while (!ncx && (p = xml_find_tag(p + 1, "nav")) != NULL) {
		char *type = xml_attr(p, "epub:type");
		int toc = type != NULL && strstr(type, "toc") != NULL;
		free(type);
		if (toc) break;
	}
	if (!ncx && p != NULL && strstr(p, "</nav>") != NULL) end = strstr(p, "</nav>");
	while (p != NULL && (p = xml_find_tag(p + 1, ncx ? "navPoint" : "a")) != NULL && p < end) {
		const char *content = ncx ? xml_find_tag(p, "content") : p;
		char *target = content != NULL ? xml_attr(content, ncx ? "src" : "href") : NULL;
		char *label = xml_text(p, ncx ? "text" : "a"), *doc_href = target != NULL ? resolve_href(path, target) : NULL;
		for (i = 0; doc_href != NULL && i < b->spine_count; i++) {
			if (b->spine[i].label == NULL && label != NULL && label[0] != 0 && strcmp(b->spine[i].href, doc_href) == 0) {
				b->spine[i].label = label;
				label = NULL;
			}
		}
		free(label);
		free(target);
		free(doc_href);
	}
	free(doc);
	free(path);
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
		char *href = manifest_href(manifest, idref);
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
		read_document(env, reader, &b->spine[b->spine_count]);
		b->spine_count++;
	}
	read_contents(env, reader, b, opf_path, manifest, spine_tag);
	free(opf);
	free(opf_path);
	if (b->spine_count == 0) { free_book(b); return NULL; }
	paginate(b, 1080, 1536, 1.0f, b->binding, 0);
	return b;
}

static int book_pages(Book *b)
{
	return b != NULL ? b->page_count : 0;
}

static int doc_count(Book *b)
{
	return b->kind == KIND_EPUB ? b->spine_count : 1;
}

static const jchar *doc_text(Book *b, int doc, int *len)
{
	if (b->kind == KIND_EPUB) {
		*len = b->spine[doc].len;
		return b->spine[doc].text;
	}
	*len = b->text_len;
	return b->text;
}

/* EPUB character indexes hold the spine item in the high 32 bits (as addText packs them). */
static long long make_index(Book *b, int doc, int off)
{
	return b->kind == KIND_EPUB ? ((long long)doc << 32) | off : off;
}

static long long char_index_at_page(Book *b, int page)
{
	if (b == NULL || page < 0) return -1;
	if (page >= book_pages(b)) return b->kind == KIND_EPUB ? ((long long)b->spine_count << 32) : b->text_len;
	return make_index(b, b->page_doc[page], b->page_start[page]);
}

static int page_at_char_index(Book *b, long long index)
{
	int lo, hi;
	if (b == NULL || index < 0 || b->page_count == 0) return -1;
	if (b->kind == KIND_EPUB ? (index >> 32) >= b->spine_count : index > b->text_len) return -1;
	lo = 0;
	hi = b->page_count - 1;
	while (lo < hi) {
		int mid = (lo + hi + 1) / 2;
		if (char_index_at_page(b, mid) <= index) lo = mid; else hi = mid - 1;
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
		const char *name = b->spine[i].label != NULL ? b->spine[i].label : b->spine[i].title;
		jstring t;
		if (name == NULL || name[0] == 0) continue;
		t = new_string(env, name);
		(*env)->CallVoidMethod(env, thiz, m, t, (jlong)((long long)i << 32), (jlong)-1);
		(*env)->DeleteLocalRef(env, t);
		if ((*env)->ExceptionCheck(env)) return;
	}
}

/* ---------- layout in plain cells ---------- */

/*
 * Pages every document into a grid of character cells of about 16dp scaled by the text scale,
 * below the top margin: lines across (binding 2: columns from the right) of as many cells as fit.
 */
static void paginate(Book *b, int width, int height, float scale, int binding, int top)
{
	int cell = (int)(16.0f * (b->density > 0 ? b->density : 1.0f) * (scale > 0 ? scale : 1.0f) + 0.5f);
	int per_line, lines_per_page, cap = 16, d, i;
	if (cell < 1) cell = 1;
	if (top < 0 || top >= height) top = 0;
	b->vertical = binding == 2;
	per_line = (b->vertical ? height - top : width) / cell;
	lines_per_page = (b->vertical ? width : height - top) / cell;
	if (per_line < 1) per_line = 1;
	if (lines_per_page < 1) lines_per_page = 1;
	b->width = width;
	b->height = height;
	b->cell = cell;
	b->per_line = per_line;
	b->lines_per_page = lines_per_page;
	b->left = (width - (b->vertical ? lines_per_page : per_line) * cell) / 2;
	b->top = top + (height - top - (b->vertical ? per_line : lines_per_page) * cell) / 2;
	free(b->page_start);
	free(b->page_doc);
	b->page_start = malloc(cap * sizeof(int));
	b->page_doc = malloc(cap * sizeof(int));
	b->page_count = 0;
	for (d = 0; d < doc_count(b); d++) {
		int len, line = 0, col = 0;
		const jchar *text = doc_text(b, d, &len);
		for (i = 0; i <= len; i++) {
			if (i == 0 || (i < len && text[i] != '\r' && line >= lines_per_page)) {
				if (b->page_count == cap) {
					cap *= 2;
					b->page_start = realloc(b->page_start, cap * sizeof(int));
					b->page_doc = realloc(b->page_doc, cap * sizeof(int));
				}
				b->page_doc[b->page_count] = d;
				b->page_start[b->page_count++] = i;
				line = 0;
			}
			if (i == len || text[i] == '\r') continue;
			if (text[i] == '\n') {
				line++;
				col = 0;
			} else if (++col >= per_line) {
				line++;
				col = 0;
			}
		}
	}
}

/* Called with each character's offset in its document and its cell; a non-zero answer stops. */
typedef int (*CellFn)(void *ctx, Book *b, int doc, int off, const int cell[4]);

/* Walks the characters of a page in their cells, as paginate placed them. */
static void walk_page(Book *b, int page, CellFn fn, void *ctx)
{
	int doc, end, len, i, line = 0, col = 0;
	const jchar *text;
	if (b == NULL || page < 0 || page >= b->page_count) return;
	doc = b->page_doc[page];
	text = doc_text(b, doc, &len);
	end = page + 1 < b->page_count && b->page_doc[page + 1] == doc ? b->page_start[page + 1] : len;
	for (i = b->page_start[page]; i < end; i++) {
		int cell[4];
		if (text[i] == '\r') continue;
		if (text[i] == '\n') {
			line++;
			col = 0;
			continue;
		}
		if (b->vertical) {
			cell[0] = b->left + (b->lines_per_page - line - 1) * b->cell;
			cell[1] = b->top + col * b->cell;
		} else {
			cell[0] = b->left + col * b->cell;
			cell[1] = b->top + line * b->cell;
		}
		cell[2] = cell[0] + b->cell;
		cell[3] = cell[1] + b->cell;
		if (fn(ctx, b, doc, i, cell)) return;
		if (++col >= b->per_line) {
			line++;
			col = 0;
		}
	}
}

typedef struct {
	JNIEnv *env;
	jobject thiz;
	jmethodID add_text;
	jobject bitmap;
	jmethodID set_pixels;
	jintArray mark;
	float sx;
	float sy;
	float tx;
	float ty;
	int bw;
	int bh;
} RenderCtx;

/* Hands the character to addText (if any) and draws a solid mark in the middle of its cell. */
static int render_cell(void *p, Book *b, int doc, int off, const int cell[4])
{
	RenderCtx *c = p;
	JNIEnv *env = c->env;
	int len, inset = b->cell / 5, l, t, r, bt;
	jchar ch = doc_text(b, doc, &len)[off];
	if (c->add_text != NULL) {
		(*env)->CallVoidMethod(env, c->thiz, c->add_text, (jint)ch, b->kind == KIND_EPUB ? doc : 0, off,
				cell[0], cell[1], cell[2], cell[3], ch == ' ' || ch == 0x3000 ? JNI_TRUE : JNI_FALSE);
		if ((*env)->ExceptionCheck(env)) return 1;
	}
	if (ch == ' ' || ch == 0x3000) return 0;
	l = (int)((cell[0] + inset) * c->sx + c->tx);
	t = (int)((cell[1] + inset) * c->sy + c->ty);
	r = (int)((cell[2] - inset) * c->sx + c->tx);
	bt = (int)((cell[3] - inset) * c->sy + c->ty);
	if (r <= l) r = l + 1;
	if (bt <= t) bt = t + 1;
	if (l < 0) l = 0;
	if (t < 0) t = 0;
	if (r > c->bw) r = c->bw;
	if (bt > c->bh) bt = c->bh;
	if (r <= l || bt <= t) return 0;
	(*env)->CallVoidMethod(env, c->bitmap, c->set_pixels, c->mark, 0, r - l, l, t, r - l, bt - t);
	return (*env)->ExceptionCheck(env);
}

/*
 * Draws the marks of the page's characters into the bitmap: through the matrix m (page to bitmap,
 * row-major 3x3 scale and translation) or, with m NULL, the page scaled to the bitmap. add_text,
 * when not NULL, is thiz's addText and is handed each character.
 */
static void draw_marks(JNIEnv *env, jobject thiz, jmethodID add_text, Book *b, jobject bitmap, int page, const float *m)
{
	RenderCtx c;
	jclass bc;
	jint *px;
	int n, i;

	if (b == NULL || bitmap == NULL || (*env)->ExceptionCheck(env)) return;
	bc = (*env)->GetObjectClass(env, bitmap);
	c.env = env;
	c.thiz = thiz;
	c.bitmap = bitmap;
	c.add_text = add_text;
	c.set_pixels = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
	if (c.set_pixels == NULL) { (*env)->ExceptionClear(env); return; }
	c.bw = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
	c.bh = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
	c.sx = m != NULL ? m[0] : (float)c.bw / b->width;
	c.sy = m != NULL ? m[4] : (float)c.bh / b->height;
	c.tx = m != NULL ? m[2] : 0;
	c.ty = m != NULL ? m[5] : 0;
	n = (int)(b->cell * c.sx + 1) * (int)(b->cell * c.sy + 1);
	c.mark = (*env)->NewIntArray(env, n);
	px = malloc(n * sizeof(jint));
	if (c.mark == NULL || px == NULL) { free(px); return; }
	for (i = 0; i < n; i++) px[i] = (jint)0xFF404040;
	(*env)->SetIntArrayRegion(env, c.mark, 0, n, px);
	free(px);
	walk_page(b, page, render_cell, &c);
	(*env)->DeleteLocalRef(env, c.mark);
}

/* Draws the plain page and its characters' marks, handing each character to addText. */
static void render_page(JNIEnv *env, jobject thiz, jobject bitmap, int page)
{
	Book *b = get_book(env, thiz);
	jmethodID add_text;

	draw_page(env, bitmap, page, book_pages(b));
	if (b == NULL || bitmap == NULL || (*env)->ExceptionCheck(env)) return;
	add_text = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "addText", "(IIIIIIIZ)V");
	if (add_text == NULL) { (*env)->ExceptionClear(env); return; }
	draw_marks(env, thiz, add_text, b, bitmap, page, NULL);
}

/* ---------- search ---------- */

/* The first place of the word at or after from (forward), or before it (backward); -1 if none. */
static long long find_word(Book *b, const jchar *w, int wl, long long from, int forward)
{
	int d0 = b->kind == KIND_EPUB ? (int)(from >> 32) : 0;
	int o0 = (int)(from & 0xFFFFFFFFLL);
	int d, i, len;
	const jchar *t;
	if (forward) {
		for (d = d0; d < doc_count(b); d++) {
			t = doc_text(b, d, &len);
			for (i = d == d0 ? o0 : 0; i + wl <= len; i++) {
				if (memcmp(t + i, w, wl * sizeof(jchar)) == 0) return make_index(b, d, i);
			}
		}
		return -1;
	}
	if (d0 >= doc_count(b)) {
		d0 = doc_count(b) - 1;
		o0 = -1;
	}
	for (d = d0; d >= 0; d--) {
		t = doc_text(b, d, &len);
		for (i = (d == d0 && o0 >= 0 && o0 < len ? o0 : len) - 1; i >= 0; i--) {
			if (i + wl <= len && memcmp(t + i, w, wl * sizeof(jchar)) == 0) return make_index(b, d, i);
		}
	}
	return -1;
}

/*
 * search: from the page's first character on; next: from the following page's; prev: back from
 * the page's first character. Each goes round the book's end once.
 */
static jlong search_book(JNIEnv *env, jobject thiz, jstring word, jint page, int mode)
{
	Book *b = get_book(env, thiz);
	const jchar *w;
	jsize wl;
	long long found;
	if (b == NULL || word == NULL || b->page_count == 0 || (wl = (*env)->GetStringLength(env, word)) == 0) return -1;
	if (page < 0 || page >= b->page_count) page = 0;
	if (mode > 0) page = page + 1 < b->page_count ? page + 1 : 0;
	w = (*env)->GetStringChars(env, word, NULL);
	if (w == NULL) return -1;
	found = find_word(b, w, wl, char_index_at_page(b, page), mode >= 0);
	if (found < 0) found = find_word(b, w, wl, char_index_at_page(b, mode >= 0 ? 0 : b->page_count), mode >= 0);
	(*env)->ReleaseStringChars(env, word, w);
	return found;
}

/* ---------- links ---------- */

typedef struct {
	int x;
	int y;
	int doc;
	int off;
} HitCtx;

static int hit_cell(void *p, Book *b, int doc, int off, const int cell[4])
{
	HitCtx *h = p;
	if (h->x < cell[0] || h->x >= cell[2] || h->y < cell[1] || h->y >= cell[3]) return 0;
	h->doc = doc;
	h->off = off;
	return 1;
}

typedef struct {
	JNIEnv *env;
	jobject thiz;
	jmethodID add_rect;
	const Link *link;
} AnchorCtx;

static int anchor_cell(void *p, Book *b, int doc, int off, const int cell[4])
{
	AnchorCtx *a = p;
	if (off < a->link->start || off >= a->link->end) return 0;
	(*a->env)->CallVoidMethod(a->env, a->thiz, a->add_rect, cell[0], cell[1], cell[2], cell[3]);
	return (*a->env)->ExceptionCheck(a->env);
}

/*
 * A link to a spine document (or within this one) answers that document's first character index;
 * one with a scheme (attachment:, table:, http://...) goes as it is; any other file of the book
 * (an audio file) as its path from the book's root after a '/'.
 */
static void report_link(JNIEnv *env, jobject thiz, Book *b, int doc, const char *href)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	size_t scheme = strcspn(href, ":/?#");
	char *path, *url;
	int d, target = href[0] == '#' ? doc : -1;
	jstring s;

	if (href[scheme] == ':') {
		path = strdup(href);
	} else {
		path = resolve_href(b->spine[doc].href, href);
		for (d = 0; d < b->spine_count && target < 0 && href[0] != '#'; d++) {
			size_t l = strlen(b->spine[d].href);
			if (strncmp(path, b->spine[d].href, l) == 0 && (path[l] == 0 || path[l] == '?')) target = d;
		}
	}
	if (target >= 0) {
		jmethodID m = (*env)->GetMethodID(env, cls, "addAnchorResultIndex", "(J)V");
		if (m != NULL) (*env)->CallVoidMethod(env, thiz, m, (jlong)make_index(b, target, 0));
		free(path);
		return;
	}
	url = malloc(strlen(path) + 2);
	if (href[scheme] == ':') strcpy(url, path); else sprintf(url, "/%s", path);
	free(path);
	s = (*env)->NewStringUTF(env, url);
	free(url);
	{
		jmethodID m = (*env)->GetMethodID(env, cls, "addAnchorResultUrl", "(Ljava/lang/String;)V");
		if (m != NULL && s != NULL) (*env)->CallVoidMethod(env, thiz, m, s);
	}
}

/* Reports the link under (x, y) on the page: its cells through addAnchorRect, then where it goes. */
static jboolean tap_link(JNIEnv *env, jobject thiz, int page, int x, int y)
{
	Book *b = get_book(env, thiz);
	HitCtx h;
	AnchorCtx a;
	const Link *link = NULL;
	int i;

	if (b == NULL || b->kind != KIND_EPUB) return JNI_FALSE;
	h.x = x;
	h.y = y;
	h.doc = -1;
	walk_page(b, page, hit_cell, &h);
	if (h.doc < 0) return JNI_FALSE;
	for (i = 0; i < b->spine[h.doc].link_count && link == NULL; i++) {
		const Link *l = &b->spine[h.doc].links[i];
		if (l->start <= h.off && h.off < l->end) link = l;
	}
	if (link == NULL) return JNI_FALSE;
	a.env = env;
	a.thiz = thiz;
	a.link = link;
	a.add_rect = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "addAnchorRect", "(IIII)V");
	if (a.add_rect == NULL) { (*env)->ExceptionClear(env); return JNI_FALSE; }
	walk_page(b, page, anchor_cell, &a);
	if (!(*env)->ExceptionCheck(env)) report_link(env, thiz, b, h.doc, link->href);
	return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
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
	paginate(b, 320, 480, 1.0f, b->binding, 0);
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
	Book *b = get_book(env, thiz); int i, doc = -1; char *u = jstr_dup(env, url), *hash; \
	if (b == NULL || u == NULL || b->kind != KIND_EPUB) { free(u); return -1; } \
	if ((hash = strchr(u, '#')) != NULL) *hash = 0; \
	for (i = 0; i < b->spine_count && doc < 0; i++) { \
		size_t hl = strlen(b->spine[i].href), ul = strlen(u); \
		if (ul > 0 && hl >= ul && strcmp(b->spine[i].href + hl - ul, u) == 0) doc = i; \
	} \
	free(u); \
	for (i = 0; i < b->page_count && doc >= 0; i++) if (b->page_doc[i] == doc) return i; \
	return -1; \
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
{ return search_book(env, thiz, word, flags, 0); } \
JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_next(JNIEnv *env, jobject thiz, jstring word, jint flags) \
{ return search_book(env, thiz, word, flags, 1); } \
JNIEXPORT jlong JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_prev(JNIEnv *env, jobject thiz, jstring word, jint flags) \
{ return search_book(env, thiz, word, flags, -1); } \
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
	for (i = 0; i < b->spine_count; i++) n += b->spine[i].len; \
	return n; \
} \
JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_render(JNIEnv *env, jobject thiz, jobject bitmap, jint page) \
{ render_page(env, thiz, bitmap, page); } \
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
{ return tap_link(env, thiz, page, x, y); } \
JNIEXPORT jboolean JNICALL Java_jp_co_sydatra_ebook_core_renderer_##CLS##_tapToPage(JNIEnv *env, jobject thiz, jint page, jint x, jint y) \
{ return tap_link(env, thiz, page, x, y); }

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

static jint epub_parse(JNIEnv *env, jobject thiz, jint width, jint height, jfloat scale, jint binding, jint marginTop)
{
	Book *b = get_book(env, thiz);
	if (b == NULL) return 0;
	if (!b->comic && width > 0 && height > 0) {
		b->cur_binding = binding;
		paginate(b, width, height, scale, binding != 0 ? binding : b->binding, marginTop);
	}
	report_episodes(env, thiz, b);
	return 0;
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_parse(JNIEnv *env, jobject thiz, jint width, jint height, jfloat scale, jint binding,
		jlong start, jint blank, jboolean spread, jint marginTop, jint headerHeight)
{
	return epub_parse(env, thiz, width, height, scale, binding, marginTop);
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_parsWithURL(JNIEnv *env, jobject thiz, jint width, jint height, jfloat scale, jint binding,
		jint blank, jstring url, jboolean spread, jint marginTop, jint headerHeight)
{
	return epub_parse(env, thiz, width, height, scale, binding, marginTop);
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

/*
 * The document an attachment: or table: link names (the manifest item whose id follows the
 * scheme), read through the renderer's reader and laid out across the width in as many lines as
 * it takes, as one page. NULL when the book has no such item.
 */
static Book *open_linked_document(JNIEnv *env, jobject thiz, jstring url, int width, int height)
{
	Book *book = get_book(env, thiz), *b;
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mReader", "Ljp/co/sydatra/ebook/core/common/reader/HBReader;");
	jobject reader = (*env)->GetObjectField(env, thiz, f);
	char *u = jstr_dup(env, url), *name, *opf_path, *href = NULL, *hash;
	unsigned char *opf = NULL;
	int len;

	name = strchr(u, ':') != NULL ? strchr(u, ':') + 1 : u;
	if ((hash = strchr(name, '#')) != NULL) *hash = 0;
	if ((opf_path = find_opf(env, reader)) != NULL && (opf = read_entry(env, reader, opf_path, &len)) != NULL)
		href = manifest_href(xml_find_tag((const char *)opf, "manifest"), name);
	free(u);
	free(opf);
	if (href == NULL) { free(opf_path); return NULL; }
	b = calloc(1, sizeof(Book));
	b->kind = KIND_EPUB;
	b->density = book->density;
	b->spine = calloc(1, sizeof(Page));
	b->spine_count = 1;
	b->spine[0].href = resolve_href(opf_path, href);
	free(href);
	free(opf_path);
	read_document(env, reader, &b->spine[0]);
	paginate(b, width, height, 1.0f, 1, 0);
	if (b->page_count > 1) paginate(b, width, height * b->page_count, 1.0f, 1, 0);
	return b;
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubRenderer_createPageRenderer(JNIEnv *env, jobject thiz, jstring type, jint width, jint height)
{
	jclass cls = (*env)->FindClass(env, "jp/co/sydatra/ebook/core/renderer/EpubPageRenderer");
	PageRenderer *pr;
	if (cls == NULL) return NULL;
	pr = malloc(sizeof(PageRenderer));
	pr->doc = open_linked_document(env, thiz, type, width, height);
	pr->width = pr->doc != NULL ? pr->doc->width : width;
	pr->height = pr->doc != NULL ? pr->doc->height : height;
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong)(intptr_t)pr);
}

/* ---------- EpubPageRenderer ---------- */

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubPageRenderer_init(JNIEnv *env, jobject thiz, jlong ptr)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_core_renderer_EpubPageRenderer_render(JNIEnv *env, jobject thiz, jlong ptr, jobject bitmap, jfloatArray matrix)
{
	PageRenderer *pr = (PageRenderer *)(intptr_t)ptr;
	jfloat m[9];
	draw_page(env, bitmap, 0, 1);
	if (pr->doc == NULL) return;
	(*env)->GetFloatArrayRegion(env, matrix, 0, 9, m);
	draw_marks(env, NULL, NULL, pr->doc, bitmap, 0, m);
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
	PageRenderer *pr = (PageRenderer *)(intptr_t)ptr;
	free_book(pr->doc);
	free(pr);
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
		paginate(b, width, height, scale, binding != 0 ? binding : b->binding, 0);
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
	int i, n;
	jlongArray starts;
	if (b != NULL && width > 0 && height > 0) {
		if (!b->comic) paginate(b, width, height, scale, b->binding, 0);
		b->width = width;
		b->height = height;
		report_episodes(env, thiz, b);
	}
	n = book_pages(b);
	starts = (*env)->NewLongArray(env, n);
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

/* The reader's plain page and marks; the demo's addText takes runs of another shape, so none go to it. */
JNIEXPORT void JNICALL DEMO_FN(render)(JNIEnv *env, jobject thiz, jobject bitmap, jint page)
{
	Book *b = get_book(env, thiz);
	draw_page(env, bitmap, page, book_pages(b));
	draw_marks(env, thiz, NULL, b, bitmap, page, NULL);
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
