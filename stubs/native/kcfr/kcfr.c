/*
 * Stand-in for the "kcfr" library: the DRM reader of encrypted book archives
 * (jp.co.sydatra.base.ebook.io.ArchiveCipherFileReader / ArchiveEntryFile). It holds no decoder:
 * opening an archive gives no handle and throws IOException, which KBEReader reports as
 * FILE_BROKEN_ERROR, so an encrypted book says that it cannot be opened. Entry lookups find nothing.
 */
#include <jni.h>

static void throw_ex(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

/* open(fname, key, iv, initSize, unencryptedExtensions): refused */
JNIEXPORT jlong JNICALL Java_jp_co_sydatra_base_ebook_io_ArchiveCipherFileReader_n_10(JNIEnv *env, jobject thiz,
		jbyteArray fname, jbyteArray key, jbyteArray iv, jint initSize, jstring plainExtensions)
{
	throw_ex(env, "java/io/IOException", "encrypted archive: no decoder available");
	return 0;
}

/* close */
JNIEXPORT jint JNICALL Java_jp_co_sydatra_base_ebook_io_ArchiveCipherFileReader_n_11(JNIEnv *env, jobject thiz, jlong fileId)
{
	return 0;
}

/* entry open: no entry (-1) */
JNIEXPORT jint JNICALL Java_jp_co_sydatra_base_ebook_io_ArchiveEntryFile_n_10(JNIEnv *env, jobject thiz, jlong fileId, jbyteArray name)
{
	return -1;
}

/* Legacy copies (jp.co.sydatra.ebook.io.KinoppyCipherFileReader / KinoppyEntryFile): refused the same
 * way, with the FileNotFoundException that the legacy open declares. */
JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_io_KinoppyCipherFileReader_n_10(JNIEnv *env, jobject thiz,
		jbyteArray fname, jbyteArray key, jbyteArray iv, jint initSize, jstring plainExtensions)
{
	throw_ex(env, "java/io/FileNotFoundException", "encrypted archive: no decoder available");
	return 0;
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_io_KinoppyCipherFileReader_n_11(JNIEnv *env, jobject thiz, jint fileId)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_ebook_io_KinoppyEntryFile_n_10(JNIEnv *env, jobject thiz, jint fileId, jbyteArray name)
{
	return -1;
}
