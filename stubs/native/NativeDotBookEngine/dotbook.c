/*
 * Stand-in for the ".book" engine library "NativeDotBookEngine" (jp.co.sydatra.dotbookengine.*).
 * The real reflow, typesetting and font engine is not rebuilt. This reads the whole book through
 * the SeekableInputStream it is given, decodes it as text (UTF-8 when valid, else Shift_JIS),
 * drops markup in <...>, takes the title (first text line) and author (second line), lays the
 * characters out in plain cells sized from the reflow parameters to count pages, searches the
 * plain text, and draws every page as a plain white page with a small position mark. Pages report
 * no lines, images or paths; fonts and font sets are empty handles. Native state lives in each
 * class's nativeInstance field; nativeClassSetup has nothing to register (natives bind by name).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "plainpage.h"

#define ILLEGAL_INDEX 0xFFFFFFFFLL

typedef struct {
	jchar *text;
	int len;
	jstring title;      /* global refs */
	jstring author;
} Engine;

typedef struct {
	int *starts;
	int count;
	int total;
} Reflower;

typedef struct {
	int index;
	int count;
	long long char_index;
} PageState;

typedef struct {
	jobject bitmap;     /* global ref */
} Rendering;

/* ---------- helpers ---------- */

static jfieldID instance_field(JNIEnv *env, jobject obj)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativeInstance", "J");
	if (f == NULL) (*env)->ExceptionClear(env);
	return f;
}

static void *get_instance(JNIEnv *env, jobject obj)
{
	jfieldID f;
	if (obj == NULL || (f = instance_field(env, obj)) == NULL) return NULL;
	return (void *)(intptr_t)(*env)->GetLongField(env, obj, f);
}

static void set_instance(JNIEnv *env, jobject obj, void *p)
{
	jfieldID f = instance_field(env, obj);
	if (f != NULL) (*env)->SetLongField(env, obj, f, (jlong)(intptr_t)p);
}

/* Takes the pointer out of nativeInstance and zeroes it, so dispose and finalize free once. */
static void *take_instance(JNIEnv *env, jobject obj)
{
	void *p = get_instance(env, obj);
	if (p != NULL) set_instance(env, obj, NULL);
	return p;
}

/* new cls() through its no-argument constructor (package-private ones too) */
static jobject new_default(JNIEnv *env, jclass cls)
{
	jmethodID ctor;
	if (cls == NULL) return NULL;
	ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
	return ctor != NULL ? (*env)->NewObject(env, cls, ctor) : NULL;
}

static float get_float(JNIEnv *env, jobject obj, jclass cls, const char *name)
{
	jfieldID f = (*env)->GetFieldID(env, cls, name, "F");
	if (f == NULL) { (*env)->ExceptionClear(env); return 0; }
	return (*env)->GetFloatField(env, obj, f);
}

static void free_engine(JNIEnv *env, Engine *e)
{
	if (e == NULL) return;
	if (e->title) (*env)->DeleteGlobalRef(env, e->title);
	if (e->author) (*env)->DeleteGlobalRef(env, e->author);
	free(e->text);
	free(e);
}

#define ENGINE_FN(name) Java_jp_co_sydatra_dotbookengine_engine_DotBookEngine_##name

/* ---------- Library ---------- */

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_library_Library_nativeClassSetup(JNIEnv *env, jclass cls, jobjectArray setups)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_library_Library_nativeClassShutdown(JNIEnv *env, jclass cls, jobjectArray classes)
{
}

/* ---------- DotBookEngine ---------- */

