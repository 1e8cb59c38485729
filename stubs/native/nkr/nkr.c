/*
 * Stand-in for the "nkr" library: the streaming reader of encrypted book archives
 * (jp.co.sydatra.ebook.io.nkr.NativeKBEReader). It holds no decoder and parses nothing: opening a
 * file reports parsing complete with no entries (on the calling Java thread, no background
 * thread), so KBEStreamReader finds no key id, the licence step refuses and the book reports that
 * it cannot be opened. The reader's WeakReference is kept as a global reference in nativeInstance.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_io_nkr_nkrLibrary_00024EntryLibrary_nativeClassSetup(JNIEnv *env, jclass cls,
		jclass entryClass, jobject fldNativeInstance, jobject methFinalize)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_io_nkr_nkrLibrary_00024NativeKBEReaderLibrary_nativeClassSetup(JNIEnv *env, jclass cls,
		jclass readerClass, jobject fld, jobject init, jobject fin, jobject open, jobject close, jobject notify, jobject getEntry,
		jobject entryCallback, jobject completionCallback)
{
}

static jfieldID instance_field(JNIEnv *env, jobject thiz)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "nativeInstance", "J");
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_io_nkr_NativeKBEReader_nativeInitialize(JNIEnv *env, jobject thiz, jobject instBox, jclass entryClass)
{
	jfieldID f = instance_field(env, thiz);
	jobject ref = instBox != NULL ? (*env)->NewGlobalRef(env, instBox) : NULL;
	if (f != NULL) (*env)->SetLongField(env, thiz, f, (jlong)(intptr_t)ref);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_io_nkr_NativeKBEReader_nativeFinalize(JNIEnv *env, jobject thiz)
{
	jfieldID f = instance_field(env, thiz);
	jobject ref;
	if (f == NULL) return;
	ref = (jobject)(intptr_t)(*env)->GetLongField(env, thiz, f);
	if (ref != NULL) (*env)->DeleteGlobalRef(env, ref);
	(*env)->SetLongField(env, thiz, f, 0);
}

/* No entries can be read without a decoder: parsing is reported complete at once. */
JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_io_nkr_NativeKBEReader_nativeOpen(JNIEnv *env, jobject thiz, jstring path)
{
	jfieldID f = instance_field(env, thiz);
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID done = (*env)->GetStaticMethodID(env, cls, "completionCallbackFromNative", "(Ljava/lang/ref/WeakReference;)V");
	jobject ref = f != NULL ? (jobject)(intptr_t)(*env)->GetLongField(env, thiz, f) : NULL;
	if (done != NULL && ref != NULL) (*env)->CallStaticVoidMethod(env, cls, done, ref);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_io_nkr_NativeKBEReader_nativeClose(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_io_nkr_NativeKBEReader_nativeNotifyCompletion(JNIEnv *env, jobject thiz)
{
}

/* Never reached with no entries; decodes nothing. */
JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_io_nkr_NativeKBEReader_nativeGetEntry(JNIEnv *env, jobject thiz, jobjectArray content, jobject buffer)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_ebook_io_nkr_NativeKBEReader_00024Entry_nativeFinalize(JNIEnv *env, jobject thiz)
{
}
