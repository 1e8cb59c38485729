/*
 * Stand-in for the "nae" library: the AES-CBC engine behind NativeAESProvider / NativeAESCBCChannel
 * (jp.co.sydatra.nae.naec, napc), used for the product's encrypted fonts. It holds no cipher:
 * engines are created empty and every key set-up is refused with InvalidKeyException, so the
 * provider refuses and an encrypted font is not decoded. Natives are bound by their JNI names;
 * nativeClassSetup has nothing to register.
 */
#include <jni.h>

static void throw_ex(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nae_naeLibrary_nativeClassSetup(JNIEnv *env, jclass cls, jobjectArray args)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nae_naeLibrary_nativeClassShutdown(JNIEnv *env, jclass cls, jobjectArray args)
{
}

/* naec */
JNIEXPORT void JNICALL Java_jp_co_sydatra_nae_naec_a__(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nae_naec_b(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nae_naec_a__Z_3B_3B(JNIEnv *env, jobject thiz, jboolean forEncryption, jbyteArray key, jbyteArray iv)
{
	throw_ex(env, "java/security/InvalidKeyException", "AES engine not available");
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nae_naec_a___3BII(JNIEnv *env, jobject thiz, jbyteArray data, jint inLength, jint outLength)
{
	throw_ex(env, "javax/crypto/IllegalBlockSizeException", "AES engine not initialised");
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nae_naec_a__Ljava_nio_ByteBuffer_2II(JNIEnv *env, jobject thiz, jobject data, jint inLength, jint outLength)
{
	throw_ex(env, "javax/crypto/IllegalBlockSizeException", "AES engine not initialised");
}

/* napc */
JNIEXPORT void JNICALL Java_jp_co_sydatra_nae_napc_a__(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nae_napc_b(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_jp_co_sydatra_nae_napc_a__Z_3B(JNIEnv *env, jobject thiz, jboolean forEncryption, jbyteArray key)
{
	throw_ex(env, "java/security/InvalidKeyException", "AES engine not available");
}

JNIEXPORT jint JNICALL Java_jp_co_sydatra_nae_napc_a__Ljava_nio_ByteBuffer_2IIILjava_nio_ByteBuffer_2II(JNIEnv *env, jobject thiz,
		jobject data, jint offset, jint length, jint offset2, jobject out, jint offset3, jint length2)
{
	throw_ex(env, "javax/crypto/IllegalBlockSizeException", "AES engine not initialised");
	return -1;
}