JNIEXPORT void JNICALL ENGINE_FN(nativeInitialize)(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL ENGINE_FN(nativeFinalize)(JNIEnv *env, jobject thiz)
{
	free_engine(env, take_instance(env, thiz));
}

JNIEXPORT void JNICALL ENGINE_FN(nativeDispose)(JNIEnv *env, jobject thiz)
{
	free_engine(env, take_instance(env, thiz));
}

/* Reads the whole stream from its start, decodes it and keeps the text outside markup. */
JNIEXPORT void JNICALL ENGINE_FN(nativeOpen)(JNIEnv *env, jobject thiz, jobject stream, jclass whenceClass)
{
	jclass scls, strcls;
	jmethodID read, seek, ctor;
	jfieldID fbegin;
	jobject begin, chunk, decoded;
	unsigned char *data = NULL, *addr;
	long len = 0, cap = 0;
	int utf8 = 1, k, i, line, start;
	jbyteArray bytes;
	jsize slen;
	const jchar *chars;
	Engine *e;

	if (stream == NULL || whenceClass == NULL) { throw_runtime(env, "no stream"); return; }
	scls = (*env)->GetObjectClass(env, stream);
	read = (*env)->GetMethodID(env, scls, "read", "(Ljava/nio/ByteBuffer;)I");
	seek = (*env)->GetMethodID(env, scls, "seek", "(Ljp/co/sydatra/dotbookengine/io/SeekableInputStream$Whence;I)I");
	fbegin = (*env)->GetStaticFieldID(env, whenceClass, "FromBegin", "Ljp/co/sydatra/dotbookengine/io/SeekableInputStream$Whence;");
	if (read == NULL || seek == NULL || fbegin == NULL) return;
	begin = (*env)->GetStaticObjectField(env, whenceClass, fbegin);
	(*env)->CallIntMethod(env, stream, seek, begin, 0);
	if ((*env)->ExceptionCheck(env)) return;

	addr = malloc(65536);
	chunk = (*env)->NewDirectByteBuffer(env, addr, 65536);
	if (addr == NULL || chunk == NULL) { free(addr); return; }
	for (;;) {
		jclass bcls = (*env)->GetObjectClass(env, chunk);
		jint got;
		(*env)->CallObjectMethod(env, chunk, (*env)->GetMethodID(env, bcls, "clear", "()Ljava/nio/Buffer;"));
		got = (*env)->CallIntMethod(env, stream, read, chunk);
		if ((*env)->ExceptionCheck(env)) { free(addr); free(data); return; }
		if (got <= 0) break;
		if (len + got > cap) {
			cap = (len + got) * 2;
			data = realloc(data, cap);
		}
		memcpy(data + len, addr, got);
		len += got;
	}
	free(addr);
	if (len == 0) { free(data); throw_runtime(env, "empty .book stream"); return; }

	for (k = 0; k < len && utf8; k++) {
		int extra = data[k] < 0x80 ? 0 : (data[k] & 0xE0) == 0xC0 ? 1 : (data[k] & 0xF0) == 0xE0 ? 2 : (data[k] & 0xF8) == 0xF0 ? 3 : -1;
		if (extra < 0) utf8 = 0;
		for (; extra > 0 && utf8; extra--) {
			if (++k >= len || (data[k] & 0xC0) != 0x80) utf8 = 0;
		}
	}
	bytes = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, bytes, 0, len, (jbyte *)data);
	free(data);
	strcls = (*env)->FindClass(env, "java/lang/String");
	ctor = (*env)->GetMethodID(env, strcls, "<init>", "([BLjava/lang/String;)V");
	decoded = (*env)->NewObject(env, strcls, ctor, bytes, (*env)->NewStringUTF(env, utf8 ? "UTF-8" : "Shift_JIS"));
	if (decoded == NULL) return;

	e = calloc(1, sizeof(Engine));
	slen = (*env)->GetStringLength(env, decoded);
	e->text = malloc(sizeof(jchar) * (slen + 1));
	chars = (*env)->GetStringChars(env, decoded, NULL);
	for (i = 0, k = 0; i < slen; i++) {
		if (chars[i] == '<') {
			while (i < slen && chars[i] != '>') i++;
			continue;
		}
		if (chars[i] != '\r' && chars[i] != 0xFEFF) e->text[k++] = chars[i];
	}
	(*env)->ReleaseStringChars(env, decoded, chars);
	e->len = k;
	/* title and author: the first two non-empty lines */
	for (i = 0, line = 0, start = 0; i <= e->len && line < 2; i++) {
		if (i == e->len || e->text[i] == '\n') {
			int s = start, t = i;
			while (s < t && (e->text[s] == ' ' || e->text[s] == '\t' || e->text[s] == 0x3000)) s++;
			while (t > s && (e->text[t - 1] == ' ' || e->text[t - 1] == '\t' || e->text[t - 1] == 0x3000)) t--;
			if (t > s) {
				jstring str = (*env)->NewString(env, e->text + s, t - s);
				if (line == 0) e->title = (*env)->NewGlobalRef(env, str); else e->author = (*env)->NewGlobalRef(env, str);
				line++;
			}
			start = i + 1;
		}
	}
	free_engine(env, take_instance(env, thiz));
	set_instance(env, thiz, e);
}

/* Pages the text into cells of 16px scaled by fontScale, lines lineSpacing px apart (the app's line pitch). */
JNIEXPORT jobject JNICALL ENGINE_FN(nativeReflow)(JNIEnv *env, jobject thiz, jobject param, jclass reflowerClass)
{
	Engine *e = get_instance(env, thiz);
	jclass pcls;
	jfieldID forient;
	jobject orient, reflower;
	float w, h, scale, spacing, cell, pitch;
	int vertical = 1, per_line, lines_per_page, line = 0, col = 0, i, cap = 16;
	Reflower *r;

	if (e == NULL || param == NULL) { throw_runtime(env, "engine not open"); return NULL; }
	pcls = (*env)->GetObjectClass(env, param);
	w = get_float(env, param, pcls, "renderingWidth");
	h = get_float(env, param, pcls, "renderingHeight");
	scale = get_float(env, param, pcls, "fontScale");
	spacing = get_float(env, param, pcls, "lineSpacing");
	forient = (*env)->GetFieldID(env, pcls, "textOrientation", "Ljp/co/sydatra/dotbookengine/engine/DotBookEngineReflowParam$Orientation;");
	orient = forient ? (*env)->GetObjectField(env, param, forient) : NULL;
	(*env)->ExceptionClear(env);
	if (orient != NULL) {
		jclass ocls = (*env)->GetObjectClass(env, orient);
		vertical = (*env)->CallIntMethod(env, orient, (*env)->GetMethodID(env, ocls, "getValue", "()I")) == 1;
	}
	cell = 16.0f * (scale > 0 ? scale : 1.0f);
	if (cell < 1) cell = 1;
	pitch = spacing > 0 ? spacing : cell;
	per_line = (int)((vertical ? h : w) / cell);
	lines_per_page = (int)((vertical ? w : h) / pitch);
	if (per_line < 1) per_line = 1;
	if (lines_per_page < 1) lines_per_page = 1;

	r = calloc(1, sizeof(Reflower));
	r->starts = malloc(sizeof(int) * cap);
	r->starts[0] = 0;
	r->count = 1;
	r->total = e->len;
	for (i = 0; i < e->len; i++) {
		if (line >= lines_per_page) {
			if (r->count == cap) {
				cap *= 2;
				r->starts = realloc(r->starts, sizeof(int) * cap);
			}
			r->starts[r->count++] = i;
			line = 0;
		}
		if (e->text[i] == '\n') {
			line++;
			col = 0;
		} else if (++col >= per_line) {
			line++;
			col = 0;
		}
	}
	reflower = new_default(env, reflowerClass);
	if (reflower == NULL) { free(r->starts); free(r); return NULL; }
	set_instance(env, reflower, r);
	return reflower;
}

JNIEXPORT jint JNICALL ENGINE_FN(nativeContentPageBinding)(JNIEnv *env, jobject thiz)
{
	return -1;
}

JNIEXPORT jint JNICALL ENGINE_FN(nativeContentTextOrientation)(JNIEnv *env, jobject thiz)
{
	return -1;
}

JNIEXPORT jobject JNICALL ENGINE_FN(nativeContentIdealSize)(JNIEnv *env, jobject thiz, jclass sizeClass)
{
	jmethodID ctor = (*env)->GetMethodID(env, sizeClass, "<init>", "(FF)V");
	return ctor ? (*env)->NewObject(env, sizeClass, ctor, 0.0f, 0.0f) : NULL;
}

JNIEXPORT jboolean JNICALL ENGINE_FN(nativeContentIsComic)(JNIEnv *env, jobject thiz)
{
	return JNI_FALSE;
}

JNIEXPORT jobject JNICALL ENGINE_FN(nativeContentMetadata)(JNIEnv *env, jobject thiz, jclass metadataClass)
{
	Engine *e = get_instance(env, thiz);
	jmethodID ctor = (*env)->GetMethodID(env, metadataClass, "<init>",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	jstring empty = (*env)->NewStringUTF(env, "");
	if (ctor == NULL) return NULL;
	return (*env)->NewObject(env, metadataClass, ctor,
			e && e->title ? e->title : empty, e && e->author ? e->author : empty, empty, empty, empty);
}

JNIEXPORT jlong JNICALL ENGINE_FN(nativeCoverAbsoluteIndex)(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jlong JNICALL ENGINE_FN(nativeTocAbsoluteIndex)(JNIEnv *env, jobject thiz)
{
	return ILLEGAL_INDEX;
}

JNIEXPORT jobject JNICALL ENGINE_FN(nativeToc)(JNIEnv *env, jobject thiz, jclass tocClass)
{
	return new_default(env, tocClass);
}

static int matches(const Engine *e, int at, const jchar *p, int plen)
{
	return at >= 0 && at + plen <= e->len && memcmp(e->text + at, p, sizeof(jchar) * plen) == 0;
}

static jlong search(JNIEnv *env, jobject thiz, jstring text, jlong from, int dir)
{
	Engine *e = get_instance(env, thiz);
	const jchar *p;
	jsize plen;
	long long i, found = ILLEGAL_INDEX;

	if (e == NULL || text == NULL || (plen = (*env)->GetStringLength(env, text)) == 0) return ILLEGAL_INDEX;
	p = (*env)->GetStringChars(env, text, NULL);
	if (dir > 0) {
		for (i = from < 0 ? 0 : from; i + plen <= e->len; i++) {
			if (matches(e, (int)i, p, plen)) { found = i; break; }
		}
	} else {
		for (i = from >= e->len ? e->len - 1 : from - 1; i >= 0; i--) {
			if (matches(e, (int)i, p, plen)) { found = i; break; }
		}
	}
	(*env)->ReleaseStringChars(env, text, p);
	return found;
}

JNIEXPORT jlong JNICALL ENGINE_FN(nativeSearchForward)(JNIEnv *env, jobject thiz, jstring text, jlong index)
{
	return search(env, thiz, text, index, 1);
}

JNIEXPORT jlong JNICALL ENGINE_FN(nativeSearchBackward)(JNIEnv *env, jobject thiz, jstring text, jlong index)
{
	return search(env, thiz, text, index, -1);
}

JNIEXPORT jlong JNICALL ENGINE_FN(nativeEndAbsoluteIndex)(JNIEnv *env, jobject thiz)
{
	Engine *e = get_instance(env, thiz);
	return e ? e->len : 0;
}

/* ---------- DotBookEngineReflower ---------- */

static void free_reflower(Reflower *r)
{
	if (r == NULL) return;
	free(r->starts);
	free(r);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineReflower_nativeInitialize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineReflower_nativeFinalize(JNIEnv *env, jobject thiz)
{
	free_reflower(take_instance(env, thiz));
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineReflower_nativeDispose(JNIEnv *env, jobject thiz)
{
	free_reflower(take_instance(env, thiz));
}

JNIEXPORT jlong JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineReflower_nativeFragmentAbsoluteIndex(JNIEnv *env, jobject thiz, jstring fragment)
{
	return ILLEGAL_INDEX;
}

static jobject new_state_object(JNIEnv *env, jclass cls, int index, int count, long long char_index)
{
	jobject obj = new_default(env, cls);
	PageState *s;
	if (obj == NULL) return NULL;
	s = malloc(sizeof(PageState));
	s->index = index;
	s->count = count;
	s->char_index = char_index;
	set_instance(env, obj, s);
	return obj;
}

/* The page after pre (or the first one) as {entity, page}; {null, null} past the last page. */
JNIEXPORT jobjectArray JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineReflower_nativeNext(JNIEnv *env, jobject thiz,
		jobject reflow, jobject pre, jclass entityClass, jclass pageClass, jclass statusClass)
{
	Reflower *r = get_instance(env, thiz);
	PageState *prev = pre != NULL ? get_instance(env, pre) : NULL;
	jobjectArray ret = (*env)->NewObjectArray(env, 2, statusClass ? statusClass : (*env)->FindClass(env, "java/lang/Object"), NULL);
	int next = prev != NULL ? prev->index + 1 : 0;

	if (ret == NULL || r == NULL || next >= r->count) return ret;
	if (entityClass != NULL) (*env)->SetObjectArrayElement(env, ret, 0, new_state_object(env, entityClass, next, r->count, r->starts[next]));
	if (pageClass != NULL) (*env)->SetObjectArrayElement(env, ret, 1, new_state_object(env, pageClass, next, r->count, r->starts[next]));
	return ret;
}

/* ---------- DotBookEnginePage ---------- */

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEnginePage_nativeInitialize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEnginePage_nativeFinalize(JNIEnv *env, jobject thiz)
{
	free(take_instance(env, thiz));
}

JNIEXPORT jlong JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEnginePage_nativeCharacterIndex(JNIEnv *env, jobject thiz)
{
	PageState *s = get_instance(env, thiz);
	return s ? s->char_index : 0;
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEnginePage_nativeEntitize(JNIEnv *env, jobject thiz, jobject reflow, jclass entityClass)
{
	PageState *s = get_instance(env, thiz);
	if (s == NULL) return NULL;
	return new_state_object(env, entityClass, s->index, s->count, s->char_index);
}

/* ---------- DotBookEnginePageEntity ---------- */

#define ENTITY_FN(name) Java_jp_co_sydatra_dotbookengine_engine_DotBookEnginePageEntity_##name

JNIEXPORT void JNICALL ENTITY_FN(nativeInitialize)(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL ENTITY_FN(nativeFinalize)(JNIEnv *env, jobject thiz)
{
	free(take_instance(env, thiz));
}

JNIEXPORT void JNICALL ENTITY_FN(nativeDispose)(JNIEnv *env, jobject thiz)
{
	free(take_instance(env, thiz));
}

JNIEXPORT void JNICALL ENTITY_FN(nativeRender)(JNIEnv *env, jobject thiz, jobject rendering)
{
	PageState *s = get_instance(env, thiz);
	Rendering *r = get_instance(env, rendering);
	if (s != NULL && r != NULL) draw_page(env, r->bitmap, s->index, s->count);
}

JNIEXPORT jobject JNICALL ENTITY_FN(nativeBackgroundColor)(JNIEnv *env, jobject thiz, jclass colorClass)
{
	jmethodID ctor = (*env)->GetMethodID(env, colorClass, "<init>", "(FFF)V");
	return ctor ? (*env)->NewObject(env, colorClass, ctor, 1.0f, 1.0f, 1.0f) : NULL;
}

JNIEXPORT jint JNICALL ENTITY_FN(nativeLinesLength)(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jobject JNICALL ENTITY_FN(nativeLineAt)(JNIEnv *env, jobject thiz, jint at, jclass cls)
{
	return NULL;
}

JNIEXPORT jint JNICALL ENTITY_FN(nativeImagesLength)(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jobject JNICALL ENTITY_FN(nativeImageAt)(JNIEnv *env, jobject thiz, jint at, jclass cls)
{
	return NULL;
}

JNIEXPORT jint JNICALL ENTITY_FN(nativePathsLength)(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jobject JNICALL ENTITY_FN(nativePathAt)(JNIEnv *env, jobject thiz, jint at, jclass cls)
{
	return NULL;
}

/* ---------- DotBookEngineReflow / DotBookEngineRendering ---------- */

/* Reflow keeps no state: Rendering extends it and both classes' nativeInstance lookups from a
 * Rendering object resolve to Rendering's own field. */
JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineReflow_nativeInitialize(JNIEnv *env, jobject thiz, jobject fontManager)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineReflow_nativeFinalize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineRendering_nativeInitialize(JNIEnv *env, jobject thiz,
		jobject bitmap, jfloatArray transform, jobject fontManager)
{
	Rendering *r = calloc(1, sizeof(Rendering));
	r->bitmap = bitmap != NULL ? (*env)->NewGlobalRef(env, bitmap) : NULL;
	set_instance(env, thiz, r);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineRendering_nativeFinalize(JNIEnv *env, jobject thiz)
{
	Rendering *r = take_instance(env, thiz);
	if (r == NULL) return;
	if (r->bitmap != NULL) (*env)->DeleteGlobalRef(env, r->bitmap);
	free(r);
}

/* ---------- DotBookEngineToc: no entries ---------- */

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineToc_nativeInitialize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineToc_nativeFinalize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineToc_nativeElementsLength(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_dotbookengine_engine_DotBookEngineToc_nativeElementAt(JNIEnv *env, jobject thiz, jint at, jclass cls)
{
	return NULL;
}

/* ---------- fonts: empty handles ---------- */

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_graphics_FontContext_nativeInitialize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_graphics_FontContext_nativeFinalize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_dotbookengine_graphics_FontContext_nativeCreateDefault(JNIEnv *env, jclass cls, jclass fontClass)
{
	return new_default(env, fontClass);
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_dotbookengine_graphics_FontContext_nativeCreate__Ljava_lang_String_2Ljava_lang_Class_2(JNIEnv *env, jclass cls,
		jstring fileName, jclass fontClass)
{
	return new_default(env, fontClass);
}

/* The font is not read: the stream is closed and an empty handle returned. */
JNIEXPORT jobject JNICALL Java_jp_co_sydatra_dotbookengine_graphics_FontContext_nativeCreate__Ljp_co_sydatra_dotbookengine_io_ResettableInputStream_2Ljava_lang_Class_2(
		JNIEnv *env, jclass cls, jobject stream, jclass fontClass)
{
	if (stream != NULL) {
		jclass scls = (*env)->GetObjectClass(env, stream);
		jmethodID close = (*env)->GetMethodID(env, scls, "close", "()V");
		if (close != NULL) (*env)->CallVoidMethod(env, stream, close);
		(*env)->ExceptionClear(env);
	}
	return new_default(env, fontClass);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_graphics_FontContextSet_nativeInitialize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_graphics_FontContextSet_nativeFinalize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jobject JNICALL Java_jp_co_sydatra_dotbookengine_graphics_FontContextSet_nativeCreate(JNIEnv *env, jclass cls, jobjectArray datas, jclass setClass)
{
	return new_default(env, setClass);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_graphics_FontManager_nativeInitialize(JNIEnv *env, jobject thiz, jclass managerClass, jobject manager)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_dotbookengine_graphics_FontManager_nativeFinalize(JNIEnv *env, jobject thiz)
{
}
